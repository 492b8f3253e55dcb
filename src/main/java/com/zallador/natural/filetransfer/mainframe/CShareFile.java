package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileTransferUtils;

/**
 * Reads records from a shared file whose index is a 20-byte header followed by 118-byte entries.
 * Access to each entry is checked against the caller's uid and 32 group ids.
 */
public class CShareFile {
	
    private String m_SFName;
    private short m_uid;
    private boolean m_private;
    /**
     * Value 0 matches none of PUBLIC_ONLY, PRIVATE_ONLY or ALL_RECORDS, so CDaccess falls through
     * to the uid and group checks.
     */
    private static short GET_NORMAL = 0;     
    // private select mode    
    private static final int PUBLIC_ONLY = 1;
    private static final int PRIVATE_ONLY = 2;
    private static final int ALL_RECORDS = 3;
    // private constants    
    private static final int USER_ONLY = 0x8000;    
    /**
     * Compared after masking with 0xFFFF, so a stored short of -1 matches (-1 & 0xFFFF = 0xFFFF).
     */
    private static final int ID_SYSOBJ = 0xffff;                                    // predefined ID
    
    
    private short[] m_groups;       // group id list       
    private Object m_filehandle;            // open file return value 
    private short m_max_index;
    private short m_index_size;       
    private byte[] m_indexbuf;              // array of index entries
    private CDCB    m_cdcb;                  // control block    
    private IPCCLIB pcclib;

    /**
     * Cached per instance. Once it is nonzero, later CDinit calls skip the header probe.
     */
    private short g_max_index;
    private IShareFileIndexBuffer shareFileIndexBuffer;
    
    
    public CShareFile(IPCCLIB pcclib)
    {
    	m_SFName = "";
        m_uid = 0;
        m_private = false;
        // The copy loops always move exactly 32 entries, so every group array involved must hold
        // at least 32.
        m_groups = new short[32];
        m_cdcb = new CDCB();
        g_max_index = 0;
        this.pcclib = pcclib;
    }
    
    /**
     * A user type of 'A' makes the application public; any other value makes it private. The index
     * buffer is sized from the header's max index count.
     */
    public void CDinit(String name, SAGTU ptu)
    {
        m_SFName = name;
        if (ptu.usertype == 'A')     // public 
        	m_private = false;
        else
        	m_private = true;

        m_uid = ptu.uid;                                      // uid      
        for (short i = 0; i < 32; i++)
            m_groups[i] = ptu.groups[i];
    
      
        if (g_max_index == 0)       // only runs while the max index is still unknown
        {
        	// The first read loads only the header, because the entry count needed to size the
        	// full buffer is not known yet.
        	byte[] buf = new byte[SAGCDH.SIZE];                               // header only holds 20 bytes
        	m_indexbuf = buf;
        	m_index_size = SAGCDH.SIZE;           
            
            //:step 1) check actual index length            
            short rc = CDopen(IPCCLIB.PCCFILEREAD);
            if (rc != 0)
                m_indexbuf = null;       // make sure we know that            
            else
            {                                              
                //:step 2) get right value for max index              
                pcclib.PCCCloseFile(m_filehandle);                   // close old file
                
                // Header bytes 4 and 5 hold the max index count, the same bytes
                // CShareFileIndexBuffer reads into max_idx.
                byte[] tmp = new byte[2];
                tmp[0] = m_indexbuf[4];
                tmp[1] = m_indexbuf[5];
                g_max_index = FileTransferUtils.fromByteArrayShort(tmp);
            }                    
        }
        
        m_max_index = g_max_index;             
        // Example: 10 entries give 118*10+20 = 1200 bytes. The short holds at most 277 entries
        // (118*277+20 = 32706); 278 would overflow. If the count stays 0, only the 20-byte header
        // is read.
        m_index_size = (short)(SAGCDI.SIZE * m_max_index + SAGCDH.SIZE);
        m_indexbuf = new byte[m_index_size];             
    }
       
    
    short ReadtmTable(String objectName, short id, ITmReadCallback tmReadCallback)
    {
    	  //:setup access request
    	CDsetup(objectName, id, tmReadCallback, (short)0);          
                     
        //:do generic get
        short rc = CDget(GET_NORMAL, tmReadCallback);
                
        // After a read this is the full stored length, even when CDgdata clipped the copy (rc 9).
        // If no entry was read, it is the callback's original length.
        int len = m_cdcb.reclen;
        tmReadCallback.setLen(len);
        
        return rc;
    }
    
    
//-----------------------------------------------------------------------------
//: Function:      CShareFile::ReadRecord               
//: Returns:       short : errorcode (0) on success
//: Argument:      String objectName, ITmReadCallback tmReadCallback, short wFilter
//-----------------------------------------------------------------------------
    public short ReadRecord(String objectName, ITmReadCallback tmReadCallback, short wFilter)
    {
        //:setup access request
        CDsetup(objectName, ISAGCD.GSESS, tmReadCallback, (short)0);                 

        //:do generic get
        short rc = CDget(wFilter, tmReadCallback);

        return rc;
    }
    
    /**
     * Opens the file and parses the first index block, then searches it and copies the matching
     * record. Returns 3 when nothing matches, 9 when the record was clipped, else CDgdata's code.
     * The file is closed on every path after a successful open.
     */
    short CDget(short wFilter, ITmReadCallback tmReadCallback)        
    {
    	//:find object       
        short rc = CDopen(IPCCLIB.PCCFILEREAD);
        if (rc != 0)
        	return rc;

        SAGCDI lpcdindex = CDsearch(false, tmReadCallback, wFilter);          

        //:get it
        if (lpcdindex != null)
        {
            rc = CDgdata(lpcdindex);
            // For a public application, the entry's groups replace the user groups copied in by
            // CDsetup. The next CDsetup with write 0 restores them.
            if (m_cdcb.m_private == 0)
            {
                for (short i = 0; i < 32; i++)
                {
                    m_cdcb.groups[i] = lpcdindex.groups[i];  
                }
            }
        }
        else
        	rc = ISAGCD.CD_NOTFOUND;
        
        
        pcclib.PCCCloseFile(m_filehandle);
        
        return rc;
    }
    
    //******************************************************************************
    //*                                                                            *
    //* CDGDATA  :  get an object when index is known                              *
    //*                                                                            *
    //******************************************************************************   

    short  CDgdata(SAGCDI lpcdindex)
    {
    	// Codes: 0 ok, 8 no entry, 9 record longer than the target buffer.
    	short rc = 0;

    	if (lpcdindex != null)
        {
            int offset = lpcdindex.offset;
            short len = lpcdindex.len;              
            m_cdcb.reclen = len;

            // Example: an entry of 500 bytes with a 200-byte buffer reads 200 bytes and returns 9,
            // while reclen keeps 500 so the caller sees the needed size.
            if (len > m_cdcb.buflen)
            {
                len = m_cdcb.buflen;                                // reduce length
                rc = ISAGCD.CD_TRUNCATED;                // show error: buffer too small
            }

            // A zero-length entry does no file access and still returns 0.
            if (len != 0)
            {
            	pcclib.PCCSeekFile(m_filehandle,offset, m_cdcb.buffer, len);
            }
        }
        else
            rc = 8;             
        
        return rc;
    }    
    
    //-----------------------------------------------------------------------------
    // Function:      CShareFile::CDsearch
    // Desc:          search the current index block for a match
    //               
    //                the test for a match is : 
    //                - id and key values need to match
    //                - entry must be active
    //                - entry must be accessible
    //
    // Sideeffect:    if there is a next index block it is read into m_indexbuf
    // Returns:       SAGCDI : index if found, null otherwise
    //-----------------------------------------------------------------------------
    SAGCDI  CDsearch(boolean bdelete, ITmReadCallback tmReadCallback, short wFilter)
    {
    	// A match needs the same id and key, status bit 0 clear, and CDaccess granting access. The
    	// first hit wins.
    	short id = m_cdcb.id;
        String key = m_cdcb.key;
                                  
        // Reset so the callback reports offset 0 unless a further index block exists.
        tmReadCallback.setOffsetHeader(0L);
        SAGCDH lpcdheader = shareFileIndexBuffer.getSAGCDH();
        //loop: entries of the current index block
        for (short i = 0; i < lpcdheader.cur_idx; i++)
        {
    	    SAGCDI lpcdindex = shareFileIndexBuffer.getSAGCDI(i);
    	
    	    if (
			    id == lpcdindex.id            &&
			   (lpcdindex.status & 1) != 1 &&
		       key.equals(lpcdindex.key ) )
        
			{
			   if (CDaccess(lpcdindex, wFilter) != 0)
			   {
                    // entry found
                    return lpcdindex;
			   }	
            }
        }
        
        // Returns null even after loading the next block into m_indexbuf, leaving any further
        // search to the caller.
        int newoffset = lpcdheader.next_header;
        if (newoffset != 0)
        {
            tmReadCallback.setOffsetHeader(newoffset);   
        	pcclib.PCCSeekFile(m_filehandle , newoffset, m_indexbuf, m_index_size);
        }       
        return null;
    }   
    //-----------------------------------------------------------------------------
    // Function:      CShareFile::CDaccess
    // Desc:          check if specified index can be handled by given application id, group id
    //                  
    // Returns:       short : 1 if access is allowed, 0 otherwise
    // Argument:      SAGCDI lpcdindex, short wFilter
    //-----------------------------------------------------------------------------
    
    short CDaccess(SAGCDI lpcdindex, short wFilter)

    {
        boolean admin = false;
        int i;

        // Filters 1, 2 and 3 decide on the private flag alone, skipping the uid and group checks.
        // Any other filter value uses the ownership rules below.
        if (wFilter == ALL_RECORDS)
            return 1;
        else
        if (wFilter == PUBLIC_ONLY)
        {
            if (lpcdindex.m_private == 0)
                return 1;
            else return 0;            
        }
        else
        if (wFilter == PRIVATE_ONLY)
        {
            if (lpcdindex.m_private != 0)
                return 1;
            else return 0;            
        }

        // A control block with private flag 0 comes from a public application, which sees every
        // public record.
        if (m_cdcb.m_private == 0)      // application public?
            admin = true;               

        short uid = m_cdcb.uid;       // application's own id
        
        //a) public item
        if ((lpcdindex.groups[0] & 0xFFFF) == ID_SYSOBJ)
            return 1;
        
        //b) public program, public index record
        if (admin && lpcdindex.m_private == 0)
            return 1;
        
        //c) private index record
        if (lpcdindex.m_private != 0)
        {                
            // Private records keep the owner uid in groups[0], matching how CDsetup fills
            // groups[0] for private writes.
            if (uid == lpcdindex.groups[0])
                return 1;
        
        }                       
        //d) public index / private application
        else
        {   
            //:pre-check: is there a global application access?
            if ((m_cdcb.groups[0] & 0xFFFF) == ID_SYSOBJ)
               return 1;
            
            //:any common group grants access
            for (i = 0; i < 32; i++)
            { 
                // Zero slots are empty and skipped, so two empty slots never count as a shared
                // group.
                if (m_cdcb.groups[i] != 0)
                {
                    for (short j = 0; j < 32; j++)
                    {                            
                        if (m_cdcb.groups[i] == lpcdindex.groups[j])
                            return 1;
                    }
                }
            }
        }
            
        return  0;
     }
    
    //-----------------------------------------------------------------------------
    // Function:      CShareFile::CDopen
    // Desc:          open shared file 
    //                                 
    // Sideeffect:    opens closes and sets m_filehandle
    // Returns:       short : errorcode (0) on success
    // Argument:      int flag : open mode
    //-----------------------------------------------------------------------------
    short  CDopen(int flag)
    {
    	// Only a full read of m_index_size bytes rebuilds the parsed index. A short read leaves
    	// the previous parse in place.
    	short rc = 1;      

        // open sharefile      
        m_filehandle = pcclib.PCCOpenFile(m_SFName, flag, 0, 0);
        
        if (m_filehandle != null)
        {                 
        	int read_len = pcclib.PCCReadFile(m_filehandle, m_indexbuf, m_index_size);
                              
            if (read_len == m_index_size) 
            {            
                // Entries are parsed here once. Later reads into m_indexbuf do not change them
                // until the next full read.
                shareFileIndexBuffer = new CShareFileIndexBuffer(m_indexbuf);
            	rc = 0;                  // error code is 0
            }
            
            
            pcclib.PCCCloseFile(m_filehandle);
            // After a full read it is reopened with the same mode, so m_filehandle stays open on
            // return. Callers such as CDget and CDinit close it.
            if (rc == 0)
                m_filehandle = pcclib.PCCOpenFile(m_SFName, flag, 0, 0);
        }
      
        return  rc;                      
    }
    
    
    
    /**
     * A null key keeps the key from the previous call. Lengths come from the callback and are cast
     * to short, so values above 32767 wrap negative.
     */
    void  CDsetup(String key, short id, ITmReadCallback tmReadCallback, short write)
    {                          
        //:general setup
        
        if (key != null)
        	m_cdcb.key = key;
        	
        m_cdcb.buffer = tmReadCallback.getBuffer();
        m_cdcb.id = id;
        m_cdcb.buflen = (short)tmReadCallback.getLen();
        m_cdcb.reclen = (short)tmReadCallback.getLen();                  
        
        
        // Any nonzero value marks the application as private to CDaccess.
        if (!m_private)
        	m_cdcb.m_private = 0;
        else
        	m_cdcb.m_private = 80;
        
        // update : always set real application uid
        m_cdcb.uid = m_uid;

        // transfer local private group ids
        if (write != 0)
        {
            // set only application uid
            if (m_private)
                m_cdcb.groups[0] = m_uid;
        }
        else
            // get all groups for both private/ public
            for (short i = 0; i < 32; i++)
                m_cdcb.groups[i] = m_groups[i];   
       
    }   
}
