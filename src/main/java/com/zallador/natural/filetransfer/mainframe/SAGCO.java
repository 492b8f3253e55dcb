package com.zallador.natural.filetransfer.mainframe;

/**
 * Per-session state. It builds its parameter blocks except plu; ckey, charsptr, the map tables and
 * codePage also start null.
 */
public class SAGCO implements ISAGCO
{
	short size;
	String  sessionname;
	byte filler;
	char[]  ObjName=new char[260];
	
	short  filexfer;
	short  status;
	short  cp_cnt;
	short  co_state;
	boolean  bEmulate;
	short  tab_tekey;
	boolean  buffer_changed;
	short  testreq;
	short  typekey;
	short  insmode;
	short  reveal;
	short  at_count;
	short  atx_count;
	short attr_count;
	short lock_kb;
	short fs_cpos;
	int sLast_cpos;
	short save_endpos; 
	short  new_mf_cmd;
	short  stat_toggle;
	boolean tabChanged;
	short as_fullscreen;
	short recursion;
	byte[] ckey;
	
	short in_dbcs;				/* Dbcs input flags */
	short beep;					/*  bit 1 - Operator error return after TAB */
										/*  bit 2 - CMDLINE does'nt fit in Inputfield*/
	short eab_flag;
	byte[] charsptr;		/* Graphic Character Answere */
	byte[]	chars = new byte[2];	/* Graphic Character Answere (real)*/
	short	comode;			/* Comode enabled if 1 */

	/*******************************************************************/
	/*  Pointer and Lengths needed for both, A-string and P-string Dos */

	int screensize;		        /* Size of the screenbuffer allocated */
	int screenend;		        /* End of the screen must not be exceeded */
	short bottomline;		    /* Protected bottomline */
	short linesize;			    /* Lenght of one line */
	short statussize;		    /* Size of the statusbuffer */
	int row25;			        /* Start of the last line */

	short cur_pos;	            /* current cursor position */
	short topline;	            /* top line of the actual screen */

	short current_screen_row;
	short current_screen_col;
	short primary_screen_row;
	short primary_screen_col;
	short secondary_screen_col;
	short secondary_screen_row;

	COMMATTR commattr = new COMMATTR(); 
	short save_cpos;		        /* was nicht mitgezhalt ist */
	boolean   bSaveDispStatusline;	/* used with Break key */
	boolean   bSaveDispScreen;		/* used with Break key */
	short ignore;			/* ignore cursor inc after view up/down */
	short fullscreen;			/* in pc fullscreen mode */
	short trc_screen;  		/* screen trace flag					*/
	short trc_buffer;		/* buffer trace flag					*/
	short trc_xfer;		    /* xfer trace flag						*/
	byte recall_entries; 	/* Number of Entries in the recall buffer*/
	byte recall;	    		/* if TRUE screen recall is activated 	*/

	RSPMON rsp = new RSPMON();              /* Response Time Monitor Infos */
	short tabPCfile;		    /* Use Backspace to Tab as PC File name Delimiter on Upload*/
	short trace;				/* Trace switch */
	int trace_buf_cnt;		/* Number of characters in trace buffer */
	short key_tab;			/* Terminal key table */

	short buffer_cnt;		/* Count #buffer read requests */

	short future1;				/* Later use */
	short future2;

	short polling;	/* pcc in polling mode 0/2/4/..../1000  for set to microseconds */
	long m_dwThreadId;
	long m_dwTypeAheadThreadId;
	/*************************************************************************/
	/**these are used for asf2ibf - ibf2asf interpretation for ICCFX */
	/************************************************************************/
	short prev_language;
	short prev_field_direction;
	short end_push_pos;
	short last_key;

	short card_screen_orientation;
	short card_autoreverse_push;
	short card_cursor_direction;
	short card_language;
	short XXhebrew;

	short screen_orientation;  // 4=90,2=180,1=270,0=LTR,3=270AR
	short autoreverse_push;    // 4=90,2=180,1=270
	short	start_of_segment;	/* False = nur Segmentwechsel */
	short	end_of_segment;		/* True  = Segmentende */
	short language;            // 0=HEB/ARA,1=LTR
	short	   field_direction;	/* hw/aw/rev/lt */
	short       m_act;	

	/**
	 * rw_buf, ea_buf and bGraphicEscape have 17383 entries each; at_buf has two more.
	 */
	byte[] rw_buf = new byte[ITN3270.MAXSCREENSIZE];		// refresh buffer
	byte[] at_buf = new byte[17385];	// attribute buffer
	byte[] ea_buf = new byte[ITN3270.MAXSCREENSIZE];		// Extended Attribut buffer

	boolean[] bGraphicEscape = new boolean[ITN3270.MAXSCREENSIZE];		// used to identify sequence \E- in TN3270E data strem

	byte[] ibm2asc;        // Map Table host to pc
	byte[] asc2ibm;		// Map Table pc to host
	byte[] asc2heb;		// Map Table for Hebrew
	byte[] asf2ibf;		// Map Table asc fields to ibm fields
	byte[] ibf2asf;		// Map Table ibm fields to asc fields

	short keyb_test;
	/**
	 * Bit 0x800 is tested by PccSessionInterface.ValidateScreenData.
	 */
	short zmxfer;
	short csci;

	short		PCSO_pos;		// used for Printer
	short		PCSI_pos;		// used for Printer

	TERMPARM term = new TERMPARM();		// Terminal parameters

	XFERPARM xfer = new XFERPARM();		// File transfer parameters

	PHYSPARM  phys = new PHYSPARM(); 	// Physical connection parameters

	PLUPARM  plu;		   /* Printer parameters */

	short mode_full;		   /* Display screen in 25*80 mode if 0 */

	STRACE strace = new STRACE();    /* Trace parameters */

	short realvt;		/* true vt if 1 */
	byte  canNonconvers;    // MF could be put to MF_PSEUDO-MODE
	short LUtype;
	short tab_ahead; 
	boolean bAPIactive;     /* allows zWindows for reflextion of zmxfer state */
	boolean bquitReady;     /* allows for early reentry to autologoff */
	boolean bInCp_rout;     /* indicates state of executing co_processor */
	byte num_state;        /* trap for num_lock key 0|1|2 */
	/**
	 * Raised and lowered by PccSessionInterface as transfers are added to and removed from its
	 * map.
	 */
	short si_FTCount;      /* State of FT */
	char[] PrintOption= new char[256]; // NCF DCF
	int lfCharSet;  	/* used by Bon_ScreenUpdate in SCHP to define charset */
	char[] m_szVersion = new char[16];

	boolean isUnixFT=false;
	int isUnixFTMode = 1;
	int extendedUnixUploadLength=2178;
	
	String codePage = null;
	/**
	 * Returns 1 only for 0xA1 through 0xFE. For example, 0xA1 gives 1, while 0xA0, 0xFF and
	 * negative values give 0.
	 */
	public int isDBCS ( long x )
	{
		if (x > 0xa0 && x < 0xff)
			return 1;      
		else
			return 0;
	}
}
