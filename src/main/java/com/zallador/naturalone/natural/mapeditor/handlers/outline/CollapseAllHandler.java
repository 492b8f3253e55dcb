/*
 * Collapses every node of the outline tree shown for the active map editor when the command runs;
 * the command does nothing when no editor is active or the active one is not a map editor.
 */
package com.zallador.naturalone.natural.mapeditor.handlers.outline;

import com.zallador.naturalone.natural.mapeditor.editor.MapContentOutlinePage;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The collapse all handler collapses the content outline tree of the active editor.
 */
public class CollapseAllHandler extends AbstractHandler {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event_p) throws ExecutionException {

        IEditorPart editorPart = HandlerUtil.getActiveEditor(event_p);
        if (editorPart instanceof MapEditor) {
            MapEditor editor = (MapEditor) editorPart;
            // The editor hands out its outline page through getAdapter, and the tree viewer of
            // that page is what gets collapsed.
            IContentOutlinePage outlinePage = (IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class);
            MapContentOutlinePage page = (MapContentOutlinePage) outlinePage;
            TreeViewer viewer = page.getViewer();
            viewer.collapseAll();
        }
        // The command returns no result value.
        return null;
    }
}
