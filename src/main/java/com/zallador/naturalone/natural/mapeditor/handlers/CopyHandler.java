/*
 * Copies the current selection to the clipboard using the shared ClipboardHandler steps. The
 * command is enabled only when isCompatibleSelection accepts the selection, which asks
 * isCompatibleSelectionElement about each element. Execution runs checkSelection before
 * copySelection and then calls PasteHandler.updatePasteHandlers.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.mapeditor.model.PropertyAwareList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the copy command.
 */
public class CopyHandler extends ClipboardHandler {

	@Override
	protected boolean isEnabled(ISelection selection) {
		return isCompatibleSelection(selection);
	}

	/** {@inheritDoc} */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			final ISelection selection = HandlerUtil.getCurrentSelection(event);
			// checkSelection returns false for an empty selection, or when the user declines the
			// array-element warning, and in both cases nothing is copied.
			if (checkSelection(HandlerUtil.getActiveShell(event), selection)) {
				copySelection(selection);
			}
		} catch (Exception e) {
			// handleClipboardException logs the error and always throws an ExecutionException, so
			// the paste handler update below is skipped on failure.
			handleClipboardException(e);
		}

		PasteHandler.updatePasteHandlers();
		return null;
	}

	@Override
	protected boolean isCompatibleSelectionElement(IHierarchyObject obj) {
		// One map, data section, PropertyAwareList or IArrayManager anywhere in the selection
		// disables copy for the whole selection, because isCompatibleSelection stops at the first
		// refused element.
		if (obj instanceof IMap || obj instanceof IMapDataSection || obj instanceof PropertyAwareList
				|| obj instanceof IArrayManager) {
			return false;
		}
		return super.isCompatibleSelectionElement(obj);
	}
}
