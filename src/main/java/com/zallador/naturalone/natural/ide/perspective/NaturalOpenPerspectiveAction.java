/*
 * Intro-page action that closes any open intro part, searches the registered perspectives for the
 * Natural one and shows it in the active workbench window. Workbench errors from this are logged,
 * not thrown.
 */
package com.zallador.naturalone.natural.ide.perspective;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import java.util.Properties;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Open the Natural perspective and close the intro view.
 */
public class NaturalOpenPerspectiveAction implements IIntroAction
{
	private static final String NATURAL_PERSPECTIVE_ID = "com.zallador.naturalone.natural.ide.NaturalPerspective"; //$NON-NLS-1$

	/**
	 * @param site The intro page that issued this action.
	 * @param params The parameters as a hash map from String to String.
	 */
	public void run(IIntroSite site, Properties params)
	{
		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			IIntroManager introManager = workbench.getIntroManager();
			IIntroPart introPart = introManager.getIntro();

			// The intro manager returns null when no intro part is open, so the close is skipped
			// in that case.
			if (introPart != null)
				introManager.closeIntro(introPart);

			IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
			IPerspectiveDescriptor perspectives[] = perspectiveRegistry.getPerspectives();
			IPerspectiveDescriptor naturalPerspective = null;

			// An exact id match wins and ends the loop; otherwise the first descriptor whose
			// original id equals the Natural id is kept, and a later exact match still replaces
			// it.
			for (IPerspectiveDescriptor perspective : perspectives)
			{
				if (perspective.getId().equals(NATURAL_PERSPECTIVE_ID))
				{
					naturalPerspective = perspective;
					break;
				}

				if (((PerspectiveDescriptor) perspective).getOriginalId().equals(NATURAL_PERSPECTIVE_ID))
					if (naturalPerspective == null)
						naturalPerspective = perspective;
			}

			// If neither kind of match turns up, nothing is opened and the intro stays closed.
			if (naturalPerspective != null)
				workbench.showPerspective(naturalPerspective != null ? naturalPerspective.getId() : NATURAL_PERSPECTIVE_ID, workbench.getActiveWorkbenchWindow());
		}
		catch (WorkbenchException e)
		{
			// Only a WorkbenchException, as thrown by showPerspective, is caught here.
			NaturalLog.logError(e);
		}
	}
}
