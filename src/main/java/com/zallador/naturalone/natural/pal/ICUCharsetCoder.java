/*
 * Turns bytes of a named code page into a Java string through java.nio.charset, reporting bad
 * input instead of replacing it.
 */
package com.zallador.naturalone.natural.pal;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes of a server code page (the EBCDIC code pages of a mainframe included).
 */
public final class ICUCharsetCoder {

	private ICUCharsetCoder() {
	}

	private static Charset charset(String codePage) throws CharacterCodingException {
		try {
			// Blanks around the name are trimmed. Unknown or illegal names raise subclasses of
			// IllegalArgumentException, which are turned into CharacterCodingException so callers
			// handle one checked exception.
			return Charset.forName(codePage.trim());
		} catch (IllegalArgumentException e) {
			throw new CharacterCodingException();
		}
	}

	/**
	 * @return the text of the bytes in the given code page
	 * @throws CharacterCodingException
	 *             for an unknown code page or bytes it does not map
	 */
	public static String decode(String codePage, byte[] bytes) throws CharacterCodingException {
		// REPORT makes malformed or unmappable bytes throw instead of becoming replacement
		// characters.
		return charset(codePage).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
	}

	/** @return the character of one byte in the given code page */
	public static char decode(String codePage, byte b) throws CharacterCodingException {
		// Decodes a one-byte array and takes its first char.
		return decode(codePage, new byte[] { b }).charAt(0);
	}
}
