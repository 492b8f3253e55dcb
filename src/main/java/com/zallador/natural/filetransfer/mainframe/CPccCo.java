/*
 * Drives the PC side of a mainframe file-transfer dialogue by inspecting a copied screen buffer
 * and attribute buffer held in m_sagco. The constructor sizes the screen, copies session settings
 * and builds the ASCII/EBCDIC translation tables through the ICU-based codepage helpers. Polling
 * runs co_comm1 to co_ckft to co_ckbuf: co_ckbuf classifies the screen by marker strings and state
 * bytes, and co_ckft records the mainframe status and, for commands, extracts the message text and
 * hands it to process and co_proc. co_proc either passes the parsed pcode to a CPCCCpr or runs an
 * OS command, then writes a two-character response and an attribute into the buffers and sends a
 * CR keystroke. siScreenType, sag_message and m_sagco carry state between these calls, so their
 * order matters.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.misc.FileTransferUtils;
import com.zallador.natural.filetransfer.misc.ICUCharsetCoder;
import com.zallador.natural.filetransfer.misc.IFileTrasferBase;
import com.zallador.natural.filetransfer.misc.internal.DosOsCmdParser;
import com.zallador.natural.filetransfer.misc.internal.ProcessExecutionEngine;

public class CPccCo extends AbstractCPccCo implements IFileTrasferBase {
	
	public static final int TRANSIZE = 256; ///<number of elements in translation tables

	/**
	 * Replaced by a new SAGCO in InitBasicMemberVar during construction, so the instance created
	 * here is discarded.
	 */
	public SAGCO m_sagco = new SAGCO(); ///<structure containing the members of the PCCOMMS object

	public char[] m_pRaw_Buffer; ///<pointer to screen buffer
	protected boolean m_bTN3270E; ///<if TN3270E mode _bTN3270E = T ELSE _bTN3270E = F
	/**
	 * Four-byte marker that co_ckbuf expects both at the header position and at the end of the
	 * screen to recognise a file-transfer screen.
	 */
	private String m_xnewbuff; ///<Define the id string for filetransfer
	/**
	 * Marker that co_ckbuf compares at offset 81 to detect a non-conversational send request.
	 */
	private String m_xncpbuff; ///<Define the id string for non-converse send command
	/**
	 * Last result of ServerNotifyNewData, kept from co_comm.
	 */
	private NOTIFYNEWDATA_TYPE m_eScreenType;
	private IPCCLIB pcclib;
	private PccSessionInterface m_pcSessionInterface;
	private INaturalFileTransferIO fileTransferIO;
	private IICUGetCodePageNamesCallback codePageNamesCallback;
	private CPCCCpr m_CPCCCpr;

	/**
	 * Screen kind from co_ckbuf, set by co_ckft and read by process to choose synchronous
	 * execution; process resets it to 0.
	 */
	protected short siScreenType;
	/**
	 * Command text extracted by co_ckft and handed by process to co_proc.
	 */
	protected String sag_message;
	/**
	 * Caller codes passed to cu_rxfr, telling which step traced the buffer.
	 */
	public static final int XFER_COMM1 = 1;
	public static final int XFER_CKFT = 2;
	public static final int XFER_FTRSP = 10;
	public static final int XFER_PROCRSP = 11;

	/**
	 * Value stored in m_sagco.status meaning the mainframe is waiting on the PC; status 1 means
	 * busy.
	 */
	public static final int STATE_POS = 2;
	public static final int COM_LK_POS = 6;

	// sag specific:
	public short	m_zmxfer1;
	

	/**
	 * InitBasicMemberVar supplies a fresh SAGCO, and InitSagco then fills in dimensions and
	 * session data and builds the tables. Only after that are the transfer flags overridden, so
	 * any bAudit_xfer and bNcf values from the session are replaced. Because InitSagco shares
	 * pSess.xfer by reference, these writes also show in the session object.
	 */
	CPccCo(SAGSESS sagSess) {
		this.InitBasicMemberVar();				  

		// the session data (for this class relevant data) 
		// have to be positioned in the SAGCO

		m_xnewbuff = "NtC3";
		m_xncpbuff = "%NP%";

		InitSagco(sagSess); // initializes member variable sagco.. 

		m_sagco.xfer.bAudit_xfer = 0; // ,if on -> start xfer interface for message files

		m_sagco.xfer.bNcf = 1;

		// With the default 24x80 dimensions row25 is 1920, so this blanks indices 1920 to 1999,
		// the line after the visible screen; rw_buf must hold at least screenend bytes.
		if (m_sagco.term.bAcceptEmptyScreen != 0)
			for (int i = 0; i < m_sagco.linesize; i++)
				m_sagco.rw_buf[m_sagco.row25+ i] = (byte)' '; // row25
	}
	
	void setPCCLib(IPCCLIB pcclib) {
		this.pcclib = pcclib;
	}
	
	IPCCLIB getPCCLib() {
		return this.pcclib;
	}


	/**
	 * Allocates empty 256-byte translation tables and sets 24x80 defaults (screensize 1920,
	 * screenend 2000) and neutral status flags, then copies the session data. term and lfCharSet
	 * must be assigned before LoadTranslateTables and COhebtabs, which read them.
	 */
	void InitSagco(SAGSESS pSess) {
		// When ICU translation is enabled, LoadTranslateTables replaces these arrays, and a failed
		// build can leave them null before CleanUpPrivat runs.
		m_sagco.ibm2asc = new byte[TRANSIZE];		
		m_sagco.asc2ibm = new byte[TRANSIZE];		

		m_sagco.bottomline = 24;
		m_sagco.linesize = 80; /* default dimensions */
		m_sagco.screensize = (short)(m_sagco.bottomline * m_sagco.linesize);
		m_sagco.screenend = (short)(m_sagco.screensize + m_sagco.linesize);

		m_sagco.statussize = 74;
		m_sagco.cur_pos = 68;
		m_sagco.row25 = m_sagco.screensize; /* line after the screen */

		m_sagco.reveal = 0; /* not ready yet */
		m_sagco.status = 0; /* MF not in waiting state */
		m_sagco.lock_kb = 0; /* keyboard is not locked */
		m_sagco.typekey = 0; /* no key has been hit */
		m_sagco.testreq = 0; /* not in test_mode */
		m_sagco.fullscreen = 0; /* capture only med size screen send/recv */
		m_sagco.key_tab = -1; /* get keys waiting for keyboard input */
		m_sagco.canNonconvers = 0; /* nonconvers recv/send not ready yet */

		this.COhebIni1();

		// trim drops leading and trailing characters up to U+0020, which includes NUL padding.
		m_sagco.sessionname = new String(pSess.name).trim();
		
		// term and xfer are shared references with the session, not copies.
		m_sagco.term = pSess.term;

		m_sagco.xfer = pSess.xfer;

		m_sagco.phys = pSess.phys;

		m_sagco.lfCharSet = pSess.lfs.lfCharSet;

		LoadTranslateTables();	 // build transtables here, because it needs the ICU library

		COhebtabs(); //make Hebrew tables for SAGCOM (1.0)

		m_sagco.comode = 12; // 12 means OFF only PC
	}



	/**
	 * Only in Hebrew mode does this fill asc2heb so that each byte maps to itself; other modes
	 * leave the table untouched.
	 */
	void COhebtabs() {

		if ((m_sagco.term.national & ISAGCO.T_HEBREW) == ISAGCO.T_HEBREW) {

			for (int i = 0; i < TRANSIZE; i++) 
				/* identity table */
			{
				m_sagco.asc2heb[i] = (byte) i;
			}
		}
	}; 



	/********************************************************************

	FUNCTION NAME : ICUTranstabFromCodepageNumber
	DESCRIPTION   : Build the transtables from the given codepage number

	INPUT         : int siWindowsCharSet,
	          		short siHostCodePageNr
	OUTPUT        : m_sagco.asc2ibm
	                m_sagco.ibm2asc
	RETURN CODE   : int
	0 all right
	-1 no success

	*********************************************************************/
	int ICUTranstabFromCodepageNumber(int siWindowsCharSet, short siHostCodePageNr )
	{
		
	    // Starts at -1 and becomes 0 only when both directions are built.
	    int iReturnCode =  -1;

		// Must run first: besides returning the Windows name, it stores the host codepage name in
		// the shared callback, which the two calls below read back. Example: charset 161 with host
		// 273 gives windows-1253 and ibm-273.
		String szWindowsCP = ICUGetCodePageNames(siWindowsCharSet, siHostCodePageNr, getICUGetCodePageNamesCallback());

		m_sagco.asc2ibm = ICUCharsetCoder.ICUTranstabFromCodepage (// asc2ibm
				        szWindowsCP,// src: windows-1252
				        getICUGetCodePageNamesCallback().getHostCodepage(),      // target: cp037
				        111);

	    // A null asc2ibm skips the reverse table, leaving ibm2asc as it was, and the method
	    // reports -1.
	    if (m_sagco.asc2ibm != null)
	    {
			m_sagco.ibm2asc = ICUCharsetCoder.ICUTranstabFromCodepage (// ibm2asc
						        getICUGetCodePageNamesCallback().getHostCodepage(),      // src: cp037
						        szWindowsCP,// target: windows-1252
						        63);

            if (m_sagco.ibm2asc !=  null)
            {
                iReturnCode =  0;    
            }
   	    }

		return iReturnCode;
	}


	/********************************************************************

	FUNCTION NAME : ICUGetCodePageNames 
	DESCRIPTION   : assign windowscodepage string and hostcodepage string  
					according to given number
	INPUT         : int siWindowsCharSet,
                    short siHostCodePageNr
	OUTPUT        : windows and host codepage names passed to the callback
	RETURN CODE   : String
	the windows codepage name

	*********************************************************************/
	public static String ICUGetCodePageNames(int siWindowsCharSet, short siHostCodePageNr, 
			IICUGetCodePageNamesCallback codePageNamesCallback) {
	    
		// Maps the Windows charset id to a Windows codepage number; ids 0, 1, 2 and 255 all map to
		// 1252.
		int siWindowsCP;

		switch (siWindowsCharSet)
		{
		case 0:		// ANSI
			siWindowsCP =  1252; // Western European windows
			break;

		case 1:		// default
			siWindowsCP =  1252;
			break;

		case 2:		// symbol
			siWindowsCP =  1252; // Western European windows
			break;

		case 161:	// Greek
			siWindowsCP = 1253;
			break;

		case 162:	// Turkish
			siWindowsCP = 1254;
			break;

		case 163:	// Vietnamese
			siWindowsCP = 1258;
			break;

		case 177:	// Hebrew
			siWindowsCP = 1255;
			break;

		case 178:	// Arabic
			siWindowsCP = 1256;
			break;

		case 186:	// Baltic
		{
			siWindowsCP = 1257;
			break;
		}

		case 204:	// Russian
			siWindowsCP = 1251; // Windows-1251 for Cyrillic alphabets 
			break;

	//	Eastern European languages essentially are Polish (Polish (pl)), Czech (Czech (cs)),
	//	Slovak (Slovak (sk)), Hungarian (Hungarian (hu)), Slovenian (Slovenian (sl)),
	//	Croatian (Croatian (hr)), Bosnian (Bosnian (bs)), Serbian (Serbian (sr)) --> all Latin2
		case 238:	// Eastern European
			siWindowsCP = 1250; // Latin2
			break;

		case 255:	// OEM
			{
				siWindowsCP = 1252;
				break;
			}

		default:
			{
				// Unknown ids yield a negative number, so charset 128, for example, produces the
				// name windows--128.
				siWindowsCP = -siWindowsCharSet;	// unsupported charset
				break;
			}
		}

		// The format adds the zero only for host 37; any other number n becomes ibm-n. A null
		// callback skips just these stores, and the returned Windows name is the same either way.
		if (siHostCodePageNr == 37) {
			if (codePageNamesCallback != null) {
				codePageNamesCallback.setHostCodepage(String.format("cp0%d", siHostCodePageNr)); // e.g. cp037
			}
		}
		else {
			if (codePageNamesCallback != null) {
				codePageNamesCallback.setHostCodepage(String.format("ibm-%d", siHostCodePageNr)); // e.g. ibm-273 
			}
		}
		if (codePageNamesCallback != null) {
			codePageNamesCallback.setWindowsCodepage(String.format("windows-%d", siWindowsCP)); // e.g. windows-1252
		}
		
		return String.format("windows-%d", siWindowsCP);	
	}


	void COhebIni1() {
	}


	/********************************************************************

	FUNCTION NAME : LoadTranslateTables()
	DESCRIPTION   : Loads translate tables dependend on m_sagco.term.siCodepageNumber (Codepage Nr.) and m_sagco.lfCharSet
	INPUT         : none
	OUTPUT        : m_sagco.asc2ibm, m_sagco.ibm2asc 
	RETURN CODE   : none

	*********************************************************************/
	void LoadTranslateTables()
	{
		// With ICU translation off nothing is built here, and the empty tables from InitSagco
		// remain.
		if (m_sagco.term.bUseICU_Translation != 0)
		{
			int iReturnCode =  -1;

			iReturnCode = ICUTranstabFromCodepageNumber(		
				                m_sagco.lfCharSet,
								m_sagco.term.siCodepageNumber);

			// On failure the names are recomputed so the callback again holds this session's host
			// codepage, and CleanUpPrivat then deals with the tables.
			if (iReturnCode == -1)
			{
				ICUGetCodePageNames (m_sagco.lfCharSet, 
						             m_sagco.term.siCodepageNumber,
									 getICUGetCodePageNamesCallback()); 
				getICUGetCodePageNamesCallback().getHostCodepage();

				// clean up the transtables (necessary by the application) 
				CleanUpPrivat();
			}
			return;
		} 
	}



	/**
	 * Reads the raw screen and notifies the session interface about new data.
	 *
	 * @return 0 on success, -1 if the screen could not be read, -2 on notification error
	 */
	@Override
	public short co_comm() {

		// A -1 from GetRawScreen ends the call before the session interface is notified; any other
		// code counts as success.
		int rc = GetRawScreen();
		if (rc == -1) return -1;
		
		// Without a session interface the screen is still read and 0 is returned.
		if (m_pcSessionInterface != null) {
			m_eScreenType  = m_pcSessionInterface.ServerNotifyNewData(null);
	
			if (m_eScreenType == NOTIFYNEWDATA_TYPE.RET_ERROR) {
				return -2;
			}
		}
		return 0;  
	}


	/*
	 * FUNCTION:
	 *	com_comm1()
	 *
	 * DESCRIPTION:
	 *	Most recent PCCOMM command interface.  Same as com_comm(), except
	 *	that it contains information about which file number the filetransfer
	 *	is taking place in if a file transfer is occuring.
	 *
	 * PARAMETERS:
	 *	icocomm1callback - receives the file number for fileio if xfer occuring.
	 *
	 * RETURNS:
	 *	1 - MF busy
	 *	2 - MF Ready
	 *	3 - Xfer in progress, file number passed to the callback
	 */

	int co_comm1(ICOCOMM1CALLBACK icocomm1callback) {
		short fileno = 0, workfile = 0;
		short siRc;
		
		/* Need this for XFER */
		short siRc_ckft = this.co_ckft(false);
		
		// Read after co_ckft, which may already have processed a mainframe command and sent a
		// response.
		short bKeyboardLocked = this.xclock();
		/* 00 = ready */
		/* 01 = locked */

		if (siRc_ckft != 0) {//bXFER
			// The file number is read only while the keyboard is unlocked; a locked keyboard
			// during a transfer reports 1.
			if (bKeyboardLocked == 0) {
				String strFileNo = FileTransferUtils.getBufferSegment(m_sagco.rw_buf, ISAGCO.XFILENOPOS, 2);
				// The two characters at XFILENOPOS must be decimal digits, otherwise
				// Integer.parseInt throws NumberFormatException.
				fileno = (short)Integer.parseInt(strFileNo);

				// An 'R' state byte adds 0x20, so file 05 is reported as 37.
				if (m_sagco.rw_buf[10] == 'R') {
					fileno = (short)(fileno + 0x0020);
				}

				workfile = fileno;
				icocomm1callback.setFileNumber(workfile);
				siRc = 3;
			}
			else
			{
				siRc = 1;
			}
		}
		else
		{	
			// set coded values
			if (m_sagco.status == STATE_POS) {
				// A status of STATE_POS, as set by co_ckft, yields 1.
				siRc = 1;
			}
			else if (bKeyboardLocked != 0 && m_sagco.term.nonconvers == 0) {
				// A locked keyboard yields 1 only when nonconvers is 0; with nonconvers set it
				// falls through to 2.
				siRc = 1;
			}
			else
			{
				siRc = 2;
			}
		}
		return siRc;
	}


	/**
	 * Recomputes the derived sizes from the new dimensions; for example, 32 lines of 80 give
	 * screensize 2560 and screenend 2640, and row25 follows screensize. The short casts wrap if
	 * lines times linesize exceeds 32767.
	 */
	@Override
	void set_size(short lines, short linesize) {
		m_sagco.bottomline =  lines;                                       /* how many rows on the screen  */
		m_sagco.linesize = linesize;					/* row length */
		m_sagco.screensize =  (short)(m_sagco.bottomline * m_sagco.linesize);               /* screen size */
		m_sagco.screenend = (short)(m_sagco.screensize + m_sagco.linesize);						/* line after end of screen */
		m_sagco.row25 = m_sagco.screensize;
	}



	/*
	 * FUNCTION:
	 *     co_ftResponse()
	 *
	 * DESCRIPTION:
	 *     tells the MF application that the workstation has responded
	 *     by writing the response code into the screen buffer.
	 *
	 * PARAMETERS:
	 *     rsp - contains the two character response code that lets
	 *     the mainframe know whether the transfer was a success or not.
	 *
	 * RETURNS:
	 *     void
	 */

	void co_ftResponse(byte[] rsp) {

		// Marks that a key was hit, then writes the attribute at 16 and the two response bytes at
		// 17 and 18; rsp must hold at least two bytes.
		m_sagco.typekey = 1;
		put_attr((byte)(m_sagco.commattr.attr | m_sagco.commattr.mdton), 16);
		m_sagco.rw_buf[17] = rsp[0];
		m_sagco.rw_buf[18] = rsp[1];
	}

	/**
	 * Stores the attribute byte in at_buf only, never in rw_buf, and always returns 0; an address
	 * outside at_buf throws ArrayIndexOutOfBoundsException.
	 */
	short put_attr(byte at, int addr) {
		int p;

		p =  addr; 
		m_sagco.at_buf[p] = at;
		return (0);
	}


	void InitBasicMemberVar()
	{
		// Called first in the constructor so that InitSagco works on a fresh structure.
		m_sagco = new SAGCO();	 
	}
	

	@Override
	public void setSessionInterface(PccSessionInterface pccSessionInterface) {
		m_pcSessionInterface = pccSessionInterface;
	}

	
	/**
	From IFileTrasferBase
	*/
	@Override
	public void setFileTransferIO(INaturalFileTransferIO fileTransferIO) {
		this.fileTransferIO  = fileTransferIO;
	}
	
	public INaturalFileTransferIO getFileTransferIO() {
		return this.fileTransferIO;
	}
	
	
/**
 * Return the internal structure member SAGCO of the PCCOMMS object for the IPCClient interface
 *
 * @return SAGCO the members of the PCCOMMS object
 */
	public SAGCO GetCPtr2SAGCO() {
		// Returns the live structure, so changes made by callers affect this object directly.
		return this.m_sagco;
	}

	/*
	 * FUNCTION:
	 *	cu_rxfr()
	 *
	 * DESCRIPTION:
	 *	Traces the screen buffer for the given caller.
	 *
	 * PARAMETERS:
	 *	int siCaller - 
	 *
	 * RETURNS:
	 *	0 - No data transmitted
	 *	
	 */
	short cu_rxfr(int siCaller) {
		// Delegates with the current screen buffer and the visible screen size, which excludes the
		// line after the screen.
		byte[] pBuffer = m_sagco.rw_buf;
		int iLength = m_sagco.screensize;

		return cu_rxfr(siCaller, pBuffer, iLength);
	}
	
	short cu_rxfr(int siCaller, byte[] pBuffer, int iLength) {
	    return 0;
	} 


	/**
	 * Creates the ICUGetCodePageNames callback on first use and reuses it, so the host codepage
	 * stored by ICUGetCodePageNames persists for the later getHostCodepage calls.
	 */
	private IICUGetCodePageNamesCallback getICUGetCodePageNamesCallback() {
		if (this.codePageNamesCallback == null) {
			this.codePageNamesCallback = new ICUGetCodePageNames();
		}
		return this.codePageNamesCallback;
	}
	

	/*
	 * FUNCTION:
	 *     ft_upld()
	 *
	 * DESCRIPTION:
	 *     Interface routine between file upload routines & emulation screen.
	 *
	 *     This routine builds the necessary data structure in
	 *     the emulation screen buffer so that the IKE library will
	 *     correctly process the data xfer record to the server. This routine
	 *     provides the interface to the main upload xfer routine.
	 *
	 * PARAMETERS:
	 *     byte[] cbuf = character buffer.
	 *     short cbytes = number of bytes in the buffer
	 *     short cbufcnt = run counter for the number of 'buffer_sized' writes
	 *     to server.
	 *
	 * RETURNS:
	 *     short - result of put_rawdata()
	 */
	short ft_upld(byte[] cbuf, short cbytes, short cbufcnt)
	{
	    short siReturn = 0;
	    boolean m_pcServerInterface = true; // is allways true 
	    /* move ZMM information in screen buffer.
	     * ZMM control field & length field contains structured data.
	     */

	    m_sagco.rw_buf[19] = (byte)(m_sagco.commattr.attr | m_sagco.commattr.mdton);
	    // The record starts at 19 with the same attribute in both buffers, followed by three
	    // counter digits at 20 to 22 and the data from 23. The length passed on is therefore
	    // cbytes plus these four header bytes.
	    m_sagco.at_buf[19] = (byte)(m_sagco.commattr.attr | m_sagco.commattr.mdton);
	    // run counter as three hex digits
	    String tmp = String.format("%03X", cbufcnt); 
	    // Example: cbufcnt 26 formats as 01A; counters up to 0xFFF fit the three positions.
	    for (int i = 0; i < tmp.length(); i++)
	    {
	        m_sagco.rw_buf[20 + i] = tmp.getBytes()[i];
	    }

	    // cbuf must hold cbytes bytes and rw_buf at least 23 plus cbytes, otherwise
	    // System.arraycopy throws IndexOutOfBoundsException.
	    System.arraycopy(cbuf, 0, m_sagco.rw_buf, 23, cbytes);     // Fill_out_all with caller

	    if (m_pcServerInterface)
	    {                       
	    	siReturn = put_rawdata(19, cbytes + 4);//offset & length 
	    }
	    else
	    {
	        Coput_raw(19, cbytes + 4);//offset & length 
	    }
	    return siReturn;
	}

	short put_rawdata(int topos, int len) {

		return 0;

	}
	short Coput_raw(int toPosition, int len) {
	    return 0;
	}


	void co_rsp(short begin)
	{
	    if (m_sagco.rsp.rspmonitor != 0)
	    {
	    }
	}



	/*
	 * FUNCTION:
	 *	co_ckft()
	 *
	 * DESCRIPTION:
	 *	Called periodically after an send_key() or
	 *	send_cmd() to determine if the host application has requested
	 *	file transfer, filed an error, become non-convers, or simply
	 *	returned to idling in the _main menu_.  Also, checks whether
	 *	a message has been sent from zmm ext. rp. to the workstation.
	 *
	 * PARAMETERS:
	 *	boolean ignore_download_command
	 *
	 * RETURNS:
	 *	SCREEN
	 */
	short co_ckft(boolean ignore_download_command) {
	    // While reveal is set the screen is not examined, and status and command flags stay
	    // unchanged.
	    if (m_sagco.reveal != 0)
	    {
	        return (0);
	    }

	    // The keyboard state is read before classification so that command screens arriving under
	    // a lock are turned into a waiting state instead of being executed.
	    short bKeyboardLocked = xclock();
	    m_sagco.new_mf_cmd = 0;   /* assume not a cmd from mainframe */
	    m_sagco.csci = 0;         /* assume no dos stub was called yet */

	    // Stored in the field because process reads it to decide on synchronous execution.
	    siScreenType = this.co_ckbuf();

	    switch (siScreenType)
	    {
	    case 1:
	        m_sagco.status = STATE_POS;  /* MF is waiting on PC */
	        break;

	    case 2:	// command from mainframe
	    case 5:	// command from mainframe, executed synchronously
	    {
	        // Ignoring a command returns 0 without touching status.
	        if (ignore_download_command)
	        {
	            return (0);
	        }

	        // A locked keyboard turns the command screen into a waiting state, and the call
	        // returns 0.
	        if (bKeyboardLocked != 0)
	        {
	            m_sagco.status = STATE_POS;  /* MF is waiting on PC */
	            siScreenType = 0;
	            break;
	        }

	        /* look at screen buffer for dos stub cmds from mf ext. rp. */
	        /* First look in screen buffer because IKE stores msg there. */
	        int len = FileTransferUtils.getIntegerFromHexBuffer(
	        		m_sagco.rw_buf, 306,  3); 

	        if (m_sagco.trc_xfer != 0)
	        {
	            this.cu_rxfr(XFER_CKFT);
	        }
	        // Set before process so that co_proc writes a response back to the mainframe; process
	        // clears it afterwards.
	        m_sagco.new_mf_cmd = 1;   /* request from mainframe */

	        // The three hex digits at 306 hold a length that counts the digits themselves, so the
	        // text starts at 309 and runs len minus 3 bytes; for example, 01A gives 26 and 23
	        // bytes of text.
	        byte[] tmpBuffer = FileTransferUtils.getByteBufferSegment(
	        		m_sagco.rw_buf, 309, len - 3);
	        // new String decodes the raw bytes with the platform default charset.
	        sag_message = new String(tmpBuffer);
	        this.process();
	        return (siScreenType);
	    }

	    case 3:	// non-converse send command "%NP%"
	    {
	        if (bKeyboardLocked != 0)
	        {
	            m_sagco.status = STATE_POS;  /* MF is waiting on PC */
	            siScreenType = 0;
	            break;
	        }
	        
			// the message ends at the next '%'
			byte[] tmp1 = new byte[72];
			short i=0;
	        // Copies at most 72 bytes starting at 86 and stops at the first '%'; the zero marks
	        // the end, though the String built below keeps all 72 bytes.
	        for (i = 0; i < 72; i++) {
	            if (m_sagco.rw_buf[86 + i] == '%')
	                break;
	            
	            tmp1[i] = m_sagco.rw_buf[86 + i];
	        }
	        if (i < 72) {
	            tmp1[i] = 0;
	        }
	        
	        sag_message = new String(tmp1);
	        Coput_key(ICPKEYS.CR);  /* send a key to get prompt back */
	 		this.process();

			return (siScreenType);
	    }

	    case 4:	// CSCI mode
	        // csci records the CSCI screen, and status is set to waiting as in case 1.
	        m_sagco.csci = 1;
	        m_sagco.status = STATE_POS;  /* MF is waiting on PC */
	        break;

	    default:
	        // Any other value, including 0 for a plain screen, marks the mainframe busy.
	        m_sagco.status = 1;   /* MF is busy */
	        break;
	    }
	    return (siScreenType);
	}

	/**
	 * Returns whether the keyboard is locked or not.
	 *
	 * @return short 0 if clear, non-zero if locked.
	 */
	short xclock()
	{
	    return (m_sagco.lock_kb);
	}


	/*
	 * Decode a request from the MF application and execute it.
	 */
	void process()
	{
		boolean bSync = false;

		m_sagco.status = STATE_POS;  /* MF is waiting on PC */

		if (m_sagco.xfer.bOem_trans == 0)
		{
			// In Java we have no OEM translation here !
		}

		// Only screen type 5 requests synchronous execution.
		if (siScreenType == 5)
		{
			bSync = true;
		}

		// co_proc runs while new_mf_cmd is still set, so it sends the response; the flag and
		// screen type are cleared afterwards so later calls see no pending command.
		co_proc(sag_message, null, 0, bSync);
		m_sagco.new_mf_cmd = 0; /* no command waiting */
		siScreenType = 0;     /* message received, but freed */
	}

	
	int co_proc(String pszCmd, byte[] pcode,  int esize, boolean bSync) {

		int rc=0;
		boolean bProcFlag = false;
		// Receives the parsed pcode; pcCp.m_cpcb.offset must not exceed 272, or the copy throws.
		byte[] ThePcode = new  byte[272];

		if (pszCmd != null) {
	        
			short siCmdType;
			// The command type depends on whether the text came from the mainframe screen (19) or
			// from another caller (35).
			if (m_sagco.new_mf_cmd != 0) {
		        siCmdType = 19;
			}
			else { 
				siCmdType = 35;
			}
			
		    CPccCp pcCp = new  CPccCp(siCmdType, false);
			rc = pcCp.cp_parse(pszCmd);
			
			// A zero offset means the parse produced no pcode, which is treated as failure.
			if (rc != 0 || pcCp.m_cpcb.offset == 0 ) {
				rc = -1;
	
			}
			else
			{
				short siPcodeLen = pcCp.m_cpcb.offset;
				System.arraycopy(pcCp.m_cpcb.pcode, 0, ThePcode, 0, siPcodeLen);  
			}
			
			if (rc == 0) {
				// Entries 38 and 39 are OS and DOS commands, which are run as processes instead of
				// being handed on as pcode.
				switch (pcCp.m_cpcb.var.ent) {
		        case 38:	// OS command
		        case 39:	// DOS command
	              	bProcFlag = true;
		            break;
		        default:
		            break;
				} 
			}
		}
	
		if (rc == 0)  {

			// With a null command rc stays 0, so the untouched ThePcode buffer goes to cp_setpcf.
			if (bProcFlag == false) {
				
				CPCCCpr cpccCpr =  this.getCPCCCpr();
				    
				cpccCpr.cp_setpcf(ThePcode );
			}
	
			else {
				// The command text, not the pcode, is parsed into the raw command line; bSync is
				// passed through so that type 5 screens run synchronously.
				String rawCmd = DosOsCmdParser.parse(pszCmd);
				boolean cmdResult = ProcessExecutionEngine.execute(rawCmd, bSync);
				if (cmdResult) {
					rc = 0;
				}
				else {
					rc = -1;
				}
			}
		}
		
		// A response is written only for mainframe-originated commands and only when zmxfer is 0;
		// comode 2 places the attribute at 17, and any other value places it at 16.
		if ( m_sagco.new_mf_cmd != 0 && m_sagco.zmxfer == 0) {

			if (m_sagco.comode == 2) {
				this.put_attr((byte)(m_sagco.commattr.attr | m_sagco.commattr.mdton),17);
			}									  
			else {
				this.put_attr((byte)(m_sagco.commattr.attr | m_sagco.commattr.mdton),16);
			}

			// response code for the mainframe
			if (rc == 0) {
				// Success answers 00 and any failure answers 32, written to rw_buf 17 and 18
				// before put_character sends them.
				System.arraycopy("00".getBytes(), 0, m_sagco.rw_buf, 17, 2);
			}
			else {
				System.arraycopy("32".getBytes(), 0, m_sagco.rw_buf, 17, 2);
			}
	
			put_character(m_sagco.rw_buf[17], (short)17);	///< first character to send
			put_character(m_sagco.rw_buf[18], (short)18); ///< second character to send
	
			if (m_sagco.trc_xfer != 0) {//bXfer 
				cu_rxfr(XFER_PROCRSP);
			}
			// Sent last, after both response characters are in place.
			put_keystroke(ICPKEYS.CR);
		}
	
		return rc;
	}


	boolean IsSimpleCommand(byte ucCmd)
	{
	    boolean bReturn = false;

	    return bReturn;
	}


	/*
	 * FUNCTION:
	 *	Coput_key()
	 *
	 * DESCRIPTION:
	 *	Sends a key to the emulation screen.
	 *
	 * PARAMETERS:
	 *	int key - key code.
	 *
	 * RETURNS:
	 *	short
	 */

	short Coput_key(int key) { 
	    return 0;
	} 


	/*
	 * FUNCTION:
	 *	co_ckbuf()
	 *
	 * DESCRIPTION:
	 *	Determines the kind of screen sent by the host application.
	 *
	 * PARAMETERS:
	 *	None.
	 *
	 * RETURNS:
	 *	<0> - No file transfer screen.
	 *	<1> - File transfer screen without command.
	 *	<2> - Command from the mainframe.
	 *	<3> - Non-converse send command "%NP%".
	 *	<4> - The screen is in CSCI mode.
	 *	<5> - Command from the mainframe, executed synchronously.
	 */
	short co_ckbuf()
	{
		short siRc = 0;
	    boolean fHeadFound = false;      /* Beginning file transfer screen*/
	    boolean fTailFound = false;      /* Trailing file transfer screen */

	    /* If reveal's not active MF is not able to communicate */
	    if (m_sagco.reveal != 0)
	    {
	        siRc = 0;
	    }
	    else
	    {
	        // Hebrew normalisation must run before the marker comparison so that variant markers
	        // match.
	        this.co_ckbuf_heb();


	        // Look for file transfer markers at either beginning & end of screen.
	        fHeadFound = FileTransferUtils.memcmp( m_sagco.rw_buf, ISAGCO.XNEWHEADERPOS, m_xnewbuff.getBytes(), 0, 4);
	        // The tail is tried first at the end of the visible screen, then at XNEWTRAILERRPOS.
	        if (fHeadFound)
	        {
	            fTailFound = FileTransferUtils.memcmp(m_sagco.rw_buf, m_sagco.screensize - 4, m_xnewbuff.getBytes(), 0, 4 );
	            if (!fTailFound)
	            {
			    fTailFound = FileTransferUtils.memcmp(m_sagco.rw_buf, ISAGCO.XNEWTRAILERRPOS, m_xnewbuff.getBytes(), 0, 4 );
	            }
	        }

	        // If byte 10 is not 'C' the result is 1; 'C' with byte 11 'S' gives 5, and 'C'
	        // otherwise gives 2. Byte 9 'C' or blank together with byte 11 'B' then overrides any
	        // of these with 4.
	        if (fHeadFound && fTailFound)
	        {
	            /* Get the state of MF */
	            if (m_sagco.rw_buf[ 10] != 'C')
	            {
	       	        siRc = 1;
	            }
	            else 
	            if (m_sagco.rw_buf[11] == 'S')
	            {
	        	    siRc = 5;
	            }
	    	    else
	            {
	       	        siRc = 2;
	            }
	            if ((m_sagco.rw_buf[9] == 'C' || m_sagco.rw_buf[9] == ' ') && m_sagco.rw_buf[11] == 'B') 
	            {
	        	    siRc = 4;
	            }
	        }
	        else if ((m_sagco.xfer.sagcanada & 1) == 1)
	        {
	            // Only with bit 0 of sagcanada set, and only while the mainframe is not already
	            // waiting, is %NP% at offset 81 recognised as type 3.
	            if (m_sagco.status != STATE_POS
	                && m_sagco.reveal == 0
	                               && FileTransferUtils.memcmp(m_sagco.rw_buf, 81, m_xncpbuff.getBytes(),  0, 4)) // "%NP%"
	            {
	                siRc = 3;
	            }
	
	        }

	        // realvt with the cursor anywhere but 17 overrides every result to 0.
	        if (m_sagco.realvt != 0 && m_sagco.fs_cpos != 17)
	        {
	            siRc = 0;
	        }
	    }
	    return siRc;
	}


	/**
	 * In Hebrew mode, a header at 1 to 4 reading N, any byte, C, 3 gets 't' written at 2. The tail
	 * gets the same fix at screensize minus 4, or else at the fixed positions 1916 to 1919, which
	 * match the tail of a 24x80 screen.
	 */
	void co_ckbuf_heb()
	{
	    // In Hebrew mode normalize the file transfer markers to "NtC3".
	    if (   (m_sagco.term.national & ISAGCO.T_HEBREW) == ISAGCO.T_HEBREW
	        && m_sagco.rw_buf[1] == 'N'
	        && m_sagco.rw_buf[3] == 'C'
	        && m_sagco.rw_buf[4] == '3') 
	    {
	        m_sagco.rw_buf[2] = 't';
	        if (m_sagco.rw_buf[ m_sagco.screensize - 4 + 0] == 'N'
	            && m_sagco.rw_buf[ m_sagco.screensize - 4 + 2] == 'C'
	            && m_sagco.rw_buf[ m_sagco.screensize - 4 + 3] == '3') 
	        {
	            m_sagco.rw_buf[ m_sagco.screensize - 4 + 1] = 't';
	        }
	        else if (m_sagco.rw_buf[1916] == 'N'
	            && m_sagco.rw_buf[1918] == 'C'
	            && m_sagco.rw_buf[1919] == '3') 
	        {
	            m_sagco.rw_buf[1917] = 't';
	        }
	    }
	}
	

	/**
	 * Created on first use and kept, so all pcode from co_proc goes to one CPCCCpr.
	 */
	CPCCCpr getCPCCCpr()
	{
	    if (m_CPCCCpr == null) {
	    	m_CPCCCpr = new CPCCCpr(); 
	    }
	    return m_CPCCCpr;
	}
}
