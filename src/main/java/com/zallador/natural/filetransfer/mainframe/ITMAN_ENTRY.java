package com.zallador.natural.filetransfer.mainframe;

/**
 * holds significant information about a table
 * headerin native formatted for fast reading and writing
 * byte-array
 * to store the significant user data of a table in native
 * Z/MVS format
 */

public interface ITMAN_ENTRY
{
	public void setHeader(byte []header);
	public void setData(byte []data);
	public byte[] getHeader();
	public byte[] getData();
	/**
	 * This offset is a short. getData1 takes an int offset and an explicit length.
	 */
	public byte[] getData(short aoffs);
	public byte[] getData1(int aoffs, int alen);
	public short[] getOffsets();
	public void setOffsets(short []offsets);
	public short getEntries();
	public short getWordOffset(int asize);
	public void setWordOffset(short offsets, short offs);
}
