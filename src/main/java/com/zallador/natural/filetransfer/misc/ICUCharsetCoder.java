/*
 * Converts whole byte buffers between a named code page and the Unicode form that a CONVADD option
 * picks, and builds 256-byte translation tables between two code pages, in both cases by decoding
 * with java.nio Charset and encoding again. Code page names lose NUL padding and surrounding
 * blanks, and are then resolved once and cached by lower-case name. Each conversion gets new
 * coders, so only immutable Charset objects are shared between threads. Failures come back as an
 * empty array from convert or as null from the table builder, never as an exception.
 */
package com.zallador.natural.filetransfer.misc;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Code page conversions of the file transfer: whole buffers between a code page and Unicode
 * (UTF-16, big endian unless a CONVADD option says otherwise), and 256-entry translation tables
 * between two single-byte code pages.
 * <p>
 * Characters that the target code page cannot hold are substituted; input that is not valid in
 * its source encoding and unknown code page names make the conversion fail.
 */
public class ICUCharsetCoder {

	/**
	 * Shared cache of resolved code pages; a concurrent map because any thread may look a name up.
	 */
	private static final Map<String, Charset> CHARSETS = new ConcurrentHashMap<String, Charset>();

	private ICUCharsetCoder() {
	}

	/**
	 * Converts a buffer between the code page and Unicode.
	 *
	 * @param source the bytes to convert
	 * @param codepage the code page name (e.g. windows-1252, cp037, utf-8); blank when the source
	 *            is Unicode already
	 * @param toUnicode true: from the code page to Unicode, false: from Unicode to the code page
	 * @param convAdd the form of the Unicode side: UTF-16BE for NONE, SOURCE_UTF16BE and
	 *            TARGET__UTF16BE, UTF-16LE for the LE options, UTF-8 for UTF8_TO_CODEPAGE
	 * @return the converted bytes, an empty array if the conversion failed
	 */
	public static byte[] convert(byte[] source, String codepage, boolean toUnicode, CONVADD convAdd) {
		Charset unicode;
		// Every option except the two LE ones and UTF8_TO_CODEPAGE falls to the default, so any
		// other CONVADD value means UTF-16BE.
		switch (convAdd) {
		case SOURCE_UTF16LE:
		case TARGET__UTF16LE:
			unicode = StandardCharsets.UTF_16LE;
			break;
		case UTF8_TO_CODEPAGE:
			unicode = StandardCharsets.UTF_8;
			break;
		default:
			unicode = StandardCharsets.UTF_16BE;
			break;
		}
		String name = cleanName(codepage);
		// A blank name makes the code page itself UTF-16BE: with codepage "", SOURCE_UTF16LE and
		// toUnicode false, the bytes are decoded as UTF-16LE and encoded as UTF-16BE, which only
		// swaps the byte order.
		Charset page = name.isEmpty() ? StandardCharsets.UTF_16BE : lookup(name);
		// An unknown or blank-but-not-empty-after-cleaning name gives a null lookup, and that
		// yields an empty array, as a null source does.
		if (page == null || source == null) {
			return new byte[0];
		}
		// The direction decides which side decodes: toUnicode decodes the code page and encodes
		// Unicode, otherwise the reverse.
		CharsetInfo from = info(toUnicode ? page : unicode);
		CharsetInfo to = info(toUnicode ? unicode : page);
		// Decode-only charsets get a null encoder from info, so they cannot be a target.
		if (to.getEncoder() == null) {
			return new byte[0];
		}
		try {
			// Malformed input throws here and gives an empty array; unmappable characters are
			// replaced, so they do not fail.
			CharBuffer chars = from.getDecoder().decode(ByteBuffer.wrap(source));
			ByteBuffer bytes = to.getEncoder().encode(chars);
			// Copies only the remaining bytes, because the buffer returned by encode can have
			// spare capacity.
			byte[] result = new byte[bytes.remaining()];
			bytes.get(result);
			return result;
		} catch (CharacterCodingException e) {
			return new byte[0];
		}
	}

	/**
	 * Builds the table that translates each byte of the source code page to the target code page.
	 *
	 * @param sourceCodepage e.g. windows-1252
	 * @param targetCodepage e.g. cp037
	 * @param substitution the target byte for characters the target code page does not hold
	 * @return the 256 translated bytes, null if a code page is unknown
	 */
	public static byte[] ICUTranstabFromCodepage(String sourceCodepage, String targetCodepage, int substitution) {
		// A blank or unknown name of either side returns null before any table is built.
		Charset source = lookup(cleanName(sourceCodepage));
		Charset target = lookup(cleanName(targetCodepage));
		if (source == null || target == null || !target.canEncode()) {
			return null;
		}
		// These plain coders keep the default REPORT actions, so any byte that does not map throws
		// and keeps its substitution.
		CharsetInfo from = new CharsetInfo(source, source.newDecoder(), null);
		CharsetInfo to = new CharsetInfo(target, null, target.newEncoder());
		byte[] table = new byte[256];
		// Each byte is decoded on its own, so a byte that needs a following byte is malformed and
		// stays substituted.
		for (int i = 0; i < 256; i++) {
			// The int is cut to its low 8 bits, e.g. 0x13F becomes 0x3F.
			table[i] = (byte) substitution;
			try {
				CharBuffer c = from.getDecoder().decode(ByteBuffer.wrap(new byte[] { (byte) i }));
				ByteBuffer b = to.getEncoder().encode(c);
				// Only one-byte results are taken: windows-1252 0xE9 (é) into utf-8 becomes C3 A9,
				// so it keeps the substitution.
				if (b.remaining() == 1) {
					table[i] = b.get();
				}
			} catch (CharacterCodingException e) {
				// stays substituted
			}
		}
		return table;
	}

	private static String cleanName(String name) {
		// Removes padding from fixed-length fields, e.g. "cp037\0\0" becomes "cp037"; null becomes
		// "".
		return name == null ? "" : name.replace('\0', ' ').trim();
	}

	private static Charset lookup(String name) {
		if (name.isEmpty()) {
			return null;
		}
		// The lower-case key lets "CP037" and "cp037" share one entry.
		Charset charset = CHARSETS.get(name.toLowerCase());
		if (charset == null) {
			try {
				// Illegal and unsupported names both throw IllegalArgumentException subclasses,
				// and both count as unknown.
				charset = Charset.forName(name);
			} catch (IllegalArgumentException e) {
				return null;
			}
			CHARSETS.put(name.toLowerCase(), charset);
		}
		return charset;
	}

	/**
	 * A new decoder and encoder for each conversion, as both keep state.
	 */
	private static CharsetInfo info(Charset charset) {
		// Decoders report malformed input and replace unmappable input; the encoder is null where
		// the charset cannot encode, which convert checks.
		return new CharsetInfo(charset,
				charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPLACE),
				charset.canEncode() ? charset.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPLACE) : null);
	}
}
