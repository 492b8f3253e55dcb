package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;

/**
 * This resolves the Write and Read operation
 * The 'FileTransferBridge" is to be implemented by outside this library to use whatever data source
 *
 *
 */
public class CPCCWinSock
{
  private INaturalFileTransferBridge fileTransferBridge;

  public CPCCWinSock(INaturalFileTransferBridge fileTransferBridge)
  {
    this.fileTransferBridge = fileTransferBridge;
  }

  /**
   * old WS2_put_block
   */
  int put_block(byte[] lpbuf, int iPutlen)
  {   
      // The whole array goes to the bridge and iPutlen does not trim it. The array must hold
      // exactly the bytes to send.
      fileTransferBridge.set(lpbuf);

      return 0;
  }

  
  /**
   * old: get_block
   */
  byte[] get_block()
  {
    // read from the the filetransferBridge
    byte[] ftBlock = fileTransferBridge.get();
    
    // Whatever the bridge returns, null included, is passed back unchanged.
    return ftBlock;

  }
}
