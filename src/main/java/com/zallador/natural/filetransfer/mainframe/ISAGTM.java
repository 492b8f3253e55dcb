package com.zallador.natural.filetransfer.mainframe;

/**
 * Definitions for global or 3270-tables
 */

public interface ISAGTM {
	short TAB_WORD	= 0;	// unused
	short TAB_N3270	= 2;
	short TAB_GLOBAL	= 10;	// global table nTranTkGTkb
	short TAB_LOAD	= 24;	// Load module ?
	/**
	 * All other table numbers here lie below this bound of 256.
	 */
	short TAB_MAX	= 256;

	ITMAN_ENTRY get(int entry);
	ITMAN_ENTRY set(int index,ITMAN_ENTRY aTmanEntry);
}
