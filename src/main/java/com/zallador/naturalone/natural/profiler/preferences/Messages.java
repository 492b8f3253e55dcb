/*
 * Holds the localized texts for the profiler preference page and the trace-session delete prompts.
 * When the class is first loaded, the static block has NLS fill each public static String field
 * from the message bundle, matching field names to keys. The private constructor keeps the class
 * from being instantiated.
 */
package com.zallador.naturalone.natural.profiler.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * This class is the NLS specialisation for the NaturalProfiler plugin bundle.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved inside this package together with its locale
     * variants.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.profiler.preferences.messages";

    /**
     * Each field name must equal a key in the bundle exactly, so renaming a field means renaming
     * its key too.
     */
    public static String ProfilerPreferencePageRoot_AllEventTypes;
    public static String ProfilerPreferencePageRoot_DefLayoutName;
    public static String ProfilerPreferencePageRoot_HotSpots;
    public static String ProfilerPreferencePageRoot_HotSpotsSampling;
    public static String ProfilerPreferencePageRoot_HotSpotsSamplingEnbale;
    public static String ProfilerPreferencePageRoot_HotSpotsSamplingInterval;
    public static String ProfilerPreferencePageRoot_EventTrace;
    public static String ProfilerPreferencePageRoot_HotSpotOptionsProfileStatements;
    public static String ProfilerPreferencePageRoot_HotSpotOptions;
	public static String ProfilerPreferencePageRoot_HotSpotLWCOptions;
    public static String ProfilerPreferencePageRoot_EventTraceEnable;
    public static String ProfilerPreferencePageRoot_HotSpotsDisplayLimits;
    public static String ProfilerPreferencePageRoot_HotSpotsMaxNumObjects;
    public static String ProfilerPreferencePageRoot_MaxObjectsMissing;
    public static String ProfilerPreferencePageRoot_Miscellaneous;
    public static String ProfilerPreferencePageRoot_ProfileFNATLibraries;
    public static String ProfilerPreferencePageRoot_NoElapsedTime;
    public static String ProfilerPreferencePageRoot_NoCPUTimer;
    public static String ProfilerPreferencePageRoot_AdjustCPUTime;
    public static String ProfilerPreferencePageRoot_SamplingIntervalMissing;
    public static String TraceSessionViewDelete_AreYouSure;
    public static String TraceSessionViewDelete_Header;
    public static String TraceSessionViewStopDelete_AreYouSure;

    static {
        // Must run before any field is read, and a static initializer does that on class load.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
