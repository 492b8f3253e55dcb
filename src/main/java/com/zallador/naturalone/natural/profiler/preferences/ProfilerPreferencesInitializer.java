/*
 * Registers the profiler's default preference values. When Eclipse calls this initializer, it
 * fetches the shared ProfilerPreferences instance and pushes each DEFAULT_ constant into the
 * store's default layer through the matching setDefault method. Values the user has set explicitly
 * are left alone, and the getters fall back to these defaults only where no explicit value exists.
 */
package com.zallador.naturalone.natural.profiler.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class ProfilerPreferencesInitializer extends
		AbstractPreferenceInitializer
{

	/*
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences()
	{
		// The first getInstance call builds the singleton, which opens the instance-scope store
		// under the plugin bundle's symbolic name, so the plugin must already be available here.
		ProfilerPreferences prefs = ProfilerPreferences.getInstance();
		prefs
				.setDefaultInterfaceTestLevel(ProfilerPreferences.DEFAULT_INTERFACE_TEST_LEVEL);
		prefs
				.setDefaultTraceLevel(ProfilerPreferences.DEFAULT_TRACE_LEVEL);
		prefs
				.setDefaultTraceLibrary(ProfilerPreferences.DEFAULT_TRACE_LIBRARY);
		prefs
				.setDefaultTraceName(ProfilerPreferences.DEFAULT_TRACE_NAME);
		prefs.setDefaultTraceEvent(ProfilerPreferences.DEFAULT_TRACE_EVENT);
		prefs
				.setDefaultTraceResource(ProfilerPreferences.DEFAULT_TRACE_RESOURCE);
		prefs
				.setDefaultTraceResourceName(ProfilerPreferences.DEFAULT_TRACE_RESOURCE_NAME);
		prefs
				.setDefaultTraceResourceReplace(ProfilerPreferences.DEFAULT_TRACE_RESOURCE_REPLACE);
		// The default resource file limit is 16 * 1024 * 1024 = 16777216.
		prefs
				.setDefaultTraceResourceSize(ProfilerPreferences.DEFAULT_TRACE_RESOURCE_SIZE);
		prefs
				.setDefaultTraceInfo(ProfilerPreferences.DEFAULT_TRACE_INFO);
		prefs
				.setDefaultConsolidation(ProfilerPreferences.DEFAULT_CONSOLIDATION);
		prefs
				.setDefaultConsolidationInterval(ProfilerPreferences.DEFAULT_CONSOLIDATION_INTERVAL);
		prefs
				.setDefaultTestLayoutSwitching(ProfilerPreferences.DEFAULT_TEST_LAYOUT_SWITCHING);
		prefs
				.setDefaultTestLayoutSwitchingCoverage(ProfilerPreferences.DEFAULT_TEST_LAYOUT_SWITCHING_COVERAGE);
	}
}
