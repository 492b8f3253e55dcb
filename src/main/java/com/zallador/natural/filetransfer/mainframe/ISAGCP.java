package com.zallador.natural.filetransfer.mainframe;

public interface ISAGCP {
    /**
     * 384 is 0x180, twice the CPPCODE offset.
     */
    int CPCBLENx  = 384;		// Current length of cb-copy

	/*--------------------------------------------------------------*/
	/* CPCB lengths                                                 */
	/*--------------------------------------------------------------*/
	int CPINPUT   = 0x0000;	// hotkey input buffer
	/**
	 * 0x00c0 is 192, equal to IProject.CPINLEN, the length of a hotkey input entry.
	 */
	int CPPCODE   = 0x00c0;	// ASDR programming code
    /*--------------------------------------------------------------*/
    /* CPAET return codes                                           */
    /*--------------------------------------------------------------*/
	int RCFAILURE = 2000;		// everything fail
	/**
	 * Return codes go up in steps of 10 from 2000. Failure is 2000, not zero, so do not test them
	 * as booleans.
	 */
	int RCTRUE    = 2010;		// everything ok
	int RCEXIT    = 2020;		// execution of CPAEX is not needed anymore
	int RCNEWBUFF = 2030;		// rc 
	int RCIDLE    = 2040;		// no user action
	int RCTASK    = 2050;		// no 3270-output
	int RCTIMEOUT = 2060;		// nothing happened
	int RCDEBUG   = 2070;		// fehlendes Control File
	int RCFALSE   = 2080;
	int RCNOPCODE = 2090;		// kein Programmcode
	int RCCPEND   = 2100;		// ... das ist fast so was wie BREAK
	/*--------------------------------------------------------------*/
	/* The aliases of the parameters (fixed)                        */
	/* The direction of the parameter transfer can only be          */
	/* determined by looking at the definition of the alias . . .	*/
	/*--------------------------------------------------------------*/
    int _P1_      = 200;		// parameter: 2-byte integer
	/**
	 * The aliases are grouped by hundreds: _P 200s, _A 300-315, _I 350-385, _C 400s, _E 600s, _L
	 * 900s. The direction of a parameter is read from its alias.
	 */
	int _P2_      = 205;		// parameter: C-like null terminated string
	int _P3_      = 210;		// parameter: 2-byte integer AND NULL_STRING
	int _P4_      = 215;		// parameter: input box
	int _P5_      = 220;		// parameter: simple message box
	int _P6_      = 225;		// parameter: file list box
	int _P7_      = 230;		// parameter: directory list box

	int _A1_      = 300;		// parameter: Zugriff auf system_id,locale
	int _A2_      = 310;		// parameter: Zugriff auf CPCB
	int _A3_      = 315;		// parameter: Zugriff auf Variant CPCB

	int _I1_      = 350;		// parameter: 1-byte (unsigned)
	int _I2_      = 355;		// parameter: 2-byte (signed)
	int _I3_      = 360;		// parameter: 2-byte (unsigned)
	int _I4_      = 365;		// parameter: 4-byte (signed)
	int _I5_      = 370;		// parameter: 4-byte (unsigned)
	int _I6_      = 380;		// parameter: 2-byte flag (zero => 0, nozero => 1)
	int _I7_      = 385;		// parameter: 1-byte flag (zero => 0, nozero => 1)

 	int _C1_      = 400;		// parameter: general profile string
	int _C2_      = 405;		// parameter: GUI profile string
	int _C3_      = 410;		// parameter: color profile string
	int _C4_      = 415;		// parameter: Only used by the REVERSEW macro command

	int _E1_      = 600;		// parameter: value (string) up to 8k
	int _E2_      = 605;		// parameter: variable name up to 16k
	/**
	 * Value 610 is not used between _E2_ and _E3_.
	 */
	int _E3_      = 615;		// parameter: CPENV pointer

 	int _L1_      = 900;		// parameter: license definition (string)
 	int _L2_      = 910;		// parameter: marketing news (string)
}
