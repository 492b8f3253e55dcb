package com.zallador.natural.filetransfer.mainframe;

/**
 * Declaration order fixes ordinal(): E_NONE is 0 through E_SCS as 4. Reordering shifts them.
 */
public enum ETN3270E {
	E_NONE,     //      0       // No TN3270E support
	E_3270,     //      1       // 3270 mode
	E_NVT,      //      2       // NVT mode
	E_SSCP,     //      3       // SSCP-LU mode
	E_SCS       //      4       // SCS mode
}
