/*
 * Callback through which a file number is set and read back.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface ICOCOMM1CALLBACK {
	short getFileNumber();
	void setFileNumber(short number);
}
