package com.zallador.naturalone.natural.databrowser.servertransaction.ddmlist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RequestDDMListHeader {
	
	/**
	 * Generates the common header for requests to get all possible DDMs.
	 */
	 static byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// 0
			out.write(new byte[]{(byte) '0',(byte) '0', (byte) 'D', (byte) 'L', (byte) 'L'});
			
			// Fill up the string with spaces,
			while (out.size()<13) out.write(new byte[]{(byte) ' '});
			
			// The 14. byte has to be 0 as endbyte.
			out.write(0);
			// Fill up the string with spaces.
			while (out.size()<20) out.write(new byte[]{(byte) ' '});
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return out.toByteArray();
	}
}
