/*
 * Opens the coverage view on the active workbench page and, when the current selection is a
 * non-empty structured selection, gives its first element to the view as input. An INdvObject is
 * wrapped in an NDV input. Any other element that adapts to IFile is wrapped in a file input.
 * Other elements leave the view's input as it was.
 */
package com.zallador.naturalone.natural.coverage.handler;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.coverage.view.CoverageViewFileInput;
import com.zallador.naturalone.natural.coverage.view.CoverageViewNdvInput;
import com.zallador.naturalone.natural.coverage.view.ICoverageView;
import com.zallador.naturalone.natural.ide.handlers.external.AbstractNaturalHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler to open and show the code coverage view.
 */
public class ViewCodeCoverageHandler extends AbstractNaturalHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Get current selection
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        IViewPart coverageViewPart = null;

        try {
            // showView opens the view if needed and brings it to the front. On PartInitException
            // the part stays null and only the stack trace is printed.
            coverageViewPart =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("com.zallador.naturalone.natural.coverage.view");
        } catch (PartInitException e) {
            e.printStackTrace();
        }

        // Set current selection as input, if the view is not null
        // and the selection is an IStructuredSelection
        if (!selection.isEmpty() && coverageViewPart != null && selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // Only the first element of a multi-selection becomes the view's input.
            Object element = structuredSelection.getFirstElement();
            // The part registered under this view id must implement ICoverageView, or this cast
            // throws ClassCastException.
            ICoverageView codeCoverageView = (ICoverageView) coverageViewPart;

            if (element instanceof INdvObject) {
                codeCoverageView.setInput(new CoverageViewNdvInput((INdvObject) element));
            } else if (Adapter.isAdapterAvailable(element, IFile.class)) {
                IFile file = (IFile) Adapter.getAdapter(element, IFile.class);
                codeCoverageView.setInput(new CoverageViewFileInput(file));
            }
        }

        return null;
    }

}
