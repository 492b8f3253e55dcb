/*
 * Keeps a static reference to the running plug-in instance, set when the bundle starts and cleared
 * when it stops, so other code can reach it through getDefault.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Controls the life cycle of the XML toolkit plug-in and gives its preference store.
 */
public class NaturalXmlToolkitPluginActivator extends AbstractUIPlugin {

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.xmltoolkit"; //$NON-NLS-1$

	/** The shared instance. */
	private static NaturalXmlToolkitPluginActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so if the start throws, getDefault keeps returning
		// null.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers no longer see the instance while it shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, or null before the plug-in is started.
	 */
	public static NaturalXmlToolkitPluginActivator getDefault() {
		return plugin;
	}
}
