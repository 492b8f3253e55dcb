/*
 * Wraps Java streams in handle-style calls that open, seek, read, write and close files and signal
 * failure through return values, printing or swallowing exceptions instead of throwing them. It
 * also manages the TMAN entries held in the SAGTM slot table. tm_tread reads a table by key and id
 * from the share file in two passes and splits it into header, offsets and data, while tm_topen
 * and tm_tcreate make empty data buffers in free slots. setShareFile and setSAGTM must be called
 * before any table method. After ld_tm loads the WORD table, ld_tmword indexes its type groups so
 * that tm_WordEntry can return one group per table number.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileTransferUtils;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PCCLIB implements IPCCLIB
{
	//-------------- PCCLIB variables -----------------
	public boolean isFromExternal = false;

// -----------Instances of other classes---------------
	
	private CShareFile shareFile;
	/**
	 * Slot table of TMAN entries indexed by handle; tm_tread and tm_tcreate fill a slot only while
	 * it is still empty.
	 */
	private SAGTM sagtm;
	public Hashtable<Integer, String> m_filepath = new Hashtable<Integer, String>(10);
	
	public void setShareFile(CShareFile shareFile)
	{
		this.shareFile = shareFile;
	}
	
	public CShareFile getShareFile()
	{
		return this.shareFile;
	}
	
	public void setSAGTM(SAGTM sagtm)
	{
		this.sagtm = sagtm;
	}
	
	public SAGTM getSAGTM()
	{
		return this.sagtm;
	}
	
	public ITMAN_ENTRY tman_get(short index)
	{
		return sagtm.get(index);
	}
	
	/**
	 * Chooses where PCCOpenFile reads /NATSHARE.SAG: from a NATSHARE.SAG file in the working
	 * directory when true, otherwise from the class-path resource.
	 */
	public void setFromExternal(boolean isFromExternal)
	{
		this.isFromExternal = isFromExternal;
	}
	
	//------------ Methods-------------------
	public int PCCSeekFile(Object handle, int lDistanceToMove, byte[] m_indexbuf, int m_index_size)
	{
		int dwNumberOfBytesRead = 0;
		InputStream inputStream = (InputStream) handle;
			
			try {
				// InputStream.skip moves forward from wherever the stream already is, so
				// lDistanceToMove counts from the current position, not from the start of the
				// file.
				dwNumberOfBytesRead = setReadPosition(inputStream, lDistanceToMove);
				// The result is read's own count, which may be below m_index_size and is -1 at end
				// of stream.
				dwNumberOfBytesRead = inputStream.read(m_indexbuf, 0, m_index_size);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		return dwNumberOfBytesRead;
}
	
	/**
	 * Skips exactly n bytes or throws EOFException; a zero or negative n skips nothing and is
	 * returned as is.
	 */
	private int setReadPosition(InputStream in, int n)
		throws IOException {
		int remaining = n;
    long skipped;

    while (remaining > 0) {
        skipped = in.skip(remaining);

        // skip may return 0 without being at the end, so one read() tells end of stream (-1) apart
        // from a stall and counts a returned byte as skipped. For example, with n=10, skip gives
        // 4, then 0, then read returns a byte: remaining goes from 6 to 5 and the loop continues.
        if (skipped == 0) {
            if (in.read() == -1) {
                throw new EOFException("Reached EOF before skipping "
                                       + n + " bytes");
            } else {
                skipped = 1;
            }
        }

        remaining -= skipped;
		}	
		return n;
	}

	public int PCCReadFile(Object handle, byte[] lpBuffer, int nNumberOfBytesToRead)
	{
		int dwNumberOfBytesRead = 0;
		InputStream inputStream = (InputStream) handle;
		
		try {
			dwNumberOfBytesRead = inputStream.read(lpBuffer, 0, nNumberOfBytesToRead);
			// End of stream is reported as 0, the same value an IOException leaves, so callers see
			// 0 for both.
			if(dwNumberOfBytesRead == -1)
				dwNumberOfBytesRead = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dwNumberOfBytesRead;
}

	/**
	 * Replaces the file's content with the text, written in the platform default charset by
	 * FileWriter; IO errors are ignored, so a failed save is silent.
	 */
	public static void Save(File file, String textToSave) {
		file.delete();
		try {
		BufferedWriter out = new BufferedWriter (new FileWriter (file));
		out.write (textToSave);
		out.close();
		}
		catch (IOException e) {} 
		}
	
	/**
	 * Returns a FileOutputStream for PCCFILEWRITE access, which creates or truncates the file, and
	 * an InputStream otherwise, or null when the file is not found. Callers cast the handle back
	 * in PCCReadFile, PCCSeekFile and PCCWriteFile.
	 */
	public Object PCCOpenFile(final String lpFileName,final int dwAccess,final int dwCreation ,int pdwErrCode ) 
	{		
		FileOutputStream fos = null;
		InputStream fis = null;
		// access mode 1 opens the file for writing
		if(dwAccess == PCCFILEWRITE) {
			try {
				fos = new FileOutputStream(lpFileName); 
				
				} catch (Exception e) {
                                    return null;
				}
			return fos;
		} 
		else if(lpFileName.equals("/NATSHARE.SAG")) 
		{
			// The class-path lookup keeps the leading slash, which makes it an absolute resource
			// name, while the external branch opens NATSHARE.SAG relative to the working
			// directory.
			if(isFromExternal)
			{
				try {

					File file = new File("NATSHARE.SAG");

					
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();  
				}   
				
				
			}
			else
			fis = this.getClass().getResourceAsStream(lpFileName);
		} else{
			try {
				File file = new File(lpFileName);
				fis = new FileInputStream(file);
				fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
  }
		
		return fis;
	
	}
	
	/**
	 * Writes len bytes from start and returns len whether or not the write succeeded; a handle
	 * that is not a FileOutputStream makes the cast throw ClassCastException.
	 */
	public int PCCWriteFile(final Object fos,final byte[] lpBuffer,final int start, final int len)
	{
		FileOutputStream fostream = (FileOutputStream)fos;
		try {
			fostream.write(lpBuffer, start,len);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return len;
	}
	
	
	//###########################################################################
	//  **********************misc routines**********************
	//###########################################################################

	public int PCCWriteFile(final Object fos,final byte[] lpBuffer)
	{
		// This overload writes the whole array and always returns 0, unlike the sliced overload,
		// which returns the length.
		FileOutputStream fostream = (FileOutputStream)fos;
		try {
			fostream.write(lpBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Closes only FileOutputStream and FileInputStream handles and returns false if close throws;
	 * any other handle, or null, is left untouched and reported as true.
	 */
	public boolean PCCCloseFile(Object hFile)
	{
		if (hFile instanceof FileOutputStream) {
			FileOutputStream outputStream = (FileOutputStream)hFile;
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		} else if (hFile instanceof FileInputStream) {
			FileInputStream inputStream = (FileInputStream)hFile;
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
	
		return true;
	}
	
	// ############## 3278 parms. read from 3278.sag ##################
	public short ld_3278(final String csErrmsg)
	{
		
		// Loads table id 27 under key N3270 into slot 2; the result is ignored, so 0 comes back
		// even when the load fails.
		if(tm_tread((short) 2, (short) 27, "N3270") == null)
			{}

		return 0;
	}
	
	// ############## WORD s. read from ???.sag ##################
	//h_tman[0].m_pData read into global now accessible in tman array
	public short ld_tm ()
	{
		// Slot 0 must hold the WORD table before ld_tmword indexes it; 150 signals that the load
		// failed.
		if(tm_tread((short) 0, (short) 26, "WORD") == null  )
			return 150;

		ld_tmword();
		return 0;
	}
	
	/**
	 * Marks where each run of same-type entries starts, taking the type from the data byte that an
	 * entry's offset points at, and stores those offsets in word-offset slots 0, 1, 2 and so on.
	 * Entries must be grouped by type: types A A B C C give offsets[0], offsets[2] and offsets[3].
	 * Because typ starts at 0, a leading run of type 0 gets no slot.
	 */
	void ld_tmword()
	{
		byte typ=0;		 
		boolean bSkip = false;
		ITMAN_ENTRY curr = sagtm.get(0);		
		short entries = curr.getEntries();
		short[]  offsets = curr.getOffsets();
		byte[] data = curr.getData();
		short indWordOffset1 = 0;
		// record the offset where each new word type begins
		for(int i=0; i<=entries-1 ; i++)
		{				
			byte typ1 = data[offsets[i]];
			if (typ1 != typ )
			{
				typ=typ1;
				curr.setWordOffset(indWordOffset1++, offsets[i]);
			}
		}
	}
	
	/**
	 * Maps a table number to its position in the list 7, 10, 11, 16–21, 28, 252 and passes that
	 * group's start offset and the next group's start to getData1; table 16 is fourth, so it uses
	 * word offsets 3 and 4. Any other number passes 0 and 0. ld_tmword must have run first.
	 */
	public byte[] tm_WordEntry(int table)
	{
		ITMAN_ENTRY curr = sagtm.get(0);		
		int start=0;
		int end=0;
		switch(table)
		{
			case 7:
				start = curr.getWordOffset(0);
				end = curr.getWordOffset(1);
				break;
			case 10:
				start = curr.getWordOffset(1);
				end = curr.getWordOffset(2);
				break;
			case 11:
				start = curr.getWordOffset(2);
				end = curr.getWordOffset(3);
				break;
			case 16:
				start = curr.getWordOffset(3);
				end = curr.getWordOffset(4);
				break;
			case 17:
				start = curr.getWordOffset(4);
				end = curr.getWordOffset(5);
				break;
			case 18:
				start = curr.getWordOffset(5);
				end = curr.getWordOffset(6);
				break;
			case 19:
				start = curr.getWordOffset(6);
				end = curr.getWordOffset(7);
				break;		
			case 20:
				start = curr.getWordOffset(7);
				end = curr.getWordOffset(8);
				break;
			case 21:
				start = curr.getWordOffset(8);
				end = curr.getWordOffset(9);
				break;
			case 28:
				start = curr.getWordOffset(9);
				end = curr.getWordOffset(10);
				break;
			case 252:
				start = curr.getWordOffset(10);
				end = curr.getWordOffset(11);
				break;
			default:
				start = 0;
				end = 0;
				break;
		}		
		return curr.getData1(start, end);
	}

	
	// ############## load TMAN data if not already loaded ##################
	ITMAN_ENTRY tm_tread(final short handle, final short id, final String key_string)
	{
		short rc = 1;
		short len = 0;
		byte[] buffer = null;
		TMAN tmp_tman = new TMAN();
		ITMAN_ENTRY entry = null;
		CShareFile sf = getShareFile();
		// Handles at or above 256 are rejected before any read.
		if(handle >= 256)		// nix. wird nie eintreffen
			return null;

			// The first pass uses a buffer of only TMAN.SIZE bytes; the code takes dblock from
			// bytes 4–5 and the entry count from bytes 6–7.
			ITmReadCallback iTmReadCallback = new TMReadCallback();
			iTmReadCallback.setLen(TMAN.SIZE);
			byte[] buff = new byte[TMAN.SIZE];
			iTmReadCallback.setBuffer(buff);
			short sf_rc = sf.ReadtmTable(key_string, id, iTmReadCallback);
			byte[] tmp = new byte[2];
			tmp[0] = buff[4];
			tmp[1] = buff[5];
			tmp_tman.dblock=FileTransferUtils.fromByteArrayShort(tmp);
			tmp[0] = buff[6];
			tmp[1] = buff[7];
			tmp_tman.entries = FileTransferUtils.fromByteArrayShort(tmp);
			
			// The first read must report CD_TRUNCATED, meaning the table is larger than the header
			// buffer; any other code, including success, makes the load fail.
			if(sf_rc != ISAGCD.CD_TRUNCATED)
			{
				return null;
			}
		
		
			//allocate correct buffer size
			len = (short) iTmReadCallback.getLen();
			buffer = new byte[len];
		
			iTmReadCallback.setLen(len);
			iTmReadCallback.setBuffer(buffer);
			
			// The second pass reads the whole table into the sized buffer; only a return code of 0
			// is accepted.
			sf_rc = sf.ReadtmTable(key_string, id, iTmReadCallback);
			len = (short) iTmReadCallback.getLen();
		if(sf_rc != 0)
			rc = 0;
		else
			{
			  //separate header from data
			  short len_header= (short) (TMAN.SIZE+ tmp_tman.entries*2); 		

			  // The header is TMAN.SIZE bytes plus two bytes per entry offset, so 5 entries give
			  // TMAN.SIZE+10; everything after it is entry data.
			  short len_data= (short) (len-len_header);

			  //align build on 16byte boundaries
			  //min header is 32 bytes
			  if (len_header>32)
				  len= (short) ((len_header/16)*16 + 16);
			  else
				  len= 32;

			  byte[] offsets=new byte[tmp_tman.entries*2];
			  // The offset list starts at byte 8 of the buffer and is copied on its own and again
			  // as part of the header.
			  System.arraycopy(buffer, 8, offsets, 0, tmp_tman.entries*2);
			  
			  byte[] header=new byte[len_header];
			  System.arraycopy(buffer, 0, header, 0, len_header);
			 
			  
			  byte[] data=new byte[len_data];
			  System.arraycopy(buffer, len_header, data, 0, len_data);
			
			  
			  entry = new TMAN_ENTRY(header,offsets,data, tmp_tman.entries);
			  
			  rc = 1;
			}
			
			if (rc != 0)
			{
				//put in table if not already there
				ITMAN_ENTRY curr = sagtm.get(handle);
				if(curr == null )
				{
					sagtm.set(handle, entry);
				}
				return entry;
			  }
			else
			{
			  return null;
			}
			
	}//end tm_tread			
	
// ***************create a new buffer in memory if theres space and return its handle*****


	public short 
	tm_topen(final int dsize, final short block, final short num_entries)
	{
		// Searches slots 24–255 only, so slots 0 and 2 used by ld_tm and ld_3278 are never handed
		// out; -1 means every slot in that range is taken.
		int  i;
		short  siHandle = -1;
	
		/* find empty entry in tman table */
		for (i=24; i<256; i++)
		{
			ITMAN_ENTRY curr = tman_get((short)i);
			if(curr == null )
			{
				tm_tcreate((short)i, (short)dsize, block,num_entries);
				siHandle = (short)i;
				break;
			}
		}

		return siHandle;
	}
		
	/*
	 * This function does actual creation work
	 */
	
	ITMAN_ENTRY tm_tcreate(short handle, short dsize, short block, short num_entries){
		short i = tman_size(num_entries);

		i = data_size(dsize);
		byte[] data = new byte[i];
		
		// Header and offsets stay null, so the entry carries only the data array sized by
		// data_size, the entry count and the block.
		ITMAN_ENTRY entry = new TMAN_ENTRY(null, null, data, num_entries, block);
			
		ITMAN_ENTRY curr = sagtm.get(handle);
		if(curr == null )
		{
			sagtm.set(handle, entry);
		}
		
		return entry;
	}
	
	
	/*
	 * This function finds the size needed for table of contents.
	 */
	short tman_size(short num_entries)
	{
		// Rounds the entry count up to a multiple of 8, allots two bytes per entry plus 10, and
		// never returns less than 26: 5 entries give 26, 9 give 42.
		short temp_size;
		/*
		 * Calculate the temp size
		 */
		temp_size=(short)(10+(((num_entries+7)/8)*8*2));
	    /*
	     * temp_size must be at least 26
	     */
		return ((temp_size>26)?temp_size:(short)26);
	}

	/*
	 * This function find the actual data size that is needed
	 */
	
	short data_size(short dsize)
	{
	  /*
	   * if there is no excess then dsize is acceptable otherwise
	   * round of to the nearest number of blocks.
	   */
	  if ((dsize%16)==10)
	    {
	      return dsize;
	    }
	  else if ((dsize%16)>10)
	    {
	      // For example, dsize 30 (remainder 14) becomes 42, whose remainder is 10.
	      return (short)(((dsize+16)/16)*16+10);
	    }
	  else
	    {
	      // For example, dsize 20 becomes 32, and 0 becomes 16.
	      return (short)((dsize/16)*16+16);
	    }
	}
		
		
	// ################  convert to ASCII string to integer #####################
	
	public short cx_atopos(byte[] buf)
	{
		// Parses an unsigned decimal number after optional leading spaces and returns it as a
		// short. It returns -1 when the text is empty, all spaces, holds a non-digit or exceeds
		// 0x7FFF: "  123" gives 123, while "12a" and "40000" give -1.
		int ptrOff = 0;
		/* Up to 5 digits may be recognized */
		short num = 0;
		short len = (short)FileTransferUtils.getStringlengthFromBuffer(buf, 0);
		byte[] ptr = null;
		int i;
		int result = 0;
		
		if(len==0)
			{
			return -1;
			}
		ptr = buf;
		//SKIP ANY SPACES AT THE BEGINNING OF THE STRING
		while(ptr[ptrOff] == ' ')
			{
			  ptrOff++;
			  len--;
			}
		
		if(len==0)
			{
				return -1;
			}
		// Every character up to len must be a digit, so trailing spaces also give -1.
		for(i=0; i<len; i++)
		
			if(!Character.isDigit(ptr[ptrOff + i]))
				{
					return -1;
				}
				
		result = FileTransferUtils.getIntegerFromBuffer1(ptr, ptrOff);
		if(result < 0)
			return -1;
		// 0x8000 is the first value a short cannot hold, so this check keeps the cast from turning
		// large positive results negative.
		if((result < 0x8000))
		    	//CONVERT THE RESULT INTO TWO BYTES
			num = (short) result;
		else
			return -1;
		return num;
	}

}
