/*
 * Builds ERROR statuses tagged with the profiler plugin id and passes them to the workbench
 * StatusManager, either shown only or both shown and logged. Every showAndLog overload funnels
 * into the IStatus variant.
 */
package com.zallador.naturalone.natural.profiler.main;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class StatusUtil {
	
	private StatusUtil(){
		//Hides implicit public constructor
	}
	
	public static IStatus newError(Exception e) {
		// The exception's own message becomes the status text, and it can be null for exceptions
		// created without a message.
		return new Status(IStatus.ERROR, NaturalProfilerPlugin.PLUGIN_ID, e.getMessage(), e);
	}
	
	public static IStatus newError(String message) {
		return new Status(IStatus.ERROR, NaturalProfilerPlugin.PLUGIN_ID, message);
	}

	public static IStatus newError(String message, final Exception e) {
		return new Status(IStatus.ERROR, NaturalProfilerPlugin.PLUGIN_ID, message, e);
	}
	
	public static void showAndLog(String message, final Exception e) {
		IStatus status = newError(message, e);
		showAndLog(status);
	}
	
	public static void showAndLog(Exception e) {
		IStatus status = newError(e);
		showAndLog(status);
	}
	
	public static void showAndLog(IStatus status) {
		StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.SHOW);
	}

	public static void show(Exception e) {
		StatusManager.getManager().handle(newError(e), StatusManager.SHOW);
	}
	
	public static void show(String message, Exception e) {
		StatusManager.getManager().handle(newError(message, e), StatusManager.SHOW);
	}

}
