package com.zallador.natural.devenv.services.attach;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

/**
 * What the debug attach client asks of the workbench.
 */
public interface IDebugAttachThreadActions {

	/**
	 * Starts a debug session for the object of the record.
	 */
	void launch(IPalTypeDbgaRecord record);

	/**
	 * The attach client ended: forget it.
	 */
	void clear();

	/**
	 * Reports an error of the attach client.
	 */
	void processException(Throwable e);
}
