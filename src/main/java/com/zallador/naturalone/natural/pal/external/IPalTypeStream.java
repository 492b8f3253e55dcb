/*
 * Exposes a screen only as its raw record bytes.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A screen (I/O stream) the server sends.
 */
public interface IPalTypeStream {

	byte[] getStreamRecord();
}
