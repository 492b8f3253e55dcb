/*
 * Holds a fixed 256-slot ITMAN_ENTRY table. get and set throw for indexes outside 0-255, and
 * tm_eget reads data from the entry stored under a handle.
 */
package com.zallador.natural.filetransfer.mainframe;

public class SAGTM implements ISAGTM {
	ITMAN_ENTRY[] tman = new ITMAN_ENTRY[256];

	@Override
	public ITMAN_ENTRY get(int index) {
		return this.tman[index];
	}

	@Override
	public ITMAN_ENTRY set(int index, ITMAN_ENTRY entry) {
		this.tman[index] = entry;
		return this.tman[index];
	}

	byte[] tm_eget(short handle, short entry) {
		ITMAN_ENTRY tmap = this.get(handle);
		return tmap.getData(entry);
	}
}
