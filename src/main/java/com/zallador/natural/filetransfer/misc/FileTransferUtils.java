/*
 * Static helpers that read and write numbers and strings in byte buffers, trim file paths and
 * format the current time. Buffers are read in three ways: as decimal or hex text parsed with
 * Integer.parseInt, as little-endian shorts and ints through ByteBuffer, or as zero-terminated
 * byte strings. The set methods write values low byte first, which matches fromByteArrayShort and
 * fromByteArrayInt. Byte-to-String conversions here use the platform default charset.
 */
package com.zallador.natural.filetransfer.misc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileTransferUtils {

	private FileTransferUtils() {
	}

	/**
	 * Copies len bytes from bufferPos and parses them as a decimal int, so the bytes "0042" give
	 * 42. Spaces or any other non-digit character make parseInt throw NumberFormatException.
	 */
	public static int getIntegerFromBuffer(byte[] buffer, int bufferPos, int len) {

		int intValue = 0;

		byte[] tmp = new byte[len];
		System.arraycopy(buffer, bufferPos, tmp, 0, len);

		String str1 = new String(tmp);
		intValue = Integer.parseInt(str1);

		return intValue;

	}

	/**
	 * Scans from bufferPos over bytes 48 to 57 (ASCII '0' to '9'), 43 ('+') and 45 ('-'), and
	 * counts until the first byte outside that set, the first '-', or a '+' after the first byte.
	 * For example "+12-3" counts "+12" and returns 12. A lone "+" followed by a non-digit makes
	 * parseInt throw, and digits that run to the end of the buffer throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getIntegerFromBuffer1(byte[] buffer, int bufferPos) {

		int cnt = 0;
		int startVal = bufferPos;
		int intValue = 0;

		while ((buffer[startVal] == 49) || (buffer[startVal] == 50) || (buffer[startVal] == 51)
				|| (buffer[startVal] == 52) || (buffer[startVal] == 53) || (buffer[startVal] == 54)
				|| (buffer[startVal] == 55) || (buffer[startVal] == 56) || (buffer[startVal] == 57)
				|| (buffer[startVal] == 48) || (buffer[startVal] == 45 || (buffer[startVal] == 43))) {
			// A '+' is accepted only as the first byte; a later one ends the number.
			if ((cnt > 0) && (buffer[startVal] == 43)) {
				break;
			}
			if (buffer[startVal] == 45) {
				break;
			}
			cnt++;
			startVal++;
		}
		// cnt is zero when the first byte is outside the set or is '-', so "-5" returns 0 without
		// any parsing.
		if (cnt > 0) {
			byte[] intBuff = new byte[cnt];
			startVal = bufferPos;

			cnt = 0;

			// The second pass repeats the same scan and stop rules, so it copies exactly the cnt
			// bytes counted above.
			while ((buffer[startVal] == 49) || (buffer[startVal] == 50) || (buffer[startVal] == 51)
					|| (buffer[startVal] == 52) || (buffer[startVal] == 53) || (buffer[startVal] == 54)
					|| (buffer[startVal] == 55) || (buffer[startVal] == 56) || (buffer[startVal] == 57)
					|| (buffer[startVal] == 48) || (buffer[startVal] == 45 || (buffer[startVal] == 43))) {
				if ((cnt > 0) && (buffer[startVal] == 43)) {
					break;
				}
				if (buffer[startVal] == 45) {
					break;
				}
				intBuff[cnt++] = buffer[startVal++];
			}

			String str1 = new String(intBuff);
			intValue = Integer.parseInt(str1);

		} 

		return intValue;

	}

	/**
	 * Works like getIntegerFromBuffer but in base 16, so "1F" gives 31; text above 7FFFFFFF, such
	 * as "FFFFFFFF", throws NumberFormatException.
	 */
	public static int getIntegerFromHexBuffer(byte[] buffer, int bufferPos, int len) {

		int intValue = 0;

		byte[] tmp = new byte[len];
		System.arraycopy(buffer, bufferPos, tmp, 0, len);

		String str1 = new String(tmp);
		intValue = Integer.parseInt(str1, 16);

		return intValue;
	}

	/**
	 * Writes value as four little-endian bytes at bufferPos to bufferPos+3, so 0x01020304 is
	 * stored as 04 03 02 01; each cast keeps only the low eight bits of its shift.
	 */
	public static void setIntegerInBuffer(byte[] buffer, int bufferPos, int value) {

		buffer[bufferPos + 3] = (byte) (value >> 24);
		buffer[bufferPos + 2] = (byte) (value >> 16);
		buffer[bufferPos + 1] = (byte) (value >> 8);
		buffer[bufferPos + 0] = (byte) value;

	}

	/**
	 * Two-byte counterpart: 0x1234 is stored as 34 12, which fromByteArrayShort reads back as
	 * 0x1234.
	 */
	public static void setShortInBuffer(byte[] buffer, int bufferPos, short value) {

		buffer[bufferPos + 1] = (byte) (value >> 8);
		buffer[bufferPos + 0] = (byte) value;

	}

	public static String getBufferSegment(byte[] buffer, int bufferPos, int len) {

		String result = "";
		byte[] tmp = null;
		// A len of 0 means the rest of the buffer, so an empty segment cannot be requested; with a
		// 10-byte buffer, pos 4 and len 0, the result has 6 characters.
		if (len == 0) {
			len = buffer.length - bufferPos;
		}
		tmp = new byte[len];
		System.arraycopy(buffer, bufferPos, tmp, 0, len);
		result = new String(tmp);

		return result;

	}

	public static byte[] getByteBufferSegment(byte[] buffer, int bufferPos, int len) {

		byte[] tmp = null;
		// Uses the same len 0 rule as getBufferSegment, but returns raw bytes instead of a String.
		if (len == 0) {
			len = buffer.length - bufferPos;
		}
		tmp = new byte[len];
		System.arraycopy(buffer, bufferPos, tmp, 0, len);

		return tmp;

	}

	public static String getCurrentTimeStamp() {

		// Each call builds a new SimpleDateFormat, which formats in the JVM default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date now = new Date();
		return sdfDate.format(now);
	}

	public static String getCurrentTimeStamp1() {

		// The single H prints hours without a leading zero, so the result is 7 or 8 characters
		// long: day 05 at 09:07:03 gives "0590703", and at 14:07:03 gives "05140703".
		SimpleDateFormat sdfDate = new SimpleDateFormat("ddHmmss");
		Date now = new Date();
		String strDate = sdfDate.format(now);

		return strDate;

	}

	public static String getCurrentTimeStamp2() {

		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);

		return strDate;

	}

	public static String getCurrentTimeStamp3() {

		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
		Date now = new Date();
		String strDate = sdfDate.format(now);

		return strDate;

	}

	public static String getCurrentTimeStamp4() {

		SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);

		return strDate;

	}

	/**
	 * A pos outside 0 to length-1 matches no index, so the string comes back unchanged instead of
	 * throwing.
	 */
	public static String replaceCharAtPos(String str, int pos, char ch) {
		char[] carr = str.toCharArray();
		for (int i = 0; i < carr.length; i++) {
			if (i == pos) {
				carr[i] = ch;
			}
		}
		return new String(carr);
	}

	/**
	 * Uses only the last path element and returns the text after its last dot, so "/a/b.tar.gz"
	 * gives "gz". A name with no dot, or whose only dot is first as in ".profile", gives "".
	 */
	public static String getFileExtension(String filePath) {
		String sExt = "";

		Path p = Paths.get(filePath);
		filePath = p.getFileName().toString();

		int i = filePath.lastIndexOf('.');

		if (i > 0) {
			sExt = filePath.substring(i + 1);
		}
		return sExt;
	}

	public static String getFileWithoutExtension(String filePath) {

		byte[] fpb = filePath.getBytes();

		// An empty path, or the single path ".", throws ArrayIndexOutOfBoundsException here. A
		// leading ".." is set aside so those dots are not taken as an extension, so
		// "../dir/file.txt" gives "../dir/file" while "../dir" stays as it is.
		if (fpb[0] == '.' && fpb[1] == '.') {
			String tmp = filePath.substring(2);
			if (tmp.lastIndexOf('.') > Math.max(tmp.lastIndexOf('/'), tmp.lastIndexOf('\\'))) {
				tmp = tmp.substring(0, tmp.lastIndexOf('.'));
				filePath = ".." + tmp;
				return filePath;
			} else {
				return filePath;
			}
		} else {
			// The extension is cut only when the last dot follows the last '/' or '\\', so "a.b/c"
			// keeps its dot.
			if (filePath.lastIndexOf('.') > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
				filePath = filePath.substring(0, filePath.lastIndexOf('.'));
			}
			return filePath;
		}

	}

	/**
	 * Reads the first two bytes little-endian, so {0x10, 0x00} gives 16. Extra bytes are ignored,
	 * and fewer than two throw IndexOutOfBoundsException.
	 */
	public static short fromByteArrayShort(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		b.order(ByteOrder.LITTLE_ENDIAN);
		return b.getShort(0);
	}

	/**
	 * Reads the first four bytes little-endian, so {0x01, 0x00, 0x00, 0x00} gives 1. Fewer than
	 * four throw IndexOutOfBoundsException.
	 */
	public static int fromByteArrayInt(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		b.order(ByteOrder.LITTLE_ENDIAN);
		return b.getInt(0);
	}

	/**
	 * "00120" gives "120", but a string that is all zeros, or empty, gives "" rather than "0".
	 */
	public static String trimLeadingZeros(String source) {
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (c != '0') {
				return source.substring(i);
			}
		}
		return "";

	}

	/**
	 * Returns true only when all length bytes match from the two offsets; a length of 0 or less
	 * returns true without comparing anything.
	 */
	public static boolean memcmp(byte[] buff1, int posBuff1, byte[] buff2, int posBuff2, int length) {
		for (int i = 0; i < length; i++) {
			if (buff1[posBuff1 + i] != buff2[posBuff2 + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes the bytes from index up to, but not including, the first zero byte, so a zero at
	 * index gives "". If no zero byte follows index, ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String getStringFromBuffer(byte[] buffer, int index) {

		int cnt = 0;
		while (buffer[index + cnt] != 0) {
			cnt++;
		}
		byte[] tmp = new byte[cnt];
		System.arraycopy(buffer, index, tmp, 0, cnt);

		String result = new String(tmp);

		return result;

	}

	// returns the number of string bytes without the nachsatz
	public static int skipStringinBuffer(byte[] buffer, int index) {
		// The post-increment also steps past the zero, but only the count is returned, so the
		// position after the terminator is index + number + 1.
		int number = 0;
		while (buffer[index++] != 0) {
			number++;
		}
		return number;
	}

	/**
	 * Gives the same count as skipStringinBuffer: the bytes 'A', 'B', 0 at index give 2.
	 */
	public static int getStringlengthFromBuffer(byte[] buffer, int index) {
		int len = 0;
		while (buffer[index++] != 0) {
			len++;
		}
		return len;
	}

}
