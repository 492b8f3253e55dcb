/*
 * Pairs an address and an offset, both fixed when constructed.
 */
package com.zallador.natural.filetransfer.mainframe;

public class GetFieldAt {
	short addr;
	short offset;
	
	public GetFieldAt(short addr, short offset)
	{
		this.addr = addr;
		this.offset = offset;
	}

}
