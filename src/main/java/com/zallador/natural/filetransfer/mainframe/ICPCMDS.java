/*
 * Integer codes for PC tokens: statements, argument kinds, variable kinds, key classes and
 * transfer directions. Values are not unique across names, e.g. ABORT and PCUP are both 1 and
 * COMMAND and QK_CMD both 16, so a code only means something in the context where it is read.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface ICPCMDS {

// PC Tokens 
		int ANONE = 15;
		int ABORT = 1;
		int EOP = 0xff;
		int IF = 0x88;
		int IFNOT = 0x89;
		int WAITFOR = 0x98;              
		int ASTRING = 14;
		int COMMAND = 16;
		int EXECTASK = 41;
		/**
		 * With PF_CMD 32 and TE_CMD 64, these three are distinct single bits.
		 */
		int QK_CMD = 16;
		int PF_CMD = 32;
		int TE_CMD = 64;
		int ALITERAL = 13;
		int EXECUTE = 42;
		int RECALL = 2;
		int TYPE = 46;
		int SET = 43;
		/**
		 * TEKEY through WANGKEY are distinct single bits from 0x01 to 0x20, so they can be
		 * combined into one mask.
		 */
		int TEKEY = 0x01;
		int PCKEY = 0x02;
		int VTKEY = 0x04; 
		int COKEY = 0x08;           
		int BS2KEY = 0x10;
		int WANGKEY = 0x20; 
		int ABINARY = 11;
		int GLO_VAR = 19;
		int LOC_VAR = 20;
		int AVALUE = 8;   
		int SYS_VAR = 18;
		int KEY_VAR = 28;
		int PCF_VAR = 21;
		int INPUT = 0x8b;            
		int WAITM = 0x97;
		int OPEN_I = 0x9a;
		int OPEN_O = 0x9b;
		int CLOSE = 0x9c;
		int READ_N= 0x9d;
		int WRITE_N = 0x9e;
		int AINTEGER = 9;
		int DOSDIR = 0x83;
		int EXECDOS = 38;        		// spec. PC command f. execute
		int EXEC_OS = 39;
		int EXIT = 0x86;  
		int WAIT = 0x96;
		int GOTO = 0x87;
		int PERFORM = 0xa5;
		int SCHEDTOP = 0x93;          
		int SCHEDULE = 0x94;          
		int AOPERATOR = 7;
		int DYN_VAR = 17;
		int APARITY = 10;
		int ASCREEN = 6;
		/**
		 * PCUP to PCREPORT run 1 to 4, and PCCONVERT is 8.
		 */
		int PCUP =	1;
		int PCDOWN =	2;  
		int PCDATA =	3;  
		int PCREPORT =	4;  
		int PCCONVERT =	8;  

}
