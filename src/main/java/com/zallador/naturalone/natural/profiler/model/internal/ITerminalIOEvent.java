package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * The <code>ITerminalIOEvent</code> interface manages the information of a
 * recorded TerminalIOEvent.
 * 
 */
public interface ITerminalIOEvent extends ITraceEvent {

	/** Attribute name for Event attribute BytesSent */
	public static final String PROP_BYTES_SENT = "BYTES_SENT"; //$NON-NLS-1$
	
	/** Attribute name for Event attribute BytesRead */
	public static final String PROP_BYTES_READ = "BYTES_READ"; //$NON-NLS-1$
	
	/** Attribute name for Event attribute TotalSessionStorage */
    public static final String PROP_TOTAL_SESSION_STORAGE = "TOTAL_SESSION_STORAGE"; //$NON-NLS-1$
    
	/** Attribute name for Event attribute CompressedStorageLength */
    public static final String PROP_COMPRESSED_STORAGE_LENGTH = "COMPRESSED_STORAGE_LENGTH"; //$NON-NLS-1$
    
	/**
	 * Each setter returns this event so calls can be chained, as in the other event interfaces.
	 * Values are held as long and stored under PROP_BYTES_SENT and PROP_BYTES_READ.
	 */
	public ITerminalIOEvent setBytesSent(long bytesSent);

	public long getBytesSent();

	public ITerminalIOEvent setBytesRead(long bytesRead);

	public long getBytesRead();

	/**
	 * Stored under PROP_TOTAL_SESSION_STORAGE and PROP_COMPRESSED_STORAGE_LENGTH.
	 */
	public ITerminalIOEvent setTotalSessionStorage(long totalSessionStorage);

	public long getTotalSessionStorage();

	public ITerminalIOEvent setCompressedStorageLength(long compressedStorageLength);

	public long getCompressedStorageLength();

}
