/*
 * Opens the NdvViewFilterDialog parented to the active shell and returns null; the selection is
 * not read, and since isEnabled is not overridden here, enablement is left to
 * AbstractNaturalHandler.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.dialogs.NdvViewFilterDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for Define Filters for active view.
 */
public class DefineFiltersHandler extends AbstractNaturalHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        new NdvViewFilterDialog(HandlerUtil.getActiveShell(event)).open();
        return null;
    }

}
