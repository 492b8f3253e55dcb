package com.zallador.naturalone.natural.profiler.deserialization.utilityRecordCompressed;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.deserialization.IRecordParser;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Abstract implementation for parsers which need to reconstruct uncompressed event trace records
 * from a set of records compressed at the Natural level. It provides services to build the record
 * out of its available parts and expects subclasses to perform the actual interpretation of the
 * result and whatever processing is required.
 *
 * @see IRecordParser
 */
public abstract class CompressedRecordParser implements IRecordParser {

	/** Reader used to retrieve packed information. */
	protected StringReader reader;
	
	/** Holds the entire buffer to be parsed. */
	protected String content;

	/** Offset into the buffer which needs to be checked for termination. */
	protected int padding;
	
	/** Contains the total record built up so far. */
	protected StringBuffer currentRecord = new StringBuffer();

	/** Used to access the PAL interface if needed. */
	protected IPalTransactions connection;
	
	/** Holds buffer metadata. */
	protected IBufferDescription bufferDescription;
	
	////////////////////////////////////////////////////////////////////
	// Natural Utility structure constants
	////////////////////////////////////////////////////////////////////
	/** Length of the 'H0' resource header. */
	private static final int RESOURCE_HEADER_H0_LENGTH = 100;
	private static final int RESOURCE_HEADER_H0_PLATFORM_OFFSET = 12;
	private static final char RESOURCE_HEADER_H0_PLATFORM_LINUX = 'L';
	private static final int RESOURCE_HEADER_H1_LENGTH = 50;

	/** Length of the event data length field in the resource header. */
	private static final int RESOURCE_EVENT_DATA_LENGTH = 4;

	/** Length of the integers specifying the size and start of each record. */
	private static final int RESOURCE_RECORD_COMPRESSED_LENGTH = 3;

	/** Length of the integer specifying the start of each record. */
	private static final int RESOURCE_RECORD_COMPRESSED_START = 3;

	/** Length of the 'trace session id' at the front of each event trace record. */
	private static final int SESSION_ID_LENGTH = 16;

	/** {@inheritDoc} */
	public void setBuffer(String content) {
		this.content = content;
	}

	/** {@inheritDoc} */
	public void setConnection(IPalTransactions connection) {
		this.connection = connection;
	}

	/**
	 * Return the PAL transaction interface (if available) to subclasses.
	 * 
	 * @return PAL transaction interface.
	 */
	public IPalTransactions getConnection() {
		return connection;
	}

	/** {@inheritDoc} */
	public void setBufferDescription(IBufferDescription bufferDescription) {
		this.bufferDescription = bufferDescription;
	}
	
	public IBufferDescription getBufferDescription() {
		return this.bufferDescription;
	}
	
	/**
	 * Checks the record for non-printable (below SPACE in the ASCII collating sequence) characters.
	 * 
	 * @param record String containing the record data
	 * @return An error message string. Will be null if no error has occurred.
	 */
	protected String lowValueCheck(String record)
	{
		// getBytes uses the default charset, so byte offsets can differ from character offsets in
		// the record.
		byte[] bytes = record.getBytes();
		int blen = bytes.length;
		
		for (int i=0; i<blen; i++) {
			Byte b = bytes[i];
			// Java bytes are signed, so every byte from 0x80 upward also compares below 32 and is
			// reported.
			if (b < (byte) 32)
			{
				// Non-printable character
				StringBuffer hex = new StringBuffer(blen*2);
				
				for (Byte v : bytes)
					hex.append(String.format("%02X", v));
				
				return String.format("Invalid character %x detected in record at offset %d (%s)",
								     b, i, hex);
			}
		}
		// All OK, return NULL
		return null;
	}
	
	/**
	 * Parse the entire buffer making successfully decompressed records available via the given processor.
	 */
	public void parse(IEventProcessor eventProcessor) {
		reader = new StringReader(content);
		// The first 21 characters come before the 5-digit data length and are not used here.
		reader.skip(21);

		int length = reader.readInt(5);

		if (length == 0) {
			return;
		}
		
		// A length of -1 is treated as an empty data length
		if (length == -1) {
			length = 0;
		}		
		
		int totalLength = reader.length();
		// The loop stops when only the trailing characters beyond the data length remain in the
		// reader.
		padding = totalLength - length;
		
		while (reader.length() > padding) {
			// Each compressed entry holds a 3-digit length, a 3-digit 1-based start position, and
			// then the changed part of the record.
			int eventLength = reader.readInt(RESOURCE_RECORD_COMPRESSED_LENGTH);
			int eventStart = reader.readInt(RESOURCE_RECORD_COMPRESSED_START) - 1;

			String eventRecord = reader.read(eventLength);

			// Records are prefix-compressed. The first eventStart characters of the previous
			// record are kept and the new part replaces the rest. For example, a start of 21 keeps
			// 20 characters, and 30 new characters give a 50-character record. currentRecord lives
			// on between calls on the same instance. If eventStart is longer than it, setLength
			// pads with null characters.
			currentRecord.setLength(eventStart);
			currentRecord.append(eventRecord);
			// eventLength now holds the end offset of the whole rebuilt record, not the length of
			// the new part.
			eventLength += eventStart;
			
			String msg;
			// The assignment sits inside the assert, so the check only runs when assertions are
			// enabled.
			assert (msg = lowValueCheck(currentRecord.toString())) == null : msg;
		
			// A rebuilt record shorter than SESSION_ID_LENGTH makes substring throw.
			String traceSessionId = currentRecord.substring(0,SESSION_ID_LENGTH);
			String currentRecordWithoutSessionId = currentRecord.substring(SESSION_ID_LENGTH,eventLength);
			
			parseRecord(eventProcessor, traceSessionId, new StringReader(currentRecordWithoutSessionId));
		}
	}

	/*
	 * Parse a resource buffer, using the platform indicator in its header.
	 */
	public void parseResource(IEventProcessor eventProcessor) {
		reader = new StringReader(content);

		// The platform character is read before the skip below, while the reader is still at the
		// start of the H0 header. 'L' selects 2 and anything else selects 1.
		char platformChar = reader.peek(RESOURCE_HEADER_H0_PLATFORM_OFFSET, 1).charAt(0);
		int platform = platformChar != RESOURCE_HEADER_H0_PLATFORM_LINUX ? 1 : 2;
		reader.skip(RESOURCE_HEADER_H0_LENGTH);

		int length = reader.readInt(RESOURCE_EVENT_DATA_LENGTH);

		if (length == 0) {
			return;
		}
		
		if (length == -1) {
			length = 0;
		}

		int totalLength = reader.length();
		// Padding is worked out before the 46-character skip, so the data length counts those
		// header characters too. The 4-character length plus 46 make up RESOURCE_HEADER_H1_LENGTH.
		padding = totalLength - length;
		
		// skip the rest of the header
		reader.skip(46);

		while (reader.length() > padding) {
			int eventLength = reader.readInt(RESOURCE_RECORD_COMPRESSED_LENGTH);
			int eventStart = reader.readInt(RESOURCE_RECORD_COMPRESSED_START) - 1;

			String eventRecord = reader.read(eventLength);

			currentRecord.setLength(eventStart);
			currentRecord.append(eventRecord);
			eventLength += eventStart;
			
			String msg;
			assert (msg = lowValueCheck(currentRecord.toString())) == null : msg;
		
			String traceSessionId = currentRecord.substring(0,SESSION_ID_LENGTH);
			String currentRecordWithoutSessionId = currentRecord.substring(SESSION_ID_LENGTH,eventLength);
			StringReader currentRecordReader = new StringReader(currentRecordWithoutSessionId);
			// Only resource parsing sets a platform on the record reader. parse leaves the
			// reader's default.
			currentRecordReader.setPlatform(platform);
			
			parseRecord(eventProcessor, traceSessionId, currentRecordReader);
		}
	}

	/**
	 * Parses an individual record reconstructed from the data available. At this point any
	 * embedded length / platform information specific to utility records has been stripped off.
	 * 
	 * @param sessionId
	 *            Session this record is associated with.
	 * @param recReader
	 *            Pre-initialized reader for the record data.
	 */
	protected abstract void parseRecord(IEventProcessor eventProcessor, String sessionId, StringReader recReader);
}
