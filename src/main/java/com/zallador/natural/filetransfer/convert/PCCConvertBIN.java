/*
 * Moves fixed-length records between a binary local file and records of m_xferinfo.lenrcds 6-bit
 * symbols. On import, each call reads just enough raw bytes to fill one record, encodes them with
 * FromBinary and pads the rest; the first short read gets an extra -1 byte appended as an end
 * marker. On export, each record is decoded with ToBinary into m_dbuf, which is written to the
 * file when it cannot take another record. CloseExport strips the end marker and writes what
 * remains, so it must follow the last ExportRecord.
 */
package com.zallador.natural.filetransfer.convert;

import com.zallador.natural.filetransfer.mainframe.IPCCFileTrans;
import com.zallador.natural.filetransfer.mainframe.IPCCLIB;
import com.zallador.natural.filetransfer.mainframe.XFERINFO;
import com.zallador.natural.filetransfer.misc.FileAccess;

public class PCCConvertBIN extends PCCConvert {
	private byte[] m_tempbuf = null;
	private int    m_readlen;
	private boolean bFFSend;
	
	public PCCConvertBIN(XFERINFO pXferInfo)
	  {
	    super(pXferInfo);
	    super.m_bNcdUnicodeNcf = 0;
	    
	    // Raw bytes per record that encode to lenrcds symbols: three bytes per four symbols, plus
	    // n-1 bytes for n leftover symbols, so 82 symbols give 60 + 1 = 61 bytes.
	    m_readlen = (super.m_xferinfo.lenrcds / 4) * 3;
	    if ( (super.m_xferinfo.lenrcds % 4) != 0 ) {
	    	this.m_readlen += (super.m_xferinfo.lenrcds % 4) - 1;
	    }
	    this.bFFSend = false;
	    
	    // Grows m_dbuf so it holds at least one decoded record and keeps its contents; for
	    // example, lenrcds 8000 needs 6000 bytes, more than the default 4096.
	    if (super.m_dbuflen < (super.m_xferinfo.lenrcds+3)/4*3) 
	    {
	      byte tmp[] = new byte[this.m_dbuflen];
	      System.arraycopy(super.m_dbuf, 0, tmp, 0, tmp.length);
	      
	      super.m_dbuflen = (super.m_xferinfo.lenrcds+3)/4*3;
	      super.m_dbuf = new byte[super.m_dbuflen];
	      System.arraycopy(tmp, 0, super.m_dbuf, 0, tmp.length);
	      
	    }
	    if ((this.m_ErrorNum == 0) && (this.m_xferinfo.xfer == IPCCFileTrans.FT_UBIN)) {
	    // Allocated only for FT_UBIN transfers with no error; ImportRecord reads into it.
	    this.m_tempbuf = new byte[m_xferinfo.lenrcds/3*4+10];
	    }
	    
	  }
	  
	  public short ImportRecord(byte[] pRec)
	  {	     
	    short sRet = 0;
	    boolean bReadRC = true;
	    int count = 0;
	    
	    if (!m_xferinfo.bAPIFileXfer) {
	    	IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
	    	count = pcclib.PCCReadFile(m_xferinfo.ufileptr, this.m_tempbuf, this.m_readlen);
	    }
	
	    if (!bReadRC)
	    {
	      sRet = 3;
	      return sRet;
	    }
	    
	    if (count == 0) {
	      sRet = -1;
	    }
	    // Return codes are 0 for a record, -2 for an empty read that still carries the end marker,
	    // and -1 for an empty read once the marker was sent; from then on pRec is left untouched.
	    if (!this.bFFSend)
	    {
	      if (count < this.m_readlen)
	      {
	        if (sRet == -1) { sRet = -2;
	        }
	        bFFSend = true;
	        // The marker goes after the last real byte, so it is encoded with the final record and
	        // CloseExport can find it after decoding on export.
	        m_tempbuf[(count++)] = -1;
	      }
	      int countr = this.FromBinary(m_tempbuf, pRec, count);
	      
	      // pad the record up to its full length with '0'
	      if (countr < m_xferinfo.lenrcds) {
	        while (countr != m_xferinfo.lenrcds)
	        {
	          pRec[(countr++)] = '0';
	        }
	      }
	    }
	    return sRet;
	  }
	  
	  public short ExportRecord(byte[] pRec)
	  {
	    short rc = 0;
	    
	    if (!m_xferinfo.bAPIFileXfer)
	    {
	      // Flushes when fewer bytes remain than one decoded record needs. A write that returns -1
	      // or fewer bytes gives rc 4, and m_dbytes is reset even then, which drops the buffered
	      // data.
	      if (m_dbytes > m_dbuflen - (m_xferinfo.lenrcds+3)/4*3)
	      {
	        IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
	        int iRet = pcclib.PCCWriteFile(m_xferinfo.dfileptr, m_dbuf, 0, m_dbytes);
	        if ((iRet == -1) || (m_dbytes != iRet)) {
	          if (m_dbytes != iRet) {
	            rc = 4;
	          } else {
	            m_ErrorNum = 17014;
	            m_ErrParm1 = m_xferinfo.szFilename;
	            rc = 3;
	          }
	        }
	        m_dbytes = 0;
	      }
	      if (rc == 0)
	      {
	    	int iStartoff = this.m_dbytes;  
	    	byte out[] = new byte[m_xferinfo.lenrcds];
	        if (super.ToBinary(pRec, out, this.m_xferinfo.lenrcds) != 0)
	        {
	          m_ErrorNum = 19086;
	          rc = 3;
	        }
	        // ToBinary advances m_dbytes itself, so its growth since iStartoff is the decoded
	        // length; those bytes are copied into m_dbuf at the old fill point.
	        int outLen = this.m_dbytes - iStartoff;
	        int tmp = 0;
	        while ((tmp < this.m_dbytes) && (tmp != outLen))
	        {
	          this.m_dbuf[(iStartoff + tmp)] = out[tmp];
	          tmp++;
	        }
	      }
	    }
	    else
	    {
	      int iStartoff = this.m_dbytes;
	      byte out[] = new byte[m_xferinfo.lenrcds];
	      if (super.ToBinary(pRec, out, m_xferinfo.lenrcds) != 0)
	      {
	        this.m_ErrorNum = 19086;
	        rc = 3;
	      }
	      else
	      {
	        int tmp = 0;
	        while (tmp < this.m_xferinfo.lenrcds)
	        {
	          this.m_dbuf[(iStartoff + tmp)] = out[tmp];
	          tmp++;
	        }
	        byte[] pData = new byte[super.m_dbytes];
	        System.arraycopy(super.m_dbuf, 0, pData, 0, m_dbytes);
	        // In this mode the buffer is emptied after every record, so m_dbytes does not
	        // accumulate.
	        m_dbytes = 0;
	        rc = 0;
	      }
	    }
	    
	    return rc;
	  }
	  
	  public short CloseExport()
	  {
	    short rc = 0;
	    	    
	    // Scans back from the last buffered byte for the -1 end marker, over at most one record's
	    // worth of decoded bytes, sized as in the constructor.
	    int l = this.m_dbytes;
	    l--;
	    int j = (this.m_xferinfo.lenrcds/4) * 3;
	    if ( (super.m_xferinfo.lenrcds % 4) != 0 ) {
	    	j += (super.m_xferinfo.lenrcds % 4) - 1;
	    }
	    if (j > this.m_dbytes) {
	    	j = this.m_dbytes;
	    }
	    int i;
	    for (i=0;i<j;i++)
	    {
	      m_dbytes -= 1;
	      if (m_dbuf[(l--)] == -1) {
	        break;
	      }
	    }
	    // If no marker is found, m_dbytes is restored. If the marker is found after k+1 steps,
	    // m_dbytes has already dropped by k+1, which cuts the marker and the bytes after it; for
	    // example, 10 bytes with the marker last leave 9.
	    if (i == j) {
	      m_dbytes = (m_dbytes + j);
	    }
	    // Nothing is written when the buffer is empty or in API mode; in API mode the buffer is
	    // just cleared.
	    if ((m_dbytes == 0) || (m_xferinfo.bAPIFileXfer)) {
	      if (!m_xferinfo.bAPIFileXfer)
	      {
	        rc = 0;
	      }
	      else
	      {
	        rc = 0;
	        m_dbytes = 0;
	      }
	    }
	    else
	    {
	      IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
	      int iRet = pcclib.PCCWriteFile(m_xferinfo.dfileptr, m_dbuf, 0, m_dbytes);
	      if ((iRet == -1) || (m_dbytes != iRet)) {
	        if (m_dbytes != iRet) {
	          rc = 4;
	        } else {
	          m_ErrorNum = 17014;
	          m_ErrParm1 = m_xferinfo.szFilename;
	          rc = 3;
	        }
	      } else {
	        rc = 0;
	      }
	    }
	    return rc;
	  }
}
