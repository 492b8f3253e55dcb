/*
 * Writes statuses to this plug-in's log while it runs, and to the common plug-in's log whenever
 * getDefault returns null, before start or after stop.
 */
package com.zallador.naturalone.natural.ide.main.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the log of the Natural IDE plug-in; outside a running platform it hands on to the
 * log of the Natural common plug-in.
 */
public class NaturalLog {

	/**
	 * Only static methods; no instances.
	 */
	private NaturalLog() {
	}

	public static void log(IStatus status) {
		NaturalIdePlugin plugin = NaturalIdePlugin.getDefault();
		if (plugin == null) {
			com.zallador.naturalone.natural.common.main.internal.NaturalLog.log(status);
			return;
		}
		plugin.getLog().log(status);
	}

	public static void logError(Throwable exception) {
		logError(exception.getMessage(), exception);
	}

	public static void logError(String message, Throwable exception) {
		// A null message, such as from an exception without one, becomes an empty string in the
		// error status.
		log(new Status(IStatus.ERROR, NaturalIdePlugin.PLUGIN_ID, IStatus.OK, message == null ? "" : message, exception)); //$NON-NLS-1$
	}
}
