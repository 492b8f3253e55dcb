/*
 * Records one conversion failure: the byte that could not be mapped and its offset, both mutable
 * and zero until set.
 */
package com.zallador.natural.filetransfer.misc;

public class ConversionErrorInfo {
	
	private byte unmappableCodePoint;
	private int offset;

	public byte getUnmappableCodePoint() {
		return unmappableCodePoint;
	}

	public void setUnmappableCodePoint(byte unmappableCodePoint) {
		this.unmappableCodePoint = unmappableCodePoint;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

}
