/*
 * Item record holding a key, id, offset, length, status, time and group entries.
 */
package com.zallador.natural.filetransfer.mainframe;

public class SAGCDI 
{
	public static final int SIZE = 118;	

	String  key;
	byte  m_private;
	short   id;
	int   offset;
	/**
	 * Always 32 entries, allocated when the record is created.
	 */
	short[]   groups = new short[32];
	short   len;
	short   status;
	int   time;
	short future1;
	short future2;
	short future3;
}
