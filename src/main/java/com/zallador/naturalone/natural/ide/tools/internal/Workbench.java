package com.zallador.naturalone.natural.ide.tools.internal;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The Workbench class is used for the workbench relevant functions.
 */
public class Workbench
{
	/**
	 * Method to find a view in the open perspectives. The current perspective
	 * is restored afterwards.
	 * 
	 * @param activePage
	 * @param id
	 * @return IViewPart
	 */
	public static IViewPart findViewInOpenPerspectives(IWorkbenchPage activePage, String id)
	{
		IViewPart retValue = activePage.findView(id);
		if (retValue == null)
		{
			// This path is reached only when the view was not found on the first lookup; each open
			// perspective is then activated in turn and searched.
			IPerspectiveDescriptor[] perspectives = activePage.getOpenPerspectives();
			IPerspectiveDescriptor currentPerspective = activePage.getPerspective();
			for (IPerspectiveDescriptor element: perspectives)
			{
				activePage.setPerspective(element);
				retValue = activePage.findView(id);
				if (retValue != null)
				{
					break;
				}
			}
			// The original perspective is restored whether or not a match was found. A returned
			// view may belong to a different perspective.
			activePage.setPerspective(currentPerspective);
		}
		return retValue;
	}
}
