/*
 * Inserts a new Field, made by FieldFactory for the editor's DDM, before or after the selected row
 * depending on the user's preferences, as an undoable ActionOperation of type OP_ACTION_INSERT.
 * The new row is then selected, and the table's selection is pushed to the editor site's selection
 * provider so listeners on that provider see it.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.ActionOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.swt.widgets.Shell;

/**
 * Insert action handler for the DDM editor
 * before or after current selection.
 * 
 */
public class DDMEditorInsertHandler extends DDMEditorCommandHandler {

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.ide.handlers.external.
     * AbstractNaturalHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        
        // Preferences are read again on every run, so a changed setting takes effect at once.
        this.getPreferences();        
        final int selIndex = this.getTableViewer().getTable().
        getSelectionIndex();
        // -1 means no row is selected, so there is no place to insert.
        if (selIndex == -1) {
            return null;
        }
        // Insert-before wins when both preferences are set; when neither is set nothing is
        // inserted, but the selection is still published.
        if (this.getPrefInsertBefore()) {
            this.insertRow(selIndex);
            this.getTableViewer().getTable().setSelection(selIndex);
        } else if (this.getPrefInsertAfter()) {
            // Example: with row 3 selected, the new field goes to index 4 and row 4 becomes
            // selected.
            this.insertRow(selIndex + 1);
            this.getTableViewer().getTable().setSelection(selIndex + 1);
        }
        // Publishes the table's new selection through the editor site, so listeners on that
        // provider see the inserted row.
        this.getEditor().getEditorSite().getSelectionProvider()
                .setSelection(this.getTableViewer().
                    getSelection());
        return null;
    }
    
    // Inserts a new field into the DDM editor at the given row index.
    private void insertRow(final int index) {
        FieldFactory ff = new FieldFactory();
        // The new field is created for the current DDM before it is inserted into any row.
        Field newField = ff.getInstance(getEditor().getDDM());
        /* Add the execution action to operation history */ 
        this.addOperationToHistory(newField, index,
                DDMEditorOperation.OperationCode.OP_ACTION_INSERT);
    }
    
    @Override
    public IUndoableOperation createOperation(
            final DDMEditorOperation.OperationCode opCode, 
            final Shell shell, final DDMEditor editor,
            final Object elmntToModify, final Object otherelmnt) {
            // Builds the insert operation from the single new field and the target row index
            // recovered from the Integer passed in.
            return ((ActionOperation.Builder) new ActionOperation.Builder(shell, editor, opCode)
                .ddmField((Field) elmntToModify))
                .rowIndex(Integer.parseInt(otherelmnt.toString()))
                .build();
        }
}
