/*
 * Declares the file, table and share-file operations an implementing class supplies, plus the
 * numeric modes its file calls accept. Files are opened with separate access, share and creation
 * arguments and are then referred to by an untyped Object handle in the seek, read, write and
 * close calls. The share file and table objects are held through setter and getter pairs.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface IPCCLIB {

    public final static int		MAX_PCC_ERRMSG	= 512;

	public final static int PCCFILEWRITE         = 0x0001;
	public final static int PCCFILEREAD          = 0x0002;
	/**
	 * Access modes are bits: write 0x0001 OR read 0x0002 gives 0x0003 for read-write.
	 */
	public final static int PCCFILEREADWRITE     = PCCFILEWRITE | PCCFILEREAD;

	/**
	 * Creation modes are plain values 0 to 3, not bits. PCCFILEAPPEND (0x0001) has the same value
	 * as PCCFILEWRITE, so each value only has meaning in its own parameter of PCCOpenFile.
	 */
	public final static int PCCFILEOPENEXIST     = 0x0000;
	public final static int PCCFILEAPPEND        = 0x0001;
	public final static int PCCFILECREATENEW     = 0x0002;
	public final static int PCCFILECREATEALWAYS  = 0x0003;

    public void setShareFile( CShareFile shareFile ) ;
    public CShareFile getShareFile( ) ;

    public void setSAGTM( SAGTM sagTMTables ) ;
    public SAGTM getSAGTM() ;
    public ITMAN_ENTRY tman_get( short tabNo ) ;

    public void setFromExternal( boolean isExternal);

	public int PCCSeekFile( Object sapFileStream, int i32Offset, byte[] bOffset, int seekpos);
    public int PCCReadFile( Object sapFileStream, byte[] ppSapPath, int Length);

    /**
     * return FileStream
     * @param sFileName
     * @param i16AccessMode
     * @param i16ShareMode
     * @param i16CreationMode
     * @return Object
     */
	public Object  PCCOpenFile( String sFileName, int i16AccessMode, int i16ShareMode, int i16CreationMode);
	public int	   PCCWriteFile(Object hFile,byte[] pBuffer,int lSize,int nNumberOfBytesToWrite);
	public int     PCCWriteFile(Object hFile,byte[] pBuffer);
	public boolean PCCCloseFile(Object hFile);
	public short   ld_3278(String s);
	public short   ld_tm() ;
    public byte[] tm_WordEntry( int wordNo );
    public short   tm_topen(int table_no, short table_size,short table_mode);
    public short   cx_atopos(byte[] key);

}
