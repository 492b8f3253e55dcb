/*
 * Mutable record of transfer settings and state with no methods; public fields are open to any
 * class, and the rest only to this package. Only iBLobsSize is allocated up front, so every other
 * reference field starts null.
 */
package com.zallador.natural.filetransfer.mainframe;

public class XFERINFO {

	public byte decimal; /* (ported format) # of decimal places */
	public short frmtlen; /* ported format (max) length */
	public char[] format; /* ported format */
	public char[] precision; /* precision (2nd nat. format) 'num or B,E' */
	public boolean keep_blanks;

	public int lenrcds;

	public boolean ncc;
	public boolean ncd_0c;
	public boolean prn;
	public byte bIgnoreFirstFF;
	byte bIgnoreConv;
	short dmOrientation;
	public boolean printer;
	public boolean new_page;
	public short trans2OEM;
	public short type; /* BIN, CHR, MSN, MSO, MSF, MSH, MSD, ... */
	public byte zero;
	public short xfer;
	short zmxfer;
	short sTraceLevel;
	String szFt_wkl;
	String szFt_wrl;
	String field_names;
	String field_names_orig;
	short delim;
	/**
	 * Both file handles are typed Object, so users must cast them to whatever stream or file type
	 * they hold.
	 */
	public Object dfileptr;
	public Object ufileptr;
	public String szFilename;
	
	String szEncryptSeed;
	short state;
	
	
    public boolean bAPIFileXfer;
    public boolean bUseOldTransTab;
	LPINTERFACECALLBACK m_pcInterfaceCallback;
	
	
	
	int iXls_DCfromPC;
	int iXLS_Format_0;
	
	boolean bDownloadToExcelAppl;
	
	
	int bXlsLabels;
	
	public int bNcdUnicodeOpt ;  

	public static final int MAXBLOBSSIZEINDEX = 4000;
	
    /**
     * MAXBLOBSSIZEINDEX gives 4000 ints per instance, and the array is not resized here, so using
     * an iBLobsSizeIndex of 4000 or more as an index throws ArrayIndexOutOfBoundsException.
     */
    public int[] iBLobsSize= new int[MAXBLOBSSIZEINDEX];

	public int iBLobsSizeIndex;
	short siTabPCfile;
	short dmDuplex;
	String szEncoding;
	
    public char m_ProtocolVersion;
	byte bUseOldProtocol;
    int national;
    int old_code;
    
    public int lfCharSet;
	

    public short siCodepageNumber;
    public String m_szWindowsCP;
    public String m_szHostCP;
    int m_bBinary;
    public String ncf_format;
    short fileno;
}
