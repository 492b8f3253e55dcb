/*
 * Tails a file by remembering the byte offset already read; readNewText returns what lies beyond
 * that offset and advances it. start runs a hidden background job that calls readNewText about
 * once a second and hands non-empty text to a consumer. The job reschedules itself until stop
 * cancels it. Filters are only stored here for the viewer to apply.
 */
package com.zallador.cis.ide.logviewer.models;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Follows a log file: the text written to it is passed on as it arrives, starting with the
 * content it has. A file that is replaced by a shorter one is read again from its start.
 */
public class LogViewer {

    private static final long POLL_INTERVAL = 1000;

    private final File file;
    private final List<LogFilter> filters = new ArrayList<>();
    /**
     * Byte offset of the next unread byte, guarded by the synchronized readNewText since the job
     * and other callers may both read.
     */
    private long position;
    private Job job;

    public LogViewer(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * @return the filters applied to the lines shown
     */
    public List<LogFilter> getFilters() {
        return filters;
    }

    public void addFilter(LogFilter filter) {
        filters.add(filter);
    }

    /**
     * @return the text added to the file since the last call, "" if none
     */
    public synchronized String readNewText() throws IOException {
        // A missing file yields nothing and leaves the offset unchanged.
        if (!file.isFile()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // A file shorter than the offset was truncated or replaced, so reading restarts from
            // 0; e.g. with offset 500 and length 200 all 200 bytes are returned.
            if (in.length() < position) {
                position = 0;
            }
            // At most Integer.MAX_VALUE bytes are read per call, and the rest comes on later
            // calls.
            byte[] bytes = new byte[(int) Math.min(in.length() - position, Integer.MAX_VALUE)];
            in.seek(position);
            in.readFully(bytes);
            position += bytes.length;
            // Each chunk is decoded as UTF-8 on its own.
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts following the file in the background.
     *
     * @param appender receives the new text
     */
    public void start(Consumer<String> appender) {
        // Any earlier job is cancelled first, so only one job follows the file.
        stop();
        job = new Job("Following " + file.getName()) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String text = readNewText();
                    if (!text.isEmpty()) {
                        // The consumer runs on the job's worker thread, not the UI thread.
                        appender.accept(text);
                    }
                } catch (IOException e) {
                    // the file is read again at the next interval
                }
                // Checked before rescheduling, so a cancel that arrives during a read ends the
                // loop.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                schedule(POLL_INTERVAL);
                return Status.OK_STATUS;
            }
        };
        // System jobs are hidden from the progress UI.
        job.setSystem(true);
        job.schedule();
    }

    public void stop() {
        if (job != null) {
            // A waiting job is removed; a running one sees its monitor cancelled and does not
            // reschedule.
            job.cancel();
            job = null;
        }
    }
}
