/*
 * Callback through which a file name is set and read back.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface IFTNAMECALLBACK {
	void setFileName(String name);
	String getFileName();

}
