/*
 * Collapses the outline tree of the active Natural source editor by asking the editor for its
 * outline page adapter, then that page for its tree viewer.
 */
package com.zallador.naturalone.natural.sourceeditor.handlers.outline;

import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.outline.NaturalSourceEditorOutlinePage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Class collapses all Nodes in Contentoutline-Tree.
 * 
 */
public class CollapseAllHandler extends AbstractHandler
{
    /**
     * @see org.eclipse.core.commands.IHandler#execute(ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
        // With no active editor, or an editor of another type, nothing is collapsed.
        if (editorPart instanceof NaturalSourceEditor)
        	{
            	NaturalSourceEditor naturalSourceEditor = (NaturalSourceEditor)editorPart;
				IContentOutlinePage outlinePage = (IContentOutlinePage)naturalSourceEditor.getAdapter(IContentOutlinePage.class);
				// The cast requires the editor's outline adapter to be a
				// NaturalSourceEditorOutlinePage.
				NaturalSourceEditorOutlinePage naturalEditorOutlinePage = (NaturalSourceEditorOutlinePage)outlinePage;
				TreeViewer treeViewer = (TreeViewer)naturalEditorOutlinePage.getAdapter(TreeViewer.class);
				// Collapses every level at once, not just the top nodes.
				treeViewer.collapseAll();
        	}

        // The handler yields no result value.
        return null;
    }
    
}
