/*
 * Removes the rows selected in the DDM editor table after the user confirms in a dialog, using an
 * undoable ActionOperation of type OP_ACTION_DELETE run through the editor's operation history.
 * The clipboard is not touched. After the removal a row near the old selection is selected again,
 * with table redraw switched off meanwhile. When a cell editor is active, that editor performs its
 * own delete instead.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Deletes all selected field definitions as rows from the DDM.
 */
public class DDMEditorDeleteHandler extends DDMEditorCommandHandler {

    /**
     * Title and question of the confirmation dialog, read from localized messages.
     */
    public final String DDM_DLG_TITLE_CONFIRM_DELETE =
        Messages.DDMEditorDeleteHandler_TitleConfirmDelete;
    public final String DDM_DLG_MSG_CONFIRM_DELETE =
        Messages.DDMEditorDeleteHandler_AskForDeleteConfirmation;

    /**
     * This method delete all the selected field definitions in the DDM.
     * Deleting a field definition is equal to removing the definition.
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.ide.handlers.external.
     * AbstractNaturalHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // While a cell is being edited, delete acts on the cell's text rather than on rows.
        if (this.getTableViewer().isCellEditorActive()
                && DDMEditor.getActiveCellEditor() != null) {
                DDMEditor.getActiveCellEditor()
                    .performDelete();
                return null;
        }
        
        final TableItem[] selectedFields = this.getTableViewer()
        .getTable().getSelection();
        // With no selected rows, no dialog is shown and nothing changes.
        if (selectedFields.length == 0) {
            return null;
        }
        final ArrayList<Field> deleteList = new ArrayList<Field>();
        for (TableItem selected : selectedFields) {
            deleteList.add((Field) selected.getData());
        }
        /*
         * Confirm if the user would like to delete the field definition.
         */
        if (MessageDialog.openConfirm(this.getEditor().getSite().getShell(), 
            DDM_DLG_TITLE_CONFIRM_DELETE,
            DDM_DLG_MSG_CONFIRM_DELETE)) {
            // Redraw stays off until the new selection is set, so the table is not repainted
            // part-way through the removal.
            this.getTableViewer().getTable().setRedraw(false);
            // The first selected index is read before removal; it is where the selection lands
            // afterwards.
            final int selIndex = this.getTableViewer().getTable()
            .getSelectionIndex();
            this.addOperationToHistory(deleteList, selIndex, 
                    DDMEditorOperation.OperationCode.OP_ACTION_DELETE);
            // Row count is read after the delete, so it reflects the shortened table.
            final int rowCount = this.getTableViewer().getTable()
            .getItemCount();
            if (rowCount != 0) {
                // Example: with 5 rows and only row 2 deleted, 4 rows remain; 2 is below 4, so
                // index 2, the row that followed the deleted one, is selected.
                if (selIndex < rowCount) {
                    this.getTableViewer().getTable().setSelection(selIndex);
                } else {
                    this.getTableViewer().getTable()
                    .setSelection(rowCount - 1);
                }
            }
            // Turns drawing back on so all changes appear in one repaint.
            this.getTableViewer().getTable().setRedraw(true);
        }
        return null;
    }

    @Override
    public IUndoableOperation createOperation(
            final DDMEditorOperation.OperationCode opCode, 
            final Shell shell, final DDMEditor editor,
            final Object elmntToModify, final Object otherelmnt) {
        // Builds the delete operation from the field list and the row index recovered from the
        // Integer passed in.
        return new ActionOperation.Builder(shell, editor, opCode)
            .ddmFieldList((ArrayList) elmntToModify)
            .rowIndex(Integer.parseInt(otherelmnt.toString()))
            .build();
    }
}
