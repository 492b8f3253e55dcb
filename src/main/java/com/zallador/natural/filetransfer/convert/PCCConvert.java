/*
 * Base for converters between transfer records and local files. It holds the output buffer m_dbuf
 * with its fill count m_dbytes, the error fields, and a 64-entry symbol table with its reverse,
 * used to turn bytes into 6-bit symbols and back. The constructor writes codepage names into the
 * shared XFERINFO and builds both tables. Subclasses override ImportRecord, ExportRecord and
 * CloseExport and call FromBinary or ToBinary from them. ToBinary adds to m_dbytes instead of
 * returning a length, so callers measure its output as the growth of m_dbytes.
 */
package com.zallador.natural.filetransfer.convert;

import com.zallador.natural.filetransfer.mainframe.CPccCo;
import com.zallador.natural.filetransfer.mainframe.XFERINFO;


public class PCCConvert {
	
	/**
	 * Transfer settings shared with the caller; the constructor writes the codepage names and the
	 * zero field into it.
	 */
	public XFERINFO m_xferinfo;
	
	// Error parameters
	public short m_ErrorNum;
	String m_ErrParm1 = new String();
	char[] m_ErrParm2 = new char[260];
	char[] m_ErrParm3 = new char[260];
	
	public int m_bNcdUnicodeNcf;
	/**
	 * Output staging buffer: m_dbuflen is its capacity and m_dbytes the count of filled bytes,
	 * which subclasses flush and reset.
	 */
	byte[] m_dbuf;
	int m_dbuflen, m_dbytes;
	
	/**
	 * Reverse of m_conv, indexed by symbol byte: gives the 6-bit value 0 to 63, or 65 for bytes
	 * that are not in the table.
	 */
	private byte[] m_rconv = new byte[256];
	/**
	 * Maps a 6-bit value to its symbol byte; only the first 64 entries are filled and read.
	 */
	private byte[] m_conv = new byte[80];
	
	public static final int C_UNICODE_WINCP = 1;
	public static final int C_UNICODE_UTF16 = 2;
	public static final int C_UNICODE_UTF16_ALWAYS = 3;
	
	public static final int
    VERSION_XY	 			= 49,
    VERSION_REPEAT4 		= 50,
    VERSION_UNICODE			= 51,
    VERSION_PRECISION		= 52;		
	
    
    public  static final int VERSION_XY_LENGTH8 = VERSION_REPEAT4;
    public  static final int VERSION_CODEPAGE = VERSION_UNICODE;
    
    public static final int MAXBLOBSSIZEINDEX = 4000;
	
	  public PCCConvert(XFERINFO pXferInfo)
	  {
	    this.m_dbytes = 0;
	    this.m_dbuf = null;
	    this.m_dbuflen = 4096;
	    
	    this.m_dbuf = new byte[this.m_dbuflen];	    
	    this.m_ErrorNum = 0;
	    
	    this.m_xferinfo = pXferInfo;
	    
	    // get the current Windows codepage
	    m_xferinfo.m_szWindowsCP = CPccCo.ICUGetCodePageNames(m_xferinfo.lfCharSet, (short) 0, null);
	    
	    // get the current mainframe codepage
	    if (m_xferinfo.siCodepageNumber == 37) {
	    	// Codepage 37 gets a zero-padded name, cp037, while the others take the ibm- form, so
	    	// 500 becomes ibm-500.
	    	m_xferinfo.m_szHostCP = String.format("cp0%d", m_xferinfo.siCodepageNumber);
	    } else {
	    	m_xferinfo.m_szHostCP = String.format("ibm-%d", m_xferinfo.siCodepageNumber);
	    }
	    	    
	    m_xferinfo.zero = 91;
	    
	    // 65 marks a character that is not part of the encoding table
	    for (short i = 0; i < 256; i++) {
	    	this.m_rconv[i] = 65;
	    }
	    
	    // The table must be filled before the reverse loop below, because that loop indexes
	    // m_rconv by its entries.
	    m_convFill();	  
	    
	    for (short i = 0; i < 64; i++) {
	    	// The 64 entries are distinct, so each symbol maps back to exactly one value, and 65
	    	// can stay as the marker because valid values stop at 63.
	    	this.m_rconv[this.m_conv[i]] = (byte)i;
	    }
	  }
	  
	  /**
	   * The base conversions do nothing and report 0; the subclasses override them.
	   */
	  public short ImportRecord(byte[] p_rec)
	  {
		return 0;
	  }
	  
	  public short ExportRecord(byte[] p_rec)
	  {
		return 0;
	  }
	  
	  public short CloseExport()
	  {
		return 0;
	  }
	  
	  private void m_convFill() {
		    m_conv[0] = 48;
		    m_conv[1] = 49;
		    m_conv[2] = 50;
		    m_conv[3] = 51;
		    m_conv[4] = 52;
		    m_conv[5] = 53;
		    m_conv[6] = 54;
		    m_conv[7] = 55;
		    m_conv[8] = 56;
		    m_conv[9] = 57;
		    
		    m_conv[10] = 65;
		    m_conv[11] = 66;
		    m_conv[12] = 67;
		    m_conv[13] = 68;
		    m_conv[14] = 69;
		    m_conv[15] = 70;
		    m_conv[16] = 71;
		    m_conv[17] = 72;
		    m_conv[18] = 73;
		    m_conv[19] = 74;
		    m_conv[20] = 75;
		    m_conv[21] = 76;
		    m_conv[22] = 77;
		    m_conv[23] = 78;
		    m_conv[24] = 79;
		    m_conv[25] = 80;
		    m_conv[26] = 81;
		    m_conv[27] = 82;
		    m_conv[28] = 83;
		    m_conv[29] = 84;
		    m_conv[30] = 85;
		    m_conv[31] = 86;
		    m_conv[32] = 87;
		    m_conv[33] = 88;
		    m_conv[34] = 89;
		    m_conv[35] = 90;
		    
		    m_conv[36] = 97;
		    m_conv[37] = 98;
		    m_conv[38] = 99;
		    m_conv[39] = 100;
		    m_conv[40] = 101;
		    m_conv[41] = 102;
		    m_conv[42] = 103;
		    m_conv[43] = 104;
		    m_conv[44] = 105;
		    m_conv[45] = 106;
		    m_conv[46] = 107;
		    m_conv[47] = 108;
		    m_conv[48] = 109;
		    m_conv[49] = 110;
		    m_conv[50] = 111;
		    m_conv[51] = 112;
		    m_conv[52] = 113;
		    m_conv[53] = 114;
		    m_conv[54] = 115;
		    m_conv[55] = 116;
		    m_conv[56] = 117;
		    m_conv[57] = 118;
		    m_conv[58] = 119;
		    m_conv[59] = 120;
		    m_conv[60] = 121;
		    m_conv[61] = 122;
		    
		    m_conv[62] = 43;
		    m_conv[63] = 45;
		  }
	    
	  /**
	   * Encodes len bytes from in as 6-bit symbols in out and returns the number of symbols
	   * written. Each three input bytes become four symbols, a trailing single byte becomes two
	   * and a trailing pair three, so len 1, 2, 3 and 4 give 2, 3, 4 and 6.
	   */
	  int FromBinary(byte[] in, byte[] out, int len)
	  {
	    int countr = 0;
	    int s = 0;
	    int d = 0;
	    
	    byte[] src = in;
	    byte[] dst = out;
	    
	    while (len-- > 0)
	    {
	      int c1 = src[(s++)] & 0xFF;
	      dst[(d++)] = this.m_conv[(c1 >> 2)];
	      countr++;
	      
	      int c2 = src[(s++)] & 0xFF;
	      // This post-decrement counts the byte just read and also detects that the input ended
	      // after one byte; the low two bits of that byte then fill the top of the last symbol.
	      if (len-- <= 0)
	      {
	        dst[(d++)] = this.m_conv[(c1 << 4 & 0x30)];
	        countr++;
	        break;
	      }
	      dst[(d++)] = this.m_conv[(c1 << 4 & 0x30 | c2 >> 4 & 0xF)];
	      countr++;
	      
	      int c3 = src[(s++)] & 0xFF;
	      if (len-- <= 0)
	      {
	        dst[(d++)] = this.m_conv[(c2 << 2 & 0x3C)];
	        countr++;
	        break;
	      }
	      dst[(d++)] = this.m_conv[(c2 << 2 & 0x3C | c3 >> 6 & 0x3)];
	      countr++;
	      
	      dst[(d++)] = this.m_conv[(c3 & 0x3F)];
	      countr++;
	    }
	    return countr;
	  }
	  
	  /**
	   * Decodes up to len symbols from in into bytes in out, with four symbols giving three bytes;
	   * for example, len 6 gives 3 bytes from the first four symbols and 1 from the last two.
	   * Decoded bytes are counted by adding to m_dbytes, which this method never resets. It
	   * returns -1 at the first symbol that is not in the table and 0 otherwise.
	   */
	  int ToBinary(byte[] in, byte[] out, int len)
	  {
	    
	    int s = 0;
	    int d = 0;
	    int in_cnt = 0;
	    
	    byte[] dst = out;
	    byte[] src = in;	
	    
	    
	    for (int i = 0; (i < (len + 3) / 4) && (in_cnt < len) && (src[0] != ' '); in_cnt++, i++) {
	      int c1;
	      // m_rconv holds 65 for unknown bytes, and 65 equals the char 'A', so this test catches
	      // them.
	      if ((c1 = this.m_rconv[src[(s++)]]) == 'A') {
	        return -1;
	      }
	      int c2;
	      if ((c2 = this.m_rconv[src[(s++)]]) == 'A') {
	        return -1;
	      }
	      dst[(d++)] = ((byte)(c1 << 2 | c2 >> 4));
	      this.m_dbytes += 1;
	      // Together with the increment after the third symbol and the loop's own increment, this
	      // moves in_cnt forward by four for each full group.
	      in_cnt += 2;
	      if ((in_cnt >= len) || (src[0] == ' ')) {
	        break;
	      }
	      int c3;
	      if ((c3 = this.m_rconv[src[(s++)]]) == 'A') {
	        return -1;
	      }
	      dst[(d++)] = ((byte)(c2 << 4 | c3 >> 2));
	      this.m_dbytes += 1;
	      if ((++in_cnt >= len) || (src[0] == ' ')) {
	        break;
	      }
	      int c4;
	      if ((c4 = this.m_rconv[src[(s++)]]) == 'A') {
	        return -1;
	      }
	      dst[(d++)] = ((byte)(c3 << 6 | c4));
	      this.m_dbytes += 1;
	    }
	    return 0;
	  }

}
