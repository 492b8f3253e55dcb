/*
 * Holds a buffer and a length filled in through IftDecompRepVarCallback; the length is kept apart
 * from the array and never checked against it.
 */
package com.zallador.natural.filetransfer.mainframe;

public class DecompRepVar implements IftDecompRepVarCallback {
	private int len;
	private byte[] xrcBuffer;

	@Override
	public void setBufferlen(int len) {
		this.len = len;
	}

	@Override
	public int getBufferlen() {
		return len;
	}

	@Override
	public void setXrcuffer(byte[] buffer) {
		this.xrcBuffer = buffer;
	}

	@Override
	public byte[] getXrcuffer() {
		return xrcBuffer;
	}

}
