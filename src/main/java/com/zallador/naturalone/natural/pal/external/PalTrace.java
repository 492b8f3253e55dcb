/*
 * One process-wide writer shared by static synchronized methods, so lines written from several
 * threads never interleave. Call open first; write, flush and close do nothing while no writer is
 * open, and close allows a later open.
 */
package com.zallador.naturalone.natural.pal.external;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * The trace of the requests and replies of the PAL client. It is written to the file the system
 * property pal.trace names; without that property nothing is traced.
 */
public final class PalTrace {

	private static PrintWriter writer;

	private PalTrace() {
	}

	/**
	 * Opens the trace file named by the system property pal.trace.
	 *
	 * @param append
	 *            true to append to an existing file
	 */
	public static synchronized void open(boolean append) throws IOException {
		String name = System.getProperty("pal.trace"); //$NON-NLS-1$
		// Opens only once: while a writer exists, later calls are ignored even if the property has
		// changed.
		if (writer == null && name != null && !name.isEmpty()) {
			try {
				writer = new PrintWriter(new FileWriter(new File(name), append));
			} catch (IOException e) {
				// A file that cannot be opened leaves tracing off and does not fail the caller.
				writer = null;
			}
		}
	}

	/** Writes one line to the trace when it is open. */
	public static synchronized void write(String text) {
		if (writer != null) {
			// Each line starts with the current local date and time.
			writer.println(LocalDateTime.now() + " " + text); //$NON-NLS-1$
		}
	}

	public static synchronized void flush() throws IOException {
		if (writer != null) {
			writer.flush();
		}
	}

	public static synchronized void close() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
