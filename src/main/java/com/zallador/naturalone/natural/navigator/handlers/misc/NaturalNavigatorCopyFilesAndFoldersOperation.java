/*
 * Copies or moves workspace resources through the platform's copy operation, with the move mode
 * fixed at construction. Any command other than 0 counts as a move. A move gets its own undoable
 * move operation, while a copy keeps the platform's undoable copy.
 */
package com.zallador.naturalone.natural.navigator.handlers.misc;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.ide.undo.AbstractWorkspaceOperation;
import org.eclipse.ui.ide.undo.MoveResourcesOperation;

/**
 * Copies (command 0) or moves (command 1, after a cut) resources into a folder of a Natural
 * project, as an operation that can be undone.
 */
public class NaturalNavigatorCopyFilesAndFoldersOperation extends CopyFilesAndFoldersOperation {

    /**
     * True for every nonzero command, for example 1, and false only for 0.
     */
    private final boolean move;

    public NaturalNavigatorCopyFilesAndFoldersOperation(Shell shell, int cmd) {
        super(shell);
        this.move = cmd != 0;
    }

    @Override
    protected boolean isMove() {
        return move;
    }

    @Override
    protected boolean canPerformAutoRename() {
        // Only a copy may be renamed automatically when the target name is taken; a move keeps its
        // names.
        return !move;
    }

    @Override
    protected AbstractWorkspaceOperation getUndoableCopyOrMoveOperation(IResource[] resources, IPath destinationPath) {
        if (move) {
            // The label names the operation in the undo history.
            return new MoveResourcesOperation(resources, destinationPath, "Move Resources"); //$NON-NLS-1$
        }
        return super.getUndoableCopyOrMoveOperation(resources, destinationPath);
    }
}
