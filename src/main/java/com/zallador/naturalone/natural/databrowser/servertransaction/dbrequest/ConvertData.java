/*
 * Static helpers convert values in both directions. Malformed bytes are replaced rather than
 * thrown in byteArrayToUtf8, and a null argument throws in either method.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import java.nio.charset.StandardCharsets;

/**
 * Conversion of the values of format U between strings and the UTF-8 bytes of the server
 * requests and replies.
 */
public final class ConvertData {

	private ConvertData() {
	}

	public static byte[] utf8ToByteArray(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static String byteArrayToUtf8(byte[] buffer) {
		return new String(buffer, StandardCharsets.UTF_8);
	}
}
