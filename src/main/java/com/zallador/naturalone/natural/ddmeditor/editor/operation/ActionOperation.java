/*
 * Undoable editor operation that deletes, cuts, pastes or inserts DDM fields. Its Builder collects
 * a field list and a row index on top of the base builder's shell, editor and operation code.
 * execute sets the label for the code and delegates to redo. Delete and cut remove each listed
 * field, paste adds the list at rowIndex, and insert adds the base field from getField(); undo
 * performs the opposite change. Table redraw is switched off while several fields change at once.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.operation;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class ActionOperation extends DDMEditorOperation
{
    /**
     * Labels shown for the operation, chosen in execute according to the operation code.
     */
    protected final static String IDS_CUT    = Messages.DDMEditorOperation_Cut;
    protected final static String IDS_PASTE  = Messages.DDMEditorOperation_Paste;
    protected final static String IDS_DELETE = Messages.DDMEditorOperation_Delete;
    protected final static String IDS_INSERT = Messages.DDMEditorOperation_Insert;

    /**
     * Fields removed by delete and cut, and added by paste; a null list makes those cases throw
     * inside the loop.
     */
    private ArrayList<Field>      deleteFieldList = null;
    /**
     * Insertion position for paste and insert, and the position where undo puts deleted or cut
     * fields back.
     */
    private int                   rowIndex        = 0;

    private ArrayList<Field> getDeleteFieldList()
    {
        return this.deleteFieldList;
    }

    private int getRowIndex()
    {
        return this.rowIndex;
    }

    /**
     * Constructs an operation context with the given label. The label is used
     * for presentation to the user as the short string describing what this
     * operation does.
     * 
     * @param label
     *            a String used as the label for this operation
     */
    public ActionOperation(String label)
    {
        super(label);
    }

    public static class Builder
        extends DDMEditorOperation.Builder
    {
        private ArrayList<Field> deleteFieldList = null;
        private int              rowIndex        = 0;

        public Builder(Shell shell, DDMEditor editor, OperationCode operation)
        {
            super(shell, editor, operation);
        }

        public Builder rowIndex(int index)
        {
            this.rowIndex = index;
            return this;
        }

        public Builder ddmFieldList(ArrayList<Field> currentFields)
        {
            this.deleteFieldList = currentFields;
            return this;
        }

        @Override
        public ActionOperation build()
        {
            return new ActionOperation(this);
        }

    }; // public Builder

    /**
     * Only the field list and row index are copied here; the base builder supplies the shell,
     * editor and operation code.
     */
    private ActionOperation(ActionOperation.Builder builder)
    {
        super(builder);
        this.deleteFieldList = builder.deleteFieldList;
        this.rowIndex        = builder.rowIndex;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
        throws ExecutionException
    {
        // Any other operation code leaves the label unchanged, does nothing and returns OK.
        switch (getOperation())
        {
        case OP_ACTION_DELETE:
            setLabel(IDS_DELETE);
            return redo(monitor, info);
        case OP_ACTION_INSERT:
            setLabel(IDS_INSERT);
            return redo(monitor, info);
        case OP_ACTION_CUT:
            setLabel(IDS_CUT);
            return redo(monitor, info);
        case OP_ACTION_PASTE:
            setLabel(IDS_PASTE);
            return redo(monitor, info);
        }

        return Status.OK_STATUS;
    }

    /**
     * Method for redo event
     */
    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info)
        throws ExecutionException
    {
        switch (getOperation())
        {
        case OP_ACTION_DELETE:
        // Delete and cut remove fields by object; rowIndex is not used in this direction.
        case OP_ACTION_CUT:
        {
            // Redraw is off so the table is not repainted per field; the finally block turns it
            // back on even when a removal throws.
            getOwnerEditor().getTableViewer().getTable().setRedraw(false);
            try
            {
                for (Field fld : getDeleteFieldList())
                {
                    getOwnerEditor().getDDM().removeField(fld);
                }
            } catch (Exception e) {
        		assert false;
            } finally
            {
                getOwnerEditor().getTableViewer().getTable().setRedraw(true);
            } // try - finally
        }
        break;

        case OP_ACTION_INSERT:
            try {
    			// Insert adds the base class's field at rowIndex; a DDMModelInvalidInputException
    			// is only asserted, and the row is selected anyway.
    			getOwnerEditor().getDDM().addField(getField(), getRowIndex());
            } catch (DDMModelInvalidInputException e) {
    			assert false;
            }
            getOwnerEditor().getTableViewer().getTable().setSelection(getRowIndex());
            break;
        
        case OP_ACTION_PASTE:
        {
            getOwnerEditor().getTableViewer().getTable().setRedraw(false);
            try
            {
                // Looping backwards keeps list order, because each add at the same index pushes
                // earlier additions down; [A,B,C] at row 5 adds C, then B, then A, giving A at 5,
                // B at 6 and C at 7.
                for (int i = getDeleteFieldList().size() - 1; i >= 0; i--)
                {
                    getOwnerEditor().getDDM().addField(getDeleteFieldList().get(i), getRowIndex());
                }
            } catch (Exception e) {
        		assert false;
            } finally
            {
                getOwnerEditor().getTableViewer().getTable().setRedraw(true);
            } // try - finally
        }
        break;
        
        }

        return Status.OK_STATUS;
    }

    /**
     * Method for undo event
     */
    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
    {
        switch(getOperation())
        {
        case OP_ACTION_DELETE:
        case OP_ACTION_CUT:
        {
            getOwnerEditor().getTableViewer().getTable().setRedraw(false);
            try
            {
                // Deleted or cut fields come back as one block starting at rowIndex, in list
                // order, using the same reverse loop as paste.
                for (int i = getDeleteFieldList().size() - 1; i >= 0; i--)
                {
                    getOwnerEditor().getDDM().addField(getDeleteFieldList().get(i), getRowIndex());
                }
            } catch (Exception e) {
        		assert false;
            } finally
            {
                getOwnerEditor().getTableViewer().getTable().setRedraw(true);
            } // try - finally
        }
        break;

        case OP_ACTION_INSERT:
    		// Removes the same field object that redo inserted.
    		getOwnerEditor().getDDM().removeField(getField());
        break;

        case OP_ACTION_PASTE:
        {
            getOwnerEditor().getTableViewer().getTable().setRedraw(false);
            try
            {
                // Removes each pasted field object again; their positions are not needed.
                for (Field fld : getDeleteFieldList())
                {
                    getOwnerEditor().getDDM().removeField(fld);
                }
            } catch (Exception e) {
        		assert false;
            } finally
            {
                getOwnerEditor().getTableViewer().getTable().setRedraw(true);
            } // try - finally
        }
        break;
        }

        // Errors inside the loops are caught above, so callers get OK_STATUS for every operation
        // code.
        return Status.OK_STATUS;
    }
}
