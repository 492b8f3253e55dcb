/*
 * Toolbar action that is always enabled and, when run, opens the NDV view filter dialog on the
 * shell of the view's workbench window.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.dialogs.NdvViewFilterDialog;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class NdvViewFilterAction extends NdvViewAction
{
	public NdvViewFilterAction(INdvView ndvView, String label)
	{
		super(ndvView, label);
		setEnabled(true);
	}

	public void run()
	{
	    IWorkbenchPartSite site = getNdvView().getViewSite();
	    IWorkbenchWindow window = site.getWorkbenchWindow();
	    NdvViewFilterDialog dialog = null;
	    dialog = new NdvViewFilterDialog(window.getShell());

	    dialog.open();
	}
	
	/**
	 * Re-evaluated on each selection change, but validate returns true for every selection, so the
	 * action never becomes disabled.
	 */
	public void selectionChanged(IStructuredSelection selection)
	{
		setEnabled(validate(selection));
	}
	
	@Override
	boolean validate(IStructuredSelection selection)
	{
		return true;
	}

}
