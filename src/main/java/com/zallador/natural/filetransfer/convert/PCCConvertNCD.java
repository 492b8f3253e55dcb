/*
 * Converts records between a line-based PC file and fixed-layout records, in both directions:
 * import when xfer is FT_UNCD and export when it is FT_DNCD. The layout comes from the type/length
 * pairs in m_xferinfo.format. The constructor walks the fields once to get the width of one text
 * line (m_real_len), decides whether Unicode handling applies (a byte order mark on import, a U
 * field or an option on export), sizes the shared buffers, and writes an FF FE header for UTF-16
 * export. ImportRecord reads one line with ft_gasc, ft_gbin or ft_getUni and decodes its fields
 * into pRec; U and binary fields read the Unicode copy kept in m_upUCBuf. ExportRecord formats
 * pRec into the inherited m_dbuf and ends each record with CR LF, and CloseExport writes what
 * remains. Read positions and the Unicode line buffer persist across calls, and file access goes
 * through the IPCCLIB that FileAccess holds for the current thread.
 */
package com.zallador.natural.filetransfer.convert;

import com.zallador.natural.filetransfer.mainframe.IPCCFileTrans;
import com.zallador.natural.filetransfer.mainframe.IPCCLIB;
import com.zallador.natural.filetransfer.mainframe.XFERINFO;
import com.zallador.natural.filetransfer.misc.CONVADD;
import com.zallador.natural.filetransfer.misc.FileAccess;
import com.zallador.natural.filetransfer.misc.FileTransferUtils;
import com.zallador.natural.filetransfer.misc.ICUCharsetCoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Each instance keeps its buffers, read positions and Unicode state between calls. All records of
 * a transfer must therefore pass through the same instance, in file order.
 */
public class PCCConvertNCD extends PCCConvert
{
    /**
     * Errors do not throw. The constructor returns early with m_ErrorNum set to 17042, 19090,
     * 19047, 19048, 19049 or 17076, and it may then leave the buffers unallocated, so callers must
     * check m_ErrorNum before calling ImportRecord or ExportRecord. Error 19046 is set without
     * returning.
     */
    public PCCConvertNCD(XFERINFO pXferInfo)
    {
            super(pXferInfo);    // Invoke base class constructor  
            int iType;
            int iLen = 0;
            char byPrecision = 0;

            String csNCF;
            String csSNCF;
            String csSrc;
            
            // The blob index counts X, Y and U fields in order. It is reset here so the sizing
            // loop reads iBLobsSize from its first entry; ImportRecord and ExportRecord reset it
            // again for every record.
            m_xferinfo.iBLobsSizeIndex = 0;
            
            m_bHasUnicodeData = false;
            m_bConvertToUTF16 = false;
            // This is the default code page. On import, ReadUnicodeBOM may replace it. On export,
            // the branch after the sizing loop replaces it with UTF-16 or an empty string, unless
            // construction stops earlier at an unknown field type.
            m_csCodepage = m_xferinfo.m_szWindowsCP; // set default code page
            
            csNCF = "";
            csSNCF = "";
            csSrc = "";

            m_bNcdUnicodeNcf = 0;

            m_upUCBuf = null;
            m_upUCBufLen = 0;
            m_iUCTtlBytes = 0;
            m_iUCBytes = 0;
            m_iUCBytesOut = 0;
            
            m_asciibinary = false;
            m_real_len = 0;
            m_ubytes = 0;

            // format holds two chars per field, a type letter and then a length, so a frmtlen of 6
            // gives three fields.
            m_numfields = m_xferinfo.frmtlen / 2;    // Load local vars  
            m_formplace = m_xferinfo.format;

            // Precision entries are used one per D field, in field order. They are read only when
            // the protocol version is at least VERSION_PRECISION.
            char[] pPrecisionplace = m_xferinfo.precision;
            int pPrecisionplaceIncr = 0;
            
            m_tempbuf = null;
            m_upbuf = null;
            
            if (m_xferinfo.xfer == IPCCFileTrans.FT_UNCD)
            {
                // For Import ( NCF Extension )
                csSrc = m_xferinfo.szFilename;
                csSNCF = ".ncf";
                if (csSrc.contains("."))
                {
                    csNCF = csSrc.substring(0, csSrc.lastIndexOf('.'));
                }
                
                csNCF = csNCF+ ".";
                csNCF = csNCF+csSNCF;
                
                if (IsFileExist(csNCF))
                {
                    
                }
                
                // This must run before the sizing loop, because that loop rejects a B or X field
                // once a UTF-16 mark has been found here. It also leaves the input file positioned
                // either at its start or just past the mark.
                ReadUnicodeBOM();
            }

            if (m_xferinfo.xfer == IPCCFileTrans.FT_DNCD)
            {   
                // Check whether any Unicode fields are present
                char[] formplace2 = m_formplace;
                // On export, Unicode output is either forced by the option or triggered by any U
                // field. The U case in the sizing loop sets the same flag again.
                if (m_xferinfo.bNcdUnicodeOpt == C_UNICODE_UTF16_ALWAYS)
                {
                    m_bHasUnicodeData = true;
                }
                else
                {
                    int formplaceIncr2 = 0;                        
                    // Steps two chars per field and looks only at the type letter.
                    for (short i = 0; i < m_numfields; i++)
                    {
                        iType   = formplace2[formplaceIncr2];
                        if (iType == 'U')
                        {
                              m_bHasUnicodeData = true;
                        }                             
                        formplaceIncr2+=2;
                    }            
                }           
            }

            int formplaceIncr = 0;
            for (short i = 0; i < m_numfields; i++)
            {       // Comp. Rec. Len.   
                     // For X, Y and U fields the length comes from iBLobsSize instead of the
                     // format pair; the pair's second char is not used for them.
                     iType   = m_formplace[formplaceIncr];
                    if (iType == 'X' || iType == 'Y' || iType == 'U')
                    {
                        iLen = pXferInfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++];
                    }
                    else
                    {
                        iLen = m_formplace[formplaceIncr + 1];
                    }

                     // Adds the number of bytes each field takes in one line of the file, in its
                     // code-page form.
                     switch (iType)
                     {
                     case 'A':
                     case 'Y':
                                 m_real_len = m_real_len + iLen;
                                 break;
                     case 'B':
                     case 'U':
                     case 'X':
                                 {
                                     // Width of a B, U or X field in the line: three bytes for
                                     // each full group of four in the length, plus n−1 for a
                                     // trailing partial group of n. A length of 10 gives 6 + 1 =
                                     // 7, and a length of 8 gives 6.
                                     int iLen2 = iLen / 4 * 3;
                                     if (iLen % 4 != 0)
                                     {
                                         iLen2 = iLen2 + iLen % 4 - 1;
                                     }

                                     if (iType != 'U')
                                     {
                                         // Binary data in a record of more than one field makes
                                         // import use ft_gbin's fixed-length reads. It also
                                         // requires, further down, a file name ending in .NCD.
                                         if (m_numfields > 1)
                                         {
                                             m_asciibinary = true;
                                         }

                                         m_real_len += iLen2;

                                         // Import of a B or X field fails with 19090 when the
                                         // input file started with a UTF-16 byte order mark. That
                                         // is the only case in which ReadUnicodeBOM sets both of
                                         // these values.
                                         if (m_xferinfo.xfer == IPCCFileTrans.FT_UNCD && m_bHasUnicodeData == true && m_csCodepage == "UTF-16")
                                         {
                                             m_ErrorNum = 19090;
                                             return;
                                         }
                                         break;
                                     }

                                     // A U field adds half its computed width, so a length of 10
                                     // (width 7) adds 3 bytes. On export it also marks the
                                     // transfer as carrying Unicode data.
                                     m_real_len += iLen2 / 2;
                                     if (m_xferinfo.xfer == IPCCFileTrans.FT_DNCD)
                                     {
                                         m_bHasUnicodeData = true;
                                     }
                                 }
                                 break;
                             case 'F':
                                 // An F field takes a sign column plus its length.
                                 m_real_len += iLen + 1;
                                 break;
                             case 'L':
                                 // An L field takes exactly one byte.
                                 m_real_len++;
                                 break;
                             case 'D':
                                 // Before VERSION_PRECISION the length holds two counts, length/8
                                 // and length%8, and the width is their sum plus 2. A length of 42
                                 // gives 5 + 2 + 2 = 9.
                                 if (m_xferinfo.m_ProtocolVersion < VERSION_PRECISION)
                                 {
                                     iLen = iLen % 8 + iLen / 8 + 2;
                                 }
                                 else
                                 {
                                     // Uses the precision if version >= 4
                                     byPrecision = pPrecisionplace[pPrecisionplaceIncr];
                                     // From VERSION_PRECISION on, the width is the format length
                                     // plus the field's precision entry plus 2. A length of 5 with
                                     // precision 2 gives 9.
                                     iLen += byPrecision + 2;
                                     pPrecisionplaceIncr++;
                                 }
                                 m_real_len += iLen;
                                 break;
                             case 'N':
                                 // An N field takes a sign column plus its length.
                                 m_real_len += iLen + 1;
                                 break;
                             default:
                                 // Any other type letter stops construction with 17042.
                                 m_ErrorNum = 17042;
                                 return;
                             }   /* end switch */
                        formplaceIncr+=2;
            }   /* end for */

            if (m_xferinfo.xfer == IPCCFileTrans.FT_DNCD)
            {   
                // Export writes UTF-16 when the option asks for UTF-16 and the record has Unicode
                // data, or when the option asks for it always. Otherwise the code page is cleared;
                // later conversions in ExportRecord pass m_xferinfo.m_szWindowsCP explicitly.
                if(( m_bHasUnicodeData == true && m_xferinfo.bNcdUnicodeOpt == C_UNICODE_UTF16 ) || m_xferinfo.bNcdUnicodeOpt == C_UNICODE_UTF16_ALWAYS)
                {
                    m_bConvertToUTF16 = true;
                        m_bNcdUnicodeNcf = 1;
                    m_bHasUnicodeData = true;
                    m_csCodepage = "UTF-16";
                }
                else
                {
                    m_bConvertToUTF16 = false;
                        m_bNcdUnicodeNcf = 0;  // not an NCF import
                    m_csCodepage = "";
                }

                if (m_bConvertToUTF16)
                {
                    // The FF FE mark is written at construction time, ahead of every record this
                    // instance writes to dfileptr.
                    byte[] szUHead = new byte[2];    // Unicode header 0xFF 0xFE
                    szUHead[0] = (byte)0xFF;
                    szUHead[1] = (byte)0xFE;
                    // The IPCCLIB is looked up by the current thread's id, so a call made from
                    // another thread would get that thread's entry instead.
                    IPCCLIB pcclib  = FileAccess.getInstance().get(Thread.currentThread().getId());
                    pcclib.PCCWriteFile(m_xferinfo.dfileptr, szUHead);          
                }
            }


            // This runs only after both the byte order mark and the field types have been
            // examined, because the check depends on m_bHasUnicodeData.
            if (CheckForNccAndUnicode() != 0)
                return;

            // Printer output is refused with 19049 once Unicode data is present.
            if (m_xferinfo.printer && m_bHasUnicodeData)
            {
                m_ErrorNum = 19049;
                return;
            }

            // Check for binary data in ASCII file
            if (m_asciibinary && m_xferinfo.szFilename.length() > 4)
            {
                // Takes the last four characters of the file name. A multi-field binary layout in
                // a file whose name does not end in .NCD, in any case, gets 19046, and
                // construction continues. Names of four characters or fewer are not checked.
                String csExtension = m_xferinfo.szFilename.substring(m_xferinfo.szFilename.length()-4, m_xferinfo.szFilename.length());
                csExtension = csExtension.toUpperCase();
                if ( !csExtension.equals( ".NCD" ))
                    m_ErrorNum = 19046;
            }

            m_formplace = m_xferinfo.format;
            // m_tempbuf holds one line in code-page form, m_real_len bytes long, which
            // ImportRecord decodes field by field.
            m_tempbuf = new byte [m_real_len];

            if (m_bHasUnicodeData == true)
            {
                // Unicode data can take two bytes per character, so m_dbuf must hold twice the
                // line width plus 8; plain text needs the width plus 4. The existing contents are
                // kept at the start of the larger array. A width of 100 with Unicode data needs
                // 208 bytes.
                if(( m_real_len * 2 ) > ( m_dbuflen - 8 ) )
                {
                    byte[] tmp = new byte[m_dbuf.length];
                    System.arraycopy(m_dbuf, 0, tmp, 0, tmp.length);
                    m_dbuflen = ( m_real_len * 2 ) + 8;
                    m_dbuf = new byte[m_dbuflen];
                    System.arraycopy(tmp, 0, m_dbuf, 0, tmp.length);
                }
            }
            else if( m_real_len > ( m_dbuflen - 4 ) )
            {
                byte[] tmp = new byte[m_dbuf.length];
                System.arraycopy(m_dbuf, 0, tmp, 0, tmp.length);
                m_dbuflen = m_real_len + 4;
                m_dbuf = new byte[m_dbuflen];
                System.arraycopy(tmp, 0, m_dbuf, 0, tmp.length);
            }


            // The raw read buffer holds 2048 bytes. m_upUCBuf gets four times that, 8192 bytes,
            // for the Unicode copy of a line plus any bytes left over from the previous one.
            m_upbuflen = 2048;
            m_upbuf = new byte[m_upbuflen];

            m_upUCBufLen = m_upbuflen * 4 ;
            m_upUCBuf = new byte[ m_upUCBufLen ];

            if (m_tempbuf == null || m_upbuf == null || m_dbuf == null || m_upUCBuf == null)
            {
                m_ErrorNum = 17076;
                return;
            }

            // All four buffers start as blanks (byte 32). Unread positions of a short line then
            // decode as spaces, and a sign column that export never touches comes out blank.
            Arrays.fill(m_tempbuf, (byte)32);
            Arrays.fill(m_upbuf, (byte)32);    
            Arrays.fill(m_dbuf, (byte)32);   
            Arrays.fill(m_upUCBuf, (byte)32);   
            
    }

    /**
     * Reads the next line of the input file and decodes its fields, in format order, into pRec. It
     * returns 0 on success. When no line is read it passes on the reader's result: −1 at end of
     * file, or 3 on a reader error. It returns 3 with m_ErrorNum set for a field it cannot decode.
     * U fields advance pRec by the count FromBinary returns rather than by their length.
     */
    @Override
    public short ImportRecord(byte[] pRec)
    {
        int ptr1Off = 0;
        byte[] ptr1;
        int bytes = 0;
        int type, iLen;
        char[] formptr;
        char[] pPrecisionplace;
        char byPrecision = 0;
        int pPrecisionplaceIncr = 0;

        int k;
        int iLen1 = 0;
        int iLen2 = 0;
        
        int iCnt = 0; 
        int formPtrInc = 0;
        boolean bRes;
        byte[] pData;

        m_ErrorNum = 0;

        // Blanking comes first because the readers copy only as many bytes as the line has; a
        // short line leaves the rest blank.
        Arrays.fill(m_tempbuf, (byte)32);
        // read next record based on file type and unicode type

        int rc;
        // The reader is chosen by flags fixed in the constructor: fixed-length reads for binary
        // layouts, the Unicode reader when a mark or U field was seen, and otherwise plain text
        // with tab expansion.
        if (m_xferinfo.bAPIFileXfer == false)
        {
            if (m_asciibinary)
            {
                rc = ft_gbin(m_tempbuf, m_real_len);
            }
            else if (m_bHasUnicodeData)
            {
                rc = ft_getUni(m_tempbuf, m_real_len);

            }
            else
            {     // old ascii format
                rc = ft_gasc(m_tempbuf, m_real_len);
            }

        }
        else
        {    // API File Transfer
            int count = m_real_len;
            bRes = true;
            pData = new byte[1];

            if (bRes)
            {
                if (count == 0)
                {
                    rc = -1;
                }
                else
                {
                    for (k = 0; k < m_real_len; k++)
                        m_tempbuf[k] = pData[k];
                    rc = 0;
                }
            }
            else
                rc = 3;
        }   // end else
        // Any nonzero reader result is returned unchanged, so end of file (−1) and errors (3)
        // reach the caller without any decoding.
        if (rc != 0)
        {
            return (short) rc;
        }

        // Three cursors move together: ptr1Off in m_tempbuf (code-page form), bytes in pRec, and
        // m_iUCBytes in m_upUCBuf, where a character of a Unicode line can take two bytes. Every
        // field must advance all three consistently, or later U and binary fields read the wrong
        // bytes.
        ptr1 = m_tempbuf;       // Save temp ptr for was for rcd_buf
        formptr = m_xferinfo.format;    // Components of the record store here
        pPrecisionplace = m_xferinfo.precision;
        bytes = 0;
        m_iUCBytes = 0;

        // Restarts the blob index so that each record reads iBLobsSize from its first entry again.
        m_xferinfo.iBLobsSizeIndex = 0;

        for (k = 0; k < m_numfields; k++)
        {
            type = formptr[formPtrInc];
            
            if (type == 'X' || type == 'Y' || type == 'U')
            {
                iLen = m_xferinfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++];
            }
            else
            {
                iLen = formptr[formPtrInc + 1];
            }

            switch (type)
                {
                    case 'B':
                    case 'X':
                                {
                                    // This is the same 4-to-3 width as in the constructor. A field
                                    // length of 10 consumes 7 source bytes and yields 10 bytes in
                                    // pRec.
                                    iLen2 = iLen / 4 * 3;
                                    if (iLen % 4 != 0)
                                    {
                                        iLen2 = iLen2 + iLen % 4 - 1;
                                    }                                      

                                    // With UTF-16 input the field is decoded from m_upUCBuf at
                                    // m_iUCBytes, which advances by the width. ptr1Off still
                                    // advances, so that m_tempbuf stays aligned with the next
                                    // field.
                                    if (m_csCodepage.equalsIgnoreCase("UTF-16"))
                                    {
                                        int lenPtr1 = m_upUCBuf.length - m_iUCBytes;
                                        // The source copy is one byte longer than the data left,
                                        // and that trailing zero is the byte FromBinary reads
                                        // beyond the field.
                                        byte[] tmpPtr1 = new byte[lenPtr1 + 1];
                                        byte[] tmpRec =  new byte[iLen];
                                        System.arraycopy(m_upUCBuf, m_iUCBytes , tmpPtr1, 0, lenPtr1 );
                                        FromBinary(tmpPtr1, tmpRec, iLen2);
                                        System.arraycopy(tmpRec, 0, pRec, bytes, iLen);
                                        ptr1Off += iLen2;
                                        m_iUCBytes += iLen2;
                                    }
                                    else if (m_csCodepage.equalsIgnoreCase("UTF-8"))
                                    {
                                        // With UTF-8 input the bytes come from the code-page line
                                        // in m_tempbuf. m_iUCBytes moves by twice the width, to
                                        // stay in step with the Unicode copy.
                                        int lenPtr1 = ptr1.length - ptr1Off;
                                        byte[] tmpPtr1 = new byte[lenPtr1 + 1];
                                        byte[] tmpRec =  new byte[iLen];
                                        System.arraycopy(ptr1, ptr1Off , tmpPtr1, 0, lenPtr1 );
                                        FromBinary(tmpPtr1, tmpRec, iLen2);
                                        System.arraycopy(tmpRec, 0, pRec, bytes, iLen);
                                        ptr1Off += iLen2;
                                        m_iUCBytes += iLen2 * 2;
                                    }                              
                                    else
                                    {                              
                                        // For a plain code page, both cursors move by the width in
                                        // single bytes.
                                        int lenPtr1 = ptr1.length - ptr1Off;
                                        byte[] tmpPtr1 = new byte[lenPtr1 + 1];
                                        byte[] tmpRec =  new byte[iLen];
                                        System.arraycopy(ptr1, ptr1Off , tmpPtr1, 0, lenPtr1 );
                                        FromBinary(tmpPtr1, tmpRec, iLen2);
                                        System.arraycopy(tmpRec, 0, pRec, bytes, iLen);
                                        ptr1Off += iLen2;
                                        m_iUCBytes += iLen2;
                                    }
                                    // For B and X fields, pRec always advances by the full field
                                    // length.
                                    bytes += iLen;
                                }
                                break;
                    case 'A':
                    case 'Y':
                                // Translation through cp437 happens only without ncc, and only
                                // when exactly one of trans2OEM != 0 and bUseOldTransTab holds;
                                // with both or neither, the bytes are copied unchanged. Only this
                                // field is converted, in place, one byte per character. If cp437
                                // is unsupported, the stack trace is printed and ptr1 stays as it
                                // was.
                                if(m_xferinfo.ncc == false)
                                {
                                    if (m_xferinfo.trans2OEM != 0)
                                    {
                                        if (m_xferinfo.bUseOldTransTab == false)
                                        {
                                            String tmp = new String(ptr1, ptr1Off, iLen, StandardCharsets.ISO_8859_1);
                                            String tmp1 = null;
                                            try
                                            {
                                                tmp1 = new String(tmp.getBytes(StandardCharsets.ISO_8859_1), "cp437");
                                                System.arraycopy(tmp1.getBytes(StandardCharsets.ISO_8859_1), 0, ptr1, ptr1Off, iLen);

                                            } catch (UnsupportedEncodingException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            
                                        } // if bUseOldTransTab == false 
                                    }     // if trans2OEM != 0
                                    else
                                    {
                                        // trans2OEM == 0
                                        if (m_xferinfo.bUseOldTransTab == true)
                                        {
                                            String tmp = new String(ptr1, ptr1Off, iLen, StandardCharsets.ISO_8859_1);
                                            String tmp1 = null;
                                            try
                                            {
                                                tmp1 = new String(tmp.getBytes(StandardCharsets.ISO_8859_1), "cp437");
                                                System.arraycopy(tmp1.getBytes(StandardCharsets.ISO_8859_1), 0, ptr1, ptr1Off, iLen);

                                            } catch (UnsupportedEncodingException e)
                                            {
                                                e.printStackTrace();
                                            }

                                        }   // if bUseOldTransTab == true
                                    }
                                }
                                // After the optional translation the field is copied unchanged; A
                                // and Y fields have no sign column.
                                System.arraycopy(ptr1, ptr1Off, pRec, bytes, iLen);
                                ptr1Off += iLen;
                                bytes += iLen;

                                // Increment unicode bytes out, it is used to index into m_upUCBuf
                                if (m_bHasUnicodeData)
                                {
                                    m_iUCBytes += iLen * 2;
                                }
                                else
                                {
                                    m_iUCBytes += iLen;
                                }
                                break;
                    case 'U':
                                
                                {
                                     
                                     // For UTF-8 lines, the field's characters are taken from the
                                     // Unicode copy in m_upUCBuf, not from m_tempbuf. During
                                     // import, m_dbuf serves only as scratch space.
                                     if(m_csCodepage.equalsIgnoreCase("UTF-8") )
                                     {

                                       iLen2 = iLen / 4 * 3; 
                                       
                                       if (iLen % 4 != 0)
                                       {
                                           iLen2 = iLen2 + iLen % 4 - 1;
                                       }
                                        
                                       // increase buffer if necessary
                                       if ( ( m_dbytes + iLen + 4096 ) > m_dbuflen )
                                        {
                                            // m_dbuf grows by the field length plus 4096 when
                                            // m_dbytes plus that amount would pass its end. Old
                                            // contents are kept and the first 4096 added bytes are
                                            // zeroed. With m_dbuflen 8000, m_dbytes 5000 and a
                                            // length of 4000, the buffer becomes 16096 bytes.
                                            byte[] tmp = new byte[m_dbuflen];
                                            System.arraycopy(m_dbuf, 0, tmp, 0, m_dbuflen);
                                            m_dbuflen += iLen + 4096;
                                            m_dbuf = new byte[m_dbuflen];
                                            System.arraycopy(tmp, 0, m_dbuf, 0, tmp.length);                                              
                                           
                                            for ( int i = 0 ; i < 4096 ; i++)     //  zero the additional space
                                                m_dbuf[m_dbuflen - iLen - 4096 + i] = 0;                                          
                                        }  
                                       
                                       // Halving turns the width into a character count. A length
                                       // of 10 gives width 7 and 3 characters, so 6 bytes are
                                       // taken from m_upUCBuf.
                                       iLen2 = iLen2/2; 
                                       
                                       // always clear buffer to blanks
                                       for(iCnt = 0 ; iCnt < iLen2 * 2 ; iCnt +=2 )
                                       {
                                           m_dbuf[iCnt] = 32; 
                                           m_dbuf[iCnt] = 0;
                                       }
                                       // Copies the field's bytes, starting at m_iUCBytes, to the
                                       // start of m_dbuf, overwriting what was there.
                                       System.arraycopy(m_upUCBuf, m_iUCBytes , m_dbuf, 0, iLen2 * 2 );
                                        
                                       // Only the field is converted, with one character more,
                                       // as FromBinary reads one byte past its length.
                                       byte[] pUnicode = ICUCharsetCoder.convert(Arrays.copyOf(m_dbuf, iLen2 * 2 + 2), "", true, CONVADD.TARGET__UTF16BE);
                                       
                                       // targetCnv has room for the full field length. iCounter,
                                       // the count FromBinary returns, decides how many bytes
                                       // reach pRec and how far bytes advances.
                                       byte[] targetCnv = new byte[ iLen ];
                                       
                                       int iCounter = FromBinary(pUnicode, targetCnv, iLen2 * 2);
                                       
                                       System.arraycopy(targetCnv, 0, pRec, bytes, iCounter);
                                       // ptr1Off moves by the character count, and m_iUCBytes by
                                       // two bytes per character.
                                       ptr1Off += (iLen2);
                                       bytes += iCounter;
                                       m_iUCBytes += iLen2 * 2;
                                     }
                                     else if(m_csCodepage.equalsIgnoreCase("UTF-16"))
                                     {
                                       
                                          // UTF-16 lines go through the same steps as UTF-8 lines,
                                          // except that the source is named as UTF-16LE and an
                                          // empty conversion result stops the record with 19086.
                                          iLen2 = iLen / 4 * 3; 
                                          
                                          if (iLen % 4 != 0)
                                          {
                                              iLen2 = iLen2 + iLen % 4 - 1;
                                          }
                                          
                                          if (( m_dbytes + iLen + 4096 ) > m_dbuflen ) // increase buffer if necessary
                                        {
                                            byte[] tmp = new byte[m_dbuflen];
                                            System.arraycopy(m_dbuf, 0, tmp, 0, m_dbuflen);
                                            
                                            m_dbuflen += iLen + 4096;
                                            m_dbuf = new byte[m_dbuflen];
                                            System.arraycopy(tmp, 0, m_dbuf, 0, tmp.length);                                              
                                                         
                                            for (int i = 0 ; i < 4096 ; i++)  //  zero the additional space
                                                m_dbuf[m_dbuflen - iLen - 4096 + i] = 0;                                          
                                        }
                                       
                                       
                                       iLen2 = (iLen2)/2;
                                       // always clear buffer to blanks
                                       
                                        
                                       for ( iCnt = 0 ; iCnt < iLen2 * 2 ; iCnt += 2 )
                                       {
                                           // Blanks the scratch area as pairs of 32 then 0, one
                                           // pair per character, before the field is copied over
                                           // it.
                                           m_dbuf[iCnt] = 32; 
                                           m_dbuf[iCnt + 1] = 0;
                                       }                                        
                                       
                                      
                                       System.arraycopy(m_upUCBuf, m_iUCBytes, m_dbuf, 0, iLen2 * 2);
                                       
                                       int iCounter;
                                       
                                       String fromEncoding =   "UTF-16LE";
                                       
                                       // Only the field is converted, with one character more,
                                       // as FromBinary reads one byte past its length.
                                       byte[] pUnicode = ICUCharsetCoder.convert(Arrays.copyOf(m_dbuf, iLen2 * 2 + 2), fromEncoding, true, CONVADD.TARGET__UTF16BE);
                                       
                                       if(pUnicode.length == 0){
                                          m_ErrorNum = 19086; // bad UTF conversion
                                          return 3;
                                       }                                                                                     
                                       
                                       byte[] targetCnv = new byte[ iLen ];                                           
                                       iCounter = FromBinary(pUnicode, targetCnv, iLen2 * 2);                                           
                                       System.arraycopy(targetCnv, 0, pRec, bytes, iCounter);
                                       ptr1Off += iLen2;
                                       bytes += iCounter;
                                       m_iUCBytes += iLen2 * 2;                                      
                                       
                                     }
                                     else
                                     {
                                          // Any other code page grows m_dbuf the same way, but the
                                          // field bytes come from m_tempbuf, not from m_upUCBuf.
                                          if (( m_dbytes + iLen + 4096 ) > m_dbuflen ) // increase buffer if necessary
                                        {                                                                               
                                            byte[] tmp = new byte[m_dbuflen];
                                            System.arraycopy(m_dbuf, 0, tmp, 0, m_dbuflen);
                                            m_dbuflen += iLen + 4096;
                                            m_dbuf = new byte[m_dbuflen];
                                            System.arraycopy(tmp, 0, m_dbuf, 0, tmp.length);                                             
                                            
                                            for ( int i = 0 ; i < 4096 ; i++)     //  zero the additional space
                                                m_dbuf[m_dbuflen - iLen - 4096 + i] = 0;                                          
                                        }
                                       iLen2 = iLen / 4 * 3; 
                                        
                                        if (iLen % 4 != 0)
                                        {
                                            iLen2 = iLen2 + iLen % 4 - 1;
                                        }
                                        
                                        iLen2 = iLen2/2;
                                        // always clear buffer to blanks
                                        
                                        for( iCnt = 0 ; iCnt < iLen2 * 2 ; iCnt +=2 )
                                        {
                                           m_dbuf[iCnt] = 32; 
                                           m_dbuf[iCnt + 1] = 0;
                                        }                                       
                                
                                        // For a plain code page the field's iLen2 bytes at ptr1Off
                                        // are converted from the code page rather than taken from
                                        // the raw line, with one byte more, as FromBinary reads
                                        // one past its length; m_iUCBytes advances by iLen2 single
                                        // bytes.
                                        byte[] pUnicode = ICUCharsetCoder.convert(Arrays.copyOfRange(ptr1, ptr1Off, ptr1Off + iLen2 + 1), m_csCodepage, true, CONVADD.TARGET__UTF16BE);
                                    
                                        if(pUnicode.length == 0){
                                           m_ErrorNum = 19086; // bad UTF conversion
                                           return 3;
                                        }                                                                                     
                                        
                                        byte[] targetCnv = new byte[ iLen ];
                                        int iCounter = FromBinary(pUnicode, targetCnv, iLen2 * 2);
                                        System.arraycopy(targetCnv, 0, pRec, bytes, iCounter);
                                        ptr1Off += iLen2;
                                        bytes += iCounter;
                                        m_iUCBytes += iLen2;
                                         
                                     }                            
                                    
                                }

                                break;
                    case 'F':
                                {          
                                     // F fields start with a sign column: '-' marks a negative
                                     // value and a blank a positive one. Either is skipped, and
                                     // m_iUCBytes moves by one character. A digit there is kept as
                                     // the field's first byte; anything else fails with 19085.
                                     int neg = 0;
                                     if (ptr1[ptr1Off] == '-')
                                     {
                                         neg = 1; 
                                     }
                                     if (ptr1[ptr1Off] == '-' || ptr1[ptr1Off] == ' ')
                                     {
                                         ptr1Off++;
                                         if (m_bHasUnicodeData)
                                         {
                                             m_iUCBytes += 2;
                                         }
                                         else
                                         {
                                             m_iUCBytes++;
                                         }
                                     }
                                     else if (!Character.isDigit(ptr1[ptr1Off]))
                                     {
                                         m_ErrorNum = 19085;
                                         return 3;
                                     }
                                     // For a negative value, the fifth byte from the end of the
                                     // copied span carries the mark. A '0' becomes
                                     // m_xferinfo.zero, and any other byte is raised by 25, so '3'
                                     // (51) becomes 'L' (76).
                                     if (neg != 0)
                                     {
                                         if (ptr1[ptr1Off + iLen - 5] == '0')
                                         {
                                             ptr1[ptr1Off + iLen - 5] = m_xferinfo.zero;
                                         }
                                         else
                                         {
                                             ptr1[ptr1Off + iLen - 5] = (byte) (ptr1[ptr1Off + iLen - 5] + 25);
                                         }
                                     }
                                     // Exactly iLen bytes reach pRec, and both pRec and m_tempbuf
                                     // advance by iLen.
                                     System.arraycopy(ptr1, ptr1Off, pRec, bytes, iLen);
                                     bytes += iLen;
       
                                     // Increment unicode bytes out, it is used to index into m_upUCBuf
                                     if (m_bHasUnicodeData)
                                     {
                                         m_iUCBytes += iLen * 2;
                                     }
                                     else
                                     {
                                         m_iUCBytes += iLen;
                                     }
                                     ptr1Off += iLen;
                                }
                                break;
                    case 'D':
                                // D fields split into a first part iLen1 and a second part iLen2,
                                // before VERSION_PRECISION from length/8 and length%8, and later
                                // from the length and the precision entry. Without ncc, one more
                                // byte is counted for the position between the parts. A length of
                                // 42 gives 5 and 2, so 8 bytes are read without ncc and 7 with it.
                                if (m_xferinfo.m_ProtocolVersion < VERSION_PRECISION)
                                {
                                    iLen1 = iLen / 8;
                                    iLen2 = iLen % 8;
                                }
                                else
                                {
                                    byPrecision = pPrecisionplace[pPrecisionplaceIncr];
                                    iLen1 = iLen;
                                    iLen2 = byPrecision;
                                    pPrecisionplaceIncr++;
                                }
                                iLen = iLen1 + iLen2;
                                if (m_xferinfo.ncc == false)
                                {
                                    iLen++;
                                }
                                /* Intentional fallthru to the numeric handling */
                            case 'N':     /* Numeric */
                                {
                                    int idx;                                     
                                    if (m_csCodepage.equalsIgnoreCase("UTF-8"))
                                    {
                                        // In UTF-8 files, leading blanks after the field's first
                                        // position are turned into '0' up to iLen, and the first
                                        // position is left for the sign.
                                        for (short count = 1; ptr1[ptr1Off + count] == ' ' && count < iLen; count++)
                                        {
                                            ptr1[ptr1Off + count] = 48;
                                        }
                                    }
                                    // Counts leading blanks from ptr1Off. "   12" (idx 3, no
                                    // minus) becomes " 0012", leaving index 0 as the sign
                                    // column. "  -12" becomes "-0012", with the minus moved to
                                    // index 0. With zero or one leading blank nothing changes.
                                    for (idx = 0; ptr1[ptr1Off + idx] == ' ' && idx < iLen; idx++);

                                    if ((idx != 0) && (idx != 1))
                                    {
                                        if (ptr1[ptr1Off + idx] == '-')
                                        {
                                            ptr1[ptr1Off] = '-';
                                        }
                                        else
                                        {
                                            idx--;
                                        }
                                        while (idx > 0)
                                        {
                                            ptr1[ptr1Off + idx--] = '0';
                                        }
                                    }
                                    // Without ncc, the first byte is a sign column that must be
                                    // '-' or a blank. It is skipped (one character in m_iUCBytes),
                                    // and any other byte fails with 19085. With ncc there is no
                                    // sign column and nothing is checked.
                                    if (m_xferinfo.ncc == false)
                                    {
                                        int neg = 0;
                                        if (ptr1[ptr1Off] == '-')
                                        {
                                            neg = 1;
                                        }
                                        if (ptr1[ptr1Off] == '-' || ptr1[ptr1Off] == ' ')
                                        {
                                            ptr1Off++;
                                            if (m_bHasUnicodeData)
                                            {
                                                m_iUCBytes += 2;
                                            }
                                            else
                                            {
                                                m_iUCBytes++;
                                            }
                                        }
                                        else
                                        {
                                            m_ErrorNum = 19085;
                                            return 3;
                                        }
                                        // A negative value is marked on the field's last byte, the
                                        // same way as for F. A '0' becomes m_xferinfo.zero and
                                        // other digits rise by 25, so '7' (55) becomes 'P' (80).
                                        if (neg != 0)
                                        {
                                            if (ptr1[ptr1Off + iLen - 1] == '0')
                                            {
                                                ptr1[ptr1Off + iLen - 1] = m_xferinfo.zero;
                                            }
                                            else
                                            {
                                                ptr1[ptr1Off + iLen - 1] = (byte) (ptr1[ptr1Off + iLen - 1] + 25);
                                            }
                                        }
                                    }
                                    // N fields, and D fields without ncc, are copied as they
                                    // stand.
                                    if (type == 'N')
                                    { /* force num inp like display output */                                        
                                         System.arraycopy(ptr1, ptr1Off, pRec, bytes, iLen);
                                    }
                                    else
                                    {
                                        if (m_xferinfo.ncc == false)
                                        {
                                            System.arraycopy(ptr1, ptr1Off, pRec, bytes, iLen);
                                        }
                                        else
                                        {
                                            // With ncc, a D field is rebuilt in pRec as the first
                                            // part, then m_xferinfo.decimal, then the second part.
                                            // pRec therefore gets one byte more than m_tempbuf
                                            // gives, and the extra bytes++ accounts for it: parts
                                            // of 5 and 2 read 7 bytes and write 8.
                                            System.arraycopy(ptr1, ptr1Off, pRec,  bytes, iLen1);
                                            pRec[bytes + iLen1] = m_xferinfo.decimal;
                                            System.arraycopy(ptr1, ptr1Off + iLen1, pRec, bytes + iLen1 + 1, iLen2);
                                            bytes++;
                                        }
                                    }
                                    // m_tempbuf moves by iLen. pRec also moves by iLen, plus one
                                    // more for a D field under ncc.
                                    ptr1Off += iLen;
                                    bytes += iLen;

                                    // Increment unicode bytes out, it is used to index into m_upUCBuf
                                    if (m_bHasUnicodeData)
                                    {
                                        m_iUCBytes += iLen * 2;
                                    }
                                    else
                                    {
                                        m_iUCBytes += iLen;
                                    }
                                }
                                break;

                            case 'L':
                                {
                                     // An L field is a single byte, copied as it is.
                                     pRec[bytes] = ptr1[ptr1Off];
                                     bytes++;

                                     // Increment unicode bytes out, it is used to index into m_upUCBuf
                                     if (m_bHasUnicodeData)
                                     {
                                         m_iUCBytes += 2;
                                     }
                                     else
                                     {
                                         m_iUCBytes++;
                                     }

                                    // Increase pointer to data
                                    ptr1Off++;
                                }
                                break;
                            default:        /* foul up */
                                // An unknown type fails the record with 17002, and pRec may
                                // already hold the earlier fields.
                                m_ErrorNum = 17002;
                                return 3;
                        }
            formPtrInc += 2;
        }

        // With Unicode data, the part of m_upUCBuf this record consumed is added to m_iUCBytesOut.
        // CopyNewAndRemainingBytes uses that count to keep the unread bytes for the next line.
        // Plain lines have no Unicode copy, so the count restarts at 0.
        if (m_bHasUnicodeData)
        {
            m_iUCBytesOut += m_iUCBytes;
            // skip a UTF-16 CR LF following the record
            if (m_upUCBuf[m_iUCBytesOut] == 13 && m_upUCBuf[m_iUCBytesOut + 1] == 0
                    && m_upUCBuf[m_iUCBytesOut + 2] == 10 && m_upUCBuf[m_iUCBytesOut + 3] == 0)
            {
                m_iUCBytesOut += 4;
            }
        }
        else
        {
            m_iUCBytesOut = 0;
        }
        return 0;
    }

    /**
     * Formats one record from pRec, field by field in format order, and appends it with CR LF to
     * m_dbuf at m_dbytes. It returns 0, or 3 with m_ErrorNum set: 19045 for a failed write, 19086
     * for a failed conversion, 17002 for an unknown type. Sign and translation handling edit field
     * bytes in place, so the first field's bytes in the caller's pRec can change.
     */
    @Override
    public short ExportRecord(byte[] pRec)
    {
        int iType;
        int iLen;
        int byPrecision =  0;
        int pPrecisionplaceIncr = 0;
        short siRet = 0;
        int iConvELen = 0;
        int iStartBytes = 0;
        byte[] out;

        m_xferinfo.iBLobsSizeIndex = 0;    
        
        m_ErrorNum = 0;

        // Outside API transfers, a buffer holding more than iNumBytes must be emptied before this
        // record is formatted. iNumBytes leaves room for twice the line width plus 4 with Unicode
        // data, or the width plus 2 otherwise. With m_dbuflen 4096, width 100 and no Unicode, a
        // buffer holding more than 3994 bytes is written first.
        if (!m_xferinfo.bAPIFileXfer)
        {
            int iNumBytes = 0;
            if ( m_bHasUnicodeData )
                iNumBytes = m_dbuflen - (m_real_len * 2) - 4;
            else
                iNumBytes = m_dbuflen - m_real_len - 2;
             
            if (m_dbytes > iNumBytes)
            {
                
                int iRc;
                if (m_xferinfo.printer)
                {
                    m_xferinfo.new_page = false;
                    boolean rt = false;

                    if ( rt)
                        iRc = m_dbytes;
                    else
                        iRc = -1;
                }
                else
                {
                    
                    IPCCLIB pcclib  = FileAccess.getInstance().get(Thread.currentThread().getId());
                    // Writes m_dbytes bytes from the start of m_dbuf. A result of −1 or a short
                    // write fails with 19045 and puts the file name in m_ErrParm1.
                    iRc = pcclib.PCCWriteFile(m_xferinfo.dfileptr, m_dbuf, 0, m_dbytes); 
                }
                if (iRc == -1 || m_dbytes != iRc)
                {
                    m_ErrorNum = 19045;
                    m_ErrParm1 = m_xferinfo.szFilename;
                    return 3;
                }
                // After the write, the buffer restarts at offset 0 and is blanked, so sign columns
                // left untouched come out as blanks.
                m_dbytes = 0;    // Clear the buffer                
                Arrays.fill(m_dbuf, (byte)32);
            }
        }

        // ptr1 and pFormat always start at the current field. After each field, both are replaced
        // by copies without the consumed bytes and the consumed pair. Edits to the first field
        // therefore land in pRec itself, and later edits only in the copies.
        byte[] ptr1 = pRec;
        char[] pFormat = m_formplace;
        char[] pPrecisionplace = m_xferinfo.precision;  // get precision pointer from XFERINFO structure

        int j;
        for (j = 0; j < m_numfields; j++)
        {
            
            // pFormat[0] is this field's type and pFormat[1] its length.
            iType = pFormat[0];
            
            if (iType == 'X' || iType == 'Y' || iType == 'U')
            {
                iLen = m_xferinfo.iBLobsSize[m_xferinfo.iBLobsSizeIndex++];                
            }
            else
            {
                iLen = pFormat[1];
            }
            
            switch (iType)
            {
                case 'X':
                case 'B':
                case 'U':
                                    {
                                        int iLen2 = 0;
                                        int tail_m_dbytes = 0;
                                        byte[] pUnicode;
                                        int l1;

                                        // The number of bytes taken from out is how far ToBinary
                                        // moved m_dbytes past iStartoff. If ToBinary does not move
                                        // it, nothing is copied.
                                        int iStartoff = m_dbytes;

                                        out = new byte[iLen];
                                        // A nonzero ToBinary result ends the field loop with
                                        // 19086, and no line end is written.
                                        if (ToBinary(ptr1, out, iLen) != 0) 
                                        {
                                            m_ErrorNum = 19086; // bad UTF conversion
                                            siRet = 3;
                                            break;
                                        }
                                
                                        int fill = m_dbytes - iStartoff;
                                       
                                        for (int k = 0; k < fill; k++)
                                        {
                                            m_dbuf[iStartoff + k] = out[k];                              
                                        }
                                 

                                        // U fields are then recoded in place. iLen2 is the 4-to-3
                                        // width, so a length of 12 gives 9.
                                        if (iType == 'U')
                                        {  
                                             iLen2 = iLen / 4 * 3;

                                            if (iLen % 4 != 0)
                                            {
                                                iLen2 = iLen2 + iLen % 4 - 1;
                                            }
                                            
                                            tail_m_dbytes = m_dbytes;
                                            
                                            // Remove any excess characters
                                            m_dbytes--;
                                            
                                            // Trims trailing blanks stored as the byte pair 0, 32,
                                            // moving m_dbytes back two bytes per pair and zeroing
                                            // the bytes. The bytes handed to the converter still
                                            // reach up to the untrimmed end, now holding zeros
                                            // where the blanks were.
                                            while (m_dbuf[m_dbytes] == 32 && m_dbuf[m_dbytes - 1] == 0)
                                            {
                                                m_dbuf[m_dbytes--] = 0;
                                                m_dbuf[m_dbytes--] = 0;
                                            }
                                            m_dbytes++;
                                            
                                            l1 = tail_m_dbytes - iStartoff;
                                            pUnicode = new byte[l1];
                                            
                                            
                                            for (int k = 0; k < l1; k++)
                                            {
                                                pUnicode[k] = m_dbuf[k + iStartoff];
                                                
                                            }

                                            // For UTF-16 output, iLen2 bytes of the converted
                                            // field replace the field at iStartoff, and m_dbytes
                                            // is set just past them, so each U field takes exactly
                                            // its width. The bytes one and two past that point are
                                            // set to blanks.
                                            if (m_bConvertToUTF16)
                                            {                                 
                                                 pUnicode = ICUCharsetCoder.convert(pUnicode, "", true, CONVADD.TARGET__UTF16LE) ;
                                                 
                                                 for (int k = 0; k < iLen2; k++ )
                                                 {                                                     
                                                     m_dbuf[k + iStartoff] = pUnicode[k];
                                                 }
                                                 
                                                 m_dbytes = iStartoff + iLen2;
                                                
                                                m_dbuf[m_dbytes + 1] = 32;
                                                m_dbuf[m_dbytes + 2] = 32;            
                                               
                                            }
                                            else
                                            {
                                                 // For code-page output, the first iLen2 / 2 bytes
                                                 // are zeroed and the converted bytes are written
                                                 // from iStartoff. m_dbytes is then set to iStartoff
                                                 // + iLen2 / 2 with a blank there, so a width of 9
                                                 // leaves m_dbytes four bytes after the start.
                                                 pUnicode = ICUCharsetCoder.convert(pUnicode, m_xferinfo.m_szWindowsCP, false, CONVADD.SOURCE_UTF16BE);                                        
                                                 int ln = pUnicode.length;
                                                 
                                                 for(int tmp1 = 0; tmp1 < iLen2/2; tmp1++)
                                                 {
                                                    m_dbuf[iStartoff + tmp1] = 0;
                                                 }
                                                 
                                                 for(int tmp1 = 0; tmp1 < ln; tmp1++){
                                                    m_dbuf[iStartoff + tmp1] = pUnicode[tmp1];
                                                }
                                                
                                                 
                                                m_dbytes = iStartoff + iLen2 / 2;
                                                m_dbuf[m_dbytes] = 32;
                                                
                                            }                                  
                                        }
                            }                           
                            break;
                // In pRec, a D field holds the first part, one separator byte and the second part,
                // l1 + l2 + 1 bytes, and its last byte may carry a negative mark. The parts come
                // from length/8 and length%8 before VERSION_PRECISION, and from the length and the
                // precision entry afterwards.
                case 'D':
                                    {
                                    int l1;
                                    int l2;
                                    if (m_xferinfo.m_ProtocolVersion < VERSION_PRECISION)
                                    {                      
                                        l2 = iLen % 8;
                                        l1 = iLen / 8;                            
                                    }
                                    else
                                    { 
                                        // Uses the precision if version >= 4
                                        byPrecision = pPrecisionplace[pPrecisionplaceIncr];
                                        l2 = byPrecision;
                                        l1 = iLen;           
                                        pPrecisionplaceIncr++;
                                    }
                                    iLen = l1 + l2 + 1;
                                    int x = ptr1[l1 + l2 ];
                                    
                                    // Without ncc, a last byte that is neither a digit nor a blank
                                    // marks a negative value. A '-' then goes into the sign column
                                    // at m_dbytes and the byte is restored: m_xferinfo.zero
                                    // becomes '0', and any other byte drops by 25, so 'L' (76)
                                    // becomes '3' (51). This reverses the mark that ImportRecord
                                    // sets.
                                    if (m_xferinfo.ncc == false)
                                    {
                                        if (x < 48 || x > 57)
                                        {
                                            if(x != 32)
                                            {
                                                m_dbuf[m_dbytes] = '-';
                                                if (ptr1[l1 + l2]== m_xferinfo.zero)
                                                {
                                                    ptr1[l1 + l2] =  48;
                                                }
                                                else
                                                {
                                                    ptr1[l1 + l2] = (byte) (ptr1[l1 + l2]-25);
                                                }                                          
                                            }                                   
                                        }                                 
                                    }
                                     
                                    // With ncc, the separator is dropped, only the digits of both
                                    // parts are written, and there is no sign column. UTF-16
                                    // output converts iLen bytes from m_dbytes, one more than the
                                    // digits, and advances two bytes for each.
                                    if (m_xferinfo.ncc)
                                    {                            
                                        System.arraycopy(ptr1, 0, m_dbuf, m_dbytes, l1);                                   
                                        System.arraycopy(ptr1, l1 + 1, m_dbuf, m_dbytes + l1, l2);
                                                                  
                                        if(m_bConvertToUTF16 )
                                        {                                               
                                             byte[] tmp = new byte[iLen];
                                             System.arraycopy(m_dbuf, m_dbytes,  tmp, 0, iLen);
                                             
                                             tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE);                                                 
                                                 
                                              if(tmp.length == 0){
                                                 m_ErrorNum = 19086; // bad UTF conversion
                                                 return 3;
                                              }
                                              
                                              for(int ind = 0; ind < tmp.length; ind++) 
                                              {
                                                  m_dbuf[ind + m_dbytes] = tmp[ind];
                                              }
                                              
                                              m_dbytes += iLen * 2;
                                        }
                                        else
                                        {
                                            m_dbytes += l1 + l2;
                                        }
                                    }
                                    else
                                    {                                       
                                        // Without ncc, the sign column at iStartBytes is kept and
                                        // the whole field, separator included, follows it. Parts
                                        // of 5 and 2 write 1 + 8 = 9 bytes, matching the
                                        // constructor's width. In UTF-16 the sign and the field
                                        // are converted together, and m_dbytes ends 2 × 9 = 18
                                        // bytes after iStartBytes.
                                        iStartBytes = m_dbytes;
                                        m_dbytes++;
                                        
                                        System.arraycopy(ptr1, 0, m_dbuf, m_dbytes, iLen);
                                        
                                        if(m_bConvertToUTF16 )
                                        {
                                            byte[] tmp = new byte[iLen + 1];
                                            
                                            System.arraycopy(m_dbuf, iStartBytes, tmp, 0, iLen + 1);
                                            
                                            tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE); 
                                            
                                            if(tmp.length == 0){
                                               m_ErrorNum = 19086; // bad UTF conversion
                                               return 3;
                                            }
                                            for(int ind = 0; ind < tmp.length; ind++) 
                                            {
                                                m_dbuf[ind + iStartBytes] = tmp[ind];
                                            }
                                            m_dbytes += 1;
                                            m_dbytes += iLen * 2;
                                            
                                        }
                                        else
                                        {
                                             m_dbytes += iLen;                                    
                                        }  
                                    }                       
                                    }
                                    break;                
                case 'A':
                case 'Y':
                                   
                                    // Zero bytes in A and Y fields are exported as blanks.
                                    for (int cnt = 0; cnt < iLen; cnt++)
                                    {
                                        if (ptr1[cnt] == 0)
                                            ptr1[cnt] = 32;
                                    }
                                    if (m_xferinfo.ncc == false)
                                    {
                                        // Without ncc, translation through cp437 applies only with
                                        // the old table, and trans2OEM has no effect. Only this
                                        // field is converted, in place, one byte per character.
                                        if (m_xferinfo.bUseOldTransTab)
                                        {
                                            if (m_xferinfo.trans2OEM == 0)
                                            {
                                            }
                                            String tmp = new String(ptr1, 0, iLen, StandardCharsets.ISO_8859_1);
                                            String tmp1 = null;
                                            try
                                            {
                                                tmp1 = new String(tmp.getBytes(StandardCharsets.ISO_8859_1), "cp437");
                                                System.arraycopy(tmp1.getBytes(StandardCharsets.ISO_8859_1), 0, ptr1, 0, iLen);

                                            } catch (UnsupportedEncodingException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                             if (m_xferinfo.trans2OEM != 0)
                                             {
                                             }
                                        }                            
                                    }  

                                    // The field is copied as it is. In UTF-16 output the copied
                                    // bytes are converted from m_szWindowsCP and m_dbytes moves
                                    // two bytes per input byte, so a 10-byte field takes 20.
                                    System.arraycopy(ptr1, 0, m_dbuf, m_dbytes, iLen);
                                   
                                    if(m_bConvertToUTF16 )
                                    {
                                         byte[] tmp = new byte[iLen];
                                         System.arraycopy(m_dbuf, m_dbytes,  tmp, 0, iLen);
                                         
                                         tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE);                                             
                                             
                                          if(tmp.length == 0)
                                          {
                                             m_ErrorNum = 19086; // bad UTF conversion
                                             return 3;
                                          }
                                          for(int ind = 0; ind < tmp.length; ind++) 
                                          {
                                              m_dbuf[ind + m_dbytes] = tmp[ind];
                                          }
                                          
                                          if(m_dbuf.length == 0)
                                          {
                                              m_ErrorNum = 19086; // bad UTF conversion
                                              return 3;
                                          }
                                          
                                          m_dbytes += iLen * 2;
                                    }
                                    else{
                                          m_dbytes += iLen;
                                    }
                                    
                                    break;                        
                case 'N':
                            
                                {
                                    // The last byte of an N field carries the negative mark and is
                                    // handled as for D. Without ncc, a sign column precedes the
                                    // field, so the line takes iLen + 1 bytes, or 2 × (iLen + 1)
                                    // in UTF-16, where the sign is converted together with the
                                    // field.
                                    int x = ptr1[iLen - 1];

                                    if (m_xferinfo.ncc == false)
                                    {
                                        if (x < 48 || x > 57)
                                        {
                                            if (x != 32)
                                            {
                                                m_dbuf[m_dbytes] = '-';
                                                if (ptr1[(iLen - 1)] == m_xferinfo.zero)
                                                {
                                                    ptr1[(iLen - 1)] = 48;
                                                }
                                                else
                                                {
                                                    ptr1[(iLen - 1)] = (byte) (ptr1[(iLen - 1)]-25);
                                                }
                                            }
                                        }
                                    }
                                     iConvELen = 0;
                                                                
                                     iStartBytes = m_dbytes;
                                     if (m_xferinfo.ncc == false)
                                     {
                                         m_dbytes++;
                                     }
     
                                     for(int k2 = 0; k2 < iLen; k2++)
                                     {
                                         m_dbuf[m_dbytes + k2] = ptr1[k2];
                                     }                               
                                
                                    if (m_bConvertToUTF16)
                                    {
                                        if (m_xferinfo.ncc == false)
                                        {
                                            iConvELen = 1;
                                        }

                                        byte[] tmp = new byte[iLen + iConvELen];
                                        System.arraycopy(m_dbuf, iStartBytes,  tmp, 0, iLen + iConvELen);
                    
                                        tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE);   
                        
                                        if(tmp.length == 0)
                                        {
                                            m_ErrorNum = 19086; // bad UTF conversion
                                            return 3;
                                        }
                                  
                                        for (int ind = 0; ind < tmp.length; ind++)
                                        {
                                            m_dbuf[ind + iStartBytes] = tmp[ind];
                                        }

                                        if (m_xferinfo.ncc == false)
                                        {
                                            m_dbytes++;
                                        }

                                        m_dbytes += iLen * 2;
                            
                                    }
                                    else
                                    { 
                                        m_dbytes += iLen;
                                    }
                                
                                }  
                                break;
                case 'L':
                                {
                                   // An L field exports 'X' only when the input byte is 'X'; any
                                   // other value gives a blank.
                                   if (ptr1[0] == 'X')
                                       m_dbuf[m_dbytes] = 'X';
                                   else
                                       m_dbuf[m_dbytes] = 32;

                                   if (m_bConvertToUTF16)
                                   {
                                       byte[] tmp = new byte[1];
                                       System.arraycopy(m_dbuf, m_dbytes,  tmp, 0, 1);
                                       tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE); 
                       
                                        if(tmp.length == 0)
                                        {
                                           m_ErrorNum = 19086; // bad UTF conversion
                                           return 3;
                                        }                   
                                        for(int ind = 0; ind < tmp.length; ind++) 
                                        {
                                            m_dbuf[ind + m_dbytes] = tmp[ind];
                                        }
                                        m_dbytes += 2;          
                                   }
                                   else
                                      m_dbytes++;                    
                            
                                 }
                                 break;                      
                case 'F':
                                        {
                                            // F fields carry the negative mark on the fifth byte
                                            // from the end, matching ImportRecord. Otherwise they
                                            // are written like N fields, with a sign column unless
                                            // ncc is set.
                                            int x = ptr1[iLen - 5];
                                            if (m_xferinfo.ncc == false)
                                            {
                                                if (x < 48 || x > 57)
                                                {
                                                    if (x != 32)
                                                    {
                                                        m_dbuf[m_dbytes] = '-';
                                                        if (ptr1[iLen - 5] == m_xferinfo.zero)
                                                        {
                                                            ptr1[(iLen - 5)] = 48;
                                                        }
                                                        else
                                                        {
                                                            ptr1[(iLen - 5)] = (byte)(ptr1[(iLen - 5)] - 25);
                                                        }
                                                    }
                                                }
                                               
                                            } 

                                            iConvELen = 0;
                                            iStartBytes = m_dbytes;

                                            if (m_xferinfo.ncc == false)
                                            {
                                                m_dbytes++;
                                            }
        
                                            System.arraycopy(ptr1, 0, m_dbuf, m_dbytes, iLen);
                       
                                            if (m_bConvertToUTF16)
                                            {
                                                if (m_xferinfo.ncc == false)
                                                {
                                                    iConvELen = 1;
                                                }

                                                byte[] tmp = new byte[iLen + iConvELen];
                                                System.arraycopy(m_dbuf, iStartBytes, tmp, 0, iLen + iConvELen);

                                                tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE);

                                                if(tmp.length == 0)
                                                {
                                                   m_ErrorNum = 19086; // bad UTF conversion
                                                   return 3;
                                                }
                               
                                                for(int ind = 0; ind < tmp.length; ind++) 
                                                {
                                                   m_dbuf[ind + iStartBytes] = tmp[ind];
                                                }

                                                if (m_xferinfo.ncc == false)
                                                {
                                                    m_dbytes++;
                                                }
                           
                                                m_dbytes += iLen * 2;
                            
                                            }
                                            else
                                            {
                                                  m_dbytes += iLen;    
                                            } 
                                        }            
                                        break;  
                                default:        /* foul up */
                                    m_ErrorNum = 17002;
                                    siRet = 3;
                                    break;
            } 
            // A failed field stops the loop, and siRet then keeps the line end from being written.
            if( siRet != 0){    
                break;
            }
            else{  
                // Drops the consumed field from the front of ptr1 and the consumed pair from
                // pFormat. When no bytes remain after this field, both arrays are left as they
                // are.
                int tmpLength = ptr1.length - iLen;
                if( tmpLength != 0 ){
                    byte[] tmpptr = new byte[tmpLength];
                    System.arraycopy(ptr1, iLen, tmpptr, 0, tmpLength);
                    ptr1 =  tmpptr ;
                    tmpLength = pFormat.length - 2;  
                    char[] tmpptr1 = new char[tmpLength];
                    System.arraycopy(pFormat, 2, tmpptr1, 0, tmpLength);
                    pFormat = tmpptr1;
                } 
            }        
        }  
        
        if( siRet == 0 )
        {
            // Process trailing blanks removal

             if (( !m_bConvertToUTF16 ) && ( !m_xferinfo.keep_blanks) && ( !m_xferinfo.ncc ) && ( !m_asciibinary))
             {
                 // Trailing blanks are trimmed only for plain code-page text without keep_blanks,
                 // ncc or binary data. The scan goes back from the end of the content, at most
                 // lenrcds bytes, and drops every byte whose unsigned value is 32 or less, control
                 // bytes included. A record ending in 'AB' and three blanks loses three bytes.
                 for (j = 0; j < m_xferinfo.lenrcds; j++)
                 {
                   byte currentByte = m_dbuf[m_dbytes - j -1];
                   int currentInt = currentByte & 0xFF;
                   if (currentInt > ' ')
                       break;
                 }                
                 m_dbytes -= j;  
             }
             
             iStartBytes = m_dbytes;
             // CR LF ends every successful record. In UTF-16 the two bytes are converted in place
             // and m_dbytes advances by two more, four in all.
             m_dbuf[m_dbytes++] = (byte) '\r'; // Carriage return
             m_dbuf[m_dbytes++] = (byte) '\n'; // Line feed  
             iConvELen = 2;
             if ( m_bConvertToUTF16 )
             {            
                byte[] tmp = new byte[iConvELen];
                System.arraycopy(m_dbuf, iStartBytes, tmp, 0, iConvELen);
                tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, true, CONVADD.TARGET__UTF16LE);
                   
                if(tmp.length == 0){
                   m_ErrorNum = 19086; // bad UTF conversion
                   siRet = 3;
                   return siRet;
                }
                
                for(int ind = 0; ind < tmp.length; ind++) 
                {
                    m_dbuf[ind + iStartBytes] = tmp[ind];
                }         
                m_dbytes += 2;
            }
        }

        // With API transfers the record is not kept: m_dbuf is blanked and m_dbytes reset after
        // each record, so nothing is left for CloseExport to write.
        if ( m_xferinfo.bAPIFileXfer )
        {
            byte[] pData = new byte[m_dbytes];
            System.arraycopy(m_dbuf, 0, pData, 0, m_dbytes);
            
            Arrays.fill(m_dbuf, (byte)32); // clear m_dbuf
                
            m_dbytes = 0;
        }
       return siRet ;       
    }   

    /**
     * Writes whatever is left in m_dbuf at the end of an export and clears the buffer. It returns
     * 3, with 19045 and the file name in m_ErrParm1, when the write fails or is short, and 0
     * otherwise. For API transfers nothing is written, and the check passes with zero bytes.
     */
    @Override
    public short CloseExport()
    {
        int iRc;

        if (m_xferinfo.printer)
        {
          m_xferinfo.new_page = false;
          boolean rt = true;
        
          if(rt )
              iRc = m_dbytes;
          else
              iRc = -1;
        }
        else if (m_xferinfo.bAPIFileXfer == false)
        {
            // The final write sends m_dbytes bytes from the start of the buffer; the count may be
            // zero.
            IPCCLIB pcclib  = FileAccess.getInstance().get(Thread.currentThread().getId());
            iRc = pcclib.PCCWriteFile(m_xferinfo.dfileptr, m_dbuf, 0, m_dbytes);          
        }
        else
        {
           iRc = 0;
           m_dbytes = 0;
        }
        if (iRc == -1 || m_dbytes != iRc)
        {
            m_ErrorNum = 19045;
            m_ErrParm1 = m_xferinfo.szFilename;
            return 3;
        }
        m_dbytes = 0;
        Arrays.fill(m_dbuf, (byte)32);
        return 0;
    }    
    
/**
 * Reads one text line into rcd_buf, at most len bytes, refilling m_upbuf from the input file
 * whenever m_ubytes reaches zero. The line ends at CR or LF. Form feeds become blanks unless
 * ncd_0c is set, and tabs expand to the next column that is a multiple of 8. Bytes beyond len are
 * skipped up to the line end. Returns 0 for a line, −1 when the file ended before any byte, or 3
 * with 17024 when a refill contains a zero byte.
 */
private short ft_gasc( byte[] rcd_buf, int len )
{
    short rc = 0, cr_found = 0;
    int j = 0, i = 0, k;

    while (i < len)
    {
        // j is the 1-based column of the byte being read and drives the tab stops.
        j++;
        if (m_ubytes == 0)
        {
            IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
            m_ubytes      =  pcclib.PCCReadFile(m_xferinfo.ufileptr, m_upbuf, m_upbuflen);
            
            m_upbufptr = m_upbuf;
            upbufptrIncr = 0;
            // Each refill is checked from its last byte back, and a single zero byte fails the
            // read with 17024.
            k = m_ubytes;
            while (k-- > 0)
            {
                if (m_upbufptr[k] == 0)
                {
                    m_ErrorNum = 17024;
                    return 3;
                }
            }
        }
        // End of file before the first byte of the line gives −1; later in the line it just ends
        // the line.
        if (m_ubytes == 0)
            if (rc == 0)
                return -1;  // Nothing read
            else
                break;
        rc = 1;
        // The line-end byte stays in m_upbuf for the skip loop below.
        if (m_upbufptr[upbufptrIncr] == '\r' || m_upbufptr[upbufptrIncr] == '\n')
            break;
        rcd_buf[i] = m_upbufptr[upbufptrIncr++];
        if (rcd_buf[i] == '\n')
            rcd_buf[i] = ' ';
        if (m_xferinfo.ncd_0c == false)
            if (rcd_buf[i] == '\f')
                rcd_buf[i] = ' ';
        // A tab in column 3 fills indexes 2 to 7 with blanks, and the next byte lands at index 8
        // (column 9). A tab in column 8 gives a single blank, and the fill also stops at len.
        if (rcd_buf[i] == '\t')
        {
            for (; j % 8 != 0 && i < len; j++, i++)
            {
                rcd_buf[i] = ' ';
            }
            if (i < len)
                rcd_buf[i] = ' ';
        }
        i++;
        m_ubytes--;
    }                         /* skip rest of record */
    // Consumes the rest of the line through its LF. After a CR, any byte other than LF ends the
    // line without being consumed, so a bare CR also counts as a line end. End of file returns 0.
    while (true)
    {
        if (m_ubytes == 0)
        {
            IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
            m_ubytes      =  pcclib.PCCReadFile(m_xferinfo.ufileptr, m_upbuf, m_upbuflen);          
       
            m_upbufptr = m_upbuf;
            upbufptrIncr = 0;
            k = m_ubytes;
            while (k-- > 0)
            {
                if (m_upbuf[k] == 0)
                {
                    m_ErrorNum = 17024;
                    return 3;
                }
            }
        }
        if (m_ubytes == 0)
            return 0;
        if (m_upbufptr[upbufptrIncr] == '\r')
            cr_found = 1;          // crlf at end of line
        else if (cr_found !=0 && m_upbufptr[upbufptrIncr] != '\n')
            return 0;
        if (m_upbufptr[upbufptrIncr++] == '\n')
        {
            m_ubytes--;
            return 0;
        }
        m_ubytes--;
    }
}

/**
 * Reads exactly len bytes for a binary record, CR and LF included, refilling m_upbuf as needed. It
 * returns −1 when no byte is available at the start, and 0 otherwise. A file that ends mid-record
 * leaves the rest of rcd_buf as it was, which ImportRecord has blanked.
 */
private short ft_gbin(byte[] rcd_buf, int len)
{
    boolean bFoundData = false;
    
    int i = 0;
    
    while (i < len)
    {
        if (m_ubytes == 0)
        {
            IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
            m_ubytes =  pcclib.PCCReadFile(m_xferinfo.ufileptr, m_upbuf, m_upbuflen);
            
            m_upbufptr = m_upbuf;
            upbufptrIncr = 0;
            if (m_ubytes != 0)
            {
            }      
        }
        if (m_ubytes != 0)
        {
                bFoundData = true;
                rcd_buf[i++] = m_upbufptr[upbufptrIncr++];
            m_ubytes--;
        }
        else if (bFoundData == false)
            return -1;  // Nothing read
        else
            break;
    }                         /* skip rest of record */
    // Whatever follows the record on its line is dropped, up to and including the LF, or up to end
    // of file.
    while (true)
    {
        if (m_ubytes == 0)
        {           
            IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
            m_ubytes =  pcclib.PCCReadFile(m_xferinfo.ufileptr, m_upbuf, m_upbuflen);
        
            m_upbufptr = m_upbuf;
            upbufptrIncr = 0;
            if (m_ubytes != 0)
            {
            }     
        }
        if (m_ubytes == 0)
            return 0;
        if (m_upbufptr[upbufptrIncr++] == '\n')
        {
            m_ubytes--;
            return 0;
        }
        m_ubytes--;
    }
}

/**
 * Returns true only for an existing path that is not a directory.
 */
private boolean IsFileExist(String pcsFilename)
{ 
	File f = new File(pcsFilename);  
	if(f.exists() && !f.isDirectory())
	{        
		return true;
	}
	else
	{
	    return false;   
	}      
}

/**
 * Checks the first bytes of the input file for a UTF-16 (FF FE) or UTF-8 (EF BB BF) byte order
 * mark; a mark found sets m_bHasUnicodeData and m_csCodepage. In every case the input file is
 * closed and reopened, and after a mark its bytes are read off, so record reading starts at the
 * first data byte. Returns −1 for an empty file and 0 otherwise.
 */
private short ReadUnicodeBOM()
{
            
    int upbuflen = 2048;
    // Reads into a local buffer, so m_upbuf and m_ubytes stay untouched; the reopen then discards
    // what was read here.
    byte[] upbuf = new byte[upbuflen];
    
    int ubytes = 0;
    
    IPCCLIB pcclib  = FileAccess.getInstance().get(Thread.currentThread().getId());    
    ubytes = pcclib.PCCReadFile(m_xferinfo.ufileptr, upbuf, upbuflen); // upbuflen read here
    
    int dwErrCode = 0;
        
    // An empty file is reopened too and −1 is returned; the constructor ignores that result.
    if (ubytes == 0 )
    {        
        pcclib.PCCCloseFile(m_xferinfo.ufileptr);
        m_xferinfo.ufileptr = pcclib.PCCOpenFile(m_xferinfo.szFilename, IPCCLIB.PCCFILEREAD, 0, dwErrCode);        
        return -1;
    }
  
    if (upbuf[0] == (byte)0xFF && upbuf[1] == (byte)0xFE)
    {
        m_bHasUnicodeData = true;
        m_csCodepage = "UTF-16";
        pcclib.PCCCloseFile(m_xferinfo.ufileptr);
        m_xferinfo.ufileptr = pcclib.PCCOpenFile(m_xferinfo.szFilename, IPCCLIB.PCCFILEREAD, 0, dwErrCode);
        pcclib.PCCReadFile(m_xferinfo.ufileptr, new byte[2] , 2); 
    }
    else if (upbuf[0] == (byte)0xEF && upbuf[1] == (byte)0xBB && upbuf[2] == (byte)0xBF)
    {
        // This branch is reached when the first three bytes are EF BB BF. Even a file of one or
        // two bytes can be compared at three positions without going past the array, because upbuf
        // is 2048 bytes long and starts zeroed.
        m_bHasUnicodeData = true;
        m_csCodepage = "UTF-8";
        pcclib.PCCCloseFile(m_xferinfo.ufileptr);
        m_xferinfo.ufileptr = pcclib.PCCOpenFile(m_xferinfo.szFilename, IPCCLIB.PCCFILEREAD, 0, dwErrCode);
        pcclib.PCCReadFile(m_xferinfo.ufileptr, new byte[3], 3); 
    }
    else
    {
        pcclib.PCCCloseFile(m_xferinfo.ufileptr);
        m_xferinfo.ufileptr = pcclib.PCCOpenFile(m_xferinfo.szFilename, IPCCLIB.PCCFILEREAD, 0, dwErrCode);
    }
    return 0;
}
    
/**
 * Refuses Unicode data in a file whose extension is NCC, in any case. It sets 19047 on export and
 * 19048 for any other transfer, and returns 1. Otherwise it returns 0 and leaves m_ErrorNum as it
 * was.
 */
private int CheckForNccAndUnicode()
{
    int iRc = 0;
    String sExt = FileTransferUtils.getFileExtension(m_xferinfo.szFilename);       
    if (sExt.isEmpty() == false && sExt.equalsIgnoreCase("NCC")  &&  m_bHasUnicodeData == true)
    {
        if (m_xferinfo.xfer == IPCCFileTrans.FT_DNCD)
        {
            m_ErrorNum = 19047;
        }            
        else
        {
            m_ErrorNum = 19048;
        }            
        iRc = 1;
    }    
    return iRc;
}
    
/**
 * Reads one line of a Unicode file and leaves it in two forms: the Unicode bytes in m_upUCBuf for
 * U and binary fields, and a code-page form in rcd_buf, cut to len bytes. The line is taken as
 * UTF-8 when m_csCodepage is UTF-8, and as two-byte units otherwise. Returns −1 when no data is
 * left at the start, 3 with 19086 on a failed conversion, and 0 otherwise.
 */
private int ft_getUni(byte[] rcd_buf, int len)  
{
    int  cr_found = 0 ;
    int iRet = 0 ;
    
    if (m_ubytes == 0)
    {
         iRet  = ReadFromFile(); 
        if (iRet == -1)
            return -1;
    }
    
    // tmpbuf gathers the line; it holds 4096 bytes, twice m_upbuflen.
    int tmpbuflen = m_upbuflen * 2;
    
    byte[] tmpbuf = new byte[tmpbuflen];
    
    
    int iBytes_in_Line = 0;
    
    if(m_csCodepage.equals("UTF-8"))  
    {
        cr_found = 0;
        
        int i = 0;
        while (cr_found == 0)
        {
            while (m_ubytes > 0)
            {
                // In UTF-8 a line ends at a single CR or LF byte, which stays in m_upbuf until the
                // end handling below.
                if (m_upbufptr[m_upbufptrIncr] == '\r' || m_upbufptr[m_upbufptrIncr] == '\n')
                {
                    cr_found = 1;
                    iBytes_in_Line = i;
                    break;
                }
                
                tmpbuf[i] = m_upbufptr[m_upbufptrIncr++];
                m_ubytes--;
                if (m_xferinfo.ncd_0c == false)
                    if (tmpbuf[i] == '\f')
                        tmpbuf[i] = ' ';
                // A tab becomes exactly eight blanks rather than a move to the next tab stop, so
                // the bytes after it shift by seven positions.
                if (tmpbuf[i] == '\t')
                {
                    byte bt = (byte)' ';
                    for(int j = 0 ; j < 8 ; j++)
                    {
                        tmpbuf[i + j] = bt;
                    }
                    
                    i += 7; 
                }
                i++;
            }

            // When m_upbuf runs out before a line end, the next chunk is read and gathering
            // continues at i. End of file ends the line with whatever has been gathered.
            if (cr_found == 0)
            {
                iBytes_in_Line = i;
                iRet = ReadFromFile();
                if (iRet == -1)
                {
                    cr_found = 1;
                    continue;
                }
                
                byte[] tmpbuf1 = new byte[tmpbuf.length];
                System.arraycopy(tmpbuf, 0, tmpbuf1, 0, tmpbuf1.length);
                
                tmpbuf = new byte[tmpbuflen];
                
                System.arraycopy(tmpbuf1, 0, tmpbuf, 0, tmpbuf1.length);
            }   
        }     // end while
        
        // Consumes one CR and then one LF, so CR LF, a lone CR and a lone LF each end exactly one
        // line.
        if (m_ubytes > 0)   // Move past cr, lf, etc
        {            
            if (m_upbufptr[m_upbufptrIncr] == '\r')
            {
                m_ubytes--;
                m_upbufptrIncr++;
            }      
            
            if (m_ubytes > 0 && m_upbufptr[m_upbufptrIncr] == '\n')
            {
                m_ubytes--;
                m_upbufptrIncr++;
            }
        }
     
        // ConvertUFT8Line fills m_upUCBuf and rewrites tmpbuf in the code page, padded with blanks
        // to the same byte count, so iBytes_in_Line still measures the code-page line.
        int iRc = ConvertUFT8Line(tmpbuf, iBytes_in_Line);
         
        if (iRc != 0)
        {
            tmpbuf = null;
            return iRc;
        }
        
        int iRealLen = iBytes_in_Line;
         
        // Only len bytes reach rcd_buf: a longer line is cut, and a shorter one leaves the blanks
        // that ImportRecord put there.
        if (iRealLen <= len)
        {
            System.arraycopy(tmpbuf, 0, rcd_buf, 0, iRealLen);  
        }
        else
        {
            System.arraycopy(tmpbuf, 0, rcd_buf, 0, len);
        }                
    }
    else
    {
                        
        cr_found = 0;
        
        int  i = 0;
        while (cr_found == 0)
        {
            
            while (m_ubytes > 0)
            {
                // UTF-16 lines end at a CR or LF unit, meaning that byte followed by a zero byte.
                // Units are copied two bytes at a time.
                if ((m_upbufptr[m_upbufptrIncr] == '\r' && m_upbufptr[m_upbufptrIncr + 1] == 0) ||
                    (m_upbufptr[m_upbufptrIncr] == '\n' && m_upbufptr[m_upbufptrIncr + 1] == 0))
                {
                    cr_found = 1;
                    iBytes_in_Line = i;
                    break;
                }
                
                tmpbuf[i++] = m_upbufptr[m_upbufptrIncr++];
                tmpbuf[i] = m_upbufptr[m_upbufptrIncr++];
                m_ubytes = m_ubytes-2;                
                i++;
            }
                    
            if (cr_found == 0)
            {
                iBytes_in_Line = i;
                iRet = ReadFromFile();
                if (iRet == -1)
                {
                    cr_found = 1;
                    continue;
                }
                 
                byte[] tmpbuf1 = new byte[tmpbuf.length];
                System.arraycopy(tmpbuf, 0, tmpbuf1, 0, tmpbuf1.length);
                
                tmpbuf = new byte[tmpbuflen];
                
                System.arraycopy(tmpbuf1, 0, tmpbuf, 0, tmpbuf1.length);
            }
        }
        
        // Skips a CR unit and then an LF unit, two bytes each.
        if (m_ubytes > 0)   // Move past cr, lf, etc
        {        
            if (m_upbufptr[m_upbufptrIncr] == '\r')
            {
                m_ubytes = m_ubytes - 2;
                m_upbufptrIncr = m_upbufptrIncr + 2;
            }
            
            if (m_ubytes > 0 && m_upbufptr[m_upbufptrIncr] == '\n')
            {
                m_ubytes = m_ubytes - 2;
                m_upbufptrIncr = m_upbufptrIncr + 2;
            }                
        }

        // The raw UTF-16 bytes go into m_upUCBuf behind any unread bytes, where U, B and X fields
        // read them.
        iRet = CopyNewAndRemainingBytes(tmpbuf, iBytes_in_Line);

        if (iRet != 0)
        {
            tmpbuf = null;
            return iRet;
        }
            
        // iULen counts two-byte units, and that many bytes of the converted line go to rcd_buf, so
        // a 20-byte line copies 10.
        int iULen = iBytes_in_Line / 2;        
        
        byte[] tmp = new byte[iBytes_in_Line];
        System.arraycopy(tmpbuf, 0, tmp, 0, iBytes_in_Line);
        
        tmpbuf = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, false, CONVADD.SOURCE_UTF16LE);          
        
        if(tmpbuf.length == 0)
        {
            m_ErrorNum = 19086; // bad UTF conversion
            tmpbuf = null;
            return 3;        
        }
                    
        if (iULen <= len)
        {            
            System.arraycopy(tmpbuf, 0, rcd_buf, 0, iULen);
        }
        else
        {
            System.arraycopy(tmpbuf, 0, rcd_buf, 0, len);
        }
    }     
        
    return 0;
}
    
/**
 * Refills m_upbuf only when it is empty and resets m_upbufptrIncr to its start. Returns −1 when
 * the read gives no bytes, and 0 otherwise. A call made while bytes are still pending does nothing
 * and returns 0.
 */
private int ReadFromFile()
{    
     int rc = 0;        
     if ( m_ubytes == 0 )
     {
          IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());        
          m_ubytes = pcclib.PCCReadFile(m_xferinfo.ufileptr, m_upbuf, m_upbuflen);            
             
          m_upbufptr = m_upbuf ;
          m_upbufptrIncr = 0;
            
          if (m_ubytes == 0)
              rc = -1;  // Nothing read

       }
       return rc ;
}

/**
 * Leaves two forms of the line. m_upUCBuf receives the conversion of the raw bytes, with room for
 * twice their length, and U fields read it through m_iUCBytes. lpLine receives the code-page form,
 * filled with blanks to its original byte count, and the other fields read it through m_tempbuf.
 */
private int ConvertUFT8Line(byte[] lpLine,  int iBytes_in_Line)
{
    // The raw line is placed behind the unread bytes of m_upUCBuf first, and an error from that
    // step is passed back unchanged.
    int iRet = CopyNewAndRemainingBytes(lpLine, iBytes_in_Line);
    if (iRet != 0)
    {
        return iRet;
    }

    // The conversion input is a buffer twice the line length, whose first iBytes_in_Line bytes
    // come from the start of m_upUCBuf. The result replaces m_upUCBuf from its start.
    byte[] tmp = new byte[iBytes_in_Line *2 ];
    System.arraycopy(m_upUCBuf, 0,  tmp, 0, iBytes_in_Line );
    tmp = ICUCharsetCoder.convert(tmp, "utf-8   ", true, CONVADD.NONE);
    
    if(tmp.length == 0)
    {
        m_ErrorNum = 19086; // bad UTF conversion
        return 3;        
    }

    System.arraycopy(tmp, 0,  m_upUCBuf, 0, tmp.length );   

    tmp = new byte[iBytes_in_Line];
    System.arraycopy(lpLine, 0,  tmp, 0, iBytes_in_Line );
    tmp = ICUCharsetCoder.convert(tmp, m_xferinfo.m_szWindowsCP, false, CONVADD.UTF8_TO_CODEPAGE);
    
    if(tmp.length == 0)
    {
        m_ErrorNum = 19086; // bad UTF conversion
        return 3;        
    }

    System.arraycopy(tmp, 0,  lpLine, 0, tmp.length );
    // Pads lpLine with blanks from the converted length up to the original byte count. If a
    // 10-byte line converts to 9 bytes, byte 9 becomes a blank.
    Arrays.fill(lpLine, tmp.length, iBytes_in_Line, (byte)' ');
     
    return 0;
}

/**
 * Moves the unused bytes of m_upUCBuf, from m_iUCBytesOut up to m_iUCTtlBytes, to the front,
 * appends the new line after them, and restarts m_iUCBytesOut at 0. With m_iUCTtlBytes 100 and
 * m_iUCBytesOut 96, the 4 unread bytes land at 0 to 3, a 50-byte line at 4 to 53, and
 * m_iUCTtlBytes becomes 54. Always returns 0.
 */
private int CopyNewAndRemainingBytes(byte[] lpLine,  int iBytes_in_Line)
{
    int iRemainingBytes = 0;
    int iCount = 0;
    byte[] pTmpBuf = null;     

    // A difference of zero or less means nothing is left over.
    iRemainingBytes = m_iUCTtlBytes - m_iUCBytesOut;        

    if (iRemainingBytes > 0)
    {         
        pTmpBuf = new byte[iRemainingBytes];
        System.arraycopy(m_upUCBuf, m_iUCBytesOut,  pTmpBuf, 0, iRemainingBytes );
    }
    else
    {
        iRemainingBytes = 0;
    }

    // The buffer grows by 1024 bytes, keeping its contents, when the bytes pending in m_upbuf plus
    // the leftover exceed its length.
    if (m_ubytes + iRemainingBytes > m_upUCBufLen)
    {
        byte[] tmpbuf1 = new byte[m_upUCBufLen];
        System.arraycopy(m_upUCBuf, 0, tmpbuf1, 0, tmpbuf1.length);

        m_upUCBufLen += 1024;
        m_upUCBuf = new byte[m_upUCBufLen];
         
        System.arraycopy(tmpbuf1, 0, m_upUCBuf, 0, tmpbuf1.length);
    }            

    // The whole buffer is zeroed before refilling, so bytes past the new content read as 0.
    Arrays.fill(m_upUCBuf , (byte)0);
    
    if (pTmpBuf != null)
    {
        System.arraycopy(pTmpBuf, 0, m_upUCBuf, 0, iRemainingBytes );
    }
          
    System.arraycopy(lpLine,iCount, m_upUCBuf, iRemainingBytes, iBytes_in_Line );
    
    m_iUCTtlBytes = iBytes_in_Line + iRemainingBytes ;
    m_iUCBytesOut = 0;
     
    return 0;
}

/**
 * Number of fields, half of frmtlen.
 */
private int m_numfields;
/**
 * Byte width of one line of the file in code-page form, as summed in the constructor; it is also
 * the read length passed to the line readers.
 */
private int m_real_len;
/**
 * Type/length pairs of the record layout, taken from m_xferinfo.format.
 */
private char[] m_formplace;
/**
 * One line in code-page form, m_real_len bytes long. It is blanked before each read, decoded by
 * ImportRecord, and has its sign and digit bytes edited in place.
 */
private byte[] m_tempbuf;

/**
 * Capacity of m_upbuf: 2048 bytes.
 */
private int m_upbuflen;
/**
 * Raw chunk buffer for the line readers, refilled from the input file.
 */
private byte[] m_upbuf;
/**
 * Bytes of the current chunk not yet consumed; zero triggers the next read.
 */
private int m_ubytes;
/**
 * Set to m_upbuf at each refill, and read through upbufptrIncr or m_upbufptrIncr depending on the
 * reader.
 */
private byte[] m_upbufptr;
/**
 * Read position in m_upbufptr used by ft_gasc and ft_gbin, reset on every refill there.
 */
private int upbufptrIncr = 0;
/**
 * Read position in m_upbufptr used by ft_getUni, reset on every refill in ReadFromFile.
 */
private int m_upbufptrIncr;

/**
 * True when a B or X field appears in a record of more than one field. It selects ft_gbin on
 * import and turns off blank trimming on export.
 */
private boolean m_asciibinary;

/**
 * UTF-16, UTF-8, an empty string for plain export, or the Windows code page from XFERINFO. Import
 * compares it case-insensitively to decide how U and binary fields are read.
 */
private String  m_csCodepage;

/**
 * Whether lines carry Unicode data. It is set on import by a byte order mark, and on export by a U
 * field or the always option. It doubles the per-character steps of m_iUCBytes and the buffer
 * sizes.
 */
private boolean m_bHasUnicodeData;
/**
 * Export only: every field, sign and line end is written as UTF-16, after the FF FE header.
 */
private boolean m_bConvertToUTF16;

/**
 * Unicode form of the current line, plus any bytes left over from the previous one. On import, U,
 * B and X fields read it at m_iUCBytes.
 */
private byte[] m_upUCBuf;
/**
 * Capacity of m_upUCBuf: 8192 bytes at first, growing in steps of 1024.
 */
private int m_upUCBufLen;
/**
 * Number of valid bytes in m_upUCBuf after the last CopyNewAndRemainingBytes.
 */
private int m_iUCTtlBytes;
/**
 * Bytes of m_upUCBuf consumed by the current record, restarted at 0 for each record.
 */
private int m_iUCBytes;
/**
 * Bytes of m_upUCBuf consumed up to the end of the last record, including a skipped CR LF; the
 * next line keeps whatever lies beyond this point.
 */
private int m_iUCBytesOut;         
}
