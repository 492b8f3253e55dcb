package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * Special implementation of the <code>SourceViewerDecorationSupport</code> to handle different
 * "Show current line"-mode properly.
 * 
 */
public class NaturalSourceViewerDecorationSupport extends SourceViewerDecorationSupport
{

    /** The associated editor */
    private NaturalSourceEditor editor;

    /** The source viewer */
    private ISourceViewer sourceViewer;

    /**
     * Constructor.
     * 
     * @param sourceViewer
     *            The associated source viewer
     * @param overviewRuler
     *            The overview ruler
     * @param annotationAccess
     *            The annotation access
     * @param sharedTextColors
     *            The shared text colors for annotations
     * @param editor
     *            The associated editor
     */
    public NaturalSourceViewerDecorationSupport(final ISourceViewer sourceViewer,
            final IOverviewRuler overviewRuler,
            final IAnnotationAccess annotationAccess,
            final ISharedTextColors sharedTextColors, final NaturalSourceEditor editor)
    {

        super(sourceViewer, overviewRuler, annotationAccess, sharedTextColors);
        this.editor = editor;
        this.sourceViewer = sourceViewer;
    }

    @Override
    protected void handlePreferenceStoreChanged(final PropertyChangeEvent event)
    {

        // True only when the changed preference is the current-line highlight setting.
        boolean isChangeHighLightMode = event.getProperty()
                .equals(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE);
        // For any other viewer type, preference changes are not passed on to the superclass at
        // all.
        if (sourceViewer instanceof NaturalSourceViewer)
        {
            if (isChangeHighLightMode)
            {
                StyledText control = sourceViewer.getTextWidget();
                // Around the superclass handling, the editor is taken off as a line background
                // listener. It is added again afterwards, so it is registered after whatever the
                // superclass installs for the new mode.
                control.removeLineBackgroundListener(editor);
            }
            super.handlePreferenceStoreChanged(event);
            if (isChangeHighLightMode)
            {
                StyledText control = sourceViewer.getTextWidget();
                control.addLineBackgroundListener(editor);
            }
        }
    }

}
