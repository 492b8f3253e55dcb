package com.zallador.natural.devenv.services.attach;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

import java.util.List;

/**
 * A debug attach client: it registers the breakpoint records of a project at the Debug Attach
 * Server, so that the Natural sessions of the client id stop in the debugger.
 */
public interface IDebugAttach {

	/**
	 * Connects to the Debug Attach Server and starts to pass on the records of the queue.
	 */
	void install(BQueue<IPalTypeDbgaRecord> queue, IDebugAttachThreadActions actions) throws DebugAttachException;

	/**
	 * @param records the records to register first
	 */
	void setInitialDasRecords(List<IPalTypeDbgaRecord> records);

	/**
	 * Stops passing on records and disconnects from the Debug Attach Server.
	 */
	void uninstall() throws DebugAttachException;
}
