package com.zallador.naturalone.natural.databrowser.servertransaction.ddmlist;

import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DBIDCheck {

	private static byte[] fillByteArray(byte[] array, byte filler) {
		for (int i = 0; i < array.length; i++) {
			array[i] = filler;
		}
		return array;
	}
	
	/**
	 * Copies only the low byte of each char, starting at index 0, and the remaining bytes keep the
	 * filler. A string longer than the array throws IllegalArgumentException.
	 */
	private static byte[] writeString(byte[] array, String s) {
		if (array.length<s.length()) 
			throw new IllegalArgumentException(Messages.DBIDCheck_StringTooLong1
					+ s + Messages.DBIDCheck_StringTooLong2);
		for (int i = 0; i < s.length(); i++) {
			array[i] = (byte)s.charAt(i);
		}
		return array;
	}

	/**
	 * Checks if the Connection to the Database of dbid id is valid.
	 * If the dbid is available the server returns the byte data returned to the send
	 * of the ddm_list function commpletly else an error header. 
	 */
	public byte[] checkDBID(RemoteDDMObject ddm, int id) {
		// Returns an empty array on any caught failure, so callers must treat length 0 as failure.
		// The connection is released on every path.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
	        out.write(getUtilityHeader() );
	        out.write(getDataHeader(id));
	        
	        INaturalServer connection = ddm.registerConnection();
			connection.utilityBufferSend((short) 16, out.toByteArray());

			return connection.utilityBufferReceive();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PalResultException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		} finally {
			ddm.releaseConnection();
		}
		return new byte[0];
	}

	/**
	 * Generate a valid dataheader for the dbid check from a dbid.
	 * @param dbidtocheck The DBID of the database which has to be validated.
	 * @return A byte sequence representing the dataheader for the function call.
	 */
	public byte[] getDataHeader(int dbidtocheck) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			// Create a dataheader for the dbid call
			out.write (writeString(fillByteArray(new byte[10], (byte) ' '), Integer.toString(1) ));
			// Writes three 10-byte fields, blank-padded on the right, holding 1, the DBID and 0.
			// DBID 12 gives "1"+9 blanks, "12"+8 blanks, "0"+9 blanks, 30 bytes in total. A DBID
			// needing more than 10 characters, such as Integer.MIN_VALUE, throws
			// IllegalArgumentException, which is not caught here.
			out.write (writeString(fillByteArray(new byte[10], (byte) ' '), Integer.toString(dbidtocheck)) );
			out.write (writeString(fillByteArray(new byte[10], (byte) ' '), Integer.toString(0)) );
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Get the utility header to identify the function call as a DBID call
	 * @return the utility header for the dbid call.
	 */
	public byte[] getUtilityHeader() {
		byte[] tmp = new byte[20];
		// Fill the array with blanks
    	for (int i=0;i<20;i++) tmp[i] = (byte) ' ';
    	
    	tmp[0] = (byte) '0';
    	tmp[1] = (byte) '0';
    	tmp[2] = (byte) 'D';
    	tmp[3] = (byte) 'X';
    	// Byte 4-13 are blanks
    	for (int i=4;i<14;i++) tmp[i] = (byte) ' ';
    	// byte 14-17 has to be 0
    	for (int i=14;i<18;i++) tmp[i] = (byte) 0;

    	// The rest (18-19) doesnt matter.
		return tmp;
	}
}
