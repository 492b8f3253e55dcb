/*
 * Carries the length, return code, buffer, TMAN record and header offset of a table read through
 * paired setters and getters.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface ITmReadCallback {
	
	public void setLen(int len);
	public int getLen();
	public void setRet(int ret);
	public int getRet();
	public void setBuffer(byte[] buffer);
	public byte[] getBuffer();
	public void setTMAN( TMAN tmp_tman);
	public TMAN getTMAN();
	public void setOffsetHeader(long offsetheader);
	public long getOffsetHeader();
	

}
