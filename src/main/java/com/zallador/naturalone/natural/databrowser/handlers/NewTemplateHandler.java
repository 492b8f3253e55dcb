/*
 * Opens the wizard for a new data browser template from a context menu command. The handler takes
 * the active part and the menu selection from the execution event. It initialises the wizard with
 * the part's workbench and that selection, then shows it in a wizard dialog parented to the window
 * shell.
 */
package com.zallador.naturalone.natural.databrowser.handlers;

import com.zallador.naturalone.natural.databrowser.gui.wizards.NewDataBrowserTemplateWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewTemplateHandler extends AbstractHandler {

    /**
     * Both fields are overwritten on every execute call and keep only the values of the latest
     * run.
     */
    IStructuredSelection selection;
    IWorkbenchPart targetPart;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        targetPart = HandlerUtil.getActivePartChecked(event);
        // The Checked variant throws ExecutionException when there is no menu selection. A
        // selection that is not structured fails this cast.
        selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelectionChecked(event);

        NewDataBrowserTemplateWizard newwizard = new NewDataBrowserTemplateWizard();
        IWorkbenchWindow window = targetPart.getSite().getWorkbenchWindow();

        newwizard.init(window.getWorkbench(), selection);

        WizardDialog dialog = new WizardDialog(window.getShell(), newwizard);
        // The dialog's return code is not examined; the wizard itself acts on finish.
        dialog.open();

        return null;
    }
}
