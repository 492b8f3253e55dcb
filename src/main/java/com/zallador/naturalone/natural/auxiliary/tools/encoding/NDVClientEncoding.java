/*
 * Reports the text encoding of the client, which is always the default charset of the Java
 * runtime, and whether that charset is UTF-8.
 */
package com.zallador.naturalone.natural.auxiliary.tools.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The encoding in which this client exchanges text with the Natural development server: the
 * default charset of the Java runtime.
 */
public final class NDVClientEncoding {

	/**
	 * The class has only static methods and is never instantiated.
	 */
	private NDVClientEncoding() {
	}

	public static String getServerClientEncoding() {
		// This is the canonical name of the charset, for example UTF-8 or windows-1252.
		return Charset.defaultCharset().name();
	}

	/**
	 * Empty while the client encoding is UTF-8; else a note naming the encoding, since characters
	 * outside it cannot be sent to the server unchanged.
	 */
	public static String getStatus() {
		Charset charset = Charset.defaultCharset();
		if (StandardCharsets.UTF_8.equals(charset)) {
			return ""; //$NON-NLS-1$
		}
		return "Client encoding " + charset.name() + " is not UTF-8"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
