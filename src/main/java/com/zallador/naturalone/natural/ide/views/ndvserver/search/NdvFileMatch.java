/*
 * A search match in the server's objects: either the whole object, with offset and length both -1,
 * or a text range tied to the source line it lies on. Once the object is downloaded, its offset
 * can be moved to the file with the source header, and the match then reports itself as updated.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;

import org.eclipse.search.ui.text.Match;

/**
 * A match of an NDV search: a whole object (file name search) or a text range on a source line.
 */
public class NdvFileMatch extends Match
{
    /**
     * Null for a whole-object match.
     */
    private final NdvLineElement fLineElement;
    private boolean updated;

    /**
     * A match of the whole object.
     */
    public NdvFileMatch(INdvBase element)
    {
        super(element, -1, -1);
        fLineElement = null;
    }

    public NdvFileMatch(INdvBase element, int offset, int length, NdvLineElement lineElement)
    {
        super(element, offset, length);
        fLineElement = lineElement;
    }

    public NdvLineElement getLineElement()
    {
        return fLineElement;
    }

    /**
     * Moves the match to its offset in the file with the source header.
     */
    public void setOffsetWithHeader(int offset)
    {
        // Marks the match updated, so a later pass does not move the offset a second time.
        setOffset(offset);
        updated = true;
    }

    public boolean isUpdated()
    {
        return updated;
    }
}
