package com.zallador.naturalone.natural.ddmeditor.editor.operation;

import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.swt.widgets.Shell;

/**
 * This class should be used as the base for the implementation of DDM Editor operations.
 *
 */
public interface IDDMEditorOperation
{
    /**
     * Create a DDMEdirorOperation to be added to the history; the former is based on a code followed by:
     * @param code the operation code
     * @param sh the shell of the Editor
     * @param ed the Editor that serves as operation parent
     * @param va1 the first value
     * @param va2 the second value
     * @return the IUndoableOperation created.
     */
     IUndoableOperation createOperation(DDMEditorOperation.OperationCode code, Shell sh, DDMEditor ed, Object va1, Object va2);


    /**
     * Add the operation to its history
     * @param undoContext the context
     * @param op the operation to be added
     * @param ctx the operation code
     */
    public void addOperationToHistory(Object undoContext, Object op, DDMEditorOperation.OperationCode ctx);
}
