/*
 * Cuts the rows selected in the DDM editor table: their Field objects go to the clipboard through
 * FieldTransfer, and the rows are then removed by an undoable ActionOperation of type
 * OP_ACTION_CUT that is run through the editor's operation history. Afterwards a row near the old
 * selection is selected again. When a cell editor is active, that editor performs its own cut
 * instead and the rows are left alone.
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
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cuts all selected field definitions as rows to the clipboard.
 */
public class DDMEditorCutHandler extends DDMEditorCommandHandler {

    /**
     * This method cuts all selected field definitions to the clipboard.
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.ide.handlers.external.
     * AbstractNaturalHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        

        // While a cell is being edited, cut acts on the cell's text rather than on rows.
        if (this.getTableViewer().isCellEditorActive()
                && DDMEditor.getActiveCellEditor() != null) {
                DDMEditor.getActiveCellEditor()
                    .performCut();
                return null;
        }
        
        // Makes sure the clipboard field exists before getClipboard is used below.
        this.getClipboardInstance();
        final FieldTransfer fieldTransfer = FieldTransfer
        .getInstance();
        /* Transfer the selected field data */
        final TableItem[] selectedFields = this.getTableViewer()
        .getTable().getSelection();
        final ArrayList<Field> cutList = new ArrayList<Field>();
        // With no selected rows, neither the clipboard nor the DDM is changed.
        if (selectedFields.length == 0) {
            return null;
        }
        else {
            for (TableItem selected : selectedFields) {
                cutList.add((Field) selected.getData());
            }
        }
        try {
            // The clipboard is filled before the rows are removed; if this throws, the catch skips
            // the removal, so nothing is lost.
            this.getClipboard().setContents(new Object[] {cutList},
                    new Transfer[] {fieldTransfer});
            
            /* Delete the selected row. */
            final int selIndex = this.getTableViewer().getTable()
            .getSelectionIndex();
            // The first selected index is read before removal and passed as an Integer that
            // createOperation parses back from its string form.
            this.addOperationToHistory(cutList, selIndex, 
                    DDMEditorOperation.OperationCode.OP_ACTION_CUT);        
            // Row count is read after the cut, so it reflects the shortened table.
            final int rowCount = this.getTableViewer().getTable()
            .getItemCount();

            // An empty table is left without any selection.
            if (rowCount != 0) {
                // Example: with 10 rows, cutting rows 8 and 9 leaves 8 rows; 8 is not below 8, so
                // the last row, index 7, is selected.
                if (selIndex < rowCount) {
                    this.getTableViewer().getTable().setSelection(selIndex);
                } else {
                    this.getTableViewer().getTable()
                    .setSelection(rowCount - 1);
                }
            }
        } catch (Exception e) {
            assert false;   // ignore
        }
        return null;
    }

    @Override
    public IUndoableOperation createOperation(
            final DDMEditorOperation.OperationCode opCode, 
            final Shell shell, final DDMEditor editor,
            final Object elmntToModify, final Object otherelmnt) {
        // Builds the cut operation from the field list and the row index recovered from the
        // Integer passed in.
        return new ActionOperation.Builder(shell, editor, opCode)
            .ddmFieldList((ArrayList) elmntToModify)
            .rowIndex(Integer.parseInt(otherelmnt.toString()))
            .build();
    }

}
