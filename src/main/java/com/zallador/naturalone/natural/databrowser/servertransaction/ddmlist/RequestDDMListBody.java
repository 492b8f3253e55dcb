package com.zallador.naturalone.natural.databrowser.servertransaction.ddmlist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RequestDDMListBody {

	private static byte[] fillByteArray(byte[] array, byte filler)
	{
		for (int i=0;i<array.length;i++) array[i] = filler;
		return array;
	}

	// Get the check NSC flag
	private static byte[] getCheckNSC() {
		return new byte[]{'Y'};
	}

	// Get an array filled with blanks
	private static byte[] getChiper() {
		return fillByteArray(new byte[8],(byte) ' ');
	}

	// Get an array filled with zeros
	private static byte[] getDBID() {
		return fillByteArray(new byte[5],(byte) '0');
	}

	// Get an array filled with zeros
	private static byte[] getFNR() {
		return fillByteArray(new byte[5], (byte) '0');
	}

	// Returns the character to start the sequence at the beginning or 
	// continue after the last received DDM.
	private static byte[] getFunction(boolean Continue) {
		return new byte[] {(byte) (Continue?'C':'S')};
	}

	// Get the last DDM name padded with blanks
	private static byte[] getLastDDM(String ddm) {
		// A null name gives 32 blanks. Names over 32 characters throw.
		if ((ddm!=null) && ddm.length()>32) throw new IllegalArgumentException(Messages.RequestDDMListBody_DDMNameTooLong);
		
		byte[] tmp = fillByteArray(new byte[32],(byte) ' ');
		
		if (ddm!=null) {
			for (int i=0;i<ddm.length();i++) tmp[i] =(byte) ddm.charAt(i);
		}
		return tmp;
	}

	// Get the library name padded with blanks
	private static byte[] getLibrary(String lib) {
		// lib must be non-null. More than 8 characters throws, and shorter names are blank-padded
		// to 8.
		if (lib.length()>8) throw new IllegalArgumentException(Messages.RequestDDMListBody_LibraryNameTooLong+lib);
		
		byte[] tmp = fillByteArray(new byte[8],(byte) ' ');
		
		for (int i=0;i<lib.length();i++) tmp[i] =(byte) lib.charAt(i);
		return tmp;
	}

	// Get an array filled with blanks
	private static byte[] getPassword() {
		return fillByteArray(new byte[8],(byte) ' ');
	}

	private static byte[] getRange() {
		byte[] tmp = new byte[32];
		// Fill the array with blanks
    	for (int i=0;i<tmp.length;i++) tmp[i] = (byte) ' ';
    	
    	tmp[0] = (byte) '*';

		return tmp;
	}

	/**
	 * Comments give the running byte offset after each field: 1+32+5+5+8+8+8+1+32 = 100 bytes.
	 * Field order and widths must not change.
	 */
	public static byte[] toByteArray(String lib, String lastddm)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// 1
			out.write(getFunction(lastddm==null?false:lastddm.length()!=0));
			
			// 33
			out.write(getRange());
			
			// 38
			out.write(getDBID());
			
			// 43
			out.write(getFNR());
			
			// 51
			out.write(getPassword());
			
			// 59
			out.write(getChiper());
			
			// 67
			out.write(getLibrary(lib));

			// 68
			out.write(getCheckNSC());
			
			// 100
			out.write(getLastDDM(lastddm));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
