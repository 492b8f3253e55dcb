/*
 * Filters text before an SWT text widget inserts it. As a VerifyListener it gets each pending
 * insertion, splits it into lines and rewrites the event's text, so only the lines the filter does
 * not match are inserted.
 */
package com.zallador.cis.ide.logviewer.ui;

import com.zallador.cis.ide.logviewer.models.LogFilter;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Leaves out the lines of text added to the log console that match a filter.
 */
public class SkipLineListener implements VerifyListener {

    private final LogFilter filter;

    public SkipLineListener(LogFilter filter) {
        this.filter = filter;
    }

    @Override
    public void verifyText(VerifyEvent event) {
        if (event.text == null || event.text.isEmpty()) {
            return;
        }
        StringBuilder kept = new StringBuilder();
        // The lookbehind splits after each newline and keeps it, so "a\nb\n" gives "a\n" and
        // "b\n", and the kept lines join back unchanged. A last line without a newline stays a
        // piece of its own.
        for (String line : event.text.split("(?<=\n)")) {
            if (!filter.matches(line)) {
                kept.append(line);
            }
        }
        event.text = kept.toString();
    }
}
