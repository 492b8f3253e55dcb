package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.editor.MapElementMetadata;
import com.zallador.naturalone.natural.mapeditor.editor.MapElementMetadataTransfer;
import com.zallador.naturalone.natural.mapeditor.editor.MapElementTransfer;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldDeleteCommand;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Abstract handler for cut, copy, paste and delete commands.
 */
public abstract class ClipboardHandler extends SelectionSensitiveHandler {

	/**
	 * Created on first use by getClipboard() unless one is supplied through setClipboard().
	 */
	private Clipboard clipboard;

	public void setClipboard(Clipboard clipboard) {
		this.clipboard = clipboard;
	}

	public Clipboard getClipboard() {
		if (clipboard == null) {
			// The clipboard is bound to the workbench display.
			clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());
		}
		return clipboard;
	}

	/**
	 * Returns the first type on the clipboard that the given transfer can read, or null when none
	 * matches or the clipboard is empty.
	 */
	protected TransferData getFirstCompatibleDataType(ByteArrayTransfer transfer) {
		TransferData[] dataTypes = getClipboard().getAvailableTypes();
		for (TransferData dataType : dataTypes) {
			if (transfer.isSupportedType(dataType)) {
				return dataType;
			}
		}
		return null;
	}

	/**
	 * Performs common checks for the selection.
	 * 
	 * @param shell
	 *            Used to display warnings to the user.
	 * @param selection
	 *            The selection to check.
	 * @return True if the operation should be performed.
	 * @throws MapModelInvalidOperationException
	 *             If the check fails.
	 */
	public static boolean checkSelection(Shell shell, ISelection selection) throws MapModelInvalidOperationException {
		// An empty selection returns false. A non-empty selection must be an IStructuredSelection.
		// Only the first field element can raise the warning; other elements are skipped.
		if (!selection.isEmpty()) {
			for (@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (!(obj instanceof IFieldElement)) {
					continue;
				}

				final IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
				if (prefs.getBoolean("map.editor.warn.clipboard.array")) {
					// The dialog opens at most once per call, because both branches leave the
					// loop.
					MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell,
							Messages.ClipboardHandler_ConfirmArrayOperation,
							NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
							Messages.ClipboardHandler_ClipboardOperationsNotApplicableToArrayElements,
							MessageDialog.WARNING, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
							0, Messages.ValidateHandler_DontShowInFuture, false);
					dialog.open();
					// The "don't show again" choice is saved whatever button was pressed.
					if (dialog.getToggleState()) {
						prefs.setValue("map.editor.warn.clipboard.array", false);
					}

					// Only Yes proceeds. No or closing the dialog cancels the operation.
					return dialog.getReturnCode() == IDialogConstants.YES_ID;
				}
				// Warning disabled: one field element is enough to decide, so stop scanning.
				break;
			}
			// Also reached when the selection holds no field elements.
			return true;
		}
		return false;
	}

	/**
	 * Copies the selection to the clipboard.
	 * 
	 * @param selection
	 */
	protected void copySelection(ISelection selection) {
		// Field elements are replaced by their owning field. The set therefore copies a field
		// once, even if several of its elements are selected. Objects that are not property-aware
		// are dropped, and the set may still be written empty.
		if (!selection.isEmpty()) {
			final MapElementTransfer transfer = MapElementTransfer.getInstance();
			final MapElementMetadataTransfer metadata = MapElementMetadataTransfer.getInstance();
			final Set<IPropertyAwareObject> copySet = new HashSet<IPropertyAwareObject>();
			for (@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof IFieldElement) {
					obj = ((IFieldElement) obj).getField();
				}
				if (obj instanceof IPropertyAwareObject) {
					copySet.add((IPropertyAwareObject) obj);
				}
			}

			// The data and transfer arrays pair up by position: metadata first, then the elements.
			getClipboard().setContents(
					new Object[]{new MapElementMetadata(copySet), copySet},
					new Transfer[]{metadata, transfer});
		}
	}

	/**
	 * Determines the start point for insertion of the given object in the
	 * target hierarchy.
	 * 
	 * @param target
	 *            The target hierarchy to insert at
	 * @param source
	 *            The object to insert.
	 * @return The object which is the start point for insertion, or null if no
	 *         valid start can be found.
	 */
	protected static IHierarchyObject getPasteContainer(IHierarchyObject target, IHierarchyObject source) {
		// Fields go into the map. Rules go into the nearest data field, or into the map if there
		// is none. Map data goes into the data section. Any other source type yields null.
		IHierarchyObject container = null;
		if (source instanceof IField || source instanceof IFieldElement) {
			container = target.find(IMap.class);
		} else if (source instanceof IRule) {
			final IDataField field = target.find(IDataField.class);
			container = field != null ? field : target.find(IMap.class);
		} else if (source instanceof IMapData) {
			container = target.find(IMapDataSection.class);
		}
		return container;
	}

	/**
	 * Deletes the selection.
	 * 
	 * @param event
	 * @param selection
	 * @throws MapModelInvalidOperationException
	 */
	protected void deleteSelection(ExecutionEvent event, ISelection selection, String label)
			throws MapModelInvalidOperationException {
		// With a command stack, fields are deleted through one undoable compound command. Other
		// hierarchy objects are removed at once, outside that command, and before it runs.
		if (!selection.isEmpty()) {
			final CompoundCommand cutCommand = new CompoundCommand(label);
			final CommandStack commandStack = getCommandStack(event);
			for (@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof IFieldElement) {
					obj = ((IFieldElement) obj).getField();
				}
				if (commandStack != null && obj instanceof IField) {
					cutCommand.add(new FieldDeleteCommand((IField) obj));
				} else if (obj instanceof IHierarchyObject) {
					((IHierarchyObject) obj).remove();
				}
			}

			// The compound is executed once, so a single undo restores all deleted fields.
			if (commandStack != null) {
				commandStack.execute(cutCommand);
			}
		}
	}

	/**
	 * Null when there is no active editor or it doesn't adapt to CommandStack.
	 */
	protected static CommandStack getCommandStack(ExecutionEvent event) {
		CommandStack commandStack = null;
		final IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		if (editorPart instanceof IAdaptable) {
			commandStack = ((IAdaptable) editorPart).getAdapter(CommandStack.class);
		}
		return commandStack;
	}

	/**
	 * The cause is only logged. The thrown ExecutionException carries just the fixed message and
	 * doesn't wrap e.
	 */
	protected void handleClipboardException(Exception e) throws ExecutionException {
		MapEditorLog.logException(e);
		throw new ExecutionException(Messages.ClipboardHandler_ExceptionDuringClipboardOperation
				+ Messages.ClipboardHandler_SeeErrorLog);
	}

	/**
	 * Checks if the selection can be used for a clipboard operation by this
	 * handler.
	 * 
	 * @param selection
	 *            The selection to check.
	 * @return True if the selection can be used.
	 */
	protected boolean isCompatibleSelection(ISelection selection) {
		// Accepted only if every element is a hierarchy object after mapping field elements to
		// their field, passes isCompatibleSelectionElement, and has the same parent (compared by
		// identity) as the others.
		if (selection.isEmpty()) {
			return false;
		}

		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}

		IHierarchyObject parent = null;
		for (Iterator<?> iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof IFieldElement) {
				obj = ((IFieldElement) obj).getField();
			}
			if (!(obj instanceof IHierarchyObject)) {
				return false;
			}

			final IHierarchyObject hierarchyObject = (IHierarchyObject) obj;
			if (!isCompatibleSelectionElement(hierarchyObject)) {
				return false;
			}

			final IHierarchyObject thisParent = hierarchyObject.getParent();
			if (parent != null) {
				if (thisParent != parent) {
					return false;
				}
			} else {
				parent = thisParent;
			}
		}

		// selection can be used.
		return true;
	}

	/**
	 * Checks if an individual element of the selection can be used by this
	 * handler.
	 * 
	 * @param obj
	 * @return True if the element can be used.
	 */
	protected boolean isCompatibleSelectionElement(IHierarchyObject obj) {
		// Default accepts every element; subclasses narrow this.
		return true;
	}
}
