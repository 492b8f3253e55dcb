/*
 * Opens items selected in the details view: files go to editors, while a single container is
 * passed as a new selection to the view's selection listener. isEnabled reads the selection from
 * the active details view rather than its argument, and caches the items and the listener in
 * fields that execute uses afterwards. A valid selection holds either files or exactly one
 * container, never both.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.views.details.IDetailsViewItem;
import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenDetailsViewItemHandler extends AbstractNaturalHandler {
    /**
     * Both fields are set by isEnabled and read by execute, so execute works on the state from the
     * last enablement check.
     */
    private IDetailsViewItem[] detailsViewItems = null;
    private ISelectionListener selectionListener = null;

    @Override
    protected boolean isEnabled(ISelection selection) {
        // A missing window, page or part, or an active part that is not a details view, disables
        // the handler.
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null) {
            return false;
        }
        IWorkbenchPage page = workbenchWindow.getActivePage();
        if (page == null) {
            return false;
        }
        IWorkbenchPart part = page.getActivePart();
        if (part == null) {
            return (false);
        }
        if (!(part instanceof INaturalDetailsView)) {
            return (false);
        }
        this.selectionListener = ((INaturalDetailsView) part).getSelectionListener();
        // The passed-in selection is replaced by the details view's own selection.
        selection = ((INaturalDetailsView) part).getSelection();
        if ((selection instanceof IStructuredSelection) && !selection.isEmpty()) {
            return isEnabled((IStructuredSelection) selection);
        }
        return false;
    }

    /**
     * A file after a container fails, and a container after a file or another container fails.
     * Items adapting to neither are accepted alongside. Examples: [file, file] gives true,
     * [folder] gives true, [file, folder] gives false.
     */
    private boolean isEnabled(IStructuredSelection structuredSelection) {
        boolean filesFound = false;
        boolean containerFound = false;
        List<IDetailsViewItem> nodes = new ArrayList<IDetailsViewItem>();
        for (Object object : structuredSelection.toList()) {
            IResource resource = (IResource) ((IDetailsViewItem) object).getAdapter(IResource.class);
            if (resource instanceof IFile) {
                if (containerFound) {
                    return (false);
                }
                filesFound = true;
            }
            if (resource instanceof IContainer) {
                if (containerFound || filesFound) {
                    return (false);
                }
                containerFound = true;
            }
            nodes.add((IDetailsViewItem) object);
        }
        // Reached only when no rule failed, so an early return leaves the previously stored array
        // in place.
        detailsViewItems = nodes.toArray(new IDetailsViewItem[0]);
        if (detailsViewItems.length == 0) {
            return (false);
        }
        return (true);
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Items are handled in order; the first item without an IResource adapter ends the loop,
        // so later items are not opened.
        for (IDetailsViewItem node : detailsViewItems) {
            IResource resource = (IResource) node.getAdapter(IResource.class);
            if (resource == null) {
                return (null);
            }
            if (resource instanceof IFile) {
                IFile file = (IFile) resource;
                // Each file opens in the active page and is activated; a failure to open is logged
                // and the loop continues with the next item.
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    IDE.openEditor(page, file, true);
                } catch (PartInitException e1) {
                    NaturalLog.logError(e1);
                }
            }
            if (resource instanceof IContainer) {
                IStructuredSelection selection = null;
                // A container is handled only when it is the sole item; otherwise execute returns
                // at once.
                if (detailsViewItems.length != 1) {
                    return (null);
                }
                // Prefers the navigator-resource adapter and falls back to the plain resource when
                // none is available.
                INaturalNavigatorResource naturalNavigatorResource =
                        (INaturalNavigatorResource) node.getAdapter(INaturalNavigatorResource.class);
                if (naturalNavigatorResource != null) {
                    INaturalNavigatorResource[] naturalNavigatorContainers = { naturalNavigatorResource };
                    selection = new StructuredSelection(naturalNavigatorContainers);
                } else {
                    IResource[] containers = { resource };
                    selection = new StructuredSelection(containers);
                }
                if (selection != null) {
                    if (selectionListener != null) {
                        // Passing a null part tells the listener the selection changed without
                        // naming a source part, which drives the view to show the container.
                        selectionListener.selectionChanged(null, selection);
                    }
                }
            }
        }
        return (null);
    }
}
