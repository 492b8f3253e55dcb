package com.zallador.natural.filetransfer.mainframe;

/**
 * Definitions for internal communication between task0 and task1 (string)
 */
public interface ISAGCO {
	 // COMM_io return codes
	 int NOTREADY	= 1;
	 /**
	  * NOTREADY, NO_CHAR_OUT and SCREEN_1 all equal 1, so a code of 1 only makes sense when it is
	  * known which group it belongs to.
	  */
	 int NORMAL_OUT	= 0;	/* String or string buffer */
	 int NO_CHAR_OUT  = 1;	/* Only failure (no string buffer) */
	 int SCREEN_1     = 1;	/* request screen once          */
	 int NODATA_0     = 0;	/* finished no more data        */
	 int FILEXFER_2   = 2;	/* filetransfer                 */
	 /**
	  * The half-transfer values are 4, 8 and 16, separate bits from SCREEN_1 and FILEXFER_2, so
	  * they can be tested or combined as flags.
	  */
	 int FILEXFERHALF_3 = 4;	/* filetransfer (1st half)      */
	 int FILEXFERHALF_4 = 8;	/* filetransfer (2nd half)      */
	 int FILEXFERHALF_5 = 16;	/* filetransfer (3rd half)      */
	 // SAPCOStd e commFlags
	 int CO_WAIT4RSP	= 1;	/* Needs a reply form the host*/
	 int CO_ROUT_MORE	= 4;	/* Is a piece of revers routing */
	 // SAPXVFlags
	 int COMM_NIL 	= 1; // Initialization, no or screen mode entry
	 int COMM_SCREEN   = 2; // screen data
	 int COMM_XFER	 = 3; // transfer data
	 // SAPCOCroll
	 int SEND_RAW		= 0;	/* Normal string */
	 int SEND_TRAN	= 1;	/* Has to use the txtstrlt */
	 int SEND_STUFF	= 2;	/* Has to use the stuffed   */
	 //  SAPXVState
	 int	XLASTBUF=0x01;	 // last buffer for file
	 int	XABORT=0x02;		 // abort transfer
	 /**
	  * XFTEND equals XLASTBUF|XABORT (0x03), so a bit test for either flag also matches XFTEND.
	  */
	 int	XFTEND=0x03;		/* zhd reached the end of the sapxfer   For Exception Handling */
	 // SAPChainIn
	 int	XHEADER=0x01;	/* Xfer contains a header */
	 int	XFIRSTDATA=0x02;	/* The first data chain */
	 int  XNEXTDATA=0x03;	/* The next data chain  */
	 // zhRetCode
	 int XAOK		 =0x00;	/* OK                                  */
	 int	XAOKPRT 	 =0x01;	/* OK, Print request                   */
	 int	XFATAL  	 =0x03;	/* Fatal error, abort program          */
	 int	XDISK  	 =0x04;	/* Error during PC-DISK transfer       */
	 int	XIOERR  	 =0x05;	/* Error during PC create resp. write  */
	 int	XPROT  		 =0x06;	/* Cannot open file for update         */
	 /**
	  * The end-of-file states are negative to keep them apart from the positive error codes; 0x02
	  * is not assigned.
	  */
	 int	XEOF  		 =-1;	/* PC end of file reached              */
	 int    XEOFREC		 =-2;    // zhd:Last record from host => ready for writing
	 // zhType
     int XASCII     =0x01;	/* ASCII file transfer     */
	 int XBINARY    =0x02;	/* Binary file transfer    */
	 int XDBASE     =0x03;	/* dBase file transfer     */
	 int XDIF       =0x04;	/* DIF file transfer       */
	 int XENC       =0x05;	/* ENC file transfer       */
	 int XMPN       =0x06;	/* MPN file transfer       */
	 int XBASIC     =0x07;	/* Basic file transfer     */
	 int XLOTUS     =0x08;	/* 123 file transfer       */
	 int XAPIASC    =0x09;	/* ASCII file transfer with Remote_API */
	 int XAPIBIN    =0x0a;	/* Binary file transfer with Remote_API*/
	 /**
	  * Type codes run from 0x01 to 0x0f without gaps.
	  */
	 int XEXCEL     =0x0b;   /* Excel file transfer*/
	 int XHTML      =0x0c;   /* HTML file transfer*/
	 int XXML       =0x0d;   /* XML file transfer*/
	 int XSTREAM    = 0x0e; // STREAM file transfer
	 int XBSTREAM   = 0x0f; // BINARY STREAM file transfer

	 // zhAction
	 int	XDOWNLOAD = 0x01;	 // download zhRestrc
	 int	XUPLOAD   = 0x02;	 // upload bufferlength
	 int  XNEXTBUF  = 0x03;	 // upload next buffer
	 int  XCLOSEALL = 0x04;	 // close all files

	 // zhSpool
	 int  XDATA     = 0x01;	// standard filetransfer
	 int  XREPORT   = 0x02;	// filetransfer with vary /referenced by old Demo


	 // new TYPE=6 values for XRPTFNR=type of transfer
	 int	XRPTFNR=0x20;	// report without field names


	 // Action for XCSCI
	 char	XCLOSE = 'C';
	 char	XSPLIT = 'S';

	 // used for Client/Server Commands
	 int	XCMDLEN  				=  2;	 // length of Command
	 int	XFERLEN  				=  4;	// length of full (total)transferlength                   */
	 int	XFERPOS  				= 81;	// begin of effectiv transferbuffer from NewXfer          */

	 int	XNEWHOMEPOS =  17;	// Linenumber
	 int	XNEWHEADERPOS = 1;
	 int	XNEWTRAILERRPOS = 1916;

	 /**
	  * With the data at 23 and a length of 20, the CSCI info covers positions 23 to 42.
	  */
	 int  XFER_CSCI_POS		=  9;	// begin of CSCI-Info-length   (incl. 1 pos for Lencheck)                   */
	 int  XFER_CSCI_DATA	    = 23;  // begin of CSCI-Info-data     (--"--------"-----)                   */
	 int  XFER_CSCI_LEN		= 20;	// length  of CSCI-Info-data                       */

	 // Die fuer den Verkehr CLIENT // SERVER wichtigen Parameter kommen hinter den XFERLEN                         */
	 // in absoluter Position (80 ist der Satzzeiger nach Nat/Basic)                            */
	 // Somit stehen auf dem Host alle Parameter vorhanden zur Verfuegung                       */
	 int	XVERSPOS=9;
	 int	XTYPEPOS=10;
	 int	XFILENOPOS=12;
	 int	XMODEPOS=14;
	 int	XRSPPOS=16;
	 int	XFILENAMEPOS=46;

	 /**
	  * These are plain codes, not bits: XNP_CMD (3) equals XNEWXFER|XNATCMD.
	  */
	 int	XNEWXFER=0x0001; // values for xfertype = cbzs.s.byType
	 int	XNATCMD=0x0002; // real natcmd-word
	 int	XNP_CMD=0x0003;	// for highspeed version within wmacro
	 int	XCSCI=0x0004; // flag for special things like split or close instead of up/download
	 int	XNATCMDSYNC=0x0005;	//  for syncron natcmd-words

	 int FT_WNCF_ALLOC = 8000; // Allocated WK memory to read String

	 // used for the Client Server Version number             */
	 char XNOVERS='*';

	 int  STREAM_LEN	= 2048;	// max. str-fragment in telestream

	 /**
	  * 1536 is three quarters of STREAM_LEN (2048).
	  */
	 int  BIN_STREAM_LEN = 1536;


	 /*----------------------------------------------------------*/
	 /* Languages (locales)                                      */
	 /*----------------------------------------------------------*/
	 int T_RTL		= 0x0001;	/* Use for all right to left languages  */
	 /**
	  * HEBREW (0x03), HEBREWTEST (0x07) and ARABIC (0x09) contain the T_RTL bit, so a test with &
	  * T_RTL finds right-to-left; KOREAN (0x10) does not contain it.
	  */
	 int T_HEBREW	= 0x0003;	// has to coded other as standard text
	 int T_HEBREWTEST     = 0x0007;       /* test purposes from W95 hebrew test ver. */
	 int T_ARABIC     = 0x0009;
	 int T_KOREAN	= 0x0010;

	 int PCSO		   = 30;
	 int PCSI		   = 31;

     int DBCS                     = 1;
     int NotDBCS                  = 0;
     int TRANSIZE = 256;
     int STATUS_LINE_LENGTH = 79;
     int DEFAULT_KEYPCODE_LEN = 120;
     //--- new Flags in WinInNewFkey --------------------------------------------------------//
     int WIN_IN_CLOSE		  = 1;
     int WIN_IN_CP_CLOSE	  = 2;
     int WIN_IN_FT_CLOSE	  = 1<<2;
	public int isDBCS(long ltr);
}
