/*
 * Wraps a compiled regular expression together with what to do on a match: skip the line, color
 * it, or both. Matching uses find, so a match anywhere in the line counts.
 */
package com.zallador.cis.ide.logviewer.models;

import java.util.regex.Pattern;

import org.eclipse.swt.graphics.RGB;

/**
 * A filter of the log viewer: the lines that contain the pattern (a regular expression) are
 * either left out or shown in the filter's colors.
 */
public class LogFilter {

    private final Pattern pattern;
    private final boolean skipLine;
    private final RGB foreground;
    private final RGB background;

    /**
     * @param regex the expression searched in each line
     * @param skipLine true to leave matching lines out
     * @param foreground the text color of matching lines, null for the default
     * @param background the background color of matching lines, null for the default
     */
    public LogFilter(String regex, boolean skipLine, RGB foreground, RGB background) {
        // An invalid expression throws PatternSyntaxException here, so a constructed filter always
        // holds a usable pattern.
        this.pattern = Pattern.compile(regex);
        this.skipLine = skipLine;
        this.foreground = foreground;
        this.background = background;
    }

    public boolean matches(String line) {
        // For ERROR|WARN the line disk WARN low matches, although it does not start with WARN.
        return pattern.matcher(line).find();
    }

    public boolean getSkipLine() {
        return skipLine;
    }

    public boolean getApplyStyle() {
        // Styling applies when at least one of the two colors is set.
        return foreground != null || background != null;
    }

    public RGB getForeground() {
        return foreground;
    }

    public RGB getBackground() {
        return background;
    }
}
