/*
 * Turns the offset under the pointer into at most one hyperlink to a Natural declaration. The
 * editor comes from the detector's adapter context and is cast to NaturalSourceEditor. The parsing
 * unit comes from that editor's viewer configuration. The configuration returns it only while a
 * reconciling strategy exists, and the whole current document text is passed to it on every call.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.sourceeditor.editor.INaturalDeclaration;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Detects hyperlinks to Natural declarations inside Natural code.
 * 
 * 
 */
public class NaturalHyperlinkDetector extends AbstractHyperlinkDetector
{

    @Override
    public IHyperlink[] detectHyperlinks(final ITextViewer textViewer, final IRegion region,
            final boolean canShowMultipleHyperlinks)
    {

        // Stays null when no declaration is found; a null return tells the hyperlink framework
        // there is no link at this position.
        IHyperlink[] result = null;

        // The editor is the context object the hyperlink framework supplies for this detector's
        // target, and the cast below requires it to be a NaturalSourceEditor.
        ITextEditor textEditor = getAdapter(ITextEditor.class);

        // Only the region's start offset is used; its length is ignored, and
        // canShowMultipleHyperlinks has no effect since at most one link is built.
        INaturalDeclaration naturalDeclaration = getNaturalDeclaration(
                (NaturalSourceEditor) textEditor, region.getOffset());
        if (naturalDeclaration != null)
        {
            result = new IHyperlink[1];
            result[0] = new NaturalHyperLink(naturalDeclaration.getSelectedRegion());
        }

        return result;
    }

    private INaturalDeclaration getNaturalDeclaration(final NaturalSourceEditor editor, final int offset)
    {

        INaturalDeclaration declaration = null;
        // The configuration answers null when it has no reconciling strategy, for example for TEXT
        // objects, and then no lookup is made.
        final INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) editor
                .getNaturalSourceViewerConfiguration().getAdapter(INaturalParsingUnit.class);

        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        String source = document.get();
        if (naturalParsingUnit != null)
        {
            declaration = naturalParsingUnit.getDeclaration(source, offset);
        }

        return declaration;
    }
}
