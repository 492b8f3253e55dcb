/*
 * Exports variable-length records, each given as a 4-byte little-endian length followed by data,
 * as lines in m_dbuf. Each line gets an optional carriage control prefix and optional codepage
 * translation; zero bytes become 32, trailing bytes up to 32 are trimmed unless keep_blanks is
 * set, and the bytes 13 and 10 are appended. m_dbuf is written when it cannot hold the next record
 * and grown when even an empty buffer is too small; in printer mode nothing is written and the
 * data counts as written. CloseExport writes the remainder and must follow the last ExportRecord.
 */
package com.zallador.natural.filetransfer.convert;

import com.zallador.natural.filetransfer.mainframe.IPCCLIB;
import com.zallador.natural.filetransfer.mainframe.XFERINFO;
import com.zallador.natural.filetransfer.misc.FileAccess;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class PCCConvertVariable extends PCCConvert {
	private boolean m_bIgnoreFirstFF = false;
	
	public PCCConvertVariable(XFERINFO pXferInfo)
	  {
	    super(pXferInfo);
	    // Set on each new converter, so that only the first carriage control byte 49 of this
	    // export is skipped, and only when bIgnoreFirstFF asks for it.
	    this.m_bIgnoreFirstFF = true;
	  }
	  
	  public short ImportRecord(byte[] pDest)
	  {
		  return 0;
	  }
	  
	  public short ExportRecord(byte[] pRec)
	  {	
	    int iBytes;
	    byte[] pRec1;
	    int iRc = 0;
	    iBytes = 0;
	    int pRec1Incr = 0;
	    int real_len = 0;
	    
	    pRec1 = pRec;
	    pRec1Incr += 4;
	    // the first 4 bytes hold the record length (little endian)
	    byte arr[] = new byte[] { pRec1[0],pRec1[1],pRec1[2],pRec1[3] }; 
	    ByteBuffer wrapped = ByteBuffer.wrap(arr);
	    wrapped.order(ByteOrder.LITTLE_ENDIAN);
	    int lenrcds =  wrapped.getInt();
	    // A length beyond the bytes after the prefix would make the copy below overrun pRec, so
	    // such records are refused with -1.
	    if ((lenrcds < 0) || (lenrcds > pRec1.length - 4)) {
	      return -1;
	    }
	    // Type 2 records need at least the carriage control byte.
	    if ((m_xferinfo.type == 2) && (lenrcds < 1)) {
	      return -1;
	    }
	    // real_len bounds the output. In type 2 it is at most 4 prefix bytes, lenrcds-1 data bytes
	    // and 2 trailing bytes; otherwise it is lenrcds+2. Both fit once more than real_len bytes
	    // are free.
	    real_len = lenrcds + 4;
	    
	    // A failed or short write still resets m_dbytes, so the buffered data is lost and -1 is
	    // returned.
	    if ((this.m_dbytes != 0) && (this.m_dbuflen - this.m_dbytes <= real_len))
	    {
	      iBytes = this.m_dbytes;
	      if (this.m_xferinfo.printer)
	      {
	        this.m_xferinfo.new_page = false;
	        iRc = iBytes;
	      }
	      else
	      {
	    	IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
	        iRc = pcclib.PCCWriteFile(m_xferinfo.dfileptr, m_dbuf, 0, iBytes);
	      }
	      this.m_dbytes = 0;
	      if ((iRc == -1) || (iBytes != iRc)) {
	        return -1;
	      }
	    }
	    if (this.m_dbuflen - this.m_dbytes <= real_len) {
	      byte tmp[] = new byte[this.m_dbuflen];
	      System.arraycopy(this.m_dbuf, 0, tmp, 0, this.m_dbuflen);
	      
	      // Growth in 4096-byte steps leaves more than real_len bytes; for example, capacity 4096
	      // and real_len 10000 give 1 + 1 steps, for a capacity of 12288.
	      int iIncrease = (real_len - this.m_dbuflen) / 4096;
	      this.m_dbuflen += 4096 * (iIncrease + 1);
	      
	      this.m_dbuf = new byte[this.m_dbuflen];
	      System.arraycopy(tmp, 0, this.m_dbuf, 0, tmp.length);
	    }
	    
	    // the first data byte is a carriage control character
	    if (m_xferinfo.type == 2)
	    {
	      switch (pRec1[pRec1Incr])
	      {
	        case 45: 
	          this.m_dbuf[(this.m_dbytes++)] = 13;
	          this.m_dbuf[(this.m_dbytes++)] = 10;
	          this.m_dbuf[(this.m_dbytes++)] = 13;
	          this.m_dbuf[(this.m_dbytes++)] = 10;
	          break;
	        case 48: 
	          this.m_dbuf[(this.m_dbytes++)] = 13;
	          this.m_dbuf[(this.m_dbytes++)] = 10;
	          break;
	        case 49: 
	          if ((this.m_xferinfo.bIgnoreFirstFF != 0) && (this.m_bIgnoreFirstFF))
	          {
	            this.m_bIgnoreFirstFF = false;
	          }
	          else
	          {
	            this.m_dbuf[(this.m_dbytes++)] = 12;
	          }
	          break;
	        default: 
	          break;
	      }
	      lenrcds -= 1;
	      pRec1Incr++;
	    }
	    if (!m_xferinfo.ncc)
	    {
	      if (m_xferinfo.bUseOldTransTab)
	      {
	        if (m_xferinfo.trans2OEM == 0)
	        {
	          // Both branches go through ISO-8859-1 strings, which map each byte to one char and
	          // back. cp437 is single-byte too, so positions in pRec1, including pRec1Incr, stay
	          // valid. If cp437 is unavailable, the record is copied untranslated.
	          String tmp = new String(pRec1, StandardCharsets.ISO_8859_1);
	          String tmp1;
	          try {
	        	tmp1 = new String(tmp.getBytes(StandardCharsets.ISO_8859_1), "cp437");
	        	pRec1 = tmp1.getBytes(StandardCharsets.ISO_8859_1);
	          }
	          catch (UnsupportedEncodingException e)
	          {
	        	  e.printStackTrace();
	          }
	        }
	      }
	      else if (m_xferinfo.trans2OEM != 0) {
	        String tmp = new String(pRec1, StandardCharsets.ISO_8859_1);
	        try {
	          pRec1 = tmp.getBytes("cp437");
	        }
	        catch (UnsupportedEncodingException e)
	        {
	        	  e.printStackTrace();
	        }
	      }
	    }
	    System.arraycopy(pRec1, pRec1Incr, this.m_dbuf, this.m_dbytes, lenrcds);
	    
	    for (int j = 0; j < lenrcds; j++) {
	      if (this.m_dbuf[(this.m_dbytes + j)] == 0) {
	        this.m_dbuf[(this.m_dbytes + j)] = 32;
	      }
	    }
	    int j = lenrcds;
	    if (!m_xferinfo.keep_blanks) {
	      // Bytes are compared as unsigned, so values 0x80 to 0xFF are kept and only control
	      // characters and blanks are trimmed.
	      for (; (j > 0) && ((this.m_dbuf[(this.m_dbytes + j - 1)] & 0xFF) <= 32); j--) {}
	    }
	    this.m_dbytes += j;
	    // The bytes 13 and 10 end every accepted record, including empty and fully trimmed ones.
	    this.m_dbuf[(this.m_dbytes++)] = 13;
	    this.m_dbuf[(this.m_dbytes++)] = 10;
	    
	    return 0;
	  }
	  
	  public short CloseExport()
	  {
	    int iBytes;
	    int iRc = 0;
	    
	    iBytes = this.m_dbytes;
	    if (this.m_xferinfo.printer)
	    {
	      this.m_xferinfo.new_page = false;
	      iRc = iBytes;
	    }
	    else
	    {
	      IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
	      iRc = pcclib.PCCWriteFile(m_xferinfo.dfileptr, m_dbuf, 0, iBytes);
	    }
	    // On failure m_dbytes is kept, so the data stays buffered; only success clears it.
	    if ((iRc == -1) || (iBytes != iRc)) {
	      return -1;
	    }
	    this.m_dbytes = 0;
	    return 0;
	  }
}
