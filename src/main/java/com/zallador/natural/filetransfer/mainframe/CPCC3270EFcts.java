package com.zallador.natural.filetransfer.mainframe;

/**
 * Records which TN3270E functions count as supported. Every flag starts false, so nothing is
 * supported until its setter is called with true.
 */
public class CPCC3270EFcts
{
  /* Supported functionality (BIND-IMAGE) */
  private  boolean m_bBindImage      = false;

  /* Supported functionality (DATA-STREAM-CTL) */
  private  boolean m_bDataStreamCtl  = false;
  
  /* Supported functionality (RESPONSES) */
  private  boolean m_bResponses      = false;
  
  /* Supported functionality (SCS-CTL-CODES) */
  private  boolean m_bSCSCtlCodes    = false;
  
  /* Supported functionality (SYSREQ) */
  private  boolean m_bSysReq         = false;

/*******************************************************************************
 * Name:        SetBindImage
 * Synopsis:    bool CPCC3270EFcts::SetBindImage(bool bBind)
 * Parameters:  -
 * Return:      -
 ******************************************************************************/
  final void SetBindImage(boolean bBind)
  { 
    // Each setter simply overwrites its flag. Passing false turns a function off again, and
    // nothing checks the order of calls.
    m_bBindImage = bBind;
  }
  

/*******************************************************************************
 * Name:        SetResponses
 * Synopsis:    bool CPCC3270EFcts::SetResponses(bool bResp)
 * Parameters:  -
 * Return:      -
 ******************************************************************************/
  final void SetResponses(boolean bResp)
  { 
    m_bResponses = bResp;
  }
  

/*******************************************************************************
 * Name:        SetSysReq
 *              
 * Synopsis:    bool CPCC3270EFcts::SetSysReq    (bool bSysReq)
 *              
 * Parameters:  -
 * Return:      -
 ******************************************************************************/
  final void SetSysReq(boolean bSysReq)
  {
    m_bSysReq = bSysReq;
  }
  

/*******************************************************************************
 * Name:        SetDataStreamCtl
 *              
 * Synopsis:    bool CPCC3270EFcts::SetDataStreamCtl(bool bDataStreamCtl)
 *              
 * Parameters:  -
 * Return:      -
 ******************************************************************************/
  final void SetDataStreamCtl(boolean bDataStreamCtl)
  {
    m_bDataStreamCtl = bDataStreamCtl;
  }
  

/*******************************************************************************
 * Name:        SetSCSCtlCodes
 *              
 * Synopsis:    bool CPCC3270EFcts::SetSCSCtlCodes(bool bSCS)
 *             
 * Parameters:  -
 * Return:      -
 ******************************************************************************/
  final void SetSCSCtlCodes(boolean bSCS)
  {
    // No setter returns a value or reports whether the flag changed.
    m_bSCSCtlCodes = bSCS;  
  }
  

/*******************************************************************************
 * Name:        CPCC3270EFcts
 * Synopsis:    CPCC3270EFcts (void);
 * Parameters:  -
 * Return:      -
 ******************************************************************************/
  CPCC3270EFcts ()
  {
  }


/*******************************************************************************
 * Name:        ResponsesSupported
 * Synopsis:    bool CPCC3270EFcts::ResponsesSupported(void) const;
 *              bool CPCC3270EFcts::BindSupported     (void) const;
 *              bool CPCC3270EFcts::SysReqSupported   (void) const;
 *              bool CPCC3270EFcts::DataStreamCtlSupported(void) const;
 *              bool CPCC3270EFcts::SCSCtlCodesSupported  (void) const;
 *              
 *
 * Return:      -
 ******************************************************************************/
  final boolean ResponsesSupported ()
  {
    // The query methods only report the stored flag. Nothing is negotiated or validated here.
    return m_bResponses;
  }

  /**
   * Reports the flag set through SetBindImage.
   */
  final boolean BindSupported ()
  {
    return m_bBindImage;
  }
  
  
  /**
   * Reports the flag set through SetSysReq.
   */
  final boolean SysReqSupported ()
  {
    return m_bSysReq;
  }

  /**
   * Reports the flag set through SetDataStreamCtl.
   */
  final boolean DataStreamCtlSupported ()
  {
    return m_bDataStreamCtl;
  }
  

  /**
   * Reports the flag set through SetSCSCtlCodes.
   */
  final boolean SCSCtlCodesSupported ()
  {
    return m_bSCSCtlCodes;
  }
}
