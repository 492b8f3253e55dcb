/*
 * Wraps one header record and turns it into a mainframe screen buffer. The constructor parses the
 * bytes with UnixFileTransferHeader.create, which also replaces the shared static
 * UnixFileTransferHeader.unixFTHeader. It keeps the data only for a valid header record that is
 * not a download command. parseData then reads library, user id, program and repeat delimiter from
 * fixed positions, and the field description from offset 50, whose length is the hex record
 * counter. After the description come a three-digit hex length and the code page. convert2MfScreen
 * joins the converted header with these fields, pads each gap with blanks, and ends with the tail
 * and IAC bytes.
 */
package com.zallador.natural.filetransfer.misc.internal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UnixFileTransferProtocolHeader {

	/**
	 * Radix used to parse the hex length fields.
	 */
	private final int HEXCONVERSION = 16;
	/**
	 * Number of hex digits in the length prefix that comes before the code page.
	 */
	private final int LENGTHSIZE = 3;

	/**
	 * Parsed from the same bytes as data; convert2MfScreen needs it to build the mainframe header.
	 */
	private UnixFileTransferHeader packageHeader = null;
	private byte[] data = null;
	/**
	 * Decoded as ISO-8859-1, so each byte maps to exactly one char and string indices equal byte
	 * offsets in data.
	 */
	private String dataAsString = null;

	private String codePage = null;
	private String fieldDescribtion = null;
	private String library = null;
	private String userId = null;
	private String program = null;
	private String repeateDelemiterDecimal = null;

	/**
	 * Constructor. The data is only parsed if it is a valid header record.
	 * 
	 * @param data
	 */
	public UnixFileTransferProtocolHeader(byte[] data) {
		packageHeader = UnixFileTransferHeader.create(data);
		// Data records and download commands leave data null, so every parsed field stays null and
		// convert2MfScreen returns null.
		if (!packageHeader.isValid() || !packageHeader.isHeader() || packageHeader.isDownloadCmd()) {
			this.data = null;
		} else {
			this.data = data;
			this.dataAsString = new String(data, StandardCharsets.ISO_8859_1);
			parseData();
		}
	}

	private void parseData() {
		if (data == null) {
			return;
		}
		if (packageHeader == null) {
			return;
		}
		// The counter is set only for records of at least enhanced header length, so a shorter
		// header record makes parseLong throw NumberFormatException out of the constructor.
		String hexLengthString = packageHeader.getRecordCounter();
		// the record counter holds the format length in hex
		int formatLenth = (int) Long.parseLong(hexLengthString, HEXCONVERSION);
		int formatPosition = 50;

		// A record too short to hold the whole description leaves every field null.
		if (dataAsString.length() < formatPosition + formatLenth) {
			return;
		}
		library = dataAsString.substring(FileTransferHeader.UNIXFT_LIB_POSITION, FileTransferHeader.UNIXFT_LIB_POSITION + FileTransferHeader.UNIXFT_LIB_LENGTH);
		userId = dataAsString.substring(FileTransferHeader.UNIXFT_USER_POSITION, FileTransferHeader.UNIXFT_USER_POSITION + FileTransferHeader.UNIXFT_USER_LENGTH);
		program = dataAsString.substring(FileTransferHeader.UNIXFT_PROGRAM_POSITION, FileTransferHeader.UNIXFT_PROGRAM_POSITION + FileTransferHeader.UNIXFT_PROGRAM_LENGTH);
		repeateDelemiterDecimal = dataAsString.substring(FileTransferHeader.UNIXFT_REPEAT_DELIMITER_DECIMAL_POSITION, FileTransferHeader.UNIXFT_REPEAT_DELIMITER_DECIMAL_POSITION + FileTransferHeader.UNIXFT_REPEAT_DELIMITER_DECIMAL_LENGTH);
		fieldDescribtion = dataAsString.substring(formatPosition, formatPosition + formatLenth);

		// The code page length follows right after the description; with a 26-character
		// description it sits at 76 to 78 and the code page starts at 79.
		int codePageLengthPosition = formatPosition + formatLenth ;
		// The strict comparison needs at least one byte after the prefix; otherwise codePage stays
		// null.
		if (codePageLengthPosition + LENGTHSIZE < data.length) {
			hexLengthString = dataAsString.substring(codePageLengthPosition, codePageLengthPosition + LENGTHSIZE);
			int codePageLength = (int) Long.parseLong(hexLengthString, HEXCONVERSION);
			int codePagePosition = codePageLengthPosition + LENGTHSIZE;
			// A declared length that runs past the record leaves codePage null but keeps the other
			// fields.
			if (codePagePosition + codePageLength > dataAsString.length()) {
				return;
			}
			codePage = dataAsString.substring(codePagePosition, codePagePosition + codePageLength);

		}

	}

	public byte[] convert2MfScreen(int counter) {
		byte[] mfScreen = null;
		if (data == null) {
			return mfScreen;
		}
		
		if (packageHeader == null) {
			return mfScreen;
		}

		ByteArrayOutputStream mfScreenStream = new ByteArrayOutputStream();
		// Returns null when the header record is not valid.
		byte[] mfPackageHeader = packageHeader.convert2MfHeader(counter);
		if (mfPackageHeader == null) {
			return null;
		}

		mfScreenStream.writeBytes(mfPackageHeader);

		// library, user id and program
		mfScreenStream.writeBytes(Arrays.copyOfRange(data, FileTransferHeader.UNIXFT_LIB_POSITION, FileTransferHeader.UNIXFT_PROGRAM_POSITION + FileTransferHeader.UNIXFT_PROGRAM_LENGTH));

		// pad with blanks up to the delimiter
		int fillerLenth = FileTransferHeader.MFFT_REPEAT_DELIMITER_DECIMAL_POSITION-mfScreenStream.size();
		byte[] byteFiller = new byte[fillerLenth];
		Arrays.fill(byteFiller, FileTransferHeader.ASCII_SPACE);
		mfScreenStream.writeBytes(byteFiller);

		mfScreenStream.writeBytes(repeateDelemiterDecimal.getBytes());

		// pad with blanks up to the field description
		fillerLenth = FileTransferHeader.MFFT_FORMAT_POSITION-mfScreenStream.size();
		byteFiller = new byte[fillerLenth];
		Arrays.fill(byteFiller, FileTransferHeader.ASCII_SPACE);
		mfScreenStream.writeBytes(byteFiller);
		mfScreenStream.writeBytes(this.fieldDescribtion.getBytes());

		// pad with blanks up to the tail
		fillerLenth = FileTransferHeader.UNIXFT_2MF_SCREENSIZE - mfScreenStream.size() - FileTransferHeader.MFFT_ENDING_LENGTH;
		byteFiller = new byte[fillerLenth];
		Arrays.fill(byteFiller, FileTransferHeader.ASCII_SPACE);
		mfScreenStream.writeBytes(byteFiller);

		mfScreenStream.writeBytes(FileTransferHeader.MFFT_TAIL_BYTE);
		mfScreenStream.writeBytes(FileTransferHeader.MFFT_IAC_BYTE);
		mfScreen = mfScreenStream.toByteArray();

		return mfScreen;
	}

	/**
	 * @return the codePage
	 */
	public String getCodePage() {
		return codePage;
	}

	/**
	 * @return the fieldDescribtion
	 */
	public String getFieldDescribtion() {
		return fieldDescribtion;
	}

	/**
	 * @return the library
	 */
	public String getLibrary() {
		return library;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the program
	 */
	public String getProgram() {
		return program;
	}

	/**
	 * @return the repeateDelemiterDecimal
	 */
	public String getRepeateDelemiterDecimal() {
		return repeateDelemiterDecimal;
	}

}
