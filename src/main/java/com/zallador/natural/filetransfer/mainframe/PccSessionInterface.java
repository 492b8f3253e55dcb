package com.zallador.natural.filetransfer.mainframe;

import java.util.Hashtable;

/**
 * Keeps at most one PCCFileTrans per Natural file number in m_cSvrFTMap. SAGCO.si_FTCount is
 * raised when a transfer is added and lowered when one is removed.
 */
public class PccSessionInterface {

	private CPccCo	m_pcPccCo;
	
	private boolean		m_bAPIActive = false;
	/**
	 * This is only the starting capacity; Hashtable grows beyond it as needed.
	 */
	private static final int
				PRIME_HASH_SIZE	= 6841;              /* large prime number */
	private Hashtable <Integer, PCCFileTrans> m_cSvrFTMap = 
		new Hashtable <Integer, PCCFileTrans> (PRIME_HASH_SIZE);
	/**
	 * Set only by HandleFileTransferScreen. The local pcFT in ServerNotifyNewData is a separate
	 * variable.
	 */
	private PCCFileTrans pcFT = null;
	/**
	 * The same instance is passed to co_comm1 and then read for the file number, so it must not be
	 * replaced between those calls.
	 */
	private ICOCOMM1CALLBACK icocomm1callback = null;
	
	/****************************************************************************
	* Purpose: Constructor
	* Params:
	*    sessionId   -- [input]:  not used
	*    pcComms     -- [input]:  the communication object of the session
	*    sessionName -- [input]:  not used
	*
	*****************************************************************************
	*
	*/
	public PccSessionInterface( int sessionId, CPccCo pcComms, String sessionName)
	{
		// sessionId and sessionName are ignored.
		this.m_pcPccCo = pcComms;
		pcFT = null;     
	}
	
	/**************************************************************************************
	 * Each new screen is checked here to find out whether it is a PC-FT screen.
	 * 
	 * When there is a request to open a file for uploading or downloading, a PCCFileTrans
	 * is created to do the work.
	 * 
	 * @param pcRawBuffer
	 * @return NOTIFYNEWDATA_TYPE - flags d/t screen (or non screen).
	 */
	public NOTIFYNEWDATA_TYPE ServerNotifyNewData(char[] pcRawBuffer)
	{
    	
    	// Any data type not matched in the switch leaves RET_SCREEN.
    	NOTIFYNEWDATA_TYPE eRet = NOTIFYNEWDATA_TYPE.RET_SCREEN;
    	
    	boolean bCallOK = false;
    	
		// PCC_FT_DATA comes back only for a file transfer screen whose file number has no transfer
		// registered yet.
		SERVER_DATA_TYPE eDataType = this.ValidateScreenData(pcRawBuffer, this.getComm1CallBack());
       
		switch(eDataType)
		{
			case PCC_FT_DATA:
						// This is a file transfer screen - so create a PccFt;
						PCCFileTrans pcFT = new PCCFileTrans(this.m_pcPccCo, this.getComm1CallBack().getFileNumber(), m_bAPIActive);
						
						if(pcFT != null)
							// a PccFt was successfully created - so handle it
							bCallOK = StartFileTransfer(pcFT, this.getComm1CallBack().getFileNumber());
						
						// RET_FT only when the first check of the new transfer gave PCC_NODATA.
						eRet = ( (bCallOK)? NOTIFYNEWDATA_TYPE.RET_FT: NOTIFYNEWDATA_TYPE.RET_ERROR);
						
						break;
						
			case PCC_NODATA:
						eRet = NOTIFYNEWDATA_TYPE.RET_NIL;
						break;
						
			case PCC_DATA_ERROR:
						eRet = NOTIFYNEWDATA_TYPE.RET_ERROR;
						break;	
			default:
			{
						
			}
		}
    	return eRet;
    }
    
    /**
     * Returns PCC_FT_DATA if no transfer is registered for siNatfile. If ft_check returns 2, the
     * entry is dropped and PCC_DATA_ERROR is returned. A return of 1 gives PCC_NODATA; any other
     * code goes to ProcessValidFTBuffer.
     */
    public SERVER_DATA_TYPE HandleFileTransferScreen(int siNatfile)
    {
    	SERVER_DATA_TYPE eDataType = SERVER_DATA_TYPE.PCC_DATA_ERROR;
    	
		// The int key is boxed to Integer, matching the keys put by StartFileTransfer.
		pcFT = m_cSvrFTMap.get(siNatfile);   // look up in map
        if (pcFT != null)               
        {
            short si_RetCode = pcFT.ft_check();        // check the screen
            if (si_RetCode == IPCCFileTrans.FTCHECK_ERR)                       // transfer broken off
            {
                ClearSvrFTMapEntry (siNatfile);
                // Pairs with the increment in StartFileTransfer.
                m_pcPccCo.m_sagco.si_FTCount--;
            }
            else
                if (si_RetCode == IPCCFileTrans.FTCHECK_OK_NIL) // not FT -- O.K.
                    eDataType = SERVER_DATA_TYPE.PCC_NODATA ;
                else
                    eDataType = ProcessValidFTBuffer (pcFT, siNatfile);
        }
        else
            eDataType = SERVER_DATA_TYPE.PCC_FT_DATA;

        return eDataType;
    }



   /*********************************************************************
	*
	* Start FT
	***********************************************************************/
    public boolean StartFileTransfer (PCCFileTrans pcPccFt, short siFileNum)
    {
        boolean bStartedOK = false;
        SERVER_DATA_TYPE eDataType = SERVER_DATA_TYPE.PCC_DATA_ERROR ;

        pcPccFt.Initialise(null);           // initialise file transfer

        // Must come before HandleFileTransferScreen, which would otherwise report PCC_FT_DATA
        // again. A second put for the same file number replaces the old entry.
        m_cSvrFTMap.put((int) siFileNum, pcPccFt);      // add to array
        
        m_pcPccCo.m_sagco.si_FTCount++;     // increment count  

        eDataType = HandleFileTransferScreen (siFileNum);
        // When the first screen ends or fails the transfer, the entry has already been removed
        // again and false is returned.
        bStartedOK = (eDataType == SERVER_DATA_TYPE.PCC_NODATA) ;
        return bStartedOK;
    }
    
    /**************************************************************************************************
	 * 
	 * @param pcFT
	 * @param siFileNum
	 * @return
	 **************************************************************************************************/
    public SERVER_DATA_TYPE  ProcessValidFTBuffer (PCCFileTrans pcFT, int siFileNum)
    {
        short si_RetCode;
        boolean bDelete = false;
        SERVER_DATA_TYPE eDataType = SERVER_DATA_TYPE.PCC_NODATA;
    	
        if (pcFT.m_pd.state == 1)     // still in opening window
        {
            si_RetCode = pcFT.ft_bld1();      // ... check still in it
            if (si_RetCode != 0)
                if (pcFT.m_pd.ErrorNum != 0)      // this happens for Open at EOF
                {
                    if (pcFT.m_pd.pConvert != null)
                    {
                    }
                    pcFT.m_pd.ErrorNum = 0;               // forget last error rc
                }
            // Deletion happens on any nonzero code, even after ErrorNum was cleared.
            bDelete = (si_RetCode != 0); // FAILED -- delete it
        }
        else
        {
            if (pcFT.m_pd.mode == 2)  // processing upload
                si_RetCode = pcFT.ft_up();      // ... send next line
            else
                si_RetCode = pcFT.ft_down();    // ... deal with line
            if (pcFT.m_pd.ErrorNum != 0)
            {
            }
            if (si_RetCode == IPCCFileTrans.FTXFER_END || si_RetCode == IPCCFileTrans.FTXFER_ERR)
                bDelete = true;             // ... completed (or error)
        }
        
        if (bDelete)                        // remove from array
        {
            ClearSvrFTMapEntry (siFileNum);
            m_pcPccCo.m_sagco.si_FTCount--;
            // Only code 5 counts as a normal end.
            if (si_RetCode != IPCCFileTrans.FTXFER_END)
                eDataType = SERVER_DATA_TYPE.PCC_DATA_ERROR ;
        }

        return eDataType ;
    }
    
       /***************************************************************************************
	    *
        * @param pcBuffer
        * @param icocomm1callback
        * @return
        ***************************************************************************************/
       public SERVER_DATA_TYPE ValidateScreenData(char[] pcBuffer, ICOCOMM1CALLBACK icocomm1callback)
       {
    	   SERVER_DATA_TYPE eDataType = SERVER_DATA_TYPE.PCC_DATA_ERROR;
      
        // Get the data buffer ...
    	int si_RetCode = m_pcPccCo.co_comm1(icocomm1callback);
        
        // 0x800 equals 2048, so this tests that single bit. Because it is checked first, any code
        // other than 3 gives PCC_NODATA while the bit is set.
        if (si_RetCode != 3 &&
            (m_pcPccCo.m_sagco.zmxfer & 0x800) == 2048 )
        {
        	
            // The counter is only raised while it is 3 or less, so it stops at 4.
            if (m_pcPccCo.m_zmxfer1 <= 3)  /* limit after 3 times */
				m_pcPccCo.m_zmxfer1++; 
            eDataType = SERVER_DATA_TYPE.PCC_NODATA;
        }
        else if (si_RetCode == 3)   // file transfer screen
        	eDataType = HandleFileTransferScreen(icocomm1callback.getFileNumber());
        else if(si_RetCode == 2)
        	   ;
        else
        	if(si_RetCode == 1)
        		eDataType = SERVER_DATA_TYPE.PCC_NODATA;
        
        return eDataType;
       }

  	/**
  	 * Created on first use and reused afterwards; the file number is 0 until set.
  	 */
  	private ICOCOMM1CALLBACK getComm1CallBack()
       {
       	if(icocomm1callback==null){
       		
       		icocomm1callback = new ICOCOMM1CALLBACK(){

       			private short iFileNumber;
       			
				public void setFileNumber(short iFileNumber) {
					this.iFileNumber=iFileNumber;
				}

				public short getFileNumber() {
					return iFileNumber;
				}
				
       		};
       	}
       	return icocomm1callback;       		
       } 
       
  	/*****************************************************************************
     * 
     * @param siEntry
     ****************************************************************************/
   void ClearSvrFTMapEntry (int siEntry)
   {
       IPCCFileTrans pTemp = null;

       pTemp = m_cSvrFTMap.get(siEntry);
       if (pTemp != null)
           m_cSvrFTMap.remove(siEntry);
   }

}
