/*
 * Cuts the selection by copying it to the clipboard and then deleting it. When the editor supplies
 * a command stack, deleteSelection gathers FieldDeleteCommands into one compound command labelled
 * "Cut"; other hierarchy objects are removed directly. Enablement requires every element to be
 * removable and all elements to share one parent.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the cut command.
 */
public class CutHandler extends ClipboardHandler {

	@Override
	protected boolean isEnabled(ISelection selection) {
		return isCompatibleSelection(selection);
	}

	/**
	 * The copy runs before the delete, so the clipboard receives the elements before they are
	 * removed from the model.
	 */
	protected void cutSelection(ExecutionEvent event, ISelection selection) throws MapModelInvalidOperationException {
		copySelection(selection);
		deleteSelection(event, selection, "Cut");
	}

	/** {@inheritDoc} */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			final ISelection selection = HandlerUtil.getCurrentSelection(event);
			if (checkSelection(HandlerUtil.getActiveShell(event), selection)) {
				cutSelection(event, selection);
			}
		} catch (MapModelInvalidOperationException e) {
			// A model exception is only logged, not rethrown, so the command still ends normally
			// and the paste handlers are still updated.
			MapEditorLog.logException(e);
		} catch (Exception e) {
			handleClipboardException(e);
		}

		PasteHandler.updatePasteHandlers();
		return null;
	}

	@Override
	protected boolean isCompatibleSelectionElement(IHierarchyObject obj) {
		// An element that cannot be removed disables cut, because everything a cut copies must
		// also be deleted.
		if (!obj.canRemove()) {
			return false;
		}
		return super.isCompatibleSelectionElement(obj);
	}
}
