/*
 * Per-plug-in trace output kept in static maps that all methods share under the class lock. init
 * chooses between no trace, a console trace or an appending trace file, replacing any trace
 * already open for the same ID. write looks up the writer by ID, and unInit removes it. Both
 * writers flush on every println, so lines appear at once.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Trace of a plug-in, written when its debug option is on. Each plug-in calls init with its
 * trace file when its class loads and unInit when it stops; write appends a time-stamped line.
 */
public final class NaturalPluginTrace {

    /** The open traces by plug-in ID. */
    private static final Map<String, PrintWriter> TRACES = new HashMap<String, PrintWriter>();

    /** The IDs of the plug-ins traced to the console. */
    private static final Set<String> CONSOLE_TRACES = new HashSet<String>();

    private NaturalPluginTrace() {
    }

    /**
     * Starts the trace of a plug-in.
     *
     * @param pluginId the plug-in ID that write is called with
     * @param logFile "" when debugging is off, so the plug-in is not traced; null when debugging
     *            is on without a trace file, so the trace goes to the console; else the trace
     *            file, which is appended to
     */
    public static synchronized void init(String pluginId, String logFile) {
        // An empty file name returns before unInit, so a trace already open for this plug-in stays
        // open.
        if (logFile != null && logFile.length() == 0) {
            return;
        }
        // Closes any earlier trace for this ID first, so a repeated init does not leave an open
        // file behind.
        unInit(pluginId);
        PrintWriter trace;
        if (logFile == null) {
            // Wraps System.out with UTF-8 encoding, and the ID is recorded so that unInit knows
            // not to close this writer.
            trace = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
            CONSOLE_TRACES.add(pluginId);
        } else {
            try {
                trace = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(logFile, true), StandardCharsets.UTF_8), true);
            } catch (IOException e) {
                // The earlier trace is already removed at this point, so the plug-in ends up
                // without a trace.
                System.err.println(pluginId + ": cannot open trace file " + logFile + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
        }
        TRACES.put(pluginId, trace);
    }

    /**
     * Ends the trace of a plug-in and closes its trace file.
     */
    public static synchronized void unInit(String pluginId) {
        PrintWriter trace = TRACES.remove(pluginId);
        // A console trace is not closed: that would close System.out.
        if (trace != null && !CONSOLE_TRACES.remove(pluginId)) {
            trace.close();
        }
    }

    /**
     * Writes a line to the trace of a plug-in; nothing when the plug-in is not traced.
     */
    public static synchronized void write(String pluginId, String message) {
        PrintWriter trace = TRACES.get(pluginId);
        if (trace != null) {
            // Lines look like "12:03:04.567 [main] message", with the time in 24-hour format and
            // milliseconds.
            trace.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) //$NON-NLS-1$
                    + " [" + Thread.currentThread().getName() + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
