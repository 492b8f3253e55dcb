package com.zallador.natural.filetransfer.mainframe;

/**
 * Physical connection settings for one session, held in SAGCO.phys. Every byte-array field has a
 * fixed length set here, so a value must fit its array.
 */
public class PHYSPARM 
{
	short commport;		/* which communications port */
	short databits;		/* number of data bits */
	short baudrate;		/* baud rate of connection */
	short stopbits;		/* number of stop bits */
	short breakms;		/* time for sending a break */
	short parity;		/* parity enabling/disabling */
	int remoteecho;
	byte  cts_check;	/* check CTS before xmitting */
	byte  dsr_check;	/* check DSR before xmitting */
	short eos_delay;	/* delay between records on file transfer */
	public static final int NULL2BLANC = 1;
	byte PrintLUparm;
	byte model;

	/* PC tcp telnet parameters             */

	byte[] tcp_addr=new byte[256];          /* tcp/telnet host address */
	
	/**
	 * Sets the length of rfc_type; changing it resizes that array.
	 */
	public static final int RFCTYPELEN = 32;

	/* begin of byte[] section */	
	byte[] rfc_type=new byte[RFCTYPELEN];	  /* CPI-C sym.dest.name */
	/**
	 * The gateway port is a signed short, so values above 32767 read back negative.
	 */
	short  port;	        /* gateway port */
	byte bSSH_DisablePasswordAuth;
	byte bSSH_DisableKeyboardAuth;
	byte bSSH_DisableKeyFileAuth;
	byte[] XXX_UserName = new byte[464];
	short XXX_whllversion;
	byte set_cursor;    	/* TRUE if cursor should be set */
	byte send_key;		/* send non-printing key to server */
	byte rx_oem;		/* rx OEM text (dflt false) */
	byte tx_oem;		/* tx OEM text (dflt true) */
	
	/* VT100 parameters                      */
	byte psid;      /* TRUE if trans to print on viewing */
	byte hostnotify;/* number of seconds until host screen update check */

	/* VTxxx parameters  Emulation Options Tab */
	byte vt_unlock;	/* If 1, don't lock keyboard while sending */
	byte vt_lf_mode;/* If 1, send LF on cr-tran */
	byte vx_wrap;	/* If 1, wraparound at right margin */
	byte vt_lock;	/* If 1, keyboard locked */
	byte vt_mode;	/* VTxxx emulation mode */
	byte vt_timeout;/* Timeout */
	byte icelandic;	/* Icelandic Font requested NOLIC */
	
	/* New eab parameters		*/
	byte eab_support;			/* server support of eab attributes	*/

	byte bSSLNegotiateTelnet;
	byte bSSLCheckCommonName;
	byte bs2switch;
	byte byEOL_handling;
	/* new Unix FT parameters */
    byte[] szLocalName = new byte[9];
    byte[] szBS2App=new byte[9];
	short  wLocalPort;
	
	byte[] szKeyTable = new byte[33];
	short siSSHUidPasswdOptions;
	byte bSSLUseClientCert;
	short sSSLClientCertPassword;
    /**
     * PCCTCPIP and PCCSERIAL are the values the transport field below is meant to hold.
     */
    public final static int PCCTCPIP  = 2;
    public final static int PCCSERIAL = 5;
    short  transport;	    /* type of transport PCC_TCPIP or PCC_SERIAL */
    byte[] szSSH_PrivKeyFile=new byte[48];
    byte[] szSSH_PublicKeyFile=new byte[48];
    byte[] UnixFtAdapterName = new byte[128];
    byte[] FutureUse = new byte[128];
    byte[] ServiceName = new byte[128];
    byte XXX_notUsed1;  // reserved
	byte[] dll_name=new byte[256];          /* Path for register callback DLLs */
	byte[] fn_entry=new byte[32];           /* Function name */

    /**
     * Values for the LU type fields below.
     */
    public static final int LU1 = 1;
    public static final int LU2 = 2;
    public static final int LU3 = 3;
    byte XXX_LU_Option;
    byte bUseSSH;
    short XXX_LU_SelMode;
    short XXX_LU_Type;
    byte[] LU_Name = new byte[9];
    byte bTN3270E;
    short LUtype;
    byte shortname;
    byte bConnectionType;
    int CoInitTimeout;
    int CoDataThreadWaitTime;
    byte[] szBS2PkeyScheme = new byte[17];
    byte bStartPrinter;
    byte bUseSSL_TLS;
    byte bPrinterCommunication;
    byte bDisableSSL;
    byte bSSLNotCheckServerCertAuth;
    short wUnixFTPort;
    short wScreenNumRows;
    short wScreenNumCols;
    /**
     * These protocol switches are single bytes; the TLS fields are named as opt-outs.
     */
    byte bUseSSL_V3;
    byte bNotUseTLS_V1_0;
    byte bNotUseTLS_V1_1;
    byte bNotUseTLS_V1_2;
}
