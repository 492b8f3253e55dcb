package com.zallador.naturalone.natural.ide.dialogs;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard containing a {@link NdvViewMovePage} as only page.
 * 
 */
public class NdvViewMoveWizard extends Wizard implements INewWizard
{
    private NdvViewMovePage page;
    private IWorkbench workbench;
    private IStructuredSelection selection;

    /**
     * Adds the move page and sets the window title.
     */
    @Override
    public void addPages()
    {
        super.addPages();
        // The page is built from the workbench and selection stored by init, so init must run
        // before addPages; otherwise the page receives null for both.
        page = new NdvViewMovePage("movePage", this.workbench,
                this.selection);
        addPage(page);
        this.setWindowTitle(Messages.NdvViewMoveWizard_MoveObjects);
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        this.workbench = workbench;
        this.selection = selection;
    }

    /**
     * Returns the objects which are selected to move.
     * 
     */
    public Object[] getObjectsToMove()
    {
        // Works only after addPages has created the page; before that, page is null and this call
        // throws NullPointerException.
        return this.page.getObjectsToMove();
    }

    /**
     * Returns the target selected to move to.
     * 
     */
    public Object getTarget()
    {
        return this.page.getTarget() ;
    }

    /**
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish()
    {
        // Finishing does no work here; the chosen objects and target are exposed only through the
        // getters.
        return true;
    }


}
