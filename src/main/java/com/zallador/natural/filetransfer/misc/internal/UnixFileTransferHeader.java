package com.zallador.natural.filetransfer.misc.internal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnixFileTransferHeader extends FileTransferHeader {

	public static UnixFileTransferHeader unixFTHeader = null;

	private byte[] record;
	private String recordString;
	private String beforeHeader;
	private String recordHeader;
	private String workfileNumberString;
	private String fileTransferTypeString;
	private String fileTransferModeString;
	private String protocolVersionString;
	private String recordCounter;

	private int length;
	private int workfileNumber;
	private int protocolVersion;
	private boolean isValid;

	private UnixFileTransferHeader(byte[] streamBuffer) {
		parse(streamBuffer);
	}

	public static UnixFileTransferHeader create(byte[] streamBuffer) {
		unixFTHeader = new UnixFileTransferHeader(streamBuffer);
		return unixFTHeader;
	}

	/**
	 * Checks whether the data is a download command.
	 * 
	 * @param unixHeader
	 *            the byte data from which the command status has to be
	 *            determined.
	 * @return True if the data stream represents a UNIX file download cmd.
	 */
	public static boolean isDownloadCmd(byte[] unixHeader) {
		// check if the byte at index 14 is 'C'
		if (unixHeader[14] == ASCII_C) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the record is a download command.
	 * 
	 * @return True if the data stream represents a UNIX file download cmd.
	 */
	public boolean isDownloadCmd() {
		return isDownloadCmd(this.record);
	}

	/**
	 * Checks whether the data is a header record.
	 * 
	 * @param unixHeader
	 *            contains the value to be checked.
	 */
	public static boolean isHeader(byte[] unixHeader) {
		// check if the byte at index 15 is 'H'
		if (unixHeader[15] == ASCII_H) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the record is a header record.
	 * 
	 * @return True if the record is a header record.
	 */
	public boolean isHeader() {
		return isHeader(this.record);
	}

	public static byte[] convertMainFrameHeader(byte[] mainFrameStream) {
		byte[] unixResultHeader = null;
		int resultHeaderSize = 0;
		int currentPossotionInFtData = 0;

		if (mainFrameStream==null || mainFrameStream.length < MFFT_BUFFERHEADERLENGTH) {
			// if this is not a main frame header, return null.
			return null;
		}
		if(mainFrameStream.length==MFFT_ENHANCEDHEADERLENGTH) {
			resultHeaderSize = UNIXFT_ENHANCEDHEADERLENGTH;
		}else if(mainFrameStream.length==MFFT_BUFFERHEADERLENGTH) {
			resultHeaderSize = UNIXFT_BUFFERHEADERLENGTH;
		}else {
			return null;
		}

		byte[] ftType = Arrays.copyOfRange(mainFrameStream, 9, 11);
		byte[] ftFileNumber = Arrays.copyOfRange(mainFrameStream, 11, 13);
		byte[] ftMode = Arrays.copyOfRange(mainFrameStream, 13, 15);
		byte[] ftReturn = Arrays.copyOfRange(mainFrameStream, 16, 18);
		byte[] ftCount = null;
		if (resultHeaderSize == UNIXFT_ENHANCEDHEADERLENGTH) {
			ftCount = Arrays.copyOfRange(mainFrameStream, 19, 22);
		}
		unixResultHeader = new byte[resultHeaderSize];
		System.arraycopy(UNIXFT_IDETIFIERER_BYTES, 0, unixResultHeader, 0, UNIXFT_IDETIFIERER_BYTES.length);
		currentPossotionInFtData = UNIXFT_IDETIFIERER_BYTES.length;
		System.arraycopy(ftFileNumber, 0, unixResultHeader, currentPossotionInFtData, ftFileNumber.length);
		currentPossotionInFtData = currentPossotionInFtData + ftFileNumber.length;
		System.arraycopy(ftType, 0, unixResultHeader, currentPossotionInFtData, ftType.length);
		currentPossotionInFtData = currentPossotionInFtData + ftType.length;
		System.arraycopy(ftMode, 0, unixResultHeader, currentPossotionInFtData, ftMode.length);
		currentPossotionInFtData = currentPossotionInFtData + ftMode.length;
		System.arraycopy(ftReturn, 0, unixResultHeader, currentPossotionInFtData, ftReturn.length);
		currentPossotionInFtData = currentPossotionInFtData + ftReturn.length;
		if (ftCount != null) {
			System.arraycopy(ftCount, 0, unixResultHeader, currentPossotionInFtData, ftCount.length);
		}
		return unixResultHeader;
	}

	public byte[] convert2MfHeader(int counter) {
		byte[] mfHeader = null;

		if (!isValid()) {
			return null;
		}
		ByteArrayOutputStream mfHeaderStream = new ByteArrayOutputStream();

		// mainframe identifier
		mfHeaderStream.writeBytes(UNIXFT_2MF_IDETIFIERER_BYTES);

		// record counter
		if (counter >= 0) {
			mfHeaderStream.writeBytes(String.format("", counter).getBytes());
		}

		// protocol version for headers and download commands
		if (isHeader() || isDownloadCmd()) {
			mfHeaderStream.writeBytes(this.protocolVersionString.substring(1).getBytes());
		} else {
			mfHeaderStream.writeBytes("".getBytes());
		}

		// file transfer type
		mfHeaderStream.writeBytes(this.fileTransferTypeString.getBytes());

		// work file number
		mfHeaderStream.writeBytes(this.workfileNumberString.getBytes());

		// file transfer mode
		mfHeaderStream.writeBytes(this.fileTransferModeString.getBytes());

		if (!isHeader() && !isDownloadCmd()) {
			// data records get the 99 identifier
			mfHeaderStream.writeBytes(MFFT_99_IDENTIFIER_BYTE);
		}
		if (recordCounter != null) {
			mfHeaderStream.writeBytes(recordCounter.getBytes());
		}

		mfHeader = mfHeaderStream.toByteArray();
		return mfHeader;
	}

	public boolean parse(byte[] streamBuffer) {
		resetAllVariables();
		if (streamBuffer == null) {
			return false;
		}

		length = streamBuffer.length;
		if (length < UNIXFT_BUFFERHEADERLENGTH) {
			return false;
		}

		record = streamBuffer;
		recordString = new String(streamBuffer, StandardCharsets.UTF_8);
		beforeHeader = recordString.substring(0, 12);
		recordHeader = recordString.substring(12, 20);
		workfileNumberString = recordHeader.substring(0, 2);
		fileTransferTypeString = recordHeader.substring(2, 4);
		fileTransferModeString = recordHeader.substring(4, 6);
		protocolVersionString = recordHeader.substring(6, 8);
		if(length>=UNIXFT_ENHANCEDHEADERLENGTH) {
			recordCounter = recordString.substring(UNIXFT_BUFFERHEADERLENGTH, UNIXFT_ENHANCEDHEADERLENGTH);
		}
		workfileNumber = 0;
		protocolVersion = 0;
		try {
			workfileNumber = Integer.parseInt(workfileNumberString);
			protocolVersion = Integer.parseInt(protocolVersionString);
		} catch (NumberFormatException n) {
			return false;
		}
		calculateIfValid();
		return true;
	}

	private boolean calculateIfValid() {
		isValid = false;
		if (this.record == null) {
			return false;
		}

		if (length < UNIXFT_BUFFERHEADERLENGTH) {
			return false;
		}

		// check the bytes before the header
		Pattern nullPattern = Pattern.compile("");
		Matcher nullMatcher = nullPattern.matcher(this.beforeHeader);
		boolean nullFound = nullMatcher.find();

		if (!nullFound) {
			return false;
		}

		// check the header bytes
		Pattern pattern = Pattern.compile("");
		Matcher matcher = pattern.matcher(this.recordHeader);
		boolean found = matcher.find();
		if (!found) {
			return false;
		}

		if (this.workfileNumber >= UNIXFT_MINWORKFILENUMBER
				&& this.workfileNumber <= UNIXFT_MAXWORKFILENUMBER) {
			isValid = true;
			return true;
		} else {
			return false;
		}
	}

	public static boolean isValid(byte[] streamBuffer) {
		unixFTHeader = create(streamBuffer);
		return unixFTHeader.isValid();
	}

	private void resetAllVariables() {
		recordString = null;
		beforeHeader = null;
		recordHeader = null;
		workfileNumberString = null;
		fileTransferTypeString = null;
		fileTransferModeString = null;
		protocolVersionString = null;

		length = -1;
		workfileNumber = -1;
		protocolVersion = -1;
		isValid = false;
	}

	/**
	 * @return the record
	 */
	public byte[] getRecord() {
		return record;
	}

	/**
	 * @return the recordString
	 */
	public String getRecordString() {
		return recordString;
	}

	/**
	 * @return the recordHeader
	 */
	public String getRecordHeader() {
		return recordHeader;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return the workfileNumber
	 */
	public int getWorkfileNumber() {
		return workfileNumber;
	}

	/**
	 * @return the fileTransferTypeString
	 */
	public String getFileTransferType() {
		return fileTransferTypeString;
	}

	/**
	 * @return the fileTransferModeString
	 */
	public String getFileTransferMode() {
		return fileTransferModeString;
	}

	/**
	 * @return the protocolVersion
	 */
	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * @return the isValid
	 */
	public boolean isValid() {
		return isValid;
	}

	public String getRecordCounter() {
		return recordCounter;
	}
}
