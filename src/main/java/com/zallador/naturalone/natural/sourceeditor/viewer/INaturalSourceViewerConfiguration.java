package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.sourceeditor.folding.INaturalParserTerminatedListener;
import com.zallador.naturalone.natural.sourceeditor.reconcile.INaturalReconcilingListener;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Interface for the source viewer configuration for Natural editors.
 * 
 */
public interface INaturalSourceViewerConfiguration extends INaturalReconcilingListener {

    /**
     * Adds a parser terminated listener to the list of listeners for this source viewer configuration.
     * 
     * @param listener
     *            the new parser terminated listener
     */
    void addParserTerminatedListener(final INaturalParserTerminatedListener listener);

    /**
     * Removes a parser terminated listener from the list of listeners for this source viewer configuration.
     * 
     * @param listener
     *            the parser terminated listener to remove.
     */
    void removeParserTerminatedListener(final INaturalParserTerminatedListener listener);

    /**
     * Processes the listener list for this source viewer configuration.
     * 
     * @param isTriggeredByExternalModification
     *            true if the parsing was caused by an external modification, otherwise false
     */
    void processParserTerminatedListeners(final boolean isTriggeredByExternalModification);

    /**
     * Returns the annotation model that the editor's document provider holds for the current
     * editor input. Implementations look it up again on each call rather than caching it, so a
     * replaced model is picked up.
     */
    IAnnotationModel getAnnotationModel();

    /**
     * Returns the document.
     * 
     * @return The document
     */
    IDocument getDocument();

    /**
     * Returns the editor.
     * 
     * @return The editor
     */
    ITextEditor getEditor();

    IInformationPresenter getOutlinePresenter(ISourceViewer sourceViewer, boolean doCodeResolve);
}
