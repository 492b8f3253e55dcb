package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * {@link ITextEditor} implementation to be used for "List" tab of Map Editor.
 * 
 */
public class ListTextEditor extends AbstractMapTextEditor {

    /** The document provider. */
    static ListDocumentProvider provider = new ListDocumentProvider();

    /**
     * Constructor.
     */
    public ListTextEditor() {
        super();
        // All List editors share one static provider, so documents are looked up per editor input.
        setDocumentProvider(provider);
    }

    /**
     * Overwritten to set the <code>ITextEditorActionConstants.SAVE</code> to
     * <code>null</code>.
     */
    @Override
    protected void createActions() {
        // The save action is cleared after the inherited actions exist, since this editor is
        // read-only.
        super.createActions();

        // Remove the save action
        setAction(ITextEditorActionConstants.SAVE, null);
    }

    /**
     * Refreshes this editor's document with the current contents in Map
     * Editor.
     * 
     */
    void refresh() {
        IEditorInput editorInput = getEditorInput();
        IDocument document = provider.getDocument(editorInput);
        if (document != null) {
            // A fresh document is built from the current input, and only its text is used for the
            // comparison.
            IDocument newDocument = provider.createDocument(editorInput);
            String newText = newDocument.get();
            String oldText = document.get();
            if (newText.equals(oldText)) {
                // Prevent "flickering" by not replacing contents of document
                forceReconciling();
            } else {
                // Only text that differs replaces the existing contents.
                document.set(newText);
            }
        }
    }
}
