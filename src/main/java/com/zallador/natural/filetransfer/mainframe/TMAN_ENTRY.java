/*
 * Wraps a header, a data block and a table of offsets into that data, and hands out copies of data
 * slices by offset index or by explicit range. Both constructors decode rawoffsets once through
 * convertRawOffsets, which pairs bytes into little-endian shorts with
 * FileTransferUtils.fromByteArrayShort. A separate twelve-slot wordOffsets table is filled and
 * read only through its own setter and getter.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileTransferUtils;

public class TMAN_ENTRY implements ITMAN_ENTRY {
    private byte[] header;
    
    private byte[] data;
    
    private short[] offsets;
    
    private short entries;    //2bytes
    
    /**
     * Fixed at 12 slots; an index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    private short[] wordOffsets = new short[12];
    
    //Konstruktor
    
    public TMAN_ENTRY(byte [] header, byte [] rawoffsets, byte [] data, short entries)
    {
    	this.header = header;
    	this.data = data;
    	this.offsets = convertRawOffsets(rawoffsets);
    	this.entries = entries;
    }

    public TMAN_ENTRY(byte [] header, byte [] rawoffsets, byte [] data, short entries,short block)
    {
    	this.header = header;
    	this.data = data;
    	this.offsets = convertRawOffsets(rawoffsets);
    	this.entries = entries;
    }
    
    //converts a byte array into a short array
    //every two array elements are one little-endian short value

    private short[] convertRawOffsets(byte[] rawoffsets){
        // rawoffsets must have an even length, because the loop reads i+1 for every even i; for
        // example bytes {0x10, 0x00, 0x20, 0x00} give offsets {16, 32}.
        short[] offs = new short[rawoffsets.length/2];
	// tmp is reused for every pair, which works because fromByteArrayShort returns a value before
	// the next pair overwrites it.
	byte tmp[] = new byte [2];
        int j =0;
        for (int i=0; i< rawoffsets.length;i=i+2){
                tmp[0] = rawoffsets[i];
        	tmp[1] = rawoffsets[i+1];
        	offs[j++] = FileTransferUtils.fromByteArrayShort(tmp);
        }
        return offs;
    }

    @Override
    public void setHeader(byte[] header) {
        this.header = header;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getHeader() {
        return header;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public short[] getOffsets() {
        // Returns the internal array itself, so changes a caller makes to it change this entry's
        // offsets.
        return offsets;
    }

    @Override
    public void setOffsets(short[] offsts) {
        offsets = offsts;
    }
    
 
    //Returns a byte-array containing the data block according to the given index
    
    @Override
    public byte[] getData(short index){
       // The copy runs from offsets[index] to the end of data, not only to the next offset; with a
       // 100-byte data array and an offset of 40, the result holds 60 bytes.
       int len = data.length;
       int off = offsets[index];
       int dataSize = len - off;
       byte[] dat = new byte[dataSize];
       System.arraycopy(data, off, dat,0, dataSize);
       
       return dat;
    }
    @Override
    public short getEntries() {
        return entries;
    }

    @Override
    public void setWordOffset(short index, short offset){
    	wordOffsets[index] = offset;
    }
    
    @Override
    public short getWordOffset(int index){
    	return wordOffsets[index];
    }

    @Override
    public byte[] getData1(int startOff, int endOff){
        // endOff is exclusive: startOff 10 and endOff 25 copy 15 bytes. An endOff below startOff
        // gives a negative size and a NegativeArraySizeException.
        int dataSize = endOff - startOff;
        byte[] dat = new byte[dataSize];
        System.arraycopy(data, startOff, dat,0, dataSize);
       
        return dat;
     }
    
    
    
}
