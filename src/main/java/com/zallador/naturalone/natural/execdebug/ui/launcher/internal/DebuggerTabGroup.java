/*
 * Supplies the four tabs of the Natural debugger launch configuration dialog, the same set for
 * every launch mode.
 */
package com.zallador.naturalone.natural.execdebug.ui.launcher.internal;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 *  Tab group for a Natural debugger configuration.
 */
public class DebuggerTabGroup extends AbstractLaunchConfigurationTabGroup{
	/* (non-Javadoc)
	 * @see ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The array order is the order the tabs appear: main, Natural server, source lookup,
		// common.
		setTabs(new ILaunchConfigurationTab[] {  new DebuggerMainTab(),
				 								new DebuggerMapNdvServerTab(),
				 								new SourceLookupTab(),
				 								new CommonTab()});
	}
}
