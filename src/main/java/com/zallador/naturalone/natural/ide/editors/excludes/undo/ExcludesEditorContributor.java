/*
 * Installs Undo and Redo global action handlers for the pages of a multi-page excludes editor, and
 * rebuilds them each time a different page becomes active. The handlers live in static fields, so
 * every contributor instance shares one pair. setActivePage disposes the old pair only when its
 * own action bars still hold it. setActiveEditorPart records a part without installing handlers,
 * so a later setActivePage call with that same part returns early and installs nothing.
 */
package com.zallador.naturalone.natural.ide.editors.excludes.undo;

import com.zallador.naturalone.natural.ide.editors.excludes.ExcludesEditorTemplatePage;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

public class ExcludesEditorContributor extends MultiPageEditorActionBarContributor {

	private IEditorPart activeEditorPart;
	/**
	 * Shared by all instances, and replaced by a new handler on each page change.
	 */
	static private UndoActionHandler undoAction;
	static private RedoActionHandler redoAction;

	public ExcludesEditorContributor() {
		super();
	}

/**
 * Sets the active editor for the contributor.
 */
	public void setActiveEditorPart(IEditorPart part) {
		activeEditorPart = part;
	}

	/**
	 * Returns null rather than failing when no text editor is given.
	 */
	protected IAction getAction(ITextEditor editor, String actionID) {
		return (editor == null ? null : editor.getAction(actionID));
	}


/**
 * @see MultiPageEditorActionBarContributor#setActivePage(IEditorPart)
 * Installs undo and redo handlers bound to the editor's undo context.
 */
	public void setActivePage(IEditorPart part) {
		// This is an identity check, so reactivating the current part keeps the handlers already
		// installed.
		if (activeEditorPart == part)
			return;
		
		activeEditorPart = part;
		
		// A null part only clears the recorded part, and the handlers already installed remain in
		// place.
		if (activeEditorPart != null)
		{
			// The part must be an ExcludesEditorTemplatePage, or this cast throws
			// ClassCastException.
			IUndoContext context = ((ExcludesEditorTemplatePage)activeEditorPart).getEditor().getUndoContext();
			// Only the handlers these action bars hold are disposed; another window's stay in use.
			if (getUndoAction() != null && getActionBars().getGlobalActionHandler(ActionFactory.UNDO.getId()) == getUndoAction())
				getUndoAction().dispose();
			if (getRedoAction() != null && getActionBars().getGlobalActionHandler(ActionFactory.REDO.getId()) == getRedoAction())
				getRedoAction().dispose();
			setUndoAction(new UndoActionHandler(activeEditorPart.getSite(), context));
			setRedoAction(new RedoActionHandler(activeEditorPart.getSite(), context));
			getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), getUndoAction());
			getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), getRedoAction());
		}
	}

	static private UndoActionHandler getUndoAction() {
		return undoAction;
	}

	static private void setUndoAction(UndoActionHandler undoAction) {
		ExcludesEditorContributor.undoAction = undoAction;
	}

	static private RedoActionHandler getRedoAction() {
		return redoAction;
	}

	static private void setRedoAction(RedoActionHandler redoAction) {
		ExcludesEditorContributor.redoAction = redoAction;
	}
}
