/*
 * One source line of a server object that holds search matches, with its number, its text and the
 * offset of its start. The offset can be moved once the source is downloaded, and the line then
 * reports itself as updated. contains tells whether a match offset falls within the line's text.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;

/**
 * A source line of an object on the server that holds search matches. The offset is the position
 * of the line start in the source; once the source is downloaded it is moved to the position in
 * the file with its header, and the line is marked updated.
 */
public class NdvLineElement
{
    private final INdvObject fParent;
    private final int fLineNumber;
    private int fLineStartOffset;
    private final String fLineContents;
    private boolean updated;

    public NdvLineElement(INdvObject parent, int lineNumber, int lineStartOffset, String lineContents)
    {
        fParent = parent;
        fLineNumber = lineNumber;
        fLineStartOffset = lineStartOffset;
        fLineContents = lineContents;
    }

    public INdvObject getParent()
    {
        return fParent;
    }

    public int getLine()
    {
        return fLineNumber;
    }

    public String getContents()
    {
        return fLineContents;
    }

    public int getOffset()
    {
        return fLineStartOffset;
    }

    public void setOffset(int offset)
    {
        fLineStartOffset = offset;
        // Every call marks the line updated, whatever the new offset is.
        updated = true;
    }

    public boolean isUpdated()
    {
        return updated;
    }

    public int getLength()
    {
        // Length of the line's text as stored, without any line delimiter.
        return fLineContents.length();
    }

    /**
     * @return true if the offset lies on this line
     */
    public boolean contains(int offset)
    {
        // Half-open range: a line starting at 100 with text "abc" contains offsets 100 to 102 but
        // not 103; an empty line contains no offset.
        return fLineStartOffset <= offset && offset < fLineStartOffset + fLineContents.length();
    }

    public boolean containsLine(int lineNumber)
    {
        return fLineNumber == lineNumber;
    }
}
