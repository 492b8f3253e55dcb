/*
 * Lists the print line length modes; UNKNOWN_MODE is declared first, so its ordinal is 0.
 */
package com.zallador.natural.filetransfer.mainframe;

public enum PrntLineLen 
{
	UNKNOWN_MODE,
	PRINT_LINE_LEN_XX,
	PRINT_LINE_LEN_40,
	PRINT_LINE_LEN_64,
	PRINT_LINE_LEN_80
}
