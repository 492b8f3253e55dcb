package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileTransferUtils;
import com.zallador.natural.filetransfer.misc.internal.UnixData2MfScreenConverter;
import com.zallador.natural.filetransfer.misc.internal.UnixFileTransferHeader;
import com.zallador.natural.filetransfer.misc.internal.UnixFileTransferProtocolHeader;

/**
 * This class contains the implementation of VT (Unix) version of the transport that manages the tn3270 transport that is
 * used to communicate with the mainframe.
 * The functionality allows to fix the information from Unix to a mainframe format or the other way depending on which side is sending.
 *
 */

public class CPccCoVT extends CPccCoTN3270
{
    /**
     * Starts at -1 so the first GetScreenData call makes it 0 and the converter numbers that first
     * block 1.
     */
    private int get_Index = -1;
	/**
	 * Raw block size; GetScreenData adds 4 attribute bytes, so the screen size becomes 4108 and
	 * co_ckbuf looks for the trailing "UXFT" at 4104.
	 */
	private static int unixScreenSize = 4096 + 8;
	private static String bufferIdentifier = "UXFT";
	private static String NPIdentifier = "%NP%";

	private int uploadByteSize = 0;
	
	private static final int cmdLengthPosition = 16;
	private static final int cmdLengthSize = 3;
	private static final int cmdPosition = 19;
	
	public CPccCoVT(SAGSESS sagSess)
	{
		super(sagSess);

	}
	
	private void readCodePage(byte[] unixFileTransferStream)
	{
		// The code page is taken only from header blocks that are not download commands; other
		// blocks leave it unchanged.
		if(unixFileTransferStream != null && UnixFileTransferHeader.isHeader(unixFileTransferStream) && !UnixFileTransferHeader.isDownloadCmd(unixFileTransferStream))
	    {
	           UnixFileTransferProtocolHeader protocolHeader = new UnixFileTransferProtocolHeader(unixFileTransferStream);
	           m_sagco.codePage = protocolHeader.getCodePage();
	    }
	}
	
	private int transform2MainframeFileTransferStruct(byte[] unixFileTransferStream)
	{
    	UnixData2MfScreenConverter mfScreenCoverter = new UnixData2MfScreenConverter(unixFileTransferStream);
    	byte[] mfScreen = mfScreenCoverter.convert(get_Index + 1);
    	// The converted screen is appended after the m_buf_len bytes already in the parse buffer.
    	System.arraycopy(mfScreen, 0, m_pParse_buf, m_buf_len, mfScreen.length);
    	return mfScreen.length;
	}
	
	@Override
	public int GetScreenData()
	{
	    // Advanced before the read, so it counts every call, including those that end with no
	    // block.
	    get_Index++;
		m_sagco.isUnixFT = true;
		CheckInboundBufferSize(m_buf_len);	
		int numData = m_iCurrInboundBufLen - m_buf_len;
		
		byte[] ftBufferRaw = m_ptransport.get_block();
		
		if(ftBufferRaw == null)
			return -1;

		readCodePage(ftBufferRaw);	
		int mfScreenLength = transform2MainframeFileTransferStruct(ftBufferRaw);		
				
		if (m_buf_len > 0)
		{
		    numData++;
		    m_buf_len--;
		}
		
		numData = parse_code(m_pParse_buf, mfScreenLength);
		
		if(m_bTN3270E)
		    m_sagco.mode_full = 1;
		
		//need + 4 for the attr bytes
		m_sagco.screensize = unixScreenSize + 4;
						
		return numData;
	}
	
	/** 
	* get_buf loads a CPccCoTN3270 class member (m_sagco.rw_buf) with
	* screen data formed from successive read operations.
	*
	* @returns: RC for operations
	*      0 - successful get
	*      -1 - failure
	* 
	*/
	@Override
	short get_buf()
	{
		boolean b3270DataInBuffer = true;
		
		byte byExtField = 0;
		byte byAttr = m_sagco.commattr.attr;
		byte byNone = m_sagco.commattr.none;
		byte byProt = m_sagco.commattr.prot;
		int ind, iIdx;
		byte byTemp = 0;
		short sRC = 0;
		byte byCurAtt = 0;
			
		while( b3270DataInBuffer )
		{
			//Get the next screen data read into m_pParse_buf	
			int rc = read_buf();
			
			if ( !HandleReadBufRC(rc) )
			{
				sRC = -1;
				b3270DataInBuffer = false;
				continue;
			}
			
			m_sagco.at_count = 0;
			m_sagco.atx_count = 0;

			byCurAtt = m_sagco.ea_buf[0];
			byExtField = 0;

			// Clear the m_sagco extended attribute Buffer
			for (ind = 0; ind < m_sagco.screensize; ind++)
			    m_sagco.ea_buf[ind] = 0;

			// Propagate field attributes and extended field info over the screen buffers
			short sOffset;
			for (sOffset = 0; sOffset < m_sagco.screensize; sOffset++)
			{
			    if ((m_sagco.at_buf[sOffset] & byAttr) == byAttr)
					byExtField = m_byExtField_buf[sOffset];
			    else
					m_sagco.ea_buf[sOffset] = byExtField;
		            
			    // Positions that are not field attributes inherit the attribute and extended field
			    // of the nearest attribute before them.
			    if ((m_sagco.at_buf[sOffset] & byAttr) == byAttr)
			    {
					byCurAtt = (byte) (m_sagco.at_buf[sOffset]	& byNone);
							
					if ((m_sagco.at_buf[sOffset] & byProt) != byProt)
					    m_sagco.at_count++;
							
					m_sagco.atx_count++;
			    }
			    else
				m_sagco.at_buf[sOffset] = byCurAtt;
			}
			
			// Set the default values
			if (byCurAtt != 0)
			{
			    byte byExtCol = (byte) (byExtField & 0x0F);
			    byte byExtHigh = (byte) (byExtField & 0xF0);
			    byte byTempCol;
			    byte byTempHigh;
		            
			    // Positions before the first attribute take the last field's values, so the field
			    // at the end of the screen continues at the start. A color or highlight nibble is
			    // filled only where it is still zero.
			    for (iIdx = 0; ((m_sagco.at_buf[iIdx] & byAttr) != byAttr) && iIdx < m_sagco.screensize; iIdx++)
			    {
					m_sagco.at_buf[iIdx] = byCurAtt;
					byTempCol = (byte) (m_sagco.ea_buf[iIdx] & 0x0F);
					if (byTempCol == 0)
					    m_sagco.ea_buf[iIdx] = (byte) (m_sagco.ea_buf[iIdx] | byExtCol);
					byTempHigh = (byte) (m_sagco.ea_buf[iIdx] & 0xF0);
					if (byTempHigh == 0)
					    m_sagco.ea_buf[iIdx] = (byte) (m_sagco.ea_buf[iIdx] | byExtHigh);
				    }
			}
		            
			// Character attributes override the field's color (low nibble) or highlight (high
			// nibble); a highlight with no color takes its color from get_color.
			for (sOffset = 0; sOffset < m_sagco.screensize; sOffset++)
			{
			    byte byAttribColor = (byte) (m_byExtAttrib_buf[sOffset] & 0x0F);
			    byte byAttribHighlight = (byte) (m_byExtAttrib_buf[sOffset] & 0XF0);
		            
			    if (byAttribColor != 0)
			    {
				byTemp = (byte) (m_sagco.ea_buf[sOffset] & 0XF0);
				m_sagco.ea_buf[sOffset] = (byte) (byTemp | byAttribColor);
			    }
		            
			    if (byAttribHighlight != 0)
			    {
				byTemp = (byte) (m_sagco.ea_buf[sOffset] & 0X0F);
				if (byTemp == 0)
					byTemp = get_color(sOffset, 0);
				m_sagco.ea_buf[sOffset] = (byte) (byTemp | byAttribHighlight);
			    }
			}

			// Check if end of m_pParse_buf has been reached
			if ( (m_buf_idx >= m_buf_len - 1))
			{
			      	b3270DataInBuffer = false;
			      	continue;
			}

			// Check the IAC byte for more data
			if (m_sagco.mode_full != 0 && m_sagco.LUtype != 1					    
					&& check_iac() != 0)
			    continue;
			
			// Full mode with no further IAC data means the screen is incomplete, reported as -1.
			if (m_sagco.mode_full != 0)
			{
			    // Not end of screen yet
		        sRC = -1;
		        b3270DataInBuffer = false;
		        continue;
			}
			
	   		// End of TN3270 data
	   		sRC = 0;
	   		b3270DataInBuffer = false;
		}
		
		return sRC;
	}
	
	@Override
	short ft_upld( byte[] cbuf, short cbytes, short cbufcnt )
	{
		setUploadByteSize(cbytes);
		
		m_sagco.rw_buf[19] = (byte) (m_sagco.commattr.attr | m_sagco.commattr.mdton);
		m_sagco.at_buf[19] = (byte) (m_sagco.commattr.attr | m_sagco.commattr.mdton);
		
		// The block count is written as at least three uppercase hex digits at 20..22, for example
		// 26 becomes "01A".
		String tmp = String.format("%03X", cbufcnt);
		
		for(int i = 0; i < tmp.length(); i++)
			m_sagco.rw_buf[i + 20] = tmp.getBytes()[i];
		
		System.arraycopy(cbuf, 0, m_sagco.rw_buf, 23, cbytes);
		
		return 0;
	}
	
	@Override
	int put_block(byte[] pData, int len)
	{
		boolean isDownload = m_sagco.isUnixFTMode == 1;
		// 'H' at byte 11 marks a header block and 'C' at byte 10 a command; with download mode,
		// these go back as converted headers, and everything else as upload data.
		boolean isHeader = m_sagco.rw_buf[11] == (byte)0x48;
		boolean isDownloadCmd = m_sagco.rw_buf[10] == (byte)0x43;
		
		byte[] ftBufferUnix = null;
		
		if(isDownload || isHeader || isDownloadCmd)
			ftBufferUnix = extractUnixResponse(pData, get_Index);
		else
			ftBufferUnix = prepareUnixResponseForUpload(pData, get_Index);
		
		// A header that cannot be converted is never sent, and -1 is returned instead.
		if(ftBufferUnix != null)
			return  m_ptransport.put_block(ftBufferUnix, len);
		else
			return -1;
	}
	/**
	* process_cmd - this gets called by get_buf() when a new block from the
	* Mainframe is received (e.g. the buffer has switched)
	* 
	*/
	@Override
	protected short process_cmd(byte[] lpParseBuf, int iCounter)
	{	
	    // code to clear screen is 0xF5
	    if (lpParseBuf[iCounter] == ERASE_WRITE_EBCDIC)
	        perform_erase(false);
	    
	    m_sagco.lock_kb = 0;
	    
	    updateBufferPointer(lpParseBuf, m_buf_len, false);
	    // From here rw_buf is the parse buffer itself.
	    m_sagco.rw_buf = lpParseBuf;
	               

	    return 0;
	}
    
	@Override
	protected void ReadField(short theAID)
	{		
		// The outbound data is rw_buf as it stands, with no field extraction.
		m_poutbound = m_sagco.rw_buf;
		CloseInBound();
	}
		
	/**
	* Function: co_ckbuf
	*
	* Description: When waiting for an incoming communication buffer, this
	* procedure does a routine check in the buffer to try to determine if the
	* buffer given is a document, or is a download notification.
	*
	* Parameters: None
	*
	* Return Value: short: Flag indicating the type of buffer
	* received:
	*   0 - No file transfer buffer
	*   1 - Buffer transferred is a document (regular text)
	*   2 - Buffer received is a natural download notification (MSG = CN)
	*   3 - Buffer received is a NPmainframe command to be processed
	*   4 - Buffer received is a CSCI buffer
	*   5 - Buffer received is a binary download notification (MSG = CS)
	*
	*/
	@Override
	short co_ckbuf()
	{
	    short siRc = 0;

	    boolean fHeadFound = false;
	    boolean fTailFound = false;
	    
	    // If reveal is on, then the buffer is the saved screen, not the raw data
	    // from the transport - do not mess with it!
	    
	    if (m_sagco.reveal == 0)
	    {
		co_ckbuf_heb();
	        
	        // Look for the identifier at the beginning and the end of the buffer
	        fHeadFound = FileTransferUtils.memcmp(m_sagco.rw_buf, 1, bufferIdentifier.getBytes(), 0, 4);
	               
		if (fHeadFound)
		    fTailFound = FileTransferUtils.memcmp(m_sagco.rw_buf, (m_sagco.screensize - 4), bufferIdentifier.getBytes(), 0, 4);
		
		// Codes: byte 10 not 'C' gives 1, 'C' with 'S' at 11 gives 5, other 'C' gives 2. 'C' or
		// blank at 9 with 'B' at 11 overrides all with 4.
		if (fHeadFound && fTailFound)
	        {
		    // Determine the type of screen from the command bytes ('C', 'S', 'B')
			
	            if (m_sagco.rw_buf[10] != 0x43)
		    {			//not C
	        	siRc = 1;
		    }
		    else
		    {
	                if (m_sagco.rw_buf[11] == 0x53)
	                {   // S
	            		siRc = 5;
	                }
	            	else
	        	{
			    siRc = 2;
	        	}
	            }
	            
		    if ((m_sagco.rw_buf[9] == 0x43 || m_sagco.rw_buf[9] == 0x20)
	            	&& m_sagco.rw_buf[11] == 0x42)
			{		
	    		siRc = 4;
		    }
		}
		else if (((m_sagco.xfer.sagcanada & 0x0001) == 0x0001)
			&& (m_sagco.status != STATE_POS) && (m_sagco.reveal == 0)
	    		&& FileTransferUtils.memcmp(m_sagco.rw_buf, 81, NPIdentifier.getBytes(), 0, 4))
		{ 
			
		    siRc = 3;
		}
	            
		// When writing to the real screen, only report a transfer at the expected cursor position
		if (m_sagco.realvt != 0 && (m_sagco.fs_cpos != 0x11))
		    siRc = 0;
	    }
	        
	    return (siRc);

	}
	/**
	* Function: co_ckft Description: This procedure checks the incoming buffer
	* for data.  If it is a download or a NPmainframe command, the command text
	* is extracted and processed.
	*
	* Parameters: ignore_download_command - if this flag is TRUE, then a
	* download notification is ignored.
	*
	* Return Value: short: It returns the value returned by "co_ckbuf" (see comments
	* of that function for a full description).
	*
	*/
	@Override
	short co_ckft (boolean ignore_download_command)
	{
	    if (m_sagco.reveal != 0)
	        return 0;
	    
	    short bKeyboardLocked = xclock();
	    m_sagco.new_mf_cmd = 0;
	    m_sagco.csci = 0;
	    
	    siScreenType = co_ckbuf();
	    
	    switch (siScreenType) 
	    {
		case 1:
		    // File transfer request has been received.
		    m_sagco.status = STATE_POS;
		    break;
		case 2:
		case 5:
		    if (ignore_download_command)
			return (0);
		    // With the keyboard locked the download is not started now: status 2 is set and 0 is
		    // returned.
		    if (bKeyboardLocked != 0)
		    {
		        m_sagco.status = STATE_POS;
			siScreenType = 0;
		    }
		    else
		    {
			// The command length is read from the three bytes at 16..18; the text starts at 19 and
			// is three bytes shorter than that length.
			int len = FileTransferUtils.getIntegerFromHexBuffer(m_sagco.rw_buf, cmdLengthPosition, cmdLengthSize);
			
		        if (m_sagco.trc_xfer != 0)
		            cu_rxfr(XFER_CKFT);
		        m_sagco.new_mf_cmd = 1;
                    
		        byte[] tmpBuffer = FileTransferUtils.getByteBufferSegment(m_sagco.rw_buf, cmdPosition, len - 3);
                    
		        sag_message = new String(tmpBuffer);
		        
			process();
			return (siScreenType);
		    }
		    break;
		case 3:
		{	// Process NPmainframe command
		    if (bKeyboardLocked != 0)
		    {
		        m_sagco.status = STATE_POS;
			siScreenType = 0;
		    }
		    else
		    {
			// Message available
			int i = 0;
	
			// Get the command, and let the script handle it
			byte[] tmp1 = new byte[72];
	
			// Up to 72 command bytes from offset 86, stopping at '%'. sag_message keeps all 72
			// bytes, with zeros after the text.
			for (i = 0; i < 72; i++)
			{
			    if (m_sagco.rw_buf[86 + i] == 0x25)	// '%'
				break;
			    tmp1[i] = m_sagco.rw_buf[86 + i];
			}
			if (i < tmp1.length)
			    tmp1[i] = 0;
			
			sag_message = new String(tmp1);
			// Enter is sent before the command is processed.
			Coput_key(ICPKEYS.CR);
			process();
			return (siScreenType);
		    }
		    break;
		}
		case 4:
		    m_sagco.csci = 1;
		    m_sagco.status = STATE_POS;
		    break;
		default:
		    // No file transfer is pending.
		    m_sagco.status = 1;
		    break;
	    }
	    
	    return (siScreenType);
	}
	
	/**
	* Function: get_sl Description: Always returns 0 for VT transfers.
	*
	*/
	@Override
	short get_sl()
	{
		return 0;
	}
	public void setUploadByteSize(int uploadByteSize) {
		// The extra 23 bytes are the attribute, count and header positions that precede the data
		// in rw_buf.
		this.uploadByteSize = uploadByteSize + 23;
	}
	
	private byte[] prepareUnixResponseForUpload(byte[] mfResponse, int index)	{
		// Sized cbytes + 23, so the converted header plus cbytes of data fit only if that header
		// is at most 23 bytes long.
		byte[] ft_data = new byte[uploadByteSize];

	    byte[] mfHeader = new byte[22];
	    // The 22 bytes after the first byte of the screen form the header; the data starts at 23.
	    System.arraycopy(mfResponse, 1, mfHeader, 0, 22);
	    
	    int dataSize = uploadByteSize - 23;
	    
	    byte[] unixHeader = UnixFileTransferHeader.convertMainFrameHeader(mfHeader);

	    if(unixHeader == null)
	    	return null;
	    
	    System.arraycopy(unixHeader, 0, ft_data, 0, unixHeader.length);
	    System.arraycopy(mfResponse, 23, ft_data, unixHeader.length , dataSize);
		
		return ft_data;
	}

	private static byte[] extractUnixResponse(byte[] aMfResponse, int aIndex)
	{
		final int mf_pos_FtMode = 14;
		boolean responseProtocolVersion = true;
	    
		// Only the first 18 header bytes after byte 0 are converted for responses.
		int mfHeaderLen = 18;
	    byte[] mfHeader = new byte[mfHeaderLen];
	    
	    System.arraycopy(aMfResponse, 1, mfHeader, 0, mfHeaderLen);
	    
	    byte[] unixHeader = UnixFileTransferHeader.convertMainFrameHeader(mfHeader);
	    
	    if(unixHeader == null)
	    	return null;
	    
	    // 'C' or 'S' in the transfer mode position
	    if(aMfResponse[mf_pos_FtMode] == 0x43
	    	|| aMfResponse[mf_pos_FtMode] == 0x53)
	    	responseProtocolVersion = false;
	    else if(aMfResponse[mf_pos_FtMode + 1 - 2] == 0x43
	    		|| aMfResponse[mf_pos_FtMode + 1 - 2] == 0x53)
	    	responseProtocolVersion = false;
		else if(UnixFileTransferHeader.isDownloadCmd(unixHeader))
			responseProtocolVersion = false;

	    // Header byte 19 carries '3' unless the response is a 'C'/'S' transfer or a download
	    // command, which get '0'.
	    unixHeader[19] = responseProtocolVersion ? (byte)0x33 : (byte)0x30;
		
		return unixHeader;
	}
}
