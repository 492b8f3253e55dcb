package com.zallador.naturalone.natural.ant.crypt;

import java.util.ArrayList;

/**
 * This class performs calculation of BASE64 values. The MIME-based RFC1521
 * Base64 encoding is used.
 */

public class NaturalAntBase64
{
	// BASE 64 Encoding char-Map
	private static String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; //$NON-NLS-1$;

	private static String pad  = "="; //Pad for missing input bytes //$NON-NLS-1$

	/**
	 * This method converts byte array to string with Base64 encoding
	 */
	public static String encode(byte[] bytes)
	{
		StringBuilder encoded = new StringBuilder(""); //$NON-NLS-1$
		// A null array throws NullPointerException here.
		int length = bytes.length;

		for (int i = 0; i < length; i += 3)
		{
			// Zero-filled so that a final group of one or two bytes adds zero bits to the unused
			// positions.
			byte[] chunk = { 0, 0, 0 };

			if (i + 0 < length)
				chunk[0] = bytes[i + 0];
			if (i + 1 < length)
				chunk[1] = bytes[i + 1];
			if (i + 2 < length)
				chunk[2] = bytes[i + 2];

			// Splits 24 bits into four 6-bit indices. For example, "Man" (0x4D 0x61 0x6E) gives
			// indices 19, 22, 5, 46, which encode as "TWFu".
			encoded.append(base.charAt((chunk[0] & 0xFC) >> 2));
			encoded.append(base.charAt(((chunk[0] & 0x03) << 4) + ((chunk[1] & 0xF0) >> 4)));
			encoded.append(base.charAt(((chunk[1] & 0x0F) << 2) + ((chunk[2] & 0xC0) >> 6)));
			encoded.append(base.charAt(chunk[2] & 0x3F));

			// Append one or two padding characters if endOfArray has been reached
			if (i + 2 >= length)
				encoded.replace(encoded.length() - 1, encoded.length(), pad);

			if (i + 1 >= length)
				encoded.replace(encoded.length() - 2, encoded.length() - 1, pad);
		}

		return encoded.toString();
	}

	/**
	 * @param encoded The BASE 64 encoded string which should be decoded to a plain byte array
	 * @return The decoded byte-array
	 */
	public static byte[] decode(String encoded)
	{
		ArrayList<Byte> list = new ArrayList<Byte>();

		// Input must be a multiple of four characters, so whitespace or line breaks are rejected.
		// An empty string decodes to an empty array.
		if (encoded.length() % 4 != 0)
			throw new IllegalArgumentException();

		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i += 4)
		{
			int char0, char1, char2, char3, byte0, byte1, byte2, debyte0, debyte1, debyte2;

			char0 = (int) chars[i + 0];
			char1 = (int) chars[i + 1];
			char2 = chars[i + 2] == '=' ? 65 : (int) chars[i + 2];
			char3 = chars[i + 3] == '=' ? 65 : (int) chars[i + 3];

			if (char0 > 127 || char1 > 127 || char2 > 127 || char3 > 127)
				throw new IllegalArgumentException();

			byte0 = base.indexOf(char0);
			byte1 = base.indexOf(char1);
			byte2 = base.indexOf(char2);
			char3 = base.indexOf(char3);

			// Any character outside the alphabet throws, and that includes '=' in the first two
			// positions.
			if (byte0 < 0 || byte1 < 0 || byte2 < 0 || char3 < 0)
				throw new IllegalArgumentException();

			debyte0 = (byte0 << 2) | (byte1 >>> 4);
			debyte1 = ((byte1 & 0x0F) << 4) | (byte2 >>> 2);
			debyte2 = ((byte2 & 0x03) << 6) | char3;

			// Add first byte
			list.add((byte) debyte0);

			// Add second byte if not a padding byte
			if (chars[i + 2] != '=')
				list.add((byte) debyte1);

			// Add third byte if not a padding byte
			if (chars[i + 3] != '=')
				list.add((byte) debyte2);
		}

		byte[] bytes = new byte[list.size()];

		for (int i = 0; i < list.size(); i++)
			bytes[i] = (byte) list.get(i);

		return bytes;
	}
}
