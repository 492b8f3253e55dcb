/*
 * Wires the debugger into the active workbench window. The plug-in receives a menu handler and
 * listeners, and the part listener is told about editors that are already open before the run menu
 * is set up for the current perspective. The menu handler is always registered, but without an
 * active window or page the later steps are skipped.
 */
package com.zallador.naturalone.natural.execdebug.ui.startup;

import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;
import com.zallador.naturalone.natural.execdebug.ui.menu.NaturalDebugMenuHandler;
import com.zallador.naturalone.natural.execdebug.ui.perspective.NaturalDebugPerspectiveListener;
import com.zallador.naturalone.natural.execdebug.ui.workbench.NaturalDebugPartListener;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Sets up the debugger's part of the workbench once the plug-in has started: the menu handler,
 * and the perspective and part listeners that switch the run menu between the Natural and the
 * JDT items.
 */
public final class NaturalDebugStartup {

	/**
	 * Static utility class; it is never instantiated.
	 */
	private NaturalDebugStartup() {
	}

	/**
	 * Runs on the UI thread.
	 */
	public static void initializeUI() {
		DebugUIPlugin plugin = DebugUIPlugin.getDefault();
		NaturalDebugMenuHandler menuHandler = new NaturalDebugMenuHandler();
		plugin.setMenuHandler(menuHandler);
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null) {
			return;
		}
		NaturalDebugPerspectiveListener perspectiveListener = new NaturalDebugPerspectiveListener();
		plugin.setPerspectiveListener(perspectiveListener);
		workbenchWindow.addPerspectiveListener(perspectiveListener);
		IWorkbenchPage page = workbenchWindow.getActivePage();
		// With no active page, the perspective listener is still registered, but there is no part
		// listener and no run-menu setup.
		if (page != null) {
			NaturalDebugPartListener partListener = new NaturalDebugPartListener();
			plugin.setPartListener(partListener);
			page.addPartListener(partListener);
			// editors the workbench restored before this start-up are handed on as if just opened
			for (IEditorReference editor : page.getEditorReferences()) {
				partListener.partOpened(editor);
			}
			if (page.getPerspective() != null) {
				menuHandler.initRunMenu(page, page.getPerspective());
			}
		}
	}
}
