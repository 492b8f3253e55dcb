package com.zallador.natural.filetransfer.mainframe;

import java.util.Arrays;

/**
 * This module contains functions for connecting to Telnet servers.
 */
public class CPccCoTelnet extends CPccCo {
	
protected int[]              m_pTNsendDat;/* buffer to parse data to be sent */
protected byte[]             m_pParsDatRcv;
protected short 			 m_sTNparsidx;/*current index of m_pParsDatRcv*/
protected short 			 m_sTNPars;/*current size of buffer*/
protected int                m_state; /*state of a Telnet operation code (IAC ...) */
protected String 			 m_csLUName; /*name of the logical unit*/

/* Current size of b_inBound */
protected int                m_iCurrInboundBufLen;

private boolean m_bStuffed;

/**
 * Results of checkDataComplete and checkSequComplete.
 */
public static final short 		 COMPLETE = 1;
public static final short 		 NOTCOMPLETE = 0;


/*
 * The automat table.  It contains the received telnet code and the
 * data the protocol needs to be complete.
 */
static TN_AUTOMAT[] automat = {
	new TN_AUTOMAT(ITN3270.TN_EOR, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_SE, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_NOP, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_DM, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_TN_BREAK, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_IP, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_AO, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_AYT, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_EC, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_EL, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_GA, NOTCOMPLETE),
	new TN_AUTOMAT(ITN3270.RFC_SB, 	/*INSIDEDATA*/ -1),
	new TN_AUTOMAT(ITN3270.WILLTEL, 1),
	new TN_AUTOMAT(ITN3270.WONTTEL, 1),
	new TN_AUTOMAT(ITN3270.DOTEL, 1),
	new TN_AUTOMAT(ITN3270.DONTTEL, 1),
	new TN_AUTOMAT(ITN3270.TN_IAC, NOTCOMPLETE),
	new TN_AUTOMAT(0x21, NOTCOMPLETE)
};//automat[]

CPccCoTelnet(SAGSESS pSess)  {
	super(pSess);
	ZeroInitMember();
	// Must follow ZeroInitMember, which sets this buffer to null.
	m_pTNsendDat = new int[40];/* alloc buffer to parse data to be sent */
	if (GeneralHelpers.IsTerminalModeNAT_OCX() && m_sagco.comode != 21 && m_sagco.comode != 13) {
		m_sagco.mode_full = 1;
	}
}

	
/**
 * Check, if the sequence IAC <sign> (TN3270E) or the final <sign> is in pdat
 * return: COMPLETE or NOTCOMPLETE
 */
private short checkSequComplete(byte[] pdat, int offsetInArray, int size, int sign)
{
	
	short rc = NOTCOMPLETE;
	int iIdx = 0;

	if ( m_bTN3270E ) {/* TN3270E has several SBs */
		// Index 0 is the command byte, so the search for IAC <sign> starts at 1.
		for ( iIdx = 1; iIdx + 1 < size; iIdx++ ) {
			if ( pdat[offsetInArray+iIdx] == ITN3270.TN_IAC && pdat[offsetInArray+iIdx+1] == sign ) {
				rc = COMPLETE;
				break;
			}//if
		}//for
	}//if
	else {
		// Without TN3270E, only the last byte is checked.
		if ( pdat[offsetInArray+size-1] == sign ) {
			rc = COMPLETE;
		}//if
	}//else
	
	return rc;
	
}//checkSequComplete()

	/**
 * Handles the buffer for parsing of received data
 * returns -1 on allocation error
 */
protected short HandleParseRcvBuf(int size)
{
	int needed = size + m_sTNparsidx;
	// Index and size are shorts, so the buffer can never exceed Short.MAX_VALUE.
	if ( size < 0 || needed > Short.MAX_VALUE ) {
		return -1;
	}//if
	if ( m_pParsDatRcv == null ) {
		// First use reserves at least 40 bytes, for example 40 for a 10-byte sequence.
		m_sTNPars = (short) Math.max(40, needed);// 40 Bytes are always reserved 
		m_pParsDatRcv = new byte[m_sTNPars];
	}//if
	else {
		if ( m_sTNPars < needed ) {
			// Grows by at least 40, for example from 40 with 70 needed to max(80, 70) = 80.
			m_sTNPars = (short) Math.min(Short.MAX_VALUE, Math.max(m_sTNPars + 40, needed)); // additional 40 bytes amount reserved
			m_pParsDatRcv = Arrays.copyOf(m_pParsDatRcv, m_sTNPars);
		}//if
	}//else
	return 0;
	
}//HandleParseRcvBuf()
	
	
/**
 * This function parses the received codes and builds the data to send.
 */
int parse_code(byte[] pdat, int size)/* byte received in socket */
{

	int size_i;
	byte[] pdat1;
	int offsetInArray;
	int tmp;
	short i_re = 0;


	if (size == 0) return 0;


	// A sequence left incomplete by the last call is continued: new bytes are appended to the
	// saved bytes and parsed together.
	if (m_sTNparsidx == 0) {
		size_i = size;
		pdat1 = pdat; /* don't modify pdat */
	} else {
		if (HandleParseRcvBuf(size) == -1) return 0;

		System.arraycopy(pdat, 0, m_pParsDatRcv, (int) m_sTNparsidx, size);
		m_sTNparsidx += size;
		size_i = m_sTNparsidx;
		pdat1 = m_pParsDatRcv;
		size = m_sTNparsidx;

	}//else

	m_bStuffed = false;
	// The loop stops before the last byte because an IAC needs a following byte.
	for (short i = 0; i < size - 1; ) {
		/*
		 * Check to see if the byte is IAC (255) and the
		 * immediate next byte is EOR (239)
		 */
		if (pdat1[i_re] == ITN3270.TN_IAC) {
			/*
			 * Skip IAC EOR only if realvt is 0
			 */
			if (m_sagco.realvt == 0 &&
					pdat1[i_re + 1] == ITN3270.TN_EOR) {
				i += 2;
				i_re += 2;
				continue;
			}//if
			// In these modes IAC bytes are passed through without interpretation.
			if(GeneralHelpers.IsTerminalModeNAT_OCX() && (m_sagco.comode == 12 || m_sagco.comode == 13)){
				i ++;
				i_re++;
				continue;
			}
			offsetInArray = i_re;
			tmp = (parse_code1(pdat1, offsetInArray, size - i)); // return valid bytes
			size_i -= tmp;
			i += tmp;


			// For a doubled IAC, one 0xFF stays as data, so the counts are corrected here.
			if (m_bStuffed)
			{
				if ((size - 1) > i) {
					size--;
				} else {
					size_i++;
				}
				m_bStuffed = false;
			}

			if (size_i > 0) {
				if (tmp > 1) {
					// Shift the following bytes down over the consumed telnet sequence.
					System.arraycopy(pdat1, i_re + tmp, pdat1, i_re, size - i);// shift the next bytes
				} else {
					i_re++;
				}
			} else return 0;
		} else {
			i++;
			i_re++;
		}
	}//for
	
	return size_i; // left valid bytes
}//parse_code()


/**
 * Processes the telnet command following an IAC.
 * Return number of bytes consumed
 */
short parse_code1(byte[] pdat, int offsetInArray, int size)
{
	short i = 0;// number of valid bytes
	i++;offsetInArray++;size--;// 'inc' point to first byte after telnet opcode
	// 'dec' size of rest string

	m_state = pdat[offsetInArray]; // get the state

	if ( checkDataComplete(pdat, offsetInArray,size) == COMPLETE ) {
		i += processTNcmd(pdat, offsetInArray, size);
		m_state = NOTCOMPLETE;

		// A complete command ends any saved partial sequence.
		m_sTNparsidx = 0;

		FreeParseRcvBuf(); // if nothing to store
	}//if
	else {
		// An incomplete sequence takes the rest of the buffer; its bytes wait in m_pParsDatRcv.
		i += size; 
	}//else
	
	return i;
	
}//parse_code1()


/**
* Check if the data received in one packet is complete 
* return NOTCOMPLETE or COMPLETE
*/
private short checkDataComplete(byte[] pdat, int offsetInArray, int size)
{
	short i;
	int datneeded = 0;

	// size now counts only the bytes after the command byte.
	size--; /* remove the opcode */

	/*Check if we have a state in our TN_AUTOMAT table.
	  This will also set the datneeded value if there's
	  an entry in the table*/
	for (i = 0; i < (short)automat.length; i++)
	{
		if (m_state == automat[i].telnetcmd)
		{
			datneeded = automat[i].datalength;
			break;
		}//if
	}//for
	/* Check end of INSIDEDATA */
	if (datneeded == -1)
	{
		if (checkSequComplete(pdat,offsetInArray, size+1,ITN3270.RFC_SE) == COMPLETE) return COMPLETE;
		// Bytes are saved only on the first pass; on later calls parse_code has already appended
		// them.
		if (m_sTNparsidx == 0) {// not initialized
			
			// If the buffer cannot grow, the sequence is treated as complete instead of saved.
			if (HandleParseRcvBuf(size) == -1) return COMPLETE;

			System.arraycopy(pdat, 0, m_pParsDatRcv, 0, size);

			m_sTNparsidx += size;
		}//if
		return NOTCOMPLETE;
	}//if
	if(datneeded > size)
	{
		if (m_sTNparsidx == 0) {// not initialized
		
			if (HandleParseRcvBuf(size + 2) == -1) return COMPLETE;
		
			System.arraycopy(pdat, offsetInArray - 1, m_pParsDatRcv, 0, size + 2);

			m_sTNparsidx += size + 2;
		}//if
		return NOTCOMPLETE;
	}//if

	return COMPLETE;

}//checkDataComplete()


/**
 * Process the TELNET COMMANDS, returns the bytes processed
 */
private short processTNcmd(byte[] pdat, int offsetInArray, int size)
{
	short i;
	short processed = 0;
	offsetInArray++;processed++;size--;// 'inc' point to first byte after telnet opcode
	// 'dec' size of rest string

	switch (m_state) {
		case ITN3270.RFC_NOP:
			/* skip a following IAC EOR */
			if (size >= 2 && pdat[offsetInArray] == ITN3270.TN_IAC && pdat[offsetInArray + 1] == ITN3270.TN_EOR) {
				processed += 2;
			}//if
			break;
		case ITN3270.RFC_SB:	// SB

			switch (size > 0 ? pdat[offsetInArray] : 0) {
				case ITN3270.TELOPT_START_TLS:
					NegotiateStartTLS();
					break;
				default:
					break;
			}//switch
			/* Skip the subnegotiation data up to IAC SE */
			for (i = 0; (i + 1) < size; i++) {
				if ((pdat[offsetInArray + i] == ITN3270.TN_IAC) &&
						(pdat[offsetInArray + i + 1] == ITN3270.RFC_SE)) {
					i++;
					break;
				}//if
			}//for
			processed += i + 1/*remove SE*/;
			break;
		case ITN3270.WILLTEL:	// WILL
			// WILL, WONT and DO consume their option byte and send no reply.
			processed++;
			break;
		case ITN3270.WONTTEL:	// WONT
			processed++;
			break;
		case ITN3270.DOTEL:	// DO
			processed++;
			break;
		case ITN3270.DONTTEL:	// DONT
			switch (pdat[offsetInArray]) {
				// Option 0 clears the screen, then falls through to leave TN3270E; option 40 only
				// leaves TN3270E.
				case ITN3270.TELOPT_BINARY:
					/* reset the screen buffers, then leave TN3270E mode */
					m_sagco.mode_full = 0;
					m_sagco.fs_cpos = 0;
					for (int ind = 0; ind < m_sagco.screensize; ind++) {
						m_sagco.rw_buf[ind] = 0;
						m_sagco.at_buf[ind] = 0;
						m_sagco.ea_buf[ind] = 0;
						m_sagco.bGraphicEscape[ind] = false;
					}
					// fall through
				case ITN3270.TELOPT_TN3270E:
					m_bTN3270E = false;
					break;
				default:
					break;
			}//switch
			processed++;
			break;
		case ITN3270.TN_IAC:        // double 0xFF character
			System.arraycopy(pdat, offsetInArray - 1, pdat, offsetInArray - 2, size + 1);
			// A doubled IAC consumes no bytes here; m_bStuffed makes parse_code keep one 0xFF as
			// data.
			processed = 0;
			m_bStuffed = true;
			break;
		default:
			// Unknown commands consume only the command byte.
			if (processed > 0) {
				m_state = 0;
			}//if
			break;
	}//switch
	return processed;
	
}//processTNcmd()


private void FreeParseRcvBuf()
{
	if (m_pParsDatRcv != null) {
		// The next partial sequence starts again at 40 bytes.
		m_pParsDatRcv = null;
		m_sTNPars	= 0;
	}//if
}//FreeParseRcvBuf()

	
/**
 * The data are not changed in send direction.
 */
@Override
int send_data(byte[] buf, int size, short stufftran)
{
	int bytes_send = 0;
	// stufftran is not used, so 0xFF bytes are not doubled on sending.
	bytes_send = send1(buf, size);
	return bytes_send;
}//send_data()


/**
 * Used when the data must not be parsed. Send the buffer on socket
 */
private int send1(byte[] buf, int size)
{
	int bytes_send = 0;

	
	//data are not parsed, send them immediately
	bytes_send = put_block(buf, size);
	
	return bytes_send;

}//send1()


/**
 * Initialize the member variables
 */
private void ZeroInitMember()
{
	m_pTNsendDat = null;
	m_pParsDatRcv = null;
	m_sTNparsidx = 0;
	m_sTNPars = 0;
	m_state = 0;
	m_csLUName = "";
	m_bStuffed = false;
}//ZeroInitMember()

}//class CPccCoTelnet
