/*
 * The base of terminal I/O events, holding four long counters: bytes sent, bytes read, total
 * session storage and compressed storage length. All start at 0. Each has a getter and a chaining
 * setter that fires a property change only when the value differs. equals adds the four counters
 * to TraceEvent.equals.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.ITerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Abstract class to represent a terminal I/O event (before or after the I/O).
 */
public abstract class TerminalIOEvent extends TraceEvent implements ITerminalIOEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The number of bytes sent to the terminal. */
	@ExternalName(name = "bytessent")
	private long bytesSent;
	/** The number of bytes read from the terminal. */
	@ExternalName(name = "bytesread")
	private long bytesRead;
	/** The total storage of the session. */
	@ExternalName(name = "totalsessionstorage")
	private long totalSessionStorage;
	/** The length of the compressed session storage. */
	@ExternalName(name = "compressedstoragelength")
	private long compressedStorageLength;

	/**
	 * {@inheritDoc}
	 */
	public ITerminalIOEvent setBytesSent(long bytesSent) {
		// Setter pattern used for all four counters: keep the old value, store and notify only on
		// a real change, then return this. For example, setBytesSent(0) on a new event fires
		// nothing, while setBytesSent(512) fires a change from 0 to 512.
		long oldBytesSent = this.bytesSent;
		if (bytesSent != oldBytesSent) {
			this.bytesSent = bytesSent;
			firePropertyChange(PROP_BYTES_SENT, oldBytesSent, bytesSent);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getBytesSent() {
		return bytesSent;
	}

	/**
	 * {@inheritDoc}
	 */
	public ITerminalIOEvent setBytesRead(long bytesRead) {
		long oldBytesRead = this.bytesRead;
		if (bytesRead != oldBytesRead) {
			this.bytesRead = bytesRead;
			firePropertyChange(PROP_BYTES_READ, oldBytesRead, bytesRead);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getBytesRead() {
		return bytesRead;
	}

	/**
	 * {@inheritDoc}
	 */
	public ITerminalIOEvent setTotalSessionStorage(long totalSessionStorage) {
		long oldTotalSessionStorage = this.totalSessionStorage;
		// Session storage and the compressed length are independent properties. This class does
		// not check the relation between them.
		if (totalSessionStorage != oldTotalSessionStorage) {
			this.totalSessionStorage = totalSessionStorage;
			firePropertyChange(PROP_TOTAL_SESSION_STORAGE, oldTotalSessionStorage, totalSessionStorage);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getTotalSessionStorage() {
		return totalSessionStorage;
	}

	/**
	 * {@inheritDoc}
	 */
	public ITerminalIOEvent setCompressedStorageLength(long compressedStorageLength) {
		long oldCompressedStorageLength = this.compressedStorageLength;
		if (compressedStorageLength != oldCompressedStorageLength) {
			this.compressedStorageLength = compressedStorageLength;
			firePropertyChange(PROP_COMPRESSED_STORAGE_LENGTH, oldCompressedStorageLength, compressedStorageLength);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getCompressedStorageLength() {
		return compressedStorageLength;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact runtime class must match, so two different terminal I/O subclasses with equal
		// counters still compare unequal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Inherited trace data is compared first, so the counter checks run only for events that
		// already agree on it.
		if (!super.equals(obj)) {
			return false;
		}

		TerminalIOEvent other = (TerminalIOEvent) obj;
		// All four counters must match exactly; a single differing byte count makes the events
		// unequal.
		if (this.getBytesSent() != other.getBytesSent()) {
			return false;
		}
		if (this.getBytesRead() != other.getBytesRead()) {
			return false;
		}
		if (this.getTotalSessionStorage() != other.getTotalSessionStorage()) {
			return false;
		}
		if (this.getCompressedStorageLength() != other.getCompressedStorageLength()) {
			return false;
		}
		return true;
	}

}
