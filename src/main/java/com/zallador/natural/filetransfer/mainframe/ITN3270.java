package com.zallador.natural.filetransfer.mainframe;

/**
 * Constants only. Several names share one byte value (SA, SET_ATTRIBUTE and TELOPT_TN3270E are all
 * 0x28), so what a byte means depends on the parser state reading it.
 */
public interface ITN3270 
{
	
// -------------- misc CONSTANTS ---------------
	public static final int PARSEDATLEN =40;

	/**
	 * 20480 is 20 * 1024 bytes.
	 */
	public static final int IN_BOUND_BUFFER_SIZE = 20480;
	public final static byte NO_AID_GENERATED = 0x60;

	 // -------------- TN3270 BUFFER ADDRESSING COMMANDS ---------------
	
	 // 3270 Write Standard Command ------ outbound only
	 public final static byte WRITE = 0x01;
	 /**
	  * Values above 0x7f need the (byte) cast and are negative in Java, e.g. 0xf1 is -15. Mask a
	  * byte with 0xff before comparing it with an int read from a stream.
	  */
	 public final static byte WRITE_EBCDIC = (byte)0xf1;
	 
	 // 3270 Erase/Write ------ outbound only
	 public final static byte ERASE_WRITE = 0x05;
	 public final static byte ERASE_WRITE_EBCDIC = (byte) 0xf5;
	 
	 // 3270 Write Alternate Command ------ outbound only
	 public final static byte ERASE_WRITE_ALT = 0x0d;
	 
	 // 3270 Erase/Reset Command ------  inbound and outbound
	 public final static byte ERASE_RESET_STRUCTFIELD = 0x03;	
	 
	 //Erase Write Alternate - EBCDIC version
	 public final static byte ERASE_WRITE_ALT_EBCDIC = (byte)0x7e;	 
	 
	 
	 //Read Modified ------ inbound and outbound
	 public final static byte READ_MODIFIED = 0x06;
	 public final static byte READ_MODIFIED_EBCDIC = (byte) 0xf6;

	 //Read Buffer Command ------ inbound and outbound    
	 public final static byte READ_BUFFER = 0x02;
	 public final static byte READ_BUFFER_EBCDIC = (byte)0xf2;
	 
	 //Write Structured Field ------ outbound only
	 public final static byte WRITE_STRUCT_FIELD = 0x11;
	 public final static byte WRITE_STRUCT_FIELD_EBCDIC = (byte)0xf3;
	 
	 //Read Modified All ------ outbound only
	 public final static byte READ_MODIFIED_ALL = 0x6e;
	 /**
	  * Unlike the other EBCDIC variants, this one and ERASE_ALL_UNPROT_EBCDIC fit a byte without a
	  * cast.
	  */
	 public final static byte READ_MODIFIED_ALL_EBCDIC = 0x0e;
	 
	 //Erase All Unprotected ------ inbound and outbound 
	 public final static byte ERASE_ALL_UNPROT = 0x6f;
	 public final static byte ERASE_ALL_UNPROT_EBCDIC = 0x0f;
	 
	 
	 //Write Control Characters ------ sent with Write, Erase/Write, Write Alternate, and Erase/Write Alternate
	 public final static byte WCC_RESET_BIT = 0x40;                
	 		// This is the bit for wcc reset in the wcc byte
	 public final static byte WCC_START_PRINTER = 0x08;
	        // This is the bit to start printing in the wcc byte
	 public final static byte WCC_SOUND_ALARM = 0x04;
	        // This is the bit to sound the alarm in the wcc byte
	 public final static byte WCC_KEYBD_RESTORE = 0x02;
	        // This is the bit to unlock the keyboard in the wcc byte
	 public final static byte WCC_RESET_MDT = 0x01;
	        // This is the bit to reset all MDTs in the wcc byte

	 //Printer options
	 public final static byte WCC_PRINTER_LINE_LENGTH_40 = 0x10;
	 /**
	  * Line-length codes sit in bits 4-5 (mask 0x30). 0x30 sets both bits, so test the masked
	  * value, not single bits.
	  */
	 public final static byte WCC_PRINTER_LINE_LENGTH_64 = 0x20;
	 public final static byte WCC_PRINTER_LINE_LENGTH_80 = 0x30;
	 /**
	  * 0x00 means neither line-length bit is set.
	  */
	 public final static byte WCC_PRINTER_LINE_LENGTH_XX = 0x00;


// -------------- TN3270 data commands ---------------
//Printer functions
	 public final static byte PRINTER_ORDER_EM = 0x19;
	 /**
	  * FF 0x0c and CR 0x0d equal LINE_MODE_CLEAR and LINE_MODE_RETURN, and CR also equals
	  * ERASE_WRITE_ALT. Which meaning applies depends on the state parsing the byte.
	  */
	 public final static byte PRINTER_ORDER_FF = 0x0c;
	 public final static byte PRINTER_ORDER_CR = 0x0d;
	 public final static byte PRINTER_ORDER_NL = 0x15;
	 public final static byte PRINTER_ORDER_NUL = 0x00;
	 

	 /**
	  * SBA 0x11 equals WRITE_STRUCT_FIELD, so order bytes and command bytes are told apart only by
	  * their position in the stream.
	  */
	 public final static byte SBA = 0x11;
	 public final static byte SF = 0x1d;
	 /**
	  * SA and SET_ATTRIBUTE are both 0x28, so a switch cannot list both as case labels.
	  */
	 public final static byte SA = 0x28;
	 public final static byte SFE = 0x29;
	 public final static byte MF = 0x2c;
	 public final static byte IC = 0x13;
	 public final static byte PT = 0x05;
	 public final static byte RA = 0x3c;
	 public final static byte EUA = 0x12;
	 public final static byte SET_ATTRIBUTE = 0x28;
	 /**
	  * GE is 0x00, the same as PRINTER_ORDER_NUL, TN_OFF and FCO_NULL.
	  */
	 public final static byte GE = 0x00;
	 public final static byte TOGGLE_FLOW = 0x21;
	 
	    // -------------- TN3270 Special Characters
	 public final static byte TN_OFF = 0X00;
	 public final static byte  TN_ON = 0X01;
	 public final static  byte  GRAPH_ESC = 0X08;
	 
	    // ---------------Field Control Order values
	 public final static  byte  FCO_NULL = 0X00;
	     
	    //--------- Misc
	 final static public int  S_TOGGLE_FLOW_1  = 0x100;
	 
	    // -------------- TNETDLG States ---------------
	 final static public byte  GOT_WCC = 0X01;
	 /**
	  * GOT_WCC and JUST_DATA are parser states, not WCC bits, even though GOT_WCC has the same
	  * value as WCC_RESET_MDT.
	  */
	 final static public byte  JUST_DATA = 0X00;
	 
	 /**
	  * TNBEEP, RESET_MDT and RESET_KBD carry the same bits as WCC_SOUND_ALARM, WCC_RESET_MDT and
	  * WCC_KEYBD_RESTORE, so they can be tested against a WCC byte. For example, 0x04 | 0x02 is
	  * 0x06.
	  */
	 final static public byte TNBEEP = 0X04;
	 final static public byte RESET_MDT = 0X01;
	 final static public byte RESET_KBD = 0X02;
	 
		 // 3270 Character Attributes ------- outbound only, always with Start Field
	 final static public byte ALL_CHAR_ATTR = 0X00;
	 // *3270 Field Attribute Type ------- outbound only, always with Start Field or Start Field Extended
	 final static public byte FIELD_ATTR_3270 = (byte) 0xc0;
	 // *3270 Validation field ------- outbound only, TYPE OF FIELD_ATTR_3270
	 final static public byte FIELD_VALIDATION =(byte) 0xc1;
	 // *3270 Outlining field ------- outbound only, TYPE OF FIELD_ATTR_3270
	 final static public byte FIELD_OUTLINE = (byte) 0xc2;
	 
	 // -------------- TN3270 Extended Field Attributes ---------------
	 // These are all outbound only.

	 // Extended Field Highlighting -------- Always proceded by a Start Field/Start Field Ext
	 final static public byte FIELD_HIGHLIGHT = 0x41;
	    /**
	     * HIGHLIGHT_DEFAULT is the only highlight value outside the 0xf0 range.
	     */
	    final static public byte HIGHLIGHT_DEFAULT = 0x00;
	    final static public byte HIGHLIGHT_NORMAL = (byte) 0xf0;
	    final static public byte HIGHLIGHT_BLINK = (byte) 0xf1;
	    final static public byte HIGHLIGHT_REVERSE = (byte) 0xf2;
	    /**
	     * Underscore is 0xf4, and no constant here has 0xf3.
	     */
	    final static public byte HIGHLIGHT_UNDERSCORE = (byte) 0xf4;
	 // Field Foreground Color -------- Always proceded by a Start Field/Start Field Ext
	 final static public byte FOREGROUND_COLOR = 0x42;
	 // Extended Character Set -------- Always proceded by a Start Field/Start Field Ext
	 final static public byte CHARACTER_SET = 0x43;
	 // Field Background Color -------- Always proceded by a Start Field/Start Field Ext
	 final static public byte BACKGROUND_COLOR = 0x45;
	 // Field Transparency -------- Always proceded by a Start Field/Start Field Ext
	 final static public byte BACKGROUND_TRANSP = 0x46;


	 // -------------- TN3270 Inbound Structured Field Commands ---------------

	 // 3270 Inbound StructField ------ inbound only
	 final static public byte INBOUND_STRUCT_FIELD = (byte) 0x88;
	 //Query Reply-------- inbound only
	 final static public byte QUERY_REPLY = (byte) 0x81;
	 //Summary Query Reply-------- inbound only
	 final static public byte SUMMARY_REPLY = (byte) 0x80;
	 //Usable Area Query Reply-------- inbound only
	 final static public byte USABLE_AREA = (byte) 0x81;
	 //Character Set Query Reply-------- inbound only
	 final static public byte CHARACTER_SETS = (byte) 0x85;
	 //Color Query Reply-------- inbound only
	 final static public byte COLOR = (byte) 0x86;
	 //Highlighting Query Reply-------- inbound only
	 final static public byte HIGHLIGHTING = (byte) 0x87;
	 //Reply Modes Query Reply-------- inbound only
	 final static public byte REPLY_MODES = (byte) 0x88;
	 //Data Chaining Query Reply-------- inbound only
	 final static public byte DATA_CHAINING = (byte) 0x98;
	 //Implicit Partition Query Reply-------- inbound only
	 final static public byte IMPLICIT_PARTITION = (byte) 0xa6;
	 //Null Query Reply-------- inbound only
	 final static public byte QUERY_REPLY_NULL = (byte) 0xff;



	 // -------------- TN3270 Outbout Structured Field Commands ---------------
	 // Outbound structured fields all start this way
	 final static public byte OUTBOUND_3270DS = (byte) 0x40;
	 //Read Partition command -----outbound only
	 final static public byte  READ_PARTITION = 0x01;
	    //Read Partition Query Action-----outbound only
	    final static public byte  READ_PARTITION_QUERY = 0x02;
	    //Read Partition Query List Action-----outbound only
	    final static public byte  READ_PARTITION_Q_LIST = 0x03;
	    //Read Partition Read Buffer Action-----outbound only
	    final static public byte READ_PARTITION_READ_BUF = (byte) 0xf2;
	 
	 //Set Reply Mode command -----outbound only
	 final static public byte  SET_REPLY_MODE = 0x09;
	    // Reply Mode Action Codes  
	    final static public byte  REPLY_FIELD_MODE = 0x00;
	    /**
	     * Reply modes run 0 to 2, and 0x01 and 0x02 also equal READ_PARTITION and
	     * READ_PARTITION_QUERY. The meaning comes from the command byte before them.
	     */
	    final static public byte  REPLY_EXT_FIELD_MODE = 0x01;
	    final static public byte  REPLY_CHARACTER_MODE = 0x02;
	 
	 //Query Partition command -----outbound only
	 final static public byte QUERY_PARTITION_OPS = (byte)0xff;



// -------------- TN3270 OUTPUT SCANNER MACHINE STATES ---------------
	 final static public byte LOOKING = 0x00;  
	 /**
	  * Scanner states run 0 to 2 from LOOKING, so a new state needs an unused value.
	  */
	 final static public byte FOUNDFIELD = 0x01;
	 final static public byte STOPFLD = 0x02;
	 
// -------------- TELNET PROTOCOL ENCODINGS ---------------
	    // Basic telnet DATA events
	 final static public byte TN_IAC = (byte)0xff; /* interpret as command: */
	 /**
	  * TN_IAC 0xff is -1 as a Java byte, the same value as TELOPT_EXOPL and QUERY_PARTITION_OPS.
	  */
	 final static public byte TN_EOR = (byte)0xef; /* END OF RECORD */
	    // TN3270 Return Codes (by packet)
	 final static public byte RFC_STNORM = 0x00;
	 /**
	  * Telnet command bytes fill 0xf0 to 0xff. Each one needs the (byte) cast and is negative in
	  * Java.
	  */
	 final static public byte RFC_SE = (byte)0xf0; /* sub-option end */
	 final static public byte RFC_NOP = (byte)0xf1; /* no operation */
	 final static public byte RFC_DM = (byte)0xf2; /* data mark */
	 final static public byte RFC_TN_BREAK = (byte)0xf3; /* break */
	 
	 
	 final static public byte RFC_IP = (byte)0xf4; /* interrupt process */
	 final static public byte RFC_AO = (byte)0xf5; /* abort output */
	 final static public byte RFC_AYT = (byte)0xf6; /* are you there */
	 
	 
	 final static public byte RFC_EC = (byte)0xf7; /* erase character */
	 final static public byte RFC_EL = (byte)0xf8; /* erase line */
	 final static public byte RFC_GA = (byte)0xf9; /* go ahead */
	 /**
	  * A sub-option block opens with IAC SB and closes with IAC SE.
	  */
	 final static public byte RFC_SB = (byte)0xfa; /* sub-option start */
	    // TN3270 Negotiation Return codes (bytes 3,4,5)
	 final static public byte WILLTEL = (byte)0xfb; /* WILL */
	 /**
	  * WILL, WON'T, DO and DON'T run 0xfb to 0xfe, just below IAC, and each is followed by one
	  * option byte.
	  */
	 final static public byte WONTTEL = (byte)0xfc; /* WON'T */
	 final static public byte DOTEL = (byte)0xfd; /* DO */
	 final static public byte DONTTEL = (byte)0xfe; /* DON'T */


//-------------- Misc Constants used in SruadAllandDecode 
	 
 // States used in sruadalldecode  
	 final static public byte  SEXECUTE = (byte)0xc8; 
 // This becomes the return code when a character has been successfully
  // decoded
	 final static public byte  NEGOTIATE = 0x01;	 
	 /**
	  * Decoder states are NEGOTIATE 1, then 5 to 7; values 2 to 4 are not used by these states.
	  */
	 final static public byte  ESCFOUND = 0x05;
	 final static public byte  IACFOUND = 0x06;
	 final static public byte  CHECK_NUM = 0x07;
	 // Returned if the SB refers to the TTYPE
	 final static public byte  TERMTYP = 0x18;
	    
	 
	 /* ********************************************** */
	 /*     TELNET PROTOCOL TELCO NEGOTIATION CODES    */
	 /* ********************************************** */

	 /*
	  * Here are all the telnet negotiation codes for the various options. See
	  * Request For Comments
	  * volume 1 on Networking, starting numbered 854. Most servers only care about
	  * telopt_eor,
	  * telopt_ttype, telopt_binary, and telopt_tn3270e
	  */
	       
//Typically, BINARY means 8-bit source host content. 
	 final static public byte  TELOPT_BINARY = 0x0;
	 /**
	  * Option codes run from 0x00 to 0x19 without gaps, then jump to NAWS 0x1f and TN3270E 0x28.
	  * TELOPT_TTYPE has the same value as TERMTYP.
	  */
	 final static public byte  TELOPT_ECHO = 0x01;
	 final static public byte  TELOPT_RCP = 0x02; /* prepare to change */
	 final static public byte  TELOPT_SGA = 0x03; /* supress go ahead */
	 final static public byte  TELOPT_NAMS = 0x04; /* Approx message size */
	 final static public byte  TELOPT_STATUS = 0x05; /* give status */
	 final static public byte  TELOPT_TM = 0x06; /* time mark */
	 final static public byte  TELOPT_RCTE = 0x07; /* remote contol and trans/echo */
	 final static public byte  TELOPT_NAOL = 0x08; /* negotiate output lines */
	 final static public byte  TELOPT_NAOP = 0x09; /* negotiate output page */
	 final static public byte  TELOPT_NAOCRD = 0x0a; /* negotiate output carrage return */
	 final static public byte  TELOPT_NAOHTS = 0x0b; /* negotiate output horiz tabstops */
	 final static public byte  TELOPT_NAOHTD = 0x0c; /* negotiate output horiz tabdelays */
	 final static public byte  TELOPT_NAOFFD = 0x0d; /* negotiate output form feed */
	 final static public byte  TELOPT_NAOVTS = 0x0e; /* negotiate output vertical tab stop */
	 final static public byte  TELOPT_NAOVTD = 0x0f; /* negitaiate output vertical tab */
	 final static public byte  TELOPT_NAOLFD = 0x10; /* negitiaet output line feed */
	 final static public byte  TELOPT_XASCII = 0x11; /* extended ascii */
	 final static public byte  TELOPT_LOGOUT = 0x12; /* log out */
	 final static public byte  TELOPT_BM = 0x13; /* byte */
	 final static public byte  TELOPT_DET = 0x14; /* data entry terminal */
	 final static public byte  TELOPT_SUPDUP = 0x15;
	 final static public byte  TELOPT_SUPDUPOUTPUT = 0x16; /* super dup output */
	 final static public byte  TELOPT_SNDLOC = 0x17; /* send location */
	 final static public byte  TELOPT_TTYPE = 0x18; /* terminal type */
	 final static public byte  TELOPT_EOR = 0x19; /* end of record -- must turn this on */
	 final static public byte  TELOPT_NAWS = 0x1f; /* negotiate window size */
	 final static public byte  TELOPT_TN3270E = 0x28; /* tn3270e support */
	 

	 /* ********************************************** */
	 /*                OTHER 'TELCO'                   */
	 /* ********************************************** */

	 final static public byte  TELOPT_START_TLS = 46; // Start TLS negotiation
	    // TLS start Request pos on sub command Commands
	    final static public byte  START_TLS_FOLLOWS = 0X01;

	 /**
	  * TELOPT_EXOPL shares 0xff with TN_IAC, so it is only an option code in the byte after a
	  * WILL, WON'T, DO or DON'T.
	  */
	 final static public byte  TELOPT_EXOPL = (byte)0xff; /*extended-options-list*/
	 final static public byte  TELQUAL_SEND = 0x00; /* TTYPE SEND subopt byte */

	 /* ********************************************** */
	 /*                TN3270E CONSTANTS               */
	 /* ********************************************** */

	 /* TN3270E LU OPERATING MODES:                        */

	 final static public byte  TN3270E_CMD_ASSOCIATE = 0;
	 /**
	  * TN3270E sub-command codes run 0 to 8 without gaps and fit a byte without a cast.
	  */
	 final static public byte  TN3270E_CMD_CONNECT = 1;
	 final static public byte  TN3270E_CMD_DEVICE_TYPE = 2;
	 final static public byte  TN3270E_CMD_FUNCTIONS = 3;
	 final static public byte  TN3270E_CMD_IS = 4;
	 final static public byte  TN3270E_CMD_REASON = 5;
	 final static public byte  TN3270E_CMD_REJECT = 6;
	 final static public byte  TN3270E_CMD_REQUEST = 7;
	 final static public byte  TN3270E_CMD_SEND = 8;

	 // TN3270E Functions Command Reasons
	 final static public byte  TN3270E_RSON_CONN_PARTNER = 0x00;
	 /**
	  * Reason codes run 0 to 7.
	  */
	 final static public byte  TN3270E_RSON_DEVICE_IN_USE = 0x01;
	 final static public byte  TN3270E_RSON_INV_ASSOCIATE = 0x02;
	 final static public byte  TN3270E_RSON_INV_NAME = 0x03;
	 final static public byte  TN3270E_RSON_INV_DEVICE_TYPE = 0x04;
	 final static public byte  TN3270E_RSON_TYPE_NAME_ERROR = 0x05;
	 final static public byte  TN3270E_RSON_UNKNOWN_ERROR = 0x06;
	 final static public byte  TN3270E_RSON_UNSUPPORTED_REQ = 0x07;


	 // TN3270E Functions Command Functions
	 final static public byte  TN3270E_FKT_BIND_IMAGE = 0x00;
	 /**
	  * Function codes run 0 to 4.
	  */
	 final static public byte  TN3270E_FTK_DATA_STREAM_CTL = 0x01;
	 final static public byte  TN3270E_FTK_RESPONSES = 0x02;
	 final static public byte  TN3270E_FTK_SCS_CTL_CODES = 0x03;
	 final static public byte  TN3270E_FTK_SYSREQ = 0x04;


	 // TN3270E Data Type
	 final static public byte  TN3270E_DT_TN3270_DATA = 0x00;
	 /**
	  * Data-type codes run 0 to 8. TN3270_DATA is 0, the same value as the zero request and
	  * response flags.
	  */
	 final static public byte  TN3270E_DT_SCS_DATA = 0x01;
	 final static public byte  TN3270E_DT_RESPONSE = 0x02;
	 final static public byte  TN3270E_DT_BIND_IMAGE = 0x03;
	 final static public byte  TN3270E_DT_UNBIND = 0x04;
	 final static public byte  TN3270E_DT_NVT_DATA = 0x05;
	 final static public byte  TN3270E_DT_REQUEST = 0x06;
	 final static public byte  TN3270E_DT_SSCP_LU_DATA = 0x07;
	 final static public byte  TN3270E_DT_PRINT_EOJ = 0x08;

	 // TN3270E Req Flag.
	 // Note: This is the only one you can actually send.
	 //We send this when we are trying to clean
	// up a bad operation. It tells the Host to clean up what it needs to.
	 // Note: You may also send TN3270E_DATA_TN3270_DATA, but you mustn't
	 //         include any information.

	 final static public byte  TN3270E_REQFLAG_ERR_COND_CLEARED = 0x00;


	 // TN3270E REQ Response for TN3270E_DT_TN3270_DATA
	    
	 final static public byte  TN3270E_RESPFLAG_NO_RESPONSE = 0x00;
	    // TODO Need to find a use for this, perhaps we should default to no response.
	 final static public byte  TN3270E_RESPFLAG_ERROR_RESPONSE = 0x01;
	 /**
	  * NO_RESPONSE, ERROR_RESPONSE and ALWAYS_RESPONSE run 0 to 2.
	  */
	 final static public byte  TN3270E_RESPFLAG_ALWAYS_RESPONSE = 0x02;


	 //  TN3270E REQ Response flag.
	 //  This is sent with TN3270E_DT_RESPONSE
	 
	 final static public byte  TN3270E_RESPFLAG_POS_RESPONSE = 0x00;
	 /**
	  * These share 0 and 1 with NO_RESPONSE and ERROR_RESPONSE. Which pair applies depends on
	  * whether the data type is TN3270E_DT_RESPONSE.
	  */
	 final static public byte  TN3270E_RESPFLAG_NEG_RESPONSE = 0x01;



	 /* ********************************************** */
	 /*                TELNET LINEMODE                 */
	 /* ********************************************** */

	 // we will process any of the following
	 final static public byte  LINE_MODE_RETURN = (byte)0x0d; /* <CR> */
	 /**
	  * Line-mode CR 0x0d also equals ERASE_WRITE_ALT and PRINTER_ORDER_CR.
	  */
	 final static public byte  LINE_MODE_LINE_FEED = (byte)0x0a; /* line feed */
	 final static public byte  LINE_MODE_CLEAR = (byte)0x0c; /* form feed/clear rest of tab */
	    
	 // Static defines for ProcessTNDebugStart and ProcessTNDebugStart
	 
	 final static public  int STATE_INITIAL = 0;
	 /**
	  * States run 0 to 7, then DONE 9 and SCS 10, and nothing uses 8. STATE_ERROR is negative, so
	  * a check like state >= STATE_INITIAL excludes it.
	  */
	 final static public  int STATE_WSF = 1;
	 final static public  int STATE_WRITE = 2;
	 final static public  int STATE_READ_BUFFER = 3;
	 final static public  int STATE_WSF_3270 = 4;
	 final static public  int STATE_NEGOTIATION = 5;
	 final static public  int STATE_LINE_MODE = 6;
	 final static public  int STATE_READ_MODIFIED = 7;
	 final static public  int STATE_DONE = 9;
	 final static public  int STATE_SCS = 10;
	 final static public  int STATE_ERROR = -1;
	 
	 
	// This is the array of read buffer errors. If we get some data that does
	// not seem to be correct, then we place the value in si_rb_err and return
	 final static public  int RB_NO_ERROR = 0;
	 /**
	  * RB_NO_ERROR 0 is the only success value; error codes 1 to 12 are consecutive.
	  */
	 final static public  int RB_NO_DATA = 1; /* Data length of command not enough  */
	 
	 final static public int RB_BAD_COMMAND = 2; /* Bad command in outbound data       */
	 final static public int RB_BAD_WSF_3270_COMMAND = 3; /* Look for one of the type of Write structured  commands in 3270DS */
	 final static public int RB_BAD_READ_PARTITION = 4; /* Bad Partition specified in Read Partition  */
	 final static public int RB_BAD_WSF_COMMAND = 5; /* Found something other than 3270DS in Write   Structured Field                     */
	 final static public int RB_BAD_STATE = 6; /* v_ps_rd_state has unknown state    */
	 final static public int RB_BAD_WSF_3270_PARTN = 7; /* The si_rb_error_code = partition in buffer does not match           the partition the current Write Structured Field is destined for       */
	 final static public int RB_BAD_READ_BUFFER_CMD = 8; /* 1 of three possible TN3270 tokens was not correct trying to process read buffer or the value to read is not one of TN3270 recognized values */
	 final static public int RB_BAD_BUFFER_ADDRESS = 9; /* either one or both of the 2 bytes following the WCC is not a valid buffer address  */

	 final static public int RB_PREMATURE_END = 10; /* If the length of buffer we they sent is not enough, so we have to stop processing */
	 final static public int RB_BAD_READ_MODIFIED = 11; /* Illegal transfer with read modify  */
	 final static public int RB_BAD_ORDER =12; /* The order is not an order we support. this is        different from token, in that token is set is the data not the order */

	 //filegroups in which you can do a search 
	 final static public short ALLFIELDS = 1; // Return all fields regardless of protection 
	 /**
	  * UNPROTECTED is 0 and ALLFIELDS is 1, so a zero filegroup narrows the search.
	  */
	 final static public short UNPROTECTED = 0; // Return only unprotected fields

	 // possible max no. of chars. in 3270 screen
	 final static public int MAXSCREENSIZE = 17383;

	 /**
	  * BLACK is 0 and the other colors run 4 to 10; values 1 to 3 have no name.
	  */
	 final static public int BLACK = 0;
	 final static public int BLUE = 4;
	 final static public int RED = 5;
	 final static public int MAGENTA = 6;
	 final static public int GREEN = 7;
	 final static public int CYAN = 8;
	 final static public int YELLOW = 9;
	 final static public int WHITE = 10;
	 
	 final static public int TNCOMMANDS = 18;

}
