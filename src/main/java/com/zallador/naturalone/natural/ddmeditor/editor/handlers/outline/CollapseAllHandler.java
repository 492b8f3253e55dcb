/*
 * Collapses every node of the DDM editor's outline tree. It acts only when the active editor is a
 * DDMEditor; any other editor, or none, leaves it doing nothing. The outline page comes from the
 * editor's getAdapter(IContentOutlinePage.class) and is cast to DDMEditorContentOutlinePage to
 * reach its TreeViewer.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.handlers.outline;

import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditorContentOutlinePage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Handler class to collapse all the nodes of the outline view.
 * 
 */
public class CollapseAllHandler extends AbstractHandler {

	@SuppressWarnings("restriction")
    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
        // HandlerUtil returns null when no editor is active, and the instanceof check then fails.
        final IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
        if (activeEditor instanceof DDMEditor) {
        		DDMEditor editor = (DDMEditor) activeEditor;
        		IContentOutlinePage outlinePage = (IContentOutlinePage) editor.getAdapter(IContentOutlinePage.class);
        		DDMEditorContentOutlinePage ddmOutlinePage = (DDMEditorContentOutlinePage) outlinePage;
        		TreeViewer outlineTreeViewer = ddmOutlinePage.getViewer();
        		outlineTreeViewer.collapseAll();
        }
		return null;
	}

}
