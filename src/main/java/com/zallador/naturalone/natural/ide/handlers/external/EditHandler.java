package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextEdit;

import org.eclipse.swt.widgets.Shell;

/**
 * Handler for Edit command.
 */
public class EditHandler extends Sourcehandler {

    public EditHandler() {
        super();
    }

    /**
     * Constructor for EditHandler.
     */
    public EditHandler(boolean isSynchronous) {
        // isSynchronous is forwarded together with a fixed true flag. The no-argument constructor
        // leaves both to Sourcehandler.
        super(isSynchronous, true);
    }

    protected String getCommandName() {
        return "Edit";
    }

    /**
     * @return the command context object associated with this action.
     */
    protected ICommandContext getCommandContext(Shell shell) {
        // Each call creates a new context bound to the given shell.
        return new CommandContextEdit(shell);
    }

    /**
     * @return the job message associated with this action.
     */
    protected String getJobMessage() {
        return IdeMessages.NdvViewCommandAction_ExecutingEdit;
    }
}
