/*
 * Header record holding index, offset and size fields.
 */
package com.zallador.natural.filetransfer.mainframe;

public class SAGCDH 
{
	/**
	 * Six 2-byte shorts plus two 4-byte ints add up to 20.
	 */
	public static final int  SIZE=20;

	short version;
	short cur_idx;
	short max_idx;
	int data_ofs;
	int next_header;
	short size;
	short future1;
	short future2;
	      
}
