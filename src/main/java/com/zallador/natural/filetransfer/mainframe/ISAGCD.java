/*
 * Short constants for communication file numbers 20 to 39, with 37 unused, and lookup return
 * codes.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface ISAGCD {
	 // Communication files
	short GSESS   = 20;
	short GSESSCOL = 21;
	short GSAGSYS  = 22;
	short GSAGTU   = 23;
	short GTASK    = 24;
	short GTEKEY   = 25;
	short GTWORD   = 26;
	short GTKEY    = 27;
	short GTTRAN   = 28;
	short GTKEYB   = 29;
	short GGROUP   = 30;
	short GKEYPAD  = 31;
	short GMENU    = 32;
	short GUA 	   = 33;
	short GREGIS   = 34;
	short GWINPOS  = 35;
	short GSESSPLU = 36;
	short GSESSIONTYPES = 38;
	short GBS2PKEYS = 39;

	 // Return values
	short CD_READERR  = 2;
	short CD_NOTFOUND = 3;
	short CD_DELETED  = 1;
	short CD_TRUNCATED = 9;
	short CD_LENERR  = 6;
	short CD_INTERR  = 8;
}
