/*
 * Passes file transfer buffers between the transfer module and the runtime proxy as serialized
 * byte arrays. get blocks on the reader for the next buffer and turns the end marker or a failure
 * into null. set writes and flushes each answer.
 */
package com.zallador.natural.devenv.services.filetransfer;

import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Bridge between the file transfer module and the runtime proxy: the proxy sends each file
 * transfer screen of the server as a byte array on the file transfer channel and receives the
 * answer the same way. A buffer of at most one byte ends the transfer.
 */
public class FileTransferBridgeMainframe implements INaturalFileTransferBridge {

	private final ObjectInputStream fileTransferReader;

	private final ObjectOutputStream fileTransferWriter;

	/**
	 * @param fileTransferReader the file transfer channel from the runtime proxy
	 * @param fileTransferWriter the file transfer channel to the runtime proxy
	 */
	public FileTransferBridgeMainframe(ObjectInputStream fileTransferReader, ObjectOutputStream fileTransferWriter) {
		this.fileTransferReader = fileTransferReader;
		this.fileTransferWriter = fileTransferWriter;
	}

	/**
	 * @return the next buffer from the server, or null when the transfer ends or the channel
	 *         breaks
	 */
	@Override
	public byte[] get() {
		try {
			byte[] buffer = (byte[]) fileTransferReader.readObject();
			// E.g. a 1-byte array returns null, while a 2-byte one is passed on.
			return buffer == null || buffer.length <= 1 ? null : buffer;
		}
		catch (IOException | ClassNotFoundException e) {
			// To the caller, a broken stream or an unknown class looks the same as the end of the
			// transfer.
			return null;
		}
	}

	/**
	 * Sends the answer to the server.
	 */
	@Override
	public void set(byte[] bytes) {
		try {
			fileTransferWriter.writeObject(bytes);
			fileTransferWriter.flush();
		}
		catch (IOException e) {
			// A failed write is only printed; set returns normally and the caller is not told.
			e.printStackTrace();
		}
	}
}
