/*
 * Runs a fixed mainframe-navigation stack in the external environment and ends it with FIN.
 * Enablement skips the command-permission check and, through the empty type array, accepts only
 * non-object nodes.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;

public class MainframeNavigationWithNaturalStudioHandler extends HandleWithNaturalStudioHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Since isEnabled never accepts an INdvObject, no library or object name is added, giving
		// STACK=(LOGON SYSSATGF;EXECUTE SYSMN;FIN).
		return (super.execute(event, IdeMessages.NdvViewCommandAction_ExecutingMFNavigation, "LOGON SYSSATGF;EXECUTE SYSMN",
				true));
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		return super.isEnabled(selection,null, new int[]{});
	}
}
