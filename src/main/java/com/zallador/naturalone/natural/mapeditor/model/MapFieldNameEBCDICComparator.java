package com.zallador.naturalone.natural.mapeditor.model;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class MapFieldNameEBCDICComparator extends MapFieldNameComparator {

	private static final long serialVersionUID = 1L;
	private Charset ebcdicCharset;
	private CharsetEncoder ebcdicEncoder;

    public MapFieldNameEBCDICComparator()
    {
		// Throws at construction if the runtime does not provide the IBM1047 charset.
		ebcdicCharset = Charset.forName("IBM1047");
		ebcdicEncoder = ebcdicCharset.newEncoder();
		
		ebcdicEncoder.onMalformedInput(CodingErrorAction.REPLACE);
    	ebcdicEncoder.onUnmappableCharacter(CodingErrorAction.REPLACE);    	
    }

    public int compare(Object parm1, Object parm2)
    {
		String str1 = "";
		String str2 = "";
		
		str1 = super.getParmName(parm1);
		str2 = super.getParmName(parm2);    	    	
    	    	
		byte[] bytes1 = encodeToEBCDIC(str1);
    	byte[] bytes2 = encodeToEBCDIC(str2);

    	//loop thru the arrays to compare the individual bytes    	
    	for (int i = 0; i < Math.min(bytes1.length, bytes2.length); i++)
    	{
    	        // Java bytes are signed, and EBCDIC letters and digits lie above 0x7F. For
    	        // example, 'A' (0xC1) is -63 signed but 193 unsigned. Under unsigned order, digits
    	        // (0xF0-0xF9) sort after letters, unlike in ASCII.
    	        int comparison = Integer.compare(Byte.toUnsignedInt(bytes1[i]), Byte.toUnsignedInt(bytes2[i]));
    	        
    	        if (comparison != 0)
    	        {
    	        	return comparison;
    	        }
    	}    	
    	//The byte arrays are equal up to the length of the shorter array. Now the total 
    	//length of the arrays need to be compared because the shorter
    	//array should come first
    	return Integer.compare(bytes1.length, bytes2.length);         
    }
    
    private byte[] encodeToEBCDIC(Object obj)
	{
	// obj is the name of a field
	String str = obj.toString();
	ByteBuffer byteBuffer;
	byte[] bArray;			
			
	// Charset.encode always replaces characters it cannot encode with the charset's replacement
	// byte.
	byteBuffer = ebcdicCharset.encode(str);					
	bArray = new byte[byteBuffer.remaining()];
	byteBuffer.get(bArray);
			
	return bArray;
	}
}
