/*
 * Enumerates four constants that carry no data or behavior of their own.
 */
package com.zallador.natural.filetransfer.mainframe;

public enum NOTIFYNEWDATA_TYPE {
	RET_SCREEN,
    RET_FT,
    RET_NIL,
    RET_ERROR
}
