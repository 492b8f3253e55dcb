/*
 * Turns a severity, message and throwable into an IStatus and passes it to the Eclipse
 * StatusManager, which always logs it and shows it to the user only on request. handleError and
 * handleIssue both go through toStatus and then handleStatus.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Status Handler for messages
 */
public class NdvSearchStatusHandler
{
	private static IStatus toStatus(int severity, String message, Throwable throwable)
	{
		// Unwraps nested InvocationTargetExceptions until one has a non-empty message or has no
		// cause, so a reflective wrapper with no text gives way to the exception it wraps. The
		// caller's message is replaced by that exception's text only when it is null or empty.
		Throwable exc = throwable;
		while (exc instanceof InvocationTargetException)
		{
			String msg = exc.getLocalizedMessage();
			if (msg != null && msg.isEmpty() == false)
			{
				break;
			}
			Throwable cause = exc.getCause();
			if (cause == null)
			{
				break;
			}
			exc = cause;
		}
		if (exc != null && (message == null || message.isEmpty()))
		{
			message = exc.getLocalizedMessage();
		}
		return new Status(severity, "com.zallador.naturalone.natural.ide", message, exc);
	}

	/**
	 * Error handler
	 * @param message
	 * @param exc
	 * @param show
	 */
	static void handleError(String message, Throwable exc, boolean show)
	{
		handleIssue(IStatus.ERROR, message, exc, show);
	}

	/**
	 * Issue handler
	 * @param severity
	 * @param message
	 * @param throwable
	 * @param show
	 */
	static void handleIssue(int severity, String message, Throwable throwable, boolean show)
	{
		IStatus status = toStatus(severity, message, throwable);
		handleStatus(status, show);
	}

	/**
	 * Status handler
	 * @param status
	 * @param show
	 */
	static void handleStatus(IStatus status, boolean show)
	{
		int style = StatusManager.LOG;
		if (show)
		{
			style |= StatusManager.SHOW;
		}
		StatusManager.getManager().handle(status, style);
	}
}
