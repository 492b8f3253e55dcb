/*
 * Constant definitions for entry lengths, a global variable limit, attribute byte masks, status
 * values, and a numbering of connection types.
 */
package com.zallador.natural.filetransfer.mainframe;

/**
 * The first three fields lack final, but interface fields are always implicitly public static
 * final.
 */
public interface IProject {
	 // Length of a cross-platform hotkey entry
	public static int				CPINLEN		= 192;
		 // Length of a cross-platform hotkey entry
	public static int				CPPCLEN		= 272;
		 // Maximum number of global variables
	public static int				CPMAXGLOBALVARS	= 45;
	/**
	 * UNDERSCORE 0xC0 is BLINK 0x40 OR REVERSE 0x80. A byte holding 0xC0 therefore also matches a
	 * test of (b & SAG_BLINK) != 0.
	 */
	public static final byte		SAG_BLINK		= (byte)0x40;
	public static final byte		SAG_REVERSE		= (byte)0x80;
	public static final byte		SAG_UNDERSCORE	= (byte)0xc0;
	public static final int			KEY_SIZE		= 32;
	public static final int			UKEY_SIZE		= 16;
	/**
	 * SUCCESS, ZERO, NIL and EOS are all 0 and cannot be told apart by value.
	 */
	public static final int			SUCCESS			= 0;
	public static final int			FAILURE			= -1;
	public static final int			ZERO			= 0;
	public static final int			NIL				= 0;
	public static final int			EOS				= 0;
	public static final int			ENDFILE			= 26;
	/**
	 * Connection type codes run from 1 to 21, with no entries for 15, 18 and 19.
	 */
	public static final int			ASYNC			= 1;
	public static final int			BS2				= 2;
	public static final int			FORTE			= 3;
	public static final int			HLLAPI			= 4;
	public static final int			IBM				= 5;
	public static final int			IRMA			= 6;
	public static final int			LWPTN			= 7;
	public static final int			LWPVT			= 8;
	public static final int			NPA				= 9;
	public static final int			VAX				= 10;
	public static final int			VAXPWORKS		= 11;
	public static final int			WSTN			= 12;
	public static final int			WSVT			= 13;
	public static final int			NWSAA			= 14;
	public static final int			NTSNAPLU		= 16;
	public static final int			NTSNA			= 17;
	public static final int			WHLLA			= 20;
	public static final int			VT100			= 21;
	public static final int			GRP_MUSER		= 0x20;
}
