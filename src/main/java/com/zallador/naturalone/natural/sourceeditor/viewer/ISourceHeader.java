/*
 * Declares accessors for a collapsible source header in a Natural source viewer: its line count,
 * its start line and logical start line, its collapsed flag, and whether a header is available.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

/**
 * Interface for the source header in a Natural source viewer.
 * 
 */
public interface ISourceHeader
{

    int getSourceHeaderNumberOfLines();

    void setSourceHeaderNumberOfLines(final int numberOfLines);

    int getSourceHeaderStartLine();

    void setSourceHeaderStartLine(final int startLine);

    boolean isSourceHeaderCollapsed();

    void setSourceHeaderCollapsed(final boolean collapsed);

    void setSourceHeaderLogicalStartLine(final int logicalStartLine);

    int getSourceHeaderLogicalStartLine();

    boolean isSourceHeaderAvailable();
}
