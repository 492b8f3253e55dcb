package com.zallador.naturalone.natural.mapeditor.main;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Controls the plug-in life cycle.
 * <p>
 * It is a singleton class with an instance of the plug-in,
 * returned as <b><code>NaturalMapEditorPlugin</code></b>.getDefault().
 */
public class NaturalMapEditorPlugin extends AbstractUIPlugin {

    /**
     * The plug-in ID.
     */
    public static final String PLUGIN_ID = "com.zallador.naturalone.natural.mapeditor";      //$NON-NLS-1$

    /**
     * The shared instance.
     */
    private static NaturalMapEditorPlugin plugin;

    /**
     * The name of the option for enabling debugging.
     *
     * @see #DEBUG
     * @see Platform#getDebugOption
     */
    private static final String OPTION_DEBUG = PLUGIN_ID + "/debug"; //$NON-NLS-1$

    /**
     * The name of the option for loading debugging.
     *
     * @see #DEBUG_LOADING
     * @see Platform#getDebugOption
     */
    private static final String OPTION_DEBUG_LOADING = PLUGIN_ID + "/debug/loading"; //$NON-NLS-1$

    /**
     * The name of the option for trace of the import of data fields.
     *
     * @see #DEBUG_IMPORT_DATA_FIELDS
     * @see Platform#getDebugOption
     */
    private static final String OPTION_DEBUG_IMPORT_DATA_FIELDS = PLUGIN_ID + "/debug/importDataFields"; //$NON-NLS-1$

    /**
     * The name of the option for trace of the parsing of a map source.
     *
     * @see #DEBUG_PARSE_MAP_SOURCE
     * @see Platform#getDebugOption
     */
    private static final String OPTION_DEBUG_PARSE_MAP_SOURCE = PLUGIN_ID + "/debug/parseMapSource"; //$NON-NLS-1$

    /**
     * The name of the option for the debug log file.
     *
     * @see #DEBUG_LOGFILE
     * @see Platform#getDebugOption
     */
    private static final String OPTION_DEBUG_LOGFILE = PLUGIN_ID + "/debug/file";   //$NON-NLS-1$

    /**
     * <b><code>true</code></b> if debugging is enabled, <b><code>false</code></b> otherwise.
     *
     * @see #OPTION_DEBUG
     */
    public static final boolean DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));    //$NON-NLS-1$

    /**
     * <b><code>true</code></b> if loading debugging is enabled, <b><code>false</code></b> otherwise.
     *
     * @see #OPTION_DEBUG_LOADING
     */
    public static final boolean DEBUG_LOADING = DEBUG && "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_LOADING));   //$NON-NLS-1$

    /**
     * <b><code>true</code></b> if tracing of the import of data fields is enabled, <b><code>false</code></b> otherwise.
     *
     * @see #OPTION_DEBUG_IMPORT_DATA_FIELDS
     */
    public static final boolean DEBUG_IMPORT_DATA_FIELDS = DEBUG && "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_IMPORT_DATA_FIELDS)); //$NON-NLS-1$

    /**
     * <b><code>true</code></b> if tracing of the parsing of a map source is enabled, <b><code>false</code></b> otherwise.
     *
     * @see #OPTION_DEBUG_PARSE_MAP_SOURCE
     */
    public static final boolean DEBUG_PARSE_MAP_SOURCE = DEBUG && "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_PARSE_MAP_SOURCE));   //$NON-NLS-1$

    /**
     * The file for debugging.
     *
     * @see #OPTION_DEBUG_LOGFILE
     */
    public static final String DEBUG_LOGFILE = DEBUG ? Platform.getDebugOption(OPTION_DEBUG_LOGFILE) : ""; //$NON-NLS-1$

    /**
     * Initializes the trace facility.
     */
    static {
        // This block must stay below the DEBUG fields, because static initialization runs in
        // textual order and DEBUG_LOGFILE must already be set. It runs at class load, before
        // start.
        NaturalPluginTrace.init(PLUGIN_ID, DEBUG_LOGFILE);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context_p) throws Exception {
        super.start(context_p);
        // The instance is published only after the superclass start completes, so getDefault
        // returns null until then.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context_p) throws Exception {
        // The instance is cleared first, so getDefault returns null while shutdown is still in
        // progress. The trace is uninitialized with the same ID that was used to initialize it.
        plugin = null;
        NaturalPluginTrace.unInit(PLUGIN_ID);
        super.stop(context_p);
    }

    /**
     * Returns the default plug-in instance.
     *
     * @return the plug-in object
     */
    public static NaturalMapEditorPlugin getDefault() {
        // Returns null before start and after stop.
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at a given plug-in relative path.
     *
     * @param path_p
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path_p) {
        // The path is resolved inside this plug-in's own bundle, identified by PLUGIN_ID.
        return imageDescriptorFromPlugin(PLUGIN_ID, path_p);
    }

}
