/*
 * Pastes the DDM fields held on the clipboard into the editor's field table as one undoable step,
 * or hands the paste to the active cell editor while a cell is being edited. execute picks the
 * target row from the table selection and the insert-before preference. pasteRow reads the
 * clipboard through FieldTransfer and records a paste operation via addOperationToHistory.
 * createOperation builds an ActionOperation from the pasted field list and the row index. The
 * handler then selects the new rows and passes that selection to the editor site.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.ActionOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.swt.widgets.Shell;

public class DDMEditorPasteHandler extends DDMEditorCommandHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// While a cell editor is open, the clipboard goes into that cell's text instead of being
		// inserted as rows.
		if (getTableViewer().isCellEditorActive()
				&& DDMEditor.getActiveCellEditor() != null) {
			DDMEditor.getActiveCellEditor().performPaste();
			return null;
		}

		// populate current preferences
		getPreferences();

		// if clipboard is not initialized
		if (getClipboard() == null)
			getClipboardInstance();

		// An index of -1 means no row is selected, so there is no anchor and nothing is pasted.
		int selIndex = getTableViewer().getTable().getSelectionIndex();
		if (selIndex == -1)
			return null;

		if (getPrefInsertBefore()) {
			// With insert-before, the rows go in at the selected row; for example selIndex 4 with
			// 3 pasted rows selects rows 4 to 6.
			int rows = pasteRow(selIndex);
			getTableViewer().getTable().setSelection(selIndex, selIndex + rows - 1);
		} else {
			// Otherwise they go in after the selected row; selIndex 4 with 3 rows selects rows 5
			// to 7.
			int rows = pasteRow(selIndex + 1);
			getTableViewer().getTable().setSelection(selIndex + 1, selIndex + rows);
		}

		// Publishes the table selection through the editor site so other listeners of the site's
		// selection provider see the pasted rows.
		getEditor().getEditorSite().getSelectionProvider().setSelection(
				getTableViewer().getSelection());

		return null;
	}

	/**
	 * Returns how many fields were pasted, or 0 when the clipboard holds no list or recording the
	 * operation throws.
	 */
	private int pasteRow(int index) {
		int numberOfRows = 0;
		FieldTransfer fieldTransfer = FieldTransfer.getInstance();

		Object contents = getClipboard().getContents(fieldTransfer);

		if (contents instanceof ArrayList<?>) {
			ArrayList<?> pasteList = (ArrayList<?>) contents;
			if (pasteList != null) {
				try {
					addOperationToHistory(pasteList, index,
							DDMEditorOperation.OperationCode.OP_ACTION_PASTE);
					// The count is taken only after the operation was recorded without an
					// exception.
					numberOfRows = pasteList.size();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return numberOfRows;
	}

	@Override
	public IUndoableOperation createOperation(DDMEditorOperation.OperationCode code,
			Shell shell, DDMEditor editor, Object element, Object value) {
		ActionOperation.Builder builder;

		// The row index arrives as an Object and is parsed from its string form, so a boxed
		// Integer works and non-numeric text throws NumberFormatException.
		builder = new ActionOperation.Builder(shell, editor, code)
				.ddmFieldList((ArrayList<Field>) element)
				.rowIndex(Integer.parseInt(value.toString()));

		return builder.build();
	}
}
