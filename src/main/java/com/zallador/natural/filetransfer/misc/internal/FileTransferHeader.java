/*
 * Shared constants for the Unix and mainframe transfer buffers. They cover byte values of fixed
 * characters, buffer and header sizes, field offsets and lengths, and identifier and tail strings
 * with their byte forms.
 */
package com.zallador.natural.filetransfer.misc.internal;

public class FileTransferHeader {
	//UnixFiletransfer StaticVars
	public static final byte ASCII_SPACE = 32;
	public static final byte ASCII_0 = 48;
	public static final byte ASCII_C = 67;
	public static final byte ASCII_F = 70;
	public static final byte ASCII_H = 72;
	public static final byte ASCII_ASTERISK = 42;
	
	public static final int UNIXFT_BUFFERSIZE = 4098;
	public static final int UNIXFT_BUFFERHEADERLENGTH = 20;
	public static final int MFFT_BUFFERHEADERLENGTH = 18;
	public static final int UNIXFT_COUNTERLENGTH = 3;
	
	public static final int UNIXFT_ENHANCEDHEADERLENGTH = 23;
	/**
	 * The enhanced Unix header fields follow one another after the 23-byte base. Library is at 23
	 * for 8 bytes, user at 31 for 8, program at 39 for 8, and repeat delimiter/decimal at 47 for
	 * 3. They end at 50, which equals UNIXFT_MAXHEADERLENGTH.
	 */
	public static final int UNIXFT_LIB_POSITION = 23;
	public static final int UNIXFT_LIB_LENGTH = 8;
	public static final int UNIXFT_USER_POSITION = 31;
	public static final int UNIXFT_USER_LENGTH = 8;
	public static final int UNIXFT_PROGRAM_POSITION = 39;
	public static final int UNIXFT_PROGRAM_LENGTH = 8;
	
	public static final int UNIXFT_REPEAT_DELIMITER_DECIMAL_POSITION = 47;
	public static final int UNIXFT_REPEAT_DELIMITER_DECIMAL_LENGTH = 3;
	public static final int UNIXFT_MAXHEADERLENGTH = 50;
	
	public static final int MFFT_ENHANCEDHEADERLENGTH = 22;
	
	public static final int UNIXFT_MINWORKFILENUMBER = 1;
	public static final int UNIXFT_MAXWORKFILENUMBER = 32;
	
	public static final String UNIXFT_IDETIFIERER = "";
	/**
	 * getBytes() with no argument encodes with the platform default charset, so all these byte
	 * forms follow the JVM's default encoding.
	 */
	public static final byte[] UNIXFT_IDETIFIERER_BYTES = UNIXFT_IDETIFIERER.getBytes();
	/**
	 * Counts chars, not bytes, so it equals UNIXFT_IDETIFIERER_BYTES.length only when each char
	 * encodes to a single byte.
	 */
	public static final int UNIXFT_IDETIFIERER_LENGTH = UNIXFT_IDETIFIERER.length();
	public static final String UNIXFT_2MF_IDETIFIERER = "";
	public static final byte[] UNIXFT_2MF_IDETIFIERER_BYTES = UNIXFT_2MF_IDETIFIERER.getBytes();
	public static final int UNIXFT_2MF_SCREENSIZE = 4110;

	public static final String MFFT_ASTERISK_IDENTIFIERER = "";
	public static final byte MFFT_ASTERISK_IDENTIFIERER_BYTE = ASCII_ASTERISK;
	public static final String MFFT_99_IDENTIFIER = "";
	public static final byte[] MFFT_99_IDENTIFIER_BYTE = MFFT_99_IDENTIFIER.getBytes();
	
	public static final int UNIXFT_MODEPOSITION = 14;
	public static final int MFFT_MODEPOSITION = 13;
	public static final int MFFT_TYPEPOSITION = 9;
	public static final int MFFT_FORMAT_SIZE_LENGTH = 3;
	public static final int MFFT_FORMAT_POSITION = 306;
	public static final int MFFT_REPEAT_DELIMITER_DECIMAL_POSITION = 111;
	
	public static final String MFFT_TAIL = "";
	public static final byte[] MFFT_TAIL_BYTE = MFFT_TAIL.getBytes();
	public static final byte[] MFFT_IAC_BYTE = {((byte) 0xFF),  ((byte) 0xEF)};
	public static final int MFFT_ENDING_LENGTH = 6;
}
