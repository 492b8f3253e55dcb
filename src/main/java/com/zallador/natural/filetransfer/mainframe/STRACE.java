package com.zallador.natural.filetransfer.mainframe;

public class STRACE {
	byte[] monfile = new byte[260];// log file name
	short moncnt;// message size at start of buffer
	short monfree;// bytes free at end of the buffer
	short monsize;// number of bytes to store
	/**
	 * Null until assigned; nothing here allocates it.
	 */
	byte[] lpmonbuf;// monitor buffer
}
