package com.zallador.naturalone.natural.ide.views.rtl;

import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.ide.main.internal.INaturalMapEditor;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A listener to be used to trigger the update of the RTL view according to the
 * active editor. When the rtl view becomes the active part it is only cleared
 * if the tracked editor is no longer visible. Closing an editor part triggers
 * removing the associated listeners. The opening of a new editor part triggers
 * adding listeners to let the rtl view be updated according to the text in the
 * currently open active editor.
 */
public class RtlViewEditorListener implements IPartListener, IPropertyListener {

    RtlView parent = null;

    /**
     * Constructor.
     *
     * @param parent RTL view
     */
    public RtlViewEditorListener(RtlView parent) {
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    public void partActivated(IWorkbenchPart part) {
        if (part instanceof INaturalSourceEditor) {
            // Only switches the tracked editor and forces a refresh. The control listeners were
            // already added when the editor was opened.
            parent.setActiveEditor((ITextEditor) part);
        } else if (part instanceof INaturalMapEditor) {
            // A null source editor is ignored by addListenerToEditor. The property listener is
            // added on every activation of a map editor.
            parent.addListenerToEditor((ITextEditor)((INaturalMapEditor) part).getNaturalSourceEditor());
            part.addPropertyListener(this);
        } else if (part instanceof RtlView) {
            // Activating the view itself, for example to type in it, keeps the panels while the
            // tracked editor is still visible.
            if(!parent.isTextEditorVisible()) {
                parent.clearView();
            }
        } else {
            // Any other part clears the panels and blocks edits until an editor is attached again.
            parent.clearView();
        }

    }

    /**
     * {@inheritDoc}
     */
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    /**
     * {@inheritDoc}
     */
    public void partClosed(IWorkbenchPart part) {
        if (part instanceof INaturalSourceEditor) {
            // The tracked editor is not cleared. removeListenerFromEditor sets it to the closed
            // editor.
            parent.removeListenerFromEditor((ITextEditor) part);
        } else if (part instanceof INaturalMapEditor) {
            parent.removeListenerFromEditor((ITextEditor)((INaturalMapEditor) part).getNaturalSourceEditor());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void partDeactivated(IWorkbenchPart part) {
    }

    /**
     * {@inheritDoc}
     */
    public void partOpened(IWorkbenchPart part) {
        if (part instanceof INaturalSourceEditor) {
            parent.addListenerToEditor((ITextEditor) part);
        } else if (part instanceof INaturalMapEditor) {
            parent.addListenerToEditor((ITextEditor)((INaturalMapEditor) part).getNaturalSourceEditor());
        }
    }
    /**
     * Re-attaches the view to the map editor's source editor on property PROP_INPUT.
     * {@inheritDoc}
     */
    @Override
    public void propertyChanged(Object source, int propId) {
       if (propId == IWorkbenchPartConstants.PROP_INPUT) {
           // The source is cast to INaturalMapEditor. Only map editors get this listener, in
           // partActivated.
           parent.addListenerToEditor((ITextEditor)((INaturalMapEditor) source).getNaturalSourceEditor());
        }
     }
}
