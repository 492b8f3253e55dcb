/*
 * Source text document tied to a map model element. Each replace runs the diff-based replace of
 * AbstractMapEditorDocument and then clears the undo history, so no edit can be undone. Each
 * change also removes the element's "AST" tag before listeners are notified.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;

/**
 * Map source document.
 */
public class ListDocument extends AbstractMapEditorDocument {

	private IHierarchyObject modelElement;

	/**
	 * Fetched lazily; stays null while no undo manager is connected, so the lookup repeats on each
	 * call.
	 */
	IDocumentUndoManager undoManager;

	/**
	 * @return Document's associated model map
	 */
	public IHierarchyObject getModelElement() {
		return modelElement;
	}

	/**
	 * Sets document's associated model map.
	 * 
	 * @param map Model map
	 */
	public void setModelElement(IHierarchyObject map) {
		this.modelElement = map;
	}

	protected IDocumentUndoManager getUndoManager() {
		if (undoManager == null)
			undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(this);
		return undoManager;
	}

	@Override
	public void replace(int pos, int length, String text, long modificationStamp) throws BadLocationException {
		// The history is cleared after every replace, including whole-text set calls, which also
		// go through replace.
		super.replace(pos, length, text, modificationStamp);
		if (getUndoManager() != null)
			getUndoManager().reset();
	}

	@Override
	protected void fireDocumentChanged(DocumentEvent event) {
		if (modelElement != null)
			modelElement.removeTag("AST");
		super.fireDocumentChanged(event);
	}

}
