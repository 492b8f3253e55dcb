/*
 * Immutable pair of a segment's offset in its line and its text, created by
 * BidiSegmentParser.lineToTokens. reorderedTokensToLine reads the offset to tell a column-0 star
 * from other stars.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

/**
 * One segment of a source line: its start offset in the line and its text.
 */
public class BidiSegmentToken {

    /**
     * The start plus the text length gives the offset where the next segment begins.
     */
    private final int start;
    private final String text;

    public BidiSegmentToken(int start, String text) {
        this.start = start;
        this.text = text;
    }

    /**
     * @return the offset of the first character of the segment in the line
     */
    public int getStart() {
        return start;
    }

    /**
     * @return the text of the segment
     */
    public String getText() {
        return text;
    }
}
