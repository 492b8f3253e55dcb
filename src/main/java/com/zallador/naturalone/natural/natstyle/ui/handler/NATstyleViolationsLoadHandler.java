/*
 * Lets the user pick a NATstyle result XML file for a selected project and parses it with
 * NATstyleViolationsResultReader. Only the first selected element is used, and it must adapt to an
 * IProject. The file dialog opens again after a path that is not a readable file, until the user
 * cancels or picks a valid file. isEnabled always returns true and only records the structured
 * selection, or null, for execute.
 */
package com.zallador.naturalone.natural.natstyle.ui.handler;

import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NATstyleViolationsLoadHandler extends SelectionSensitiveHandler {
    /**
     * Set by isEnabled: the last non-empty structured selection, otherwise null.
     */
    private IStructuredSelection ssel;
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (ssel == null || ssel.isEmpty()) return null;
        final Object element = ssel.getFirstElement();
        if (!Adapter.isAdapterAvailable(element, IResource.class)) return null;
        IResource resource = (IResource)Adapter.getAdapter(element, IResource.class);
        // Only a project may be the target; a file or folder selection does nothing.
        if (!(resource instanceof IProject)) return null;
        final IProject _project = (IProject) resource;
        boolean againShow = false;
        // Repeats while the chosen path is not a readable file.
        do {
            IWorkbench workbench = PlatformUI.getWorkbench();
            final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
            final FileDialog fd = new FileDialog(workbenchWindow.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
            fd.setText("Select result xml for project: " + _project.getName());
            // The dialog starts in the project's location on disk.
            fd.setFilterPath(_project.getLocation().toOSString());
            // Filter names and extensions pair up by index, so "XML-Files" shows *.xml.
            final String[] filterNames = { "XML-Files", "*.*" };
            final String[] filterExt = { "*.xml", "*.*" };
            fd.setFilterNames(filterNames);
            fd.setFilterExtensions(filterExt);

            final String fileName = fd.open();
            // dialog was cancelled
            if (fileName == null) return null;

            final File file = new File(fileName);
            // Valid means the path exists as a regular file and can be read.
            final boolean validFileName = file.isFile() && file.canRead();
            if ((fileName != null) && (!validFileName)) {
                // After the warning the loop opens the dialog again.
                MessageDialog.openWarning(workbenchWindow.getShell(), "Warning", fileName + " is not a file or is not readable!");
            }
            else {
                workbenchWindow.getShell().setCursor(workbenchWindow.getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
                NATstyleViolationsResultReader resultReader = new NATstyleViolationsResultReader(file);
                // On a failed parse the arrow cursor is restored before the message box, so the
                // box is not shown under a busy cursor.
                if(! resultReader.parse()) {
                    workbenchWindow.getShell().setCursor(workbenchWindow.getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
                    MessageDialog.openInformation(workbenchWindow.getShell(), "Load XML failed", resultReader.getErrorMessage());
                }
                workbenchWindow.getShell().setCursor(workbenchWindow.getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
            }
            // Only an invalid path reopens the dialog; a parse failure ends the command.
            againShow = !validFileName;
        } while (againShow);
        return null;

    }

    @Override
    protected boolean isEnabled(ISelection selection) {
        // Any other selection, or an empty one, stores null, so execute returns without action.
        if(selection instanceof IStructuredSelection && !selection.isEmpty()){
            ssel = (IStructuredSelection)selection;
        } else {
            ssel = null;
        }
        return true;
    }

}
