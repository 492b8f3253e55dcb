/*
 * Mutable carrier handed to a record read: the caller sets a buffer and its expected length, and
 * the reader can fill in a TMAN, a return code and a header offset. Each setter stores its
 * argument as given, without checks or copies.
 */
package com.zallador.natural.filetransfer.mainframe;

public class TMReadCallback implements ITmReadCallback {
	
	private byte [] buffer;
	private TMAN tman;
	private int iRet;
	private int len;
	private long offsetHeader;
	
	@Override
	public int getRet() {
		return iRet;
	}

	@Override
	public void setBuffer(byte[] buffer) {
		// Stored by reference; AbstractFileTransfer relies on this to find the record in its own
		// array after the read.
		this.buffer = buffer;
	}

	@Override
	public byte[] getBuffer() {
		return buffer;
	}

	@Override
	public void setTMAN(TMAN tman) {
		this.tman = tman;
	}

	@Override
	public TMAN getTMAN() {
		return tman;
	}

	@Override
	public void setRet(int iRet) {
		this.iRet = iRet;
		
	}

	@Override
	public void setLen(int len) {
		this.len = len;
	}

	@Override
	public int getLen() {
		return len;
	}

	@Override
	public void setOffsetHeader(long offseHeader) {
		offsetHeader = offseHeader;
	}

	@Override
	public long getOffsetHeader() {
		return offsetHeader;
	}
	

}
