package com.zallador.natural.filetransfer.mainframe;

/**
 * PF1 to PF24 run without gaps from 20 to 43, so PFn is 19 + n. VRESET shares 16 with CLEAR, and
 * VXCLOCK shares 32 with PF13.
 */
public interface ICPKEYS {
	/*
	**	PC Keys
	*/
	int CR = 13;
	int LF = 10;
	int AKEY12 = 0x51;
	int CAPERSAND = 176;
	int CMINUS = 207;
	int LEFT = 75;
	int BACKSPACE = 0x08;
	int VXCLOCK = 32;
	
	/*
	**	The following keys depend on the window.
	**	Their meaning may be different in other windows whereas a key has unique meaning in TOP
	*/
	int CLEAR = 16;
	int PA1 = 17;
	int PA2 = 18;
	int PA3 = 19;
	int PF1 = 20;
	int PF2 = 21;
	int PF3 = 22;
	int PF4 = 23;
	int PF5 = 24;
	int PF6 = 25;
	int PF7 = 26;
	int PF8 = 27;
	int PF9 = 28;
	int PF10 = 29;
	int PF11 = 30;
	int PF12 = 31;
	int PF13 = 32;
	int PF14 = 33;
	int PF15 = 34;
	int PF16 = 35;
	int PF17 = 36;
	int PF18 = 37;
	int PF19 = 38;
	int PF20 = 39;
	int PF21 = 40;
	int PF22 = 41;
	int PF23 = 42;
	int PF24 = 43;
	
	/*
	**	Other keys
	*/
	int ERASEINP = 44;
	int RESET = 45;
	int ATTN = 46;
	int SYSREQ = 47;
	int NEWLINE = 48;
	int PRINT = 49;
	int DEVCNCL = 50;
	int IDENT = 51;
	int TEST = 52;
	int DUP = 53;
	int EEOF = 54;
	/*
	**	VeXcim keys
	*/
	int VRESET = 16;
	int VALT = 1;
	int ICR = 0x8c;
	int KEYS = 0xfc;
   			
}
