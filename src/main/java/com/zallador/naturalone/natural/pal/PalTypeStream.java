/*
 * Wraps one raw byte record of a stream.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeStream;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeStream}: its fields are what the server sends and receives.
 */
public class PalTypeStream implements IPalTypeStream, Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] streamRecord;

	public PalTypeStream() {
	}

	/**
	 * Returns the array itself, not a copy, so a caller that writes to it changes this record; it
	 * stays null until filled.
	 */
	@Override
	public byte[] getStreamRecord() {
		return streamRecord;
	}
}
