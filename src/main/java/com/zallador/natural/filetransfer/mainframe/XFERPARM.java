/*
 * Package-private parameter record with no methods, plus public boolean constants for the two Xls
 * DC source choices and the two format-0 choices.
 */
package com.zallador.natural.filetransfer.mainframe;

public class XFERPARM {
	int bOem_trans;
	int bAudit_xfer;
	int bNcf;
	short wUplpsize;
	byte zero;
	byte ignore_fieldnames;
	byte XXwait_before;
    byte NCD_UnicodeOptions;  
	short XXwait_after;
	byte ncd_0c;
	byte old_code;
	byte bXlsLabels;
	byte blanks;
	byte add_ff;
	byte UseOldProtocol;
	short wNatfile;
	int bIgnoreConv;
	byte sagcanada;
	byte ignoreFirstFF;
	
	
	public static final boolean XLS_DC__DC_FROM_HOST = false;
	public static final boolean XLS_DC_FROM_PC = true;
	/**
	 * Declared short, so the boolean constants above must be mapped to a number before they can be
	 * stored here.
	 */
	short iXls_DCfromPC;
	public static final boolean XLS_FORMAT_AUTO_0 = false;
	public static final boolean XLS_FORMAT_CUSTOM_0 = true;
	short iXLS_Format_0;
	
}
