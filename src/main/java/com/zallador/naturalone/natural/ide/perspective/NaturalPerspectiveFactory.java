/*
 * Builds the starting layout of the Natural perspective around the editor area: a left column of
 * navigation views above the server view, a right column of outline, dependencies and properties,
 * and a tabbed bottom folder. The -HideNaturalNavigator command-line parameter leaves out the
 * Natural navigator, so the project explorer stands alone on the left.
 */
package com.zallador.naturalone.natural.ide.perspective;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.tools.internal.CommandLine;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Configuration for the initial layout of the "Natural" perspective.
 */
public class NaturalPerspectiveFactory implements IPerspectiveFactory
{
	private static final String NAT_NDVSERVER_VIEW_ID = "com.zallador.naturalone.natural.ide.views.NdvServerView";
	private static final String NAT_NAVIGATOR_VIEW_ID = "com.zallador.naturalone.natural.navigator";
	private static final String NAT_DEPENDENCY_VIEW_ID = "com.zallador.naturalone.natural.ide.views.DependenciesView";

	/**
	 * Define the initial layout for a page.
	 *
	 * @param layout The factory used to lay out a perspective.
	 */
	public void createInitialLayout(IPageLayout layout)
	{
		// Get the editor area.
		String editorArea = layout.getEditorArea();

		if (CommandLine.parameterExists("-HideNaturalNavigator"))
		{
			// For LEFT the ratio is the new view's share of the editor area's width: 23% on
			// Windows, 27% elsewhere.
			layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, Tools.getInstance().isWindows() ? .23f : .27f, editorArea);
			// With BOTTOM at .65 the explorer keeps the top 65% and the server view gets the lower
			// 35%.
			layout.addView(NAT_NDVSERVER_VIEW_ID, IPageLayout.BOTTOM, .65f, IPageLayout.ID_PROJECT_EXPLORER);
		}
		else
		{
			IFolderLayout folderLayout = layout.createFolder("left", IPageLayout.LEFT, Tools.getInstance().isWindows() ? .23f : .27f, editorArea);
			folderLayout.addView(IPageLayout.ID_PROJECT_EXPLORER);
			folderLayout.addView(NAT_NAVIGATOR_VIEW_ID);
			// Using the navigator's id as the anchor places the server view under the whole left
			// folder.
			layout.addView(NAT_NDVSERVER_VIEW_ID, IPageLayout.BOTTOM, .65f, NAT_NAVIGATOR_VIEW_ID);
		}

		// For RIGHT, .76 leaves the editor 76% of its width, so the outline column gets 24%.
		layout.addView(IPageLayout.ID_OUTLINE, IPageLayout.RIGHT, .76f, editorArea);
		// The outline keeps the top 30% of the column and dependencies get 70%; this must come
		// before the next line, which uses the dependencies view as its anchor.
		layout.addView(NAT_DEPENDENCY_VIEW_ID, IPageLayout.BOTTOM, .3f, IPageLayout.ID_OUTLINE);
		// Properties take the lower half of the dependencies' space, which is 35% of the column.
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, .5f, NAT_DEPENDENCY_VIEW_ID);

		// Create the bottom folder.
		IFolderLayout bottomFolder = layout.createFolder("bottom", IPageLayout.BOTTOM, .66f, editorArea);
		// The editor keeps the top 66% of its height. Tabs follow the order in which views are
		// added, so the console is the first tab.
		bottomFolder.addView("org.eclipse.ui.console.ConsoleView");

		bottomFolder.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottomFolder.addView("com.zallador.naturalone.natural.ide.views.lastmsgview"); // Natural
		bottomFolder.addView(IPageLayout.ID_TASK_LIST);
		bottomFolder.addView("com.zallador.naturalone.natural.ide.detailsview"); // Natural
	}
}
