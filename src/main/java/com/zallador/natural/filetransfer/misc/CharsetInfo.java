/*
 * Groups a Charset with a decoder and an encoder that are set once through private setters and can
 * only be read afterwards. CharsetDecoder and CharsetEncoder objects keep state between calls, so
 * every holder of one CharsetInfo shares the same coder instances.
 */
package com.zallador.natural.filetransfer.misc;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class CharsetInfo {
	
	private Charset charset;
	private CharsetDecoder decoder;
	private CharsetEncoder encoder;
	
	public CharsetInfo(Charset charset, CharsetDecoder decoder, CharsetEncoder encoder) {
		setCharset(charset);
		setDecoder(decoder);
		setEncoder(encoder);
	}

	public Charset getCharset() {
		return charset;
	}

	private void setCharset(Charset charset) {
		this.charset = charset;
	}

	public CharsetDecoder getDecoder() {
		return decoder;
	}

	private void setDecoder(CharsetDecoder decoder) {
		this.decoder = decoder;
	}

	public CharsetEncoder getEncoder() {
		return encoder;
	}

	private void setEncoder(CharsetEncoder encoder) {
		this.encoder = encoder;
	}
	

}
