package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

/**
 * Waits with dasWaitForAttach for a program that attaches to the debugger.
 */
public interface IDebugAttachWaitCallBack {

	/**
	 * A program of a registered record attached: its session waits for a debugger.
	 *
	 * @param record the record with the library and object of the program
	 */
	void attached(IPalTypeDbgaRecord record);
}
