/*
 * Toggles the server encoding column of the details view the same way: execute flips the command's
 * toggle state, stores the new state as the column flag, refreshes the active part if it is a
 * details view, and returns the base handler's result.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.details.EDetailsViewColumn;
import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowServerEncodingHandler extends AbstractNaturalHandler {

    @Override
    protected boolean isEnabled(ISelection selection) {
        boolean isEnabled = true;
        isEnabled = super.isEnabled(selection);
        return isEnabled;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Command command = event.getCommand();
        // The returned old state is inverted, so a command that was off turns the column on and
        // one that was on turns it off.
        boolean oldState = HandlerUtil.toggleCommandState(command);
        EDetailsViewColumn.setShowServerEncodingColumn(!oldState);
        // Refresh the treeviewer-details.
        // Case: Command is executed via menu in drop down view.
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        // Only an active INaturalDetailsView is refreshed; when the command runs from elsewhere,
        // the flag changes without a refresh here.
        if (part instanceof INaturalDetailsView) {
            ((INaturalDetailsView)part).refresh();
        }
        return super.execute(event);
    }
}
