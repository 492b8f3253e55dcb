package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;
import com.zallador.natural.filetransfer.misc.IFileTransferEx;

import java.util.Arrays;

/**
 * This module contains functions for connecting to TN3270 servers.
 */
public class CPccCoTN3270 extends CPccCo3270 implements IFileTransferEx {

	/**
	 * Stays null until init() is called; GetScreenData and put_block dereference it, so init must
	 * run first.
	 */
	protected CPCCWinSock m_ptransport; // transport mechanism
	
	protected CPCC3270EFcts		 m_cPCC3270EFcts = new CPCC3270EFcts();/*a set of functions
										  which control all the capabilities of 3270E */
	public CPccCoTN3270(SAGSESS pSess) {
		super(pSess);
		InitMemberVar();
		// Must follow InitMemberVar, which sets the current size to 24 x 80, giving 24 * 80 - 1 =
		// 1919.
		LAST_BUFFER_POSITION = m_sagco.current_screen_row * m_sagco.current_screen_col - 1;
	}

    /**
     * Read data from device. Data have to be parsed and filtered.
     * @return number of valid bytes left after parsing, -1 if no data could be read
     */
	@Override 
	public int GetScreenData()
	{
		int lw = 0;
		CheckInboundBufferSize(m_buf_len);
		
		lw = m_iCurrInboundBufLen - m_buf_len;
		
		byte[] ftBuffer = m_ptransport.get_block();
		
		if (ftBuffer == null) return -1; 
	
		int lengthFtBuffer = ftBuffer.length;
		// Grow the parse buffer so the new block fits after the m_buf_len bytes already kept.
		if (m_pParse_buf.length < m_buf_len + lengthFtBuffer) {
			m_pParse_buf = Arrays.copyOf(m_pParse_buf, m_buf_len + lengthFtBuffer);
		}
		System.arraycopy( ftBuffer,0, m_pParse_buf, m_buf_len, lengthFtBuffer);
		
		if (m_buf_len > 0) {
			/* step back one position in the parse buffer */
			lw++;
			m_buf_len--;
			lengthFtBuffer++;
		}
		byte [] tmp = new byte[lengthFtBuffer];
		System.arraycopy(m_pParse_buf, m_buf_len, tmp, 0, lengthFtBuffer);
		// The return value of parse_code replaces the count computed above.
		lw = parse_code(tmp, lengthFtBuffer);
		System.arraycopy(tmp, 0, m_pParse_buf, m_buf_len, lengthFtBuffer);
		if (m_bTN3270E) {
			m_sagco.mode_full = 1;
		}
		
		return lw;
	}
	
	@Override
	protected short check_iac()
	{
		short bRetval = 0;
		// Move the unconsumed bytes from m_buf_idx to the front of the parse buffer before
		// checking.
		if (m_buf_idx > 0) {
			m_buf_len -= m_buf_idx;
			System.arraycopy(m_pParse_buf, m_buf_idx, m_pParse_buf, 0, m_buf_len);
			m_buf_idx = 0;
		}
		// The base IAC check runs only outside TN3270E.
		if (!m_bTN3270E) {
			bRetval = super.check_iac();
		}
		
		return bRetval;
	}

	/**
	 * Initialize TN3270 object.
	 */
	private void InitMemberVar()
	{
		// Resets the transport to null; init() must be called afterwards.
		ZeroInitMember();
		String tmp = new String();
		// Without EAB support, 3278 terminal types are reported; any other model reports
		// IBM-3287-1.
		if (m_sagco.phys.eab_support == 0) {
			// The loop runs once; the break after the switch leaves it.
			for (;;) {
				switch (m_sagco.phys.model) {
				case 2:
					
					tmp = "IBM-3278-2";
					m_sagco.phys.rfc_type = tmp.getBytes();
					break;
				case 3:
					
					tmp = "IBM-3278-3";
					m_sagco.phys.rfc_type = tmp.getBytes();
					break;
				case 4:
					
					tmp = "IBM-3278-4";
					m_sagco.phys.rfc_type = tmp.getBytes();
					break;
				case 5:
					
					tmp = "IBM-3278-5";
					m_sagco.phys.rfc_type = tmp.getBytes();
					break;
				case 6:
					
					tmp = "IBM-DYNAMIC";
					m_sagco.phys.rfc_type = tmp.getBytes();
					break;
				default:
					
					tmp = "IBM-3287-1";
					m_sagco.phys.rfc_type = tmp.getBytes();
					break;
				}//switch
				break;
			}//for
		} else {
			// With EAB support, 3279 "-E" types are used; model 2 and unknown models both give
			// IBM-3279-2-E.
			for (;;) {
				switch (m_sagco.phys.model) {	
				case 3:
					tmp ="IBM-3279-3-E";
					m_sagco.phys.rfc_type  = tmp.getBytes();
					break;
				case 4:
					tmp = "IBM-3279-4-E";
					m_sagco.phys.rfc_type  = tmp.getBytes();
					break;
				case 5:
					tmp = "IBM-3279-5-E";
					m_sagco.phys.rfc_type  = tmp.getBytes();
					break;
				case 6:
					tmp = "IBM-DYNAMIC";
					m_sagco.phys.rfc_type  = tmp.getBytes();
					break;
				case 2:
				default:
					tmp = "IBM-3279-2-E";
					m_sagco.phys.rfc_type  = tmp.getBytes();
					break;
				}//switch
				break;
			}//for
		}//else
		
		m_cPCC3270EFcts.SetBindImage(true);
		m_cPCC3270EFcts.SetResponses(true);
		m_cPCC3270EFcts.SetSysReq(true);
		m_cPCC3270EFcts.SetSCSCtlCodes(true);
		m_cPCC3270EFcts.SetDataStreamCtl(true);
		
		m_sagco.key_tab = 2;
		m_sagco.canNonconvers = m_sagco.term.nonconvers;
		// The primary and current sizes are always 24 x 80; only the secondary size depends on the
		// model.
		m_sagco.current_screen_row = 24;
		m_sagco.current_screen_col = 80;
		m_sagco.primary_screen_row = 24;
		m_sagco.primary_screen_col = 80;
		m_sagco.secondary_screen_col = 80;
		
		// Models not listed keep their previous secondary row count.
		switch (m_sagco.phys.model) {
		case 2:
			m_sagco.secondary_screen_row =	24; 
			break;
		case 3: 						
			m_sagco.secondary_screen_row =	32; 
			break;
		case 4: 						
			m_sagco.secondary_screen_row =	43; 
			break;
		case 5: 
			m_sagco.secondary_screen_row =	27; 
			m_sagco.secondary_screen_col =	132;	
			break;
		case 6:				
			// Model 6 takes its alternate size from the physical screen settings.
			m_sagco.secondary_screen_row =	m_sagco.phys.wScreenNumRows; 
			m_sagco.secondary_screen_col =	m_sagco.phys.wScreenNumCols;	
			break;
		}//switch
		
		set_size(m_sagco.current_screen_row,m_sagco.current_screen_col);
		
		m_sagco.statussize = 79;
		m_sagco.cur_pos = 68;
		m_sagco.topline = 80;
		
		m_sagco.fs_cpos = 0;
		m_state = 0;
		
		m_sagco.commattr.attr  = (byte)0xC0;
		m_sagco.commattr.norm  = (byte)0x00;
		m_sagco.commattr.none  = (byte)0x3F;
		// Equal to prot | num (0x20 | 0x10).
		m_sagco.commattr.skip  = (byte)0x30;
		m_sagco.commattr.prot  = (byte)0x20;
		m_sagco.commattr.num   = (byte)0x10;
		m_sagco.commattr.nodisp= (byte)0x0C;
		m_sagco.commattr.high  = (byte)0x08;
		m_sagco.commattr.mdton = (byte)0x01;
		// The complement of mdton, so AND-ing with it clears the modified bit.
		m_sagco.commattr.mdtoff = (byte)0xFE;
	}//InitMemberVar()
	
	private void ZeroInitMember()
	{
		m_ptransport = null;
		m_bTN3270E = false;
		m_bSNAbind = false;
		
		m_eTN3270e_submode = ETN3270E.E_NONE;
	}//ZeroInitMember()
    /**
     * Is called if buffer has been read with return code rc.
     * @param rc return code of the read
     */
	@Override
	boolean HandleReadBufRC(int rc)
	{
		boolean bRet = false;
		
		// Responses are sent only in TN3270E mode with responses negotiated.
		if (m_bTN3270E && m_cPCC3270EFcts.ResponsesSupported()) {
			if (rc != 0) {
				// A failed read answers negatively whenever any response was requested.
				if (m_cTN3270EHeaderReceived.ResponseRequired() != 0) {/* Rsp was requested */
					send_response3270E(false);
				}
				bRet = false;
			}// rc != 0
			else {
				bRet = true;
				// A successful read answers positively only when the header asks for value 2.
				if ( m_cTN3270EHeaderReceived.ResponseRequired() == 2 ) {
					send_response3270E(true);
				}
			}
			/*
			 * In 3270 submode the inbound side is closed after the response.
			 */
			if ( m_eTN3270e_submode == ETN3270E.E_3270 ) {
				CloseInBound();
			}
	
		}//if (m_bTN3270E && m_cPCC3270EFcts.ResponsesSupported())
		
		// The base class result is returned, replacing the value set above.
		bRet = super.HandleReadBufRC(rc);
		
		return bRet;
	}// HandleReadBufRC
	@Override
	public void init(INaturalFileTransferBridge fileTransferBridge){
		m_ptransport = new CPCCWinSock(fileTransferBridge);
	}
	@Override
	void putSysKey(short key)
	{
		byte[] buf = new byte[2];
		
		/* BREAK key: send IAC 0xF3 */
		if ( key == ICPKEYS.ATTN ) {
			buf[0] = TN_IAC;
			buf[1] = RFC_TN_BREAK;
			put_block(buf, 2);
		}//if
		/*
		 * SYSREQ key if TN3270E and SYSREQ supported: send IAC 0xF5
		 */
		if ( m_bTN3270E && m_cPCC3270EFcts.SysReqSupported() && key == ICPKEYS.SYSREQ ) {
			buf[0] = TN_IAC;
			buf[1] = RFC_AO;
			put_block(buf, 2);
			/*
			 * Reset variables
			 */
			m_sagco.fs_cpos = 0;
			// Clear the screen buffers before switching to the SSCP submode.
			Arrays.fill(m_sagco.rw_buf, (byte) 0);
			Arrays.fill(m_sagco.at_buf, (byte) 0);
			Arrays.fill(m_sagco.ea_buf, (byte) 0);
			Arrays.fill(m_sagco.bGraphicEscape, false);
	
	
			m_eTN3270e_submode = ETN3270E.E_SSCP;
			m_sagco.mode_full = 1;
		}//if
	}//putSysKey()
	/**
	 * Write data to device.
	 * @param pData data to write
	 * @param len number of bytes to write
	 * @return result of the transport's put_block
	 */
	@Override
	int put_block(byte[] pData, int len)
	{

		len = m_ptransport.put_block(pData, len);
		
		return len;
		
	}//put_block()

}
