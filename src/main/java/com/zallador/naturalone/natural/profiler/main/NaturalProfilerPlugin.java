/*
 * Eclipse UI plugin activator for the profiler. When the class loads, it reads its debug flags
 * once from the platform debug options and starts tracing with the configured log file. start
 * records the shared instance and then seeds the Natural default launch configuration with
 * profiler event attributes. stop clears the instance and shuts tracing down before the framework
 * stops the bundle.
 */
package com.zallador.naturalone.natural.profiler.main;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.ide.dialogs.internal.Messages;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class NaturalProfilerPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.profiler";
	private static NaturalProfilerPlugin plugin;

	private static final String OPTION_DEBUG = PLUGIN_ID + "/debug";
	private static final String OPTION_DEBUG_INFO = PLUGIN_ID + "/debug/info";
	private static final String OPTION_DEBUG_PROTOCOL = PLUGIN_ID + "/debug/protocol";
	private static final String OPTION_DEBUG_SESSION_STATUS = PLUGIN_ID + "/debug/sessionstatus";
	private static final String OPTION_DEBUG_MONITOR_CANCEL = PLUGIN_ID + "/debug/monitorcancel";
	private static final String OPTION_DEBUG_MONITOR_TERMINATE = PLUGIN_ID + "/debug/monitorterminate";
	private static final String OPTION_DEBUG_LOGFILE = PLUGIN_ID + "/debug/file";

	/**
	 * Every sub-flag below is ANDed with DEBUG, so it has no effect unless the master option is
	 * "true"; an undefined option yields null, which equalsIgnoreCase treats as false.
	 */
	public static final boolean DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));
	public static final boolean DEBUG_INFO = DEBUG && "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_INFO));
	public static final boolean DEBUG_PROTOCOL = DEBUG
			&& "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_PROTOCOL));
	public static final boolean DEBUG_MONITOR_CANCEL = DEBUG
			&& "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_MONITOR_CANCEL));
	public static final boolean DEBUG_MONITOR_TERMINATE = DEBUG
			&& "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_MONITOR_TERMINATE));
	public static final boolean DEBUG_SESSION_STATUS = DEBUG
			&& "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_SESSION_STATUS));
	/**
	 * Empty when debugging is off; when it is on and the file option is undefined, this is null.
	 */
	public static final String DEBUG_LOGFILE = DEBUG ? Platform.getDebugOption(OPTION_DEBUG_LOGFILE) : "";
	public static final String PREFIX_MSG_DEBUG_MONITOR_CANCEL = "---- cancel Monitorsession:: ";
	public static final String PREFIX_MSG_DEBUG_MONITOR_TERMINATE = "---- terminate Monitorsession:: ";
	public static final String PREFIX_MSG_DEBUG_SESSION_STATUS = "---- Session Status:: ";

	static {
		// Static initializers run in textual order, so DEBUG_LOGFILE above is already set when
		// tracing starts here.
		NaturalPluginTrace.init(PLUGIN_ID, DEBUG_LOGFILE);
	}

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Set before handleDefaultLaunch so getDefault is non-null during that call.
		plugin = this;
		handleDefaultLaunch();
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared first so callers of getDefault see null while the bundle shuts down.
		plugin = null;
		NaturalPluginTrace.unInit(PLUGIN_ID);
		super.stop(context);
	}

	public static NaturalProfilerPlugin getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(final String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/** Adds the default profiler attributes to the Natural default launch configuration */
	public static void handleDefaultLaunch() {
		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfigurationType type = launchManager.getLaunchConfigurationType("sag.debugger.launchType");
		ILaunchConfigurationWorkingCopy defaultLaunchWorkingcopy = null;
		boolean addProfilerDefaultAttributes = true;

		try {
			// try to find default launch
			final ILaunchConfiguration[] config = launchManager.getLaunchConfigurations(type);
			for (final ILaunchConfiguration current : config) {
				// Matched by name, and the first match wins; its working copy is only saved below
				// if attributes are added.
				if (current.getName().equals(Messages.NaturalDefaultLaunch)) {
					defaultLaunchWorkingcopy = current.getWorkingCopy();
					break;
				}
			}
			// ----------- get default launch or create a new one
			if (defaultLaunchWorkingcopy == null) {
				// A null container creates a new local configuration, which only persists through
				// the doSave below.
				defaultLaunchWorkingcopy = type.newInstance(null, Messages.NaturalDefaultLaunch);
			}
			// ----------- check for attributes
			final Map attributes = defaultLaunchWorkingcopy.getAttributes();
			final Iterator it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry pairs = (Map.Entry) it.next();
				final String key = (String) pairs.getKey();
				// A single attribute with this prefix counts as already configured, so the user's
				// existing profiler choices are left untouched and nothing is saved.
				if (key.startsWith("nat.profiler.")) {
					addProfilerDefaultAttributes = false;
					break;
				}
			}
			// ----------- add/set default profiler attributes
			if (addProfilerDefaultAttributes) {
				// Each collectable event type is switched on, e.g. keys like "nat.profiler." plus
				// the type's name, all set to true.
				final List<EEventType> types = EEventType.collectableEvents();
				String key = "";
				for (final EEventType current : types) {
					key = "nat.profiler." + current.toString();
					defaultLaunchWorkingcopy.setAttribute(key, true);
				}
				// Written after the loop, so statement events end up off even if collectableEvents
				// includes them.
				key = "nat.profiler." + EEventType.NATURAL_STATEMENT;
				defaultLaunchWorkingcopy.setAttribute(key, false);
				defaultLaunchWorkingcopy.doSave();
			}
		} catch (final CoreException e1) {
			// A failure is only printed, so plugin start continues without the default attributes.
			e1.printStackTrace();
		}
	}
}
