/*
 * Runs the Edit command through HandleWithNaturalStudioHandler, passing the Edit job message, the
 * command string "EDIT" and false, and enables it through the parent's check for command name
 * "Edit" with 2048 as the only node type.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;

public class EditWithNaturalStudioHandler extends HandleWithNaturalStudioHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        return super.execute(event, IdeMessages.NdvViewCommandAction_ExecutingEdit, "EDIT", false);
    }

    protected boolean isEnabled(ISelection selection) {
        // 2048: node type of a Natural source object
        return super.isEnabled(selection, "Edit", new int[] { 2048 });
    }
}
