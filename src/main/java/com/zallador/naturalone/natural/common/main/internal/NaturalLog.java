/*
 * Static helpers build an IStatus and write it to the platform log of the bundle that loaded this
 * class. When no bundle owns the class, they write to standard error instead. Every helper funnels
 * into log(int, int, String, Throwable) and then log(IStatus).
 */
package com.zallador.naturalone.natural.common.main.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Writes to the log of the Natural common plug-in, the bundle that holds this class.
 */
public class NaturalLog {

	/**
	 * Only static methods are offered, so no instance is ever created.
	 */
	private NaturalLog() {
	}

	/**
	 * Outside a running platform, as in the command line tools, the status goes to System.err.
	 */
	public static void log(IStatus status) {
		Bundle bundle = FrameworkUtil.getBundle(NaturalLog.class);
		// getBundle returns null when the class was not loaded by an OSGi bundle.
		if (bundle == null) {
			System.err.println(status);
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
			return;
		}
		ILog.of(bundle).log(status);
	}

	/**
	 * @param severity IStatus.OK, INFO, WARNING, ERROR or CANCEL
	 * @param code the plug-in specific status code
	 */
	public static void log(int severity, int code, String message, Throwable exception) {
		// A null message is turned into empty text before the Status is built.
		log(new Status(severity, NaturalLog.class, code,
			message == null ? "" : message, exception)); //$NON-NLS-1$
	}

	public static void logError(Throwable exception) {
		// Uses the exception's own message; when that is null, it is logged as empty text through
		// the null check in log.
		logError(exception.getMessage(), exception);
	}

	public static void logError(String message, Throwable exception) {
		// All these helpers pass IStatus.OK as the code, so only the severity tells entries apart.
		log(IStatus.ERROR, IStatus.OK, message, exception);
	}

	public static void logWarning(String message, Throwable exception) {
		log(IStatus.WARNING, IStatus.OK, message, exception);
	}

	public static void logInfo(String message) {
		log(IStatus.INFO, IStatus.OK, message, null);
	}
}
