/*
 * Moves the Natural details view up one folder level. isEnabled reads the active part and caches
 * three things for execute: the part, its selection listener and the first selected item. It is
 * enabled only when a details view is active and has a selected item. execute relies on this
 * cached state. It takes the item's parent and grandparent, feeds the grandparent to the view's
 * selection listener as a new selection, and then selects the parent in the view.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.ide.views.details.IDetailsViewItem;
import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;
import com.zallador.naturalone.natural.ide.views.details.NaturalDetailsView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles folder up navigation.
 */
public class FolderUpHandler extends AbstractNaturalHandler
{
    /**
     * Set by isEnabled and read by execute, so execute acts on the state from the last enablement
     * check.
     */
    private Object selectedObject = null;
    private ISelectionListener selectionListener = null;
    private IWorkbenchPart part = null;
    
    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.external.AbstractNaturalHandler#isEnabled(org.eclipse.jface.viewers.ISelection)
     */
    @Override
    protected boolean isEnabled(ISelection selection)
    {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null) return false;
        IWorkbenchPage page = workbenchWindow.getActivePage();
        if (page == null) return false;
        IWorkbenchPart part = page.getActivePart();
        if (part == null) return false;
        if (!(part instanceof INaturalDetailsView)) return false;
        this.part = part;
        selectionListener = ((INaturalDetailsView) part).getSelectionListener();
        selectedObject = null;
        // The passed selection is replaced by the details view's own selection, so the view's
        // state decides enablement, not the global selection.
        selection = ((INaturalDetailsView) part).getSelection();
        if (selection instanceof IStructuredSelection)
        {
            if (!selection.isEmpty())
            {
                selectedObject = ((IStructuredSelection) selection).getFirstElement();
            }
        }
        if (selectedObject == null) return false;
       return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        final IStructuredSelection selection;
        final Object currentObject;
        // Only details-view items are handled. Any other cached selection makes execute do
        // nothing.
        if (!(selectedObject instanceof IDetailsViewItem)) return null;
        // Navigator resources are preferred, and a plain workspace resource is used only when the
        // item has no navigator adapter.
        INaturalNavigatorResource naturalNavigatorResource = ((INaturalNavigatorResource) ((IDetailsViewItem) selectedObject).getAdapter(INaturalNavigatorResource.class));
        if (naturalNavigatorResource != null)
        {
            // For a file inside folder F inside library L, currentObject becomes F and the new
            // selection holds L. The view therefore moves to L and then highlights F.
            currentObject = naturalNavigatorResource.getParent();
            INaturalNavigatorResource[] containers = new INaturalNavigatorResource[] { naturalNavigatorResource.getParent().getParent() };
            selection = new StructuredSelection(containers);
        }
        else
        {
            // In this case the item is assumed to adapt to IResource. Its parent and grandparent
            // play the same roles as in the navigator case.
            IResource resource = ((IResource) ((IDetailsViewItem) selectedObject).getAdapter(IResource.class));
            currentObject = resource.getParent();
            IResource[] containers = new IResource[] { resource.getParent().getParent() };
            selection = new StructuredSelection(containers);
        }
        if (selection != null && selectionListener != null)
        {
            // The new selection is sent with no source part, as if it came from elsewhere in the
            // workbench.
            selectionListener.selectionChanged(null, selection);
            // The parent is selected only after the listener has handled the new container
            // selection, so the folder that was just left stays highlighted.
            if (currentObject != null)
            {
                ((NaturalDetailsView) part).selectItem(currentObject);
            }
        }
        return null;
    }

}
