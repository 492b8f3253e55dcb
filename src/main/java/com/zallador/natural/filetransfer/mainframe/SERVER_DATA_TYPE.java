package com.zallador.natural.filetransfer.mainframe;

/**
 * Declaration order fixes ordinal(), so reordering changes those values.
 */
public enum SERVER_DATA_TYPE {
	// first screen data
	PCC_FIRST_SCREEN_DATA,

	// normal screen data
	PCC_SCREEN_DATA,

	// file transfer data
	PCC_FT_DATA,

	// no data
	PCC_NODATA,

	// data error
	PCC_DATA_ERROR,
}
