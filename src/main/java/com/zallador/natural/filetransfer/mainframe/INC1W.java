/*
 * Integer constants for size limits, three LU type codes, and two conversion flags with distinct
 * bit values.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface INC1W {
	int MAXSCREENSIZE = 17383;
	int PROCONOFFSIZE = 128;
	int MAX_OBJ_NAME_SIZ = 128;
	int LU_NAME_LEN = 8;
	int LU1 = 1;
	int LU2 = 2;
	int LU3 = 3;
	int CONVERT_NOT_HTML = 2;
	int CONVERT_NOT_XML = 4;
}
