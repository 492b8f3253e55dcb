/*
 * Declares how exclude-rule operations are created and recorded. createOperation receives the
 * holder and its previous types and patterns, while addOperationToHistory receives the holder, the
 * new types and patterns, and the operation code.
 */
package com.zallador.naturalone.natural.ide.editors.excludes.undo;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.editors.excludes.ExcludesEditor;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface IExcludesOperation {

    IUndoableOperation createOperation(ExcludesOperation.OperationCode operation,
            ExcludesEditor ownerEditor,
            Object excludeHolder,
            ENaturalObjectType[] oldExcludeTypesArray,
            String[] oldExcludePatternsArray);
    void addOperationToHistory(Object excludeHolder,
            ENaturalObjectType[] excludeTypesArray,
            String[] excludePatternsArray,
            ExcludesOperation.OperationCode operation);
}
