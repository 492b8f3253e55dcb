/*
 * Holds the running NATstyle plug-in as a singleton: start records the instance and stop clears
 * it, so getDefault reflects the plug-in's life cycle.
 */
package com.zallador.naturalone.natural.natstyle.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The NATstyle plug-in: its preference store holds the NATstyle settings.
 */
public class NATstylePluginActivator extends AbstractUIPlugin {

	/** The plug-in id. */
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.natstyle";

	/**
	 * Shared static field; it is non-null only between start and stop.
	 */
	private static NATstylePluginActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The field is set after the base start, so getDefault never returns a plug-in that has
		// not finished starting.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The field is cleared before the base stop runs.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the running plug-in, null before it starts and after it stops
	 */
	public static NATstylePluginActivator getDefault() {
		return plugin;
	}
}
