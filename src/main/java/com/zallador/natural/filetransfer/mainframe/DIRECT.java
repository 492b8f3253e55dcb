package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.convert.PCCConvert;

/**
 * Mutable state shared by the steps of one transfer. Fields start as zero, false or null until a
 * step sets them.
 */
public class DIRECT {
	/************** global access **************/
	short act;                        // origin/step indicator
	short state;                      // stepping
	short xfer;                       // kind of transfer
	short rsp;                        // response from client

	/************** global access **************/
	short fileno;                     // file number for infile request
	short ErrorNum;                   // error return
	boolean new_page;                   // new page for cretrieve

	short conv;                       // end of conversion flag
	short mode;                       // transfer mode
	short last_buffer;                // last buffer flag
	short variable;                   // hold some value like buffer length, write flag etc.
	String start;                     // start position

	long totrcds;                     // total recordnumber
	int numrcds;                      // number of records to transfer
	String filename;                    // filename
	String ncf_filename;                // ncf filename

	String userid;                      // user label
	String library;                     // natural library
	String program;                     // natural program

	byte filler3;
	byte repeat;                      // repeat transfer flag
	byte delim;                       // field delimiter
	String szCodePage;                // code page name
	int buffer_cnt;                // buffer counter

	String ncf_format;
	String field_names;
	String field_names_orig;

	byte[] rcd_buffer;                // record buffer
	/**
	 * Index into rcd_buffer where record data starts after the leading record items.
	 */
	int rawOffset;                // offset of rcd_buffer depending on length of recordItems 	

	byte[] rw_buffer;                 // read/write buffer from dll caller
	boolean bUnixFTactive;                // is UnixFT in use default = false
	boolean bRecordSplit;                 // used for -(RECORD SPLIT) flag  

	int cbufBytesLeft;            // used for pre-pending remaining record part from prior PCCWriteFile call
	int cbuflen;               // conv buffer len in bytes
	int iMaxFormatNamesLen;       // max. Length of FormatNames (depends on maxlen of type and datatype or format)

	byte[] cbuf;                      // conv buffer
	byte[] ubuf;                      // unconverted buffer
	int ubuflen;               // unconv buffer len in bytes
	
	short uprcdcnt;                   // unconverted record count from last rw 
	short cbytes;                     // converted bytes from cbufcnt
	short cbufcnt;                    // bytes in convbuffer
	XFERPARM xferparm;

	/**
	 * The only public field; every other field is reachable only within this package.
	 */
	public PCCConvert pConvert;

	short wFuture1;                   // future use
	short wFuture2;

	int lFuture1;                  // future use
	int iFuture1;                  // future use
	int iFuture2;                  // future use
}
