/*
 * Turns exceptions and messages into Eclipse status objects and writes them to the map editor
 * plugin's log. Each logException and logMessage overload narrows down to log(IStatus); when no
 * severity is given, it is derived from the exception.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A very simple convenience class to map exceptions to {@link org.eclipse.core.runtime.IStatus IStatus} and log them.
 * 
 */
public class MapEditorLog {

    /**
     * MapModelException severities INFORMATION and WARNING map to INFO and WARNING; every other
     * MapModelException severity, and every other exception type, logs as ERROR.
     */
    private static int getExceptionSeverity(final Exception ex) {
        int severity = IStatus.ERROR;
        if (ex instanceof MapModelException) {
            switch (((MapModelException) ex).getSeverity()) {
                case INFORMATION:
                    severity = IStatus.INFO;
                    break;
                case WARNING:
                    severity = IStatus.WARNING;
                    break;
                default:
            }
        }
        return severity;
    }

    public static void logException(final Exception ex) {
        logException(ex, true);
    }

    public static void logException(final Exception ex, final boolean logTraceInfo) {
        logException(getExceptionSeverity(ex), ex, logTraceInfo);
    }

    public static void logException(final int severity, final Exception ex, final boolean logTraceInfo) {
        // When logTraceInfo is false, the exception is left out of the status, so only its message
        // is logged, without a stack trace.
        log(severity, 0, ex.getMessage(), logTraceInfo ? ex : null);
    }

    public static void logMessage(final int severity, final String message) {
        log(severity, 0, message, null);
    }

    public static void log(final int severity, final int code, final String message, final Throwable ex) {
        // All statuses from this class carry the same plugin id; the convenience overloads pass
        // code 0.
        log(new Status(severity, "com.zallador.naturalone.natural.mapeditor", code, message, ex));
    }

    public static void log(final IStatus iStatus) {
        final NaturalMapEditorPlugin plugin = NaturalMapEditorPlugin.getDefault();
        // When getDefault returns null, the status is dropped without being logged anywhere.
        if (plugin != null) {
            plugin.getLog().log(iStatus);
        }
    }
}
