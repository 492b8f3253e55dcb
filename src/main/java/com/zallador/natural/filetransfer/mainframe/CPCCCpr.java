/*
 * Records a file path against a computed file number for the calling thread. cp_setpcf reads
 * selector bytes from the code buffer, offsets the number by library type, and stores the path in
 * that thread's PCCLIB map.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileAccess;
import com.zallador.natural.filetransfer.misc.FileTransferUtils;

public class CPCCCpr
{
  private static final int R_FUNR               = 9;
  private static final int R_ALL_USERDEFINED    = 1;
  private static final int R_ACTUAL_USERDEFINED = 2;
  private static final int R_SYSLIB             = 4;
  private static final int R_SYSNAT             = 8;

   /*
    * cp_setpcf: registers the file path for the file number given in the code buffer
    */
   short cp_setpcf(byte[] pcode)
   {
      short fnr = -1;
      String file = "";
      int offpcode = 0;
      
      // When byte 4 is 9, byte 5 holds the number and the selectors start at offset 7; otherwise
      // they are bytes 0 and 1, and the number stays -1.
      if (pcode[4] == R_FUNR)
      {
          fnr = (short) pcode[5];
          offpcode += 7;
      }
      short ud  = (short) pcode[offpcode];
      short dr  = (short) pcode[offpcode+1];
      
      
      // For example, number 5 with selectors 2 and 4 gives 37; with no number, selector 1 gives
      // 63.
      if (ud == R_ACTUAL_USERDEFINED && dr == R_SYSLIB)
      {
        fnr += 32;
      }
      else if (ud == R_ALL_USERDEFINED)
      {
        fnr += 64;
      }
      else if (dr == R_SYSNAT)
      {
        fnr += 96;
      }
      
      // A SYSNAT entry stores the empty path.
      if (dr != R_SYSNAT)
      {
        file = FileTransferUtils.getStringFromBuffer(pcode, offpcode + 3);
        
        int len = FileTransferUtils.skipStringinBuffer(pcode, offpcode+3);
        offpcode += len + 3 + 4;
      }
      PCCLIB pcclib = FileAccess.getInstance().get( Thread.currentThread().getId());
      
      Integer inte = Integer.valueOf(fnr);
      pcclib.m_filepath.put(inte,file);

      return 0;
   }
}
