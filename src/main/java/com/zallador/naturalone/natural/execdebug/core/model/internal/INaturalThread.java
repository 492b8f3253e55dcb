/*
 * Adds two things to the platform thread: the server platform kind, and a readiness flag that
 * callers can check before they use stack data.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import org.eclipse.debug.core.model.IThread;

/**
 * The thread of a Natural debug session.
 */
public interface INaturalThread extends IThread {

	/**
	 * The kind of the NDV server the session runs on.
	 */
	enum ENdvType {
		_NONE, MAINFRAME, UNIX, WINDOWS, VMS
	}

	/**
	 * @return the kind of the NDV server
	 */
	ENdvType getNdvType();

	/**
	 * @return false between a suspension and the stack request that follows it
	 */
	boolean isReady();
}
