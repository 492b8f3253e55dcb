package com.zallador.natural.filetransfer.mainframe;

/*
**	Flags for the PC Plus parser.
*/
public interface ICPPARSE {

	/**
	 * Each flag is a single bit from 0x0001 to 0x8000, so flags combine with OR.
	 */
	int CPX_TEKEY = 0x0001;
	int CPX_PCKEY = 0x0002;
	int CPX_VTKEY = 0x0004;
	int CPX_COKEY = 0x0008;
	int CPX_QKCMD = 0x0010;
	int CPX_PFCMD = 0x0020;
	int CPX_TECMD = 0x0040;
	int CPX_BS2KEY= 0x0080;
	int CPX_WANGKEY= 0x0100;
	int CPX10      = 0x0200;
	int CPX11	  = 0x0400;
	int CPX12      = 0x0800;
	int CPX13      = 0x1000;
	int CPX14      = 0x2000;
	int CPX15      = 0x4000;
	int CPX16      = 0x8000;
	
	/**
	 * Combined masks: 0x0003 = CPX_TEKEY|CPX_PCKEY, 0x0023 adds CPX_PFCMD, 0x0013 adds CPX_QKCMD.
	 */
	int CPX_LDKEY		= 0x0003 ;	// 7: PC-PLUS Statements 6: TE Statements
	int CPX_LD32VT		= 0x0004;   // 3: PC-Plus Word Art 
	int CPX_LD32CO		= 0x0008;	// 3: PC-Plus Word Art 
	int CPX_LDBS2KEY	= 0x0010;	// 5: BS2         
	int CPX_EXEC			 = 0x0023;   /* 0: EXEC, 1: PCEXEC, 4: local */
	int CPX_COMLIN		= 0x0013;   /* 0: C/P, 7: dyn. Var, 9: backs. 8: evtl. Komman. */


}
