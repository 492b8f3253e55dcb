/*
 * Defines an abstract base whose methods all return a neutral default (0, false or null) or do
 * nothing, so a subclass only has to override the calls it really handles. The methods cover
 * screen and keystroke handling, bind and unbind, TN3270E negotiation and block output, and none
 * of them touches any state.
 */
package com.zallador.natural.filetransfer.mainframe;

/**
 * Ugly & form-fitting Java wrapping
 * 
 * 
 *
 */
public abstract class AbstractCPccCo
{
    /**
     * Ignores the response code and reports 0, the same result that every short-returning method
     * here gives.
     */
    short put_zmxferRsp(byte zmRspCode)
    {
        return 0;
    }
    void set_size(short lines, short line_size){}
    public short co_comm() { return 0; }
    short GetRawScreen() { return 0; }
    short put_character(byte bChar, short stuff) { return 0; }

    //-- resume ctlio
    short put_keystroke(int key){ return 0; }
    void CleanUpPrivat(){}
    short get_sl() { return 0; }
    int GetScreenData() { return 0; }  // UINT rc
    void put_keyLineMode(short curkey){}
    void putSysKey(short key){}

    boolean DataToParseBuf(byte[] pDat, int dwLen) { return false; };

    boolean HandleUnBind(byte[] lpDat) { return false; }
    void HandleBind(byte[] write_data){}
    void SpecialEvent(short EventKey){}
    boolean HandleReadBufRC(short rc) { return false; }
    
    short parse_code(byte[] binp, short len) { return 0; }  
    
    //TN3270EEncoding-- emulation code; to be ported as they are essential
    short processTN3270Ecmd(byte[] pDat, short iLen) { return 0; } 
    
  void NegotiateStartTLS(){}
  boolean ProvideLUStatus(){ return false; }
  int ProvideLUTypeNumber() { return 0; }
  boolean ProvideSessConnStatus() { return false; }
  long ProvideTimeConnected(){ return 0;}
  String ProvideHostSessionName() { return null; }
  void send_response3270E(boolean bPosResponse){}
    
    
    void OpenInBound(){}  //dummy -- just to mimic the set up  
    
    short check_iac(){ return 0; } 
    
    
    
        
    //NETLIB    
    int send_data(byte[] buf, int len, short stuff) { return 0; }
    /**
     * Sends nothing and reports 0 for any buffer and length.
     */
    int put_block(byte[] buf, int len) { return 0; }   
     
}
