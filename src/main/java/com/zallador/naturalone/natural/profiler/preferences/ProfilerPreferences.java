package com.zallador.naturalone.natural.profiler.preferences;

import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Class to encapsulate access to the profiler preference store.
 */
public class ProfilerPreferences
{
	/**
	 * These defaults take effect only after ProfilerPreferencesInitializer registers them.
	 * Changing one here changes what a getter returns for a user who never stored a value.
	 */
	public final static int DEFAULT_INTERFACE_TEST_LEVEL = 0;
	public final static int DEFAULT_TRACE_LEVEL = 0;
	public final static String DEFAULT_TRACE_LIBRARY = "";
	public final static String DEFAULT_TRACE_NAME = "";
	public final static boolean DEFAULT_TRACE_EVENT = false;
	public final static boolean DEFAULT_TRACE_RESOURCE = false;
	public final static String DEFAULT_TRACE_RESOURCE_NAME = "";
	public final static boolean DEFAULT_TRACE_RESOURCE_REPLACE = false;
	/**
	 * 16 * 1024 * 1024 = 16,777,216. This fits easily in an int.
	 */
	public final static int DEFAULT_TRACE_RESOURCE_SIZE = 16 * 1024 * 1024;
	public final static String DEFAULT_TRACE_INFO = "";
	public final static boolean DEFAULT_CONSOLIDATION = false;
	public final static int DEFAULT_CONSOLIDATION_INTERVAL = 0;
	public final static boolean DEFAULT_TEST_LAYOUT_SWITCHING = true;
	public final static boolean DEFAULT_TEST_LAYOUT_SWITCHING_COVERAGE = false;

	/**
	 * These strings are the keys under which values are persisted. Renaming a key makes values
	 * already stored under the old name unreachable.
	 */
	protected static final String INTERFACE_TEST_LEVEL = "InterfaceTestLevel";
	protected static final String TRACE_LEVEL = "TraceLevel";
	protected static final String TRACE_LIBRARY = "TraceLibrary";
	protected static final String TRACE_NAME = "TraceName";
	protected static final String TRACE_EVENT = "TraceEvent";
	protected static final String TRACE_RESOURCE = "TraceResource";
	protected static final String TRACE_RESOURCE_NAME = "TraceResourceName";
	protected static final String TRACE_RESOURCE_REPLACE = "TraceResourceReplace";
	protected static final String TRACE_RESOURCE_SIZE = "TraceResourceSize";
	protected static final String TRACE_INFO = "TraceInfo";
	protected static final String CONSOLIDATION = "Consolidation";
	protected static final String CONSOLIDATION_INTERVAL = "ConsolidationInterval";
	protected static final String TEST_LAYOUT_SWITCHING = "TestLayoutSwitching";
	protected static final String TEST_LAYOUT_SWITCHING_COVERAGE = "TestLayoutSwitchingCoverage";

	/** The preference store for local settings. */
	private IPreferenceStore localStore;

	/** The singleton instance of <code>ProfilerPreferences</code>. */
	private static ProfilerPreferences instance = null;

	/**
	 * The constructors are private so getInstance() is the only way to get an object. The
	 * no-argument form stores values in the instance scope.
	 */
	private ProfilerPreferences()
	{
		this(new InstanceScope());
	}

	/**
	 * The store is qualified by the plugin bundle's symbolic name.
	 * NaturalProfilerPlugin.getDefault() must return the plugin by the time the first instance is
	 * created.
	 */
	private ProfilerPreferences(IScopeContext scope)
	{
		localStore = new ScopedPreferenceStore(scope, NaturalProfilerPlugin
				.getDefault().getBundle().getSymbolicName());
	}

	/**
	 * Returns the singleton <code>ProfilerPreferences</code> instance.
	 * 
	 * @return the singleton <code>ProfilerPreferences</code> instance
	 */
	public static ProfilerPreferences getInstance()
	{
		// The instance is created lazily on the first call. Every later call returns the same
		// object and therefore the same store.
		if (instance == null)
		{
			instance = new ProfilerPreferences();
		}
		return instance;
	}

	/**
	 * @return the interface test level.
	 */
	public int getInterfaceTestLevel()
	{
		// If no value and no default are set, the store returns 0.
		return localStore.getInt(INTERFACE_TEST_LEVEL);
	}

	/**
	 * Sets the interface test level.
	 * 
	 * @param level
	 *            the new interface test level
	 */
	public void setInterfaceTestLevel(int level)
	{
		// The store keeps no explicit entry when the value equals the current default, so a later
		// change of the default also applies to it.
		localStore.setValue(INTERFACE_TEST_LEVEL, level);
	}

	/**
	 * Sets the default interface test level.
	 * 
	 * @param level
	 *            the new default interface test level
	 */
	public void setDefaultInterfaceTestLevel(int level)
	{
		// Defaults live only in the default scope and are not persisted. They must be registered
		// again on every start, which the initializer does.
		localStore.setDefault(INTERFACE_TEST_LEVEL, level);
	}

	/**
	 * @return the trace information detail level.
	 */
	public int getTraceLevel()
	{
		return localStore.getInt(TRACE_LEVEL);
	}

	/**
	 * Sets the detail level of trace information sent back the Natural Profiler
	 * perspective.
	 * 
	 * @param level
	 *            the new detail level of trace information
	 */
	public void setTraceLevel(int level)
	{
		localStore.setValue(TRACE_LEVEL, level);
	}

	/**
	 * @param level
	 *            the new default trace level
	 */
	public void setDefaultTraceLevel(int level)
	{
		localStore.setDefault(TRACE_LEVEL, level);
	}

	/**
	 * @return the name of the trace library.
	 */
	public String getTraceLibrary()
	{
		// The value is trimmed on read, so surrounding blanks stored by the setter never reach
		// callers. With no value and no default, the result is an empty string.
		return localStore.getString(TRACE_LIBRARY).trim();
	}

	/**
	 * Sets the name of the trace library.
	 * 
	 * @param library
	 *            the new name of the trace library
	 */
	public void setTraceLibrary(String library)
	{
		// The string is stored as given; trimming happens only in the getter.
		localStore.setValue(TRACE_LIBRARY, library);
	}

	/**
	 * Sets the default name of the trace library.
	 * 
	 * @param library
	 *            the new default name of the trace library
	 */
	public void setDefaultTraceLibrary(String library)
	{
		localStore.setDefault(TRACE_LIBRARY, library);
	}

	/**
	 * @return the name of the trace.
	 */
	public String getTraceName()
	{
		return localStore.getString(TRACE_NAME).trim();
	}

	/**
	 * Sets the name of the trace.
	 * 
	 * @param name
	 *            the new name of the trace
	 */
	public void setTraceName(String name)
	{
		localStore.setValue(TRACE_NAME, name);
	}

	/**
	 * Sets the default trace name.
	 * 
	 * @param name
	 *            the new trace default name
	 */
	public void setDefaultTraceName(String name)
	{
		localStore.setDefault(TRACE_NAME, name);
	}

	/**
	 * @return <code>true</code> if traces shall contain event information,
	 *         <code>false</code> otherwise.
	 */
	public boolean isTraceEvent()
	{
		return localStore.getBoolean(TRACE_EVENT);
	}

	/**
	 * Indicates whether traces stored to a Natural library shall contain event
	 * information.
	 * 
	 * @param status
	 *            the new indicator specifying whether traces shall contain
	 *            event information or not
	 */
	public void setTraceEvent(boolean status)
	{
		localStore.setValue(TRACE_EVENT, status);
	}

	/**
	 * Sets the default trace event indicator.
	 * 
	 * @param status
	 *            the new default trace event indicator
	 */
	public void setDefaultTraceEvent(boolean status)
	{
		localStore.setDefault(TRACE_EVENT, status);
	}

	/**
	 * @return <code>true</code> if traces shall contain resource usage
	 *         information, <code>false</code> otherwise.
	 */
	public boolean isTraceResource()
	{
		return localStore.getBoolean(TRACE_RESOURCE);
	}

	/**
	 * Indicates whether traces shall contain resource usage information.
	 * 
	 * @param status
	 *            the new indicator specifying whether traces shall contain
	 *            resource usage information or not
	 */
	public void setTraceResource(boolean status)
	{
		localStore.setValue(TRACE_RESOURCE, status);
	}

	/**
	 * Sets the default trace resource indicator.
	 * 
	 * @param status
	 *            the new default trace resource indicator
	 */
	public void setDefaultTraceResource(boolean status)
	{
		localStore.setDefault(TRACE_RESOURCE, status);
	}

	/**
	 * @return the name of the file used to write resource usage information.
	 */
	public String getTraceResourceName()
	{
		return localStore.getString(TRACE_RESOURCE_NAME).trim();
	}

	/**
	 * Sets the name of the file used to write resource usage information.
	 * 
	 * @param name
	 *            the new name of the file used to write resource usage
	 *            information
	 */
	public void setTraceResourceName(String name)
	{
		localStore.setValue(TRACE_RESOURCE_NAME, name);
	}

	/**
	 * Sets the default name of the file used to write resource usage
	 * information.
	 * 
	 * @param name
	 *            the default name of the file used to write resource usage
	 *            information
	 */
	public void setDefaultTraceResourceName(String name)
	{
		localStore.setDefault(TRACE_RESOURCE_NAME, name);
	}

	/**
	 * @return <code>true</code> if the resource file shall be replaced, when it
	 *         is started, <code>false</code> otherwise.
	 */
	public boolean isTraceResourceReplace()
	{
		// Only the flag is kept here. Replacing or appending to the resource file is done by
		// whoever reads it.
		return localStore.getBoolean(TRACE_RESOURCE_REPLACE);
	}

	/**
	 * Indicates whether the resource file shall be replaced, when it is
	 * started, instead of appending new entries to it.
	 * 
	 * @param status
	 *            the indicates whether the resource file shall be replaced,
	 *            when it is started, instead of appending new entries to it
	 */
	public void setTraceResourceReplace(boolean status)
	{
		localStore.setValue(TRACE_RESOURCE_REPLACE, status);
	}

	/**
	 * Sets the default indicator specifying whether the resource file shall be
	 * replaced, when it is started, instead of appending new entries to it.
	 * 
	 * @param status
	 *            the default indicator specifying whether the resource file
	 *            shall be replaced, when it is started, instead of appending
	 *            new entries to it
	 */
	public void setDefaultTraceResourceReplace(boolean status)
	{
		localStore.setDefault(TRACE_RESOURCE_REPLACE, status);
	}

	/**
	 * @return the maximum size of the resource file. When this size is reached,
	 *         collection of resource information stops.
	 */
	public int getTraceResourceSize()
	{
		// No unit or range is enforced. A negative or zero size is stored and returned unchanged.
		return localStore.getInt(TRACE_RESOURCE_SIZE);
	}

	/**
	 * Sets the maximum size of the resource file. When this size is reached,
	 * collection of resource information stops.
	 * 
	 * @param size
	 *            the new maximum size of the resource file
	 */
	public void setTraceResourceSize(int size)
	{
		localStore.setValue(TRACE_RESOURCE_SIZE, size);
	}

	/**
	 * Sets the default maximum size of the resource file.
	 * 
	 * @param size
	 *            the default maximum size of the resource file
	 */
	public void setDefaultTraceResourceSize(int size)
	{
		localStore.setDefault(TRACE_RESOURCE_SIZE, size);
	}

	/**
	 * @return the trace information.
	 */
	public String getTraceInfo()
	{
		return localStore.getString(TRACE_INFO).trim();
	}

	/**
	 * Sets the trace information.
	 * 
	 * @param info
	 *            the new trace information
	 */
	public void setTraceInfo(String info)
	{
		localStore.setValue(TRACE_INFO, info);
	}

	/**
	 * Sets the default trace information.
	 * 
	 * @param info
	 *            the default trace information
	 */
	public void setDefaultTraceInfo(String info)
	{
		localStore.setDefault(TRACE_INFO, info);
	}

	/**
	 * @return <code>true</code> if Natural object usage shall be consolidated,
	 *         <code>false</code> if Natural object usage shall not be
	 *         consolidated.
	 */
	public boolean isConsolidation()
	{
		return localStore.getBoolean(CONSOLIDATION);
	}

	/**
	 * Indicates whether Natural object usage shall be consolidated.
	 * 
	 * @param status
	 *            the new indicator specifying whether Natural object usage
	 *            shall be consolidated or not
	 */
	public void setConsolidation(boolean status)
	{
		localStore.setValue(CONSOLIDATION, status);
	}

	/**
	 * Sets the default Natural object usage consolidation indicator.
	 * 
	 * @param status
	 *            the default Natural object usage consolidation indicator
	 */
	public void setDefaultConsolidation(boolean status)
	{
		localStore.setDefault(CONSOLIDATION, status);
	}

	/**
	 * @return the consolidation interval.
	 */
	public int getConsolidationInterval()
	{
		// The default of 0 is returned until a value is stored. No range check is made here.
		return localStore.getInt(CONSOLIDATION_INTERVAL);
	}

	/**
	 * Sets the interval used for consolidation of Natural objects.
	 * 
	 * @param count
	 *            the new interval used for consolidation of Natural objects
	 */
	public void setConsolidationInterval(int count)
	{
		localStore.setValue(CONSOLIDATION_INTERVAL, count);
	}

	/**
	 * Sets the default interval used for consolidation of Natural objects.
	 * 
	 * @param count
	 *            the default interval used for consolidation of Natural objects
	 */
	public void setDefaultConsolidationInterval(int count)
	{
		localStore.setDefault(CONSOLIDATION_INTERVAL, count);
	}

	/**
	 * Returns whether layout switching of Natural test coverage is enabled.
	 * 
	 * @return whether layout switching of Natural test coverage is enabled
	 */
	public boolean isTestLayoutSwitching()
	{
		return localStore.getBoolean(TEST_LAYOUT_SWITCHING);
	}

	/**
	 * Enables or disables layout switching of Natural test coverage.
	 * 
	 * @param status
	 *            flag to enable or disable layout switching of Natural test
	 *            coverage
	 */
	public void setTestLayoutSwitching(boolean status)
	{
		localStore.setValue(TEST_LAYOUT_SWITCHING, status);
	}

	/**
	 * Sets the default indicator to enable or disable layout switching of
	 * Natural test coverage.
	 * 
	 * @param status
	 *            the default indicator to enable or disable layout switching of
	 *            Natural test coverage
	 */
	public void setDefaultTestLayoutSwitching(boolean status)
	{
		localStore.setDefault(TEST_LAYOUT_SWITCHING, status);
	}

	/**
	 * Returns whether test coverage layout switching is coverage-driven or
	 * pattern-driven.
	 * 
	 * @return <code>true</code> if coverage-driven test coverage layout
	 *         switching enabled, <code>false</code> if pattern-driven test
	 *         coverage layout switching enabled
	 */
	public boolean isTestLayoutSwitchingCoverage()
	{
		// true selects coverage-driven switching and false selects pattern-driven switching. This
		// setting is separate from the on/off flag TEST_LAYOUT_SWITCHING.
		return localStore.getBoolean(TEST_LAYOUT_SWITCHING_COVERAGE);
	}

	/**
	 * Selects coverage-driven or pattern-driven layout switching of Natural
	 * test coverage.
	 * 
	 * @param status
	 *            indicator to enable coverage-driven or pattern-driven test
	 *            coverage layout switching
	 */
	public void setTestLayoutSwitchingCoverage(boolean status)
	{
		localStore.setValue(TEST_LAYOUT_SWITCHING_COVERAGE, status);
	}

	/**
	 * Sets the default indicator to enable coverage-driven or pattern-driven
	 * test coverage layout switching.
	 * 
	 * @param status
	 *            the default indicator to enable coverage-driven or
	 *            pattern-driven test coverage layout switching
	 */
	public void setDefaultTestLayoutSwitchingCoverage(boolean status)
	{
		localStore.setDefault(TEST_LAYOUT_SWITCHING_COVERAGE, status);
	}
}
