/*
 * Copies the rows selected in the DDM editor table to the clipboard as a list of Field objects
 * through FieldTransfer; when a cell editor is active, that editor copies its own content instead.
 * The DDM is not changed, and both undo hooks are overridden so that nothing is recorded in the
 * operation history.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Copies all selected field definitions as rows to the clipboard.
 */
public class DDMEditorCopyHandler extends DDMEditorCommandHandler {

    /**
     * This method copies all selected field definitions to the clipboard.
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.ide.handlers.external.
     * AbstractNaturalHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        
        // While a cell is being edited, copy acts on the cell's content rather than on whole rows.
        if (this.getTableViewer().isCellEditorActive()
                && DDMEditor.getActiveCellEditor() != null) {
                DDMEditor.getActiveCellEditor()
                    .performCopy();
                return null;
        }
           
        // Called only so that the clipboard field exists; getClipboard below then reads that same
        // instance.
        getClipboardInstance();
        final FieldTransfer fieldTransfer = FieldTransfer
        .getInstance();
        /* Transfer the selected field data */
        final TableItem[] selectedFields = this.getTableViewer()
        .getTable().getSelection();
        final ArrayList<Field> copyList = new ArrayList<Field>();
        // With no selected rows there is nothing to copy and the clipboard keeps its old content.
        if (selectedFields.length == 0) {
            return null;
        } else {
            for (TableItem selected : selectedFields) {
                // Each table item's data is the Field it shows.
                copyList.add((Field) selected.getData());
            }
        }
        try {
            // One list is placed as a single clipboard entry, paired with the one transfer type
            // that can serialize it.
            this.getClipboard().setContents(new Object[] {copyList},
                    new Transfer[] {fieldTransfer});

        } catch (Exception e) {
            // A failed clipboard write is dropped; the assert only fires when assertions are
            // enabled.
            assert false;   // ignore 
        }

        return null;
    }

    /**
     * Returning null means copying never builds an undoable operation.
     */
    @Override
    public IUndoableOperation createOperation(
            final DDMEditorOperation.OperationCode opCode, 
            final Shell shell, final DDMEditor editor,
            final Object elmntToModify, final Object otherelmnt) {
        return null;
    }

    @Override
    public void addOperationToHistory(Object modifiedElement,
            Object parameter, DDMEditorOperation.OperationCode code) {
        // Copying does not change the DDM, so no operation is added to the history.
    }
}
