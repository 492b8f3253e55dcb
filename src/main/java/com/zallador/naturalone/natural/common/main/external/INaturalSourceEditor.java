package com.zallador.naturalone.natural.common.main.external;

import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;

/**
 * Interface to ensure generic behaviour for all source-based Natural editors
 */
public interface INaturalSourceEditor extends INaturalEditor
{
    /**
     * Default timeout value to wait for end of reconciler
     */
    int DEFAULT_RECONCILER_WAIT_TIMEOUT = 0;
    
    /**
     * Value to define that no reconciler timeout checking should be done
     */
    int NO_RECONCILER_WAIT_TIMEOUT = 0;

    /**
     * Key used to access content assist proposal.
     */
    String CONTENT_ASSIST_PROPOSAL = "ContentAssistProposal";

    /**
     * Key used to navigate to a Natural line.
     */
    String GOTO_NATURAL_LINE = "GotoNaturalLine";

    /**
     * @return true if this editor is currently parsing
     */
    boolean isParsing();

    /**
     * Waits until the reconciler is done with parsing the editor content.
     */
    void waitUntilReconcilerHasFinished();

    /**
     * Waits until the reconciler is done with parsing the editor content.
     * 
     * @param timeout
     *        in milliseconds (0 means no timeout)
     * @throws CoreException
     *         if editor is not anymore available or the timeout is reached.
     */
    void waitUntilReconcilerHasFinished(int timeout) throws CoreException;
    
    /**
     * Puts the cursor on the given Offset position and sets the selection to given length
     * 
     * @param scroll
     *            scroll selection into the center of the viewer
     * @param naturalOffset
     *            where the selection should be
     * @param naturalLength
     *            the length of the selection
     */
    void setSelection(boolean scroll, int naturalOffset, int naturalLength);

    /**
     * Sets the cursor into the editor on the numbered line.
     * 
     * @param iLine
     *            the line number
     * @throws BadLocationException
     *             if line index is invalid
     */
    void gotoNaturalLine(int iLine) throws BadLocationException;

    /**
     * Sets the information about the traced lines.
     * 
     * @param coverageInfo
     *            The info about the traced lines or null.
     * 
     * @see ICoverageInfo
     */
    void setCoverageInfo(ICoverageInfo coverageInfo);

    /**
     * Stores the current position of this editor inside the navigation-history
     */
    void setNavigationHistory();

    /**
     * Gets the currently bound natural source header.
     * 
     * @return the mapped natural source header <b>or</b> null if the natural source header has been removed or has
     *         never been provided.
     */
    INaturalSourceHeader getNaturalSourceHeader();
}
