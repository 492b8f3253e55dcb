/*
 * Adds optional tracing to the mainframe bridge. When tracing is chosen at construction, each
 * non-null buffer returned by get is appended with true after it is read. Each non-null answer
 * passed to set is appended with false before it is written.
 */
package com.zallador.natural.devenv.services.filetransfer;

import com.zallador.natural.filetransfer.misc.internal.FileTransferTraceConfiguration;
import com.zallador.natural.filetransfer.misc.internal.IFileTransferTrace;
import com.zallador.natural.filetransfer.misc.internal.UnixFileTransferTrace;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Bridge between the file transfer module and the runtime proxy for a Unix or Windows server,
 * whose file transfer buffers are passed the same way as mainframe screens. With trace on, every
 * buffer is written to the file transfer trace (system property one.uxfttrace).
 */
public class FileTransferBridgeUnix extends FileTransferBridgeMainframe {

	/**
	 * Null when tracing is off; both overrides test it before appending.
	 */
	private final IFileTransferTrace trace;

	/**
	 * @param fileTransferReader the file transfer channel from the runtime proxy
	 * @param fileTransferWriter the file transfer channel to the runtime proxy
	 * @param isTrace whether the buffers are traced
	 * @param ndvVersion the version of the NDV server, shown in the trace
	 */
	public FileTransferBridgeUnix(ObjectInputStream fileTransferReader, ObjectOutputStream fileTransferWriter,
			boolean isTrace, int ndvVersion) {
		super(fileTransferReader, fileTransferWriter);
		if (isTrace) {
			FileTransferTraceConfiguration configuration = new FileTransferTraceConfiguration();
			// The server version is only passed into the trace configuration.
			configuration.setNaturalVersion(ndvVersion);
			trace = new UnixFileTransferTrace(configuration);
		}
		else {
			trace = null;
		}
	}

	@Override
	public byte[] get() {
		byte[] buffer = super.get();
		// The null that ends the transfer is not traced.
		if (trace != null && buffer != null) {
			trace.append(buffer, true);
		}
		return buffer;
	}

	@Override
	public void set(byte[] bytes) {
		// Traced before writing, so it appears in the trace even if the write fails.
		if (trace != null && bytes != null) {
			trace.append(bytes, false);
		}
		super.set(bytes);
	}
}
