/*
 * Copies the current selection of the Dependencies view to the clipboard. It acts only when the
 * selection is a non-empty structured selection and the active part is a DependenciesView that has
 * a view site. The copy itself is left to DependenciesViewSelectionUtil, which is given the view
 * rather than the selection.
 */
package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.views.dependencies.external.DependenciesViewSelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A command handler to copy the selection of the Dependencies View to the
 * clipboard.
 */
public class DependenciesViewCopyHandler extends SelectionSensitiveHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return null;

		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		IViewPart viewPart = null;
		IViewSite viewSite = null;

		if (part instanceof IViewPart)
			viewPart = (IViewPart) part;
		// An active part that is not a view leaves viewPart null, and instanceof on null is false,
		// so such parts fall through to return null.
		if (viewPart instanceof DependenciesView)
		{
			viewSite = viewPart.getViewSite();
			if (viewSite != null)
			{
				DependenciesView dependenciesView = (DependenciesView) viewPart;
				DependenciesViewSelectionUtil.addSelectionToClipboard(dependenciesView);
			}
		}
		return null;
	}

	/**
	 * Always enabled, whatever the selection; execute does the checks and quietly does nothing
	 * when they fail.
	 */
	@Override
	protected boolean isEnabled(ISelection selection)
	{
		return true;
	}
}
