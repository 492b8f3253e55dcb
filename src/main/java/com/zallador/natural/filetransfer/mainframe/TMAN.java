/*
 * Package-private holder of a byte array, dblock, entries and a one-slot eoffset array, with SIZE
 * fixed at 10.
 */
package com.zallador.natural.filetransfer.mainframe;

public class TMAN {
	// Konstruktor
	public TMAN() {
	}

	public final static int SIZE = 10;

	byte [] data;

	short dblock;

	short entries;

	short eoffset [] = new short [1];
};
