package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.parser.internal.IContentAssistListener;

import java.util.ArrayList;

/**
 * A content assist provider.
 */
public interface IContentAssistProvider extends IContentAssistListener
{
    /**
     * A list of all content assist proposals.
     * 
     * @return A list of all relevant content assist proposals.
     */
    public ArrayList<INaturalProposal> getContentAssistList();

    /**
     * 
     * @return The current filter for the proposals.
     */
    public String getCurrentFilter();

    /**
     * Returns the offset of the source.
     * @return The current offset
     */
    public int getCurrentOffset();
}
