/*
 * Static helpers that build new byte arrays by joining, copying, overwriting, filling and
 * splicing. injectBytesInArray splits its base and joins the parts through concatenateByteArrays.
 * overwriteBytesInArray writes into a copyByteArray copy, so the caller's base array is left
 * unchanged.
 */
package com.zallador.natural.filetransfer.misc.internal;

public class ByteArrayHelperClass {

	/**
	 * Null and empty inputs are skipped in both passes. If nothing remains, including a call with
	 * no arguments at all, the result is null rather than an empty array.
	 */
	public static byte[] concatenateByteArrays(byte[]... input) {
		boolean onlyNull = true;
		int newLength = 0;
		for (byte[] currentByteArray : input) {
			if (currentByteArray == null || currentByteArray.length == 0)
				continue;
			if (currentByteArray != null)
				onlyNull = false;
			newLength += currentByteArray.length;
		}
		if (onlyNull)
			return null;
		byte[] newArray = new byte[newLength];
		int currentPosition = 0;
		for (byte[] currentByteArray : input) {
			if (currentByteArray == null || currentByteArray.length == 0)
				continue;
			for (int i = 0; i < currentByteArray.length; i++) {
				newArray[currentPosition] = currentByteArray[i];
				currentPosition += 1;
			}
		}
		return newArray;
	}
	
	public static byte[] copyByteArray(byte[] original) {
        if(original == null)
            return null;
            
        byte[] newArray = new byte[original.length];
        for (int i = 0; i < original.length; i++) { 
            newArray[i] = original[i];
        }     
        return newArray;
    }
	
	/**
	 * Bytes that would land past the end of base are dropped, so the result keeps base's length.
	 * For example, base of length 4, position 3 and newBytes {7,8} writes only index 3. An
	 * out-of-range position or null newBytes returns base itself, not a copy.
	 */
	public static byte[] overwriteBytesInArray(byte[] base, int position, byte[] newBytes){
        if(base == null)
            return null;
        if(position < 0 || position > base.length)
            return base;
        if(newBytes == null)
            return base;
            
        byte[] newArray = copyByteArray(base);
        for (int i = 0; i < newBytes .length; i++) { 
            if(position + i < base.length)
                newArray[i + position] = newBytes[i];
        }     
        
        return newArray;
    }
	


	/**
	 * Returns null, not an empty array, for a zero or negative length.
	 */
	public static byte[] generateInitializedByteArray(int length, byte initValue){
        if(length <= 0)
            return null;
        
        byte[] newArray = new byte[length];
        for (int i = 0; i < newArray.length; i++) { 
            newArray[i] = initValue;
        }  
        return newArray;
    }
	
	/**
	 * Inserts without overwriting: base {1,2,3}, position 1 and injection {9} give {1,9,2,3}.
	 * Position may equal base.length to append. A null or empty base yields null, and a bad
	 * position or null injection returns base itself.
	 */
	public static byte[] injectBytesInArray(byte[] base, int position, byte[] injection) {
		if (base == null || base.length == 0)
			return null;
		if (base.length == 0 && position == 0 && injection != null && injection.length != 0)
			return injection;
		if (position < 0 || position > base.length) {
			return base;
		}
		if (injection == null)
			return base;
		byte[] baseBefore = new byte[position];
		byte[] baseAfter = new byte[base.length - position];
		System.arraycopy(base, 0, baseBefore, 0, baseBefore.length);
		System.arraycopy(base, position, baseAfter, 0, baseAfter.length);
		return concatenateByteArrays(baseBefore, injection, baseAfter);
	}
}
