/*
 * Colors the lines of a styled text that match one filter. As a LineStyleListener it sets the text
 * color, and as a LineBackgroundListener it sets the background, each only when the filter has
 * that color. The SWT colors are made once from the filter's RGB values.
 */
package com.zallador.cis.ide.logviewer.ui;

import com.zallador.cis.ide.logviewer.models.LogFilter;

import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Shows the log lines that match a filter in the filter's colors.
 */
public class LogLineStyleListener implements LineStyleListener, LineBackgroundListener {

    private final LogFilter filter;
    private final Color foreground;
    private final Color background;

    public LogLineStyleListener(LogFilter filter) {
        this.filter = filter;
        // Made once here rather than on every line event.
        this.foreground = filter.getForeground() == null ? null : new Color(filter.getForeground());
        this.background = filter.getBackground() == null ? null : new Color(filter.getBackground());
    }

    @Override
    public void lineGetStyle(LineStyleEvent event) {
        if (foreground != null && filter.matches(event.lineText)) {
            // One range covers the whole line, from its offset in the text for its full length,
            // and replaces any styles already on the event; the range sets no background.
            event.styles = new StyleRange[] { new StyleRange(event.lineOffset, event.lineText.length(), foreground, null) };
        }
    }

    @Override
    public void lineGetBackground(LineBackgroundEvent event) {
        if (background != null && filter.matches(event.lineText)) {
            // Only lines the filter matches get the background; other lines keep the default.
            event.lineBackground = background;
        }
    }
}
