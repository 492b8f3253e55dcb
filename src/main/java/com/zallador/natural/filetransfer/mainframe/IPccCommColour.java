package com.zallador.natural.filetransfer.mainframe;

/************************************************************************************************/
/* Global parameters for 3270 emulation                                                         */
/************************************************************************************************/

public interface IPccCommColour
{
	// 3270-Feldattribute
	public static final int FI_UNPROT_N      = 0; // Unprotected, normal intensity
	/**
	 * Field indices run 0 to 19 without gaps, so a table indexed by them needs 20 slots.
	 * FI_EAB_BLACK (12) comes after the status line, not with the other colours.
	 */
	public static final int FI_UNPROT_H      = 1; // Unprotected, high intensity
	public static final int FI_PROT_N        = 2; // protected, normal intensity
	public static final int FI_PROT_H        = 3; // protected, high intensity
	public static final int FI_EAB_BLUE      = 4; // EAB, blue
	public static final int FI_EAB_RED       = 5; // EAB, red
	public static final int FI_EAB_PINK      = 6; // EAB, pink
	public static final int FI_EAB_GREEN     = 7; // EAB, green
	public static final int FI_EAB_TURQUOIS  = 8; // EAB, turquois
	public static final int FI_EAB_YELLOW    = 9; // EAB, yellow
	public static final int FI_EAB_WHITE    = 10; // EAB, white
	public static final int FI_STATUSLINE   = 11; // Statusline
	public static final int FI_EAB_BLACK    = 12; // EAB, black
	public static final int FI_BACKGR_ALL   = 13; // background, all fields
	public static final int FI_BACKGR_UNP   = 14; // background, unprotected
	public static final int FI_BACKGR_STL   = 15; // background, statusline
	public static final int FI_REVEALMODE   = 16; // reveal mode
	public static final int FI_STARTCOL_FORE = 17; // StartColumn/ForeGround
	public static final int FI_STARTCOL_BACK = 18; // StartColumn/BackGround
	public static final int FI_CROSSHAIR	= 19; // Crosshair

	// VTAT-Flags
	public static final int FI_AT_UL		= 1;  // Underlined
	/**
	 * Each flag is one bit from 1 to 128, so all of them fit in one byte and can be combined with
	 * |.
	 */
	public static final int FI_AT_BLINK	= 2;	// Blinking
	public static final int FI_AT_NODISP 	= 4; 	// No display
	public static final int FI_AT_BOLD 	= 8; 	// Bold
	public static final int FI_VTAT_DH_TH = 16; // DoubleHeight Top-Half
	public static final int FI_VTAT_DH_BH	= 32; // DoubleHeight Bottom-Half
	public static final int FI_VTAT_DW_SH	= 64; // DoubleWidth Single-Height
	public static final int FI_AT_REVERSE = 128; // Reversed

	public static final int GRAPHIC_AT     = 0x0004;
	/**
	 * Each GR_ value is GRAPHIC_AT (0x0004) plus one side bit. GR_ATTRIB (0x00F4) holds all four
	 * side bits, so masking with 0xF0 leaves only the sides.
	 */
	public static final int GR_TOP         = 0x0010+0x0004;
	public static final int GR_RIGHT       = 0x0020+0x0004;
	public static final int GR_BOT         = 0x0040+0x0004;
	public static final int GR_LEFT        = 0x0080+0x0004;
	public static final int GR_ATTRIB      = 0x00F0+0x0004;

	// define color-attributes for VT
	public static final int COL_BLUE		   = 0;
	/**
	 * Colours from blue to yellow each have their dark variant at the next value. All 16 values
	 * fit in four bits.
	 */
	public static final int COL_DARKBLUE	= 1;
	public static final int COL_RED			= 2;
	public static final int COL_DARKRED		= 3;
	public static final int COL_PINK		= 4;
	public static final int COL_DARKPINK	= 5;
	public static final int COL_GREEN		= 6;
	public static final int COL_DARKGREEN	= 7;
	public static final int COL_TURQUOIS	= 8;
	public static final int COL_DARKTURQUOIS = 9;
	public static final int COL_YELLOW		= 10;
	public static final int COL_DARKYELLOW	= 11;
	public static final int COL_WHITE		= 12;
	public static final int COL_PALEGRAY	= 13;
	public static final int COL_DARKGRAY	= 14;
	public static final int COL_BLACK		= 15;

	// Colour-Table
	public static final int COLOR_TYPE_VTX		= 84; // define VTX-color
	/**
	 * IBM is 0, so a zero colour type selects 3270 colours.
	 */
	public static final int COLOR_TYPE_IBM		= 0;	// 3270-Color
}
