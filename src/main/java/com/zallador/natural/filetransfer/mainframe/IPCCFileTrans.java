package com.zallador.natural.filetransfer.mainframe;

/**
 * Definitions used by several file transfer modules.
 */
public interface IPCCFileTrans {
    char MYVERSION = '4';	/* Version of structure */
    /**
     * The second digit repeats MYVERSION; only the first digit tells an ok header from a
     * sync-error header.
     */
    String MYVERSIONOK = "44"; /* Header-Version if all is ok */
    String MYVERSIONERROR = "54"; /* Header-Version if sync error */
    char VERSION_XY = '1';	/* If version between Pcc and */
    char VERSION_REPEAT4 = '2';	/* the host is NOT synchronized */
    /**
     * VERSION_XY_LENGTH8 shares '2' with VERSION_REPEAT4, and VERSION_CODEPAGE shares '3' with
     * VERSION_UNICODE, so a received char cannot tell these apart.
     */
    char VERSION_XY_LENGTH8 = '2';	/* to consider old PCC */
    char VERSION_UNICODE = '3';	/* versions, which dont */
    char VERSION_CODEPAGE = '3';	/* know Y 2000 strng */
    char VERSION_PRECISION = '4';	/* version */

    /*
     * Definition of the SAP-Strings containing the number of modules taking
     */

    int SAP_MAX_PATH = 65;	/* part in the File-Transfer. */

    /* Numerical values represent the modules */
    int FT_DNCD = 0x01;
    /**
     * Codes come in pairs: each odd D code is followed by the even U code of the same format.
     */
    int FT_UNCD = 0x02;
    int FT_DBIN = 0x03;
    int FT_UBIN = 0x04;
    int FT_DDBF = 0x05;
    int FT_UDBF = 0x06;
    int FT_DDIF = 0x07;
    int FT_UDIF = 0x08;
    int FT_DENC = 0x09;
    int FT_UENC = 0x0a;
    int FT_DMPN = 0x0b;
    int FT_UMPN = 0x0c;
    int FT_DPRN = 0x0d;
    int FT_UPRN = 0x0e;
    int FT_DWXX = 0x0f;
    int FT_UWXX = 0x10;
    int FT_DXLS = 0x11;
    int FT_UXLS = 0x12;
    int FT_DFMT = 0x13;
    int FT_UFMT = 0x14;
    int FT_DHTM = 0x15;
    int FT_UHTM = 0x16;
    int FT_DXML = 0x17;
    int FT_UXML = 0x18;
    int FT_DSTR = 0x19;
    int FT_USTR = 0x1a;
    int FT_DBSTR = 0x1b;
    int FT_UBSTR = 0x1c;

    /**
     * The check codes (0-2) and transfer codes (3-5) share one numbering, so none collide.
     */
    int FTCHECK_OK = 0;
    int FTCHECK_OK_NIL = 1;
    int FTCHECK_ERR = 2;
    int FTXFER_ERR = 3;
    int FTXFER_CONT = 4;
    int FTXFER_END = 5;

    int XTRABUFFER = 2048; /* Um wieviel Byte wird die Send-Size bei ASCII XFER vergroessert */

    boolean NO_FT_ERROR = false;
}
