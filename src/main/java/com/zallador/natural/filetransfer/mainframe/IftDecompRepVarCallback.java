/*
 * Exposes a byte buffer and its length through paired setters and getters.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface IftDecompRepVarCallback {
	
	public void setBufferlen(int bufferlen);
	public int getBufferlen();
	public void setXrcuffer(byte[] xrcuffer);
	public byte[] getXrcuffer();

}
