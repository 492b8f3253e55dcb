/*
 * Holds the selection parameters of a report request and serializes them as one row: a row
 * separator, eight values split by column separators, and a closing row separator. The constructor
 * checks each value against a maximum length, so toByteArray can write them unchecked.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RequestFieldHeader {
	
	String filename;
	String sel_field;
	String start_value;
	String end_value;
	String sel_format;
	String recordlimit;
	short nr_out;
	String xcode;
	
	/**
	 * Limits are checked on String length, in characters, not in encoded bytes. File and selection
	 * field allow 32, start and end values 253, format 1, record limit and xcode 10, and the field
	 * count 400.
	 */
	public RequestFieldHeader(
			String filename, 
			String sel_field, 
			String start_value,
			String end_value, 
			String sel_format, 
			String recordlimit,
			short nr_out, 
			String xcode
	) {
		if (filename.length()>32) throw new IllegalArgumentException();
		this.filename=filename;
		if (sel_field.length()>32) throw new IllegalArgumentException();
		this.sel_field = sel_field;
		if (start_value.length()>253) throw new IllegalArgumentException();
		this.start_value = start_value;
		if (end_value.length()>253) throw new IllegalArgumentException();
		this.end_value = end_value;
		if (sel_format.length()>1) throw new IllegalArgumentException();
		this.sel_format = sel_format;
		if (recordlimit.length()>10) throw new IllegalArgumentException();
		this.recordlimit = recordlimit;
		if (nr_out > 400) throw new IllegalArgumentException(Messages.RequestFieldHeader_MaximumNumberExceeded);
		this.nr_out = nr_out;
		if (xcode.length()>10) throw new IllegalArgumentException(); 
		this.xcode = xcode;
	}

	
	public byte[] toByteArray() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[]  startByteArr;
			byte[]  endByteArr;
			// Only format "U" start and end values go through ConvertData.utf8ToByteArray. All
			// other values use the platform default charset.
			if (sel_format.equals("U")) {//$NON-NLS-1$
				startByteArr = ConvertData.utf8ToByteArray(start_value);
				endByteArr = ConvertData.utf8ToByteArray(end_value);
			} else {
				startByteArr = start_value.getBytes();
				endByteArr = end_value.getBytes();
			}
			buffer.write(RequestHeader.ROW_SEPARATOR);
			buffer.write(filename.getBytes());
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			buffer.write(sel_field.getBytes());
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			buffer.write(startByteArr);
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			buffer.write(endByteArr);
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			buffer.write(sel_format.getBytes());
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			buffer.write(recordlimit.getBytes());
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			// The field count is sent as decimal text, so 12 becomes the two bytes "12".
			buffer.write(String.valueOf(nr_out).getBytes());
			buffer.write(RequestHeader.COLUMN_SEPARATOR);
			buffer.write(xcode.getBytes());
			buffer.write(RequestHeader.ROW_SEPARATOR);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toByteArray();
	}

}
