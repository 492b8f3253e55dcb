/*
 * Receives a buffer to trace, with a flag telling whether it is IO input.
 */
package com.zallador.natural.filetransfer.misc.internal;

public interface IFileTransferTrace {
	void append(byte[] buffer, boolean IOinput);
}
