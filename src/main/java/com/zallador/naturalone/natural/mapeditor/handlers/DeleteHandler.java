/*
 * Deletes the selection after the user confirms a dialog and passes the shared array-element
 * check. Afterwards it sets the site's selection to the map found from the first selected element.
 * Enablement matches cut: every element must be removable and all must share one parent. Nothing
 * is written to the clipboard, and paste handlers are not updated.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the delete command.
 */
public class DeleteHandler extends ClipboardHandler {

	@Override
	protected boolean isEnabled(ISelection selection) {
		return isCompatibleSelection(selection);
	}

	/** {@inheritDoc} */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The site is captured up front and may be null; that case is checked before the new
		// selection is set.
		IWorkbenchSite activeSite = HandlerUtil.getActiveSite(event);

		final ISelection selection = HandlerUtil.getCurrentSelection(event);
		// isEmpty is tested first, so an empty selection shows no dialog. Cancelling the
		// confirmation returns null without deleting anything.
		if (!selection.isEmpty()
				&& MessageDialog.openConfirm(HandlerUtil
						.getActiveShell(event), Messages.DeleteHandler_ConfirmDelete,
						Messages.DeleteHandler_DeleteSelectedItems)) {
			try {
				// When the array warning preference is on, this can show a second dialog after the
				// confirmation.
				if (checkSelection(HandlerUtil.getActiveShell(event), selection)) {
					deleteSelection(event, selection, "Delete");

					// after deleting, select the enclosing map
					if (selection instanceof IStructuredSelection) {
						// The first element of the original selection, which can be an
						// IFieldElement rather than its field, is used to look up the map that
						// becomes the new selection.
						Object obj = ((IStructuredSelection) selection).getFirstElement();
						if (obj instanceof IHierarchyObject && activeSite != null) {
							ISelectionProvider provider = activeSite.getSelectionProvider();
							if (provider != null) {
								provider.setSelection(new StructuredSelection(((IHierarchyObject) obj)
										.find(IMap.class)));
							}
						}
					}
				}
			} catch (MapModelInvalidOperationException e) {
				// Model exceptions are logged only; any other exception goes through
				// handleClipboardException, which throws an ExecutionException.
				MapEditorLog.logException(e);
			} catch (Exception e) {
				handleClipboardException(e);
			}
		}
		return null;
	}

	@Override
	protected boolean isCompatibleSelectionElement(IHierarchyObject obj) {
		if (!obj.canRemove()) {
			return false;
		}
		return super.isCompatibleSelectionElement(obj);
	}
}
