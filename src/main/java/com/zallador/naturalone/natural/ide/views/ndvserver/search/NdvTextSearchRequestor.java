package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchResult;

/**
 * Subclasses of NdvTextSearchRequestor receive the results of a textual search.
 *
 */
public abstract class NdvTextSearchRequestor
{

    /**
     * The search notifies the requester about text search start invoking this method.
     */
    public void beginReporting()
    {
        // Default is to do nothing
    }

    /**
     * The search notifies the requester about text search end invoking this method.
     */
    public void endReporting()
    {
        // Default is to do nothing
    }

    /**
     * The search notifies the requester about a searched file.
     * @param file the file
     * @return true if the text search can continue or false if the text search is canceled
     */
    public boolean acceptFile(INdvBase file)
    {
        // Every method has a default, so subclasses override only the callbacks they need. By
        // default every file is accepted and the search goes on.
        return true;
    }

    /**
     * The search notifies the requester that it has finished a file.
     * @param file the file
     */
    public void flushMatches(INdvBase file)
    {
        // Default is to do nothing
    }

    /**
     * The search notifies the requester that a binary file has been reported.
     * @param file The binary file
     * @return true to continue the text search or false to terminate the search
     */
    @SuppressWarnings({ "static-method", "unused" })
    public boolean reportBinaryFile(INdvBase file)
    {
        // Default is to do nothing on binary files
        return false;
    }

    /**
     * A pattern match was found. Inform the requester.
     * @param ndvObject the object containing the match
     * @param result the search result
     * @param matchPos the match position
     * @param tokenLength the length of the matched token
     * @return true if the search should continue in this file, false to ignore the rest of the file
     */
    @SuppressWarnings("static-method")
    public boolean acceptPatternMatch(INdvObject ndvObject, IPalTypeSearchResult result, String matchPos, int tokenLength)
    {
        // By default the search keeps scanning the same file after each match.
        return true;
    }

    /**
     * Indicates whether the requester is thread-safe and that pattern matches can be reported concurrently from multiple threads.
     * @return true if {@link #acceptPatternMatch(INdvObject, IPalTypeSearchResult, String, int)} may be called concurrently on multiple threads
     */
    @SuppressWarnings("static-method")
    public boolean canRunInParallel()
    {
        // By default matches are not reported concurrently; a subclass returning true must make
        // acceptPatternMatch safe to call from several threads at once.
        return false;
    }

}
