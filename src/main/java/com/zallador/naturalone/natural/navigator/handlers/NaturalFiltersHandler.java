/*
 * Opens one of two filter dialogs from the current selection. Only a structured selection of
 * exactly one element that is an INaturalFilterResource opens the select dialog for that resource.
 * An empty selection, several elements, a selection that is not structured, or another element
 * type opens the define dialog instead.
 */
package com.zallador.naturalone.natural.navigator.handlers;

import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.navigator.dialogs.NaturalDefineFiltersDialog;
import com.zallador.naturalone.natural.navigator.dialogs.NaturalSelectFiltersDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the filter dialogs of the Natural navigator: with one resource selected, the dialog that
 * assigns filters to it, otherwise the dialog that defines the filters.
 */
public class NaturalFiltersHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // With a size of 0 or 2 and more, the element stays null, and the instanceof test below
        // sends it to the define dialog.
        Object element = (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1)
                ? ((IStructuredSelection) selection).getFirstElement() : null;
        if (element instanceof INaturalFilterResource) {
            new NaturalSelectFiltersDialog(HandlerUtil.getActiveShell(event), (INaturalFilterResource) element).open();
        } else {
            new NaturalDefineFiltersDialog(HandlerUtil.getActiveShell(event), true).open();
        }
        // The handler always returns null.
        return null;
    }
}
