/*
 * Supplies the LIST-specific parts to the shared source-object handler: the command name "List", a
 * list command context built on the given shell, and the progress message used for the job.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextList;

import org.eclipse.swt.widgets.Shell;

/**
 * handles LIST for source objects
 */
public class ListHandler extends Sourcehandler {

	public ListHandler() {
		super();
	}

	/**
	 * Create a ListHandler
	 * 
	 * @param isSynchronous
	 *            true if the command is executed synchronously
	 */
	public ListHandler(boolean isSynchronous) {
		// The second argument is always true for this handler; what it controls is decided in
		// Sourcehandler.
		super(isSynchronous, true);
	}

	@Override
	protected String getCommandName() {
		return ("List");
	}

	@Override
	protected ICommandContext getCommandContext(Shell shell) {
		return (new CommandContextList(shell));
	}

	@Override
	protected String getJobMessage() {
		return (IdeMessages.NdvViewCommandAction_ExecutingList);
	}
}
