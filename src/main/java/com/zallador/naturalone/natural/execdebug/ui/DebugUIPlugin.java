/*
 * Activates and shuts down the Natural debug UI plug-in. On start it creates the view manager,
 * registers an editor adapter factory with the platform adapter manager, publishes the shared
 * instance and queues UI start-up on the display thread. Other code hands in perspective, part and
 * menu listeners through the setters. On stop, the perspective and part listeners are detached
 * from the active window before the instance is cleared. Lazily built helpers supply localized
 * strings from a resource bundle and icon descriptors under string keys in the plug-in's image
 * registry.
 */
package com.zallador.naturalone.natural.execdebug.ui;

import com.zallador.naturalone.natural.execdebug.ui.editor.EditorAdapterFactory;
import com.zallador.naturalone.natural.execdebug.ui.menu.NaturalDebugMenuHandler;
import com.zallador.naturalone.natural.execdebug.ui.perspective.NaturalDebugPerspectiveListener;
import com.zallador.naturalone.natural.execdebug.ui.startup.NaturalDebugStartup;
import com.zallador.naturalone.natural.execdebug.ui.views.NaturalDebugViewManager;
import com.zallador.naturalone.natural.execdebug.ui.workbench.NaturalDebugPartListener;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.osgi.framework.BundleContext;

/**
 * Holds one live instance per activation, published through getDefault between start and stop.
 */
public class DebugUIPlugin extends AbstractUIPlugin {

	// The shared instance.
	private static DebugUIPlugin plugin;

	/**
	 * Created and registered for AbstractDecoratedTextEditor in start. The adapter manager then
	 * consults it for adapter requests on any editor of that class or a subclass.
	 */
	private EditorAdapterFactory editorAdapterFactory;

	/**
	 * Filled in from outside through setPerspectiveListener; stop removes it from the active
	 * workbench window when both are present.
	 */
	private NaturalDebugPerspectiveListener perspectiveListener = null;

	/**
	 * Only stored and returned here; stop does not touch it.
	 */
	private NaturalDebugMenuHandler menuHandler = null;

	/**
	 * Filled in from outside through setPartListener; stop removes it from the active page of the
	 * active window, if there is one.
	 */
	private NaturalDebugPartListener partListener = null;

	/**
	 * Created in start before super.start, so getViewManager returns null only before activation.
	 */
	private NaturalDebugViewManager viewManager;

	// Resource bundle.
	private ResourceBundle resourceBundle;

	private static final String IMG_PATH = "icons/full/obj16/";

	/**
	 * Keys into this plug-in's image registry. The strings only need to be distinct from each
	 * other, because initializeImageRegistry binds them to GIF descriptors and callers look images
	 * up by these constants.
	 */
	public static final String IMG_NATURAL = "NATURAL";
	public static final String IMG_VAR_LOCAL = "LOCAL VARIABLE";
	public static final String IMG_VAR_GLOBAL = "GLOBAL VARIABLE";
	public static final String IMG_VAR_AIV = "AIV VARIABLE";
	public static final String IMG_VAR_SYSTEM = "SYSTEM VARIABLE";
	public static final String IMG_VAR_CTX = "CONTEXT VARIABLE";

	public static final String IMG_GROUP_LOCAL = "LOCAL GROUP";
	public static final String IMG_GROUP_GLOBAL = "GLOBAL GROUP";
	public static final String IMG_GROUP_AIV = "AIV GROUP";
	public static final String IMG_GROUP_CONTEXT = "CONTEXT GROUP";
	public static final String IMG_GROUP_SYSTEM = "SYSTEM GROUP";

	public static final String IMG_FOLDER_SYSTEM = "SYSTEM FOLDER";
	public static final String IMG_FOLDER_AIV = "AIV FOLDER";
	public static final String IMG_FOLDER_LOCAL = "LOCAL FOLDER";
	public static final String IMG_FOLDER_GLOBAL = "GLOBAL FOLDER";
	public static final String IMG_FOLDER_CONTEXT = "CONTEXT FOLDER";
	public static final String IMG_REDEFBASE = "REDEFINITION_BASE";

	public static final String IMG_XARRAY_LOCAL = "LOCAL XARRAY";
	public static final String IMG_XARRAY_GLOBAL = "GLOBAL XARRAY";
	public static final String IMG_XARRAY_AIV = "AIV XARRAY";
	public static final String IMG_XARRAY_CONTEXT = "CONTEXT XARRAY";
	public static final String IMG_XARRAY_SYSTEM = "SYSTEM XARRAY";
	public static final String IMG_VARRAY_LOCAL = "LOCAL VARRAY";
	public static final String IMG_VARRAY_GLOBAL = "GLOBAL VARRAY";
	public static final String IMG_VARRAY_AIV = "AIV VARRAY";
	public static final String IMG_VARRAY_SYSTEM = "SYSTEM VARRAY";
	public static final String IMG_VARRAY_CONTEXT = "CONTEXT VARRAY";
	public static final String IMG_REDEF_LOCAL = "LOCAL REDEF";
	public static final String IMG_REDEF_GLOBAL = "GLOBAL REDEF";
	public static final String IMG_REDEF_AIV = "AIV REDEF";
	public static final String IMG_REDEF_SYSTEM = "SYSTEM REDEF";
	public static final String IMG_REDEF_CONTEXT = "CONTEXT REDEF";

	public static final String IMG_ARRAY_AIV = "AIV ARRAY";
	public static final String IMG_ARRAY_LOCAL = "LOCAL ARRAY";
	public static final String IMG_ARRAY_GLOBAL = "GLOBAL ARRAY";
	public static final String IMG_ARRAY_SYSTEM = "SYSTEM ARRAY";
	public static final String IMG_ARRAY_CONTEXT = "CONTEXT ARRAY";

	public static final String IMG_ARRAYEL_AIV = "AIV ARRAYEL";
	public static final String IMG_ARRAYEL_LOCAL = "LOCAL ARRAYEL";
	public static final String IMG_ARRAYEL_GLOBAL = "GLOBAL ARRAYEL";
	public static final String IMG_ARRAYEL_SYSTEM = "SYSTEM ARRAYEL";
	public static final String IMG_ARRAYEL_CONTEXT = "CONTEXT ARRAYEL";

	public static final String IMG_READONLY_SYSTEM = "SYSTEM READONLY";
	public static final String IMG_READONLY_GLOBAL = "GLOBAL READONLY";
	public static final String IMG_READONLY_AIV = "AIV READONLY";
	public static final String IMG_READONLY_LOCAL = "LOCAL READONLY";
	public static final String IMG_READONLY_CONTEXT = "CONTEXT READONLY";
	public static final String IMG_READONLY_ARRSYSTEM = "ARRAY SYSTEM READONLY";
	public static final String IMG_READONLY_ARRGLOBAL = "ARRAY GLOBAL READONLY";
	public static final String IMG_READONLY_ARRLOCAL = "ARRAY LOCAL READONLY";
	public static final String IMG_READONLY_ARRAIV = "ARRAY AIV READONLY";
	public static final String IMG_READONLY_ARRCTX = "ARRAY CTX READONLY";
	public static final String IMG_ARRAYELRDO_SYSTEM = "ARRAY ELEMENT SYSTEM READONLY";
	public static final String IMG_ARRAYELRDO_CONTEXT = "ARRAY ELEMENT CONTEXT READONLY";
	public static final String IMG_ARRAYELRDO_LOCAL = "ARRAY ELEMENT LOCAL READONLY";
	public static final String IMG_ARRAYELRDO_GLOBAL = "ARRAY ELEMENT GLOBAL READONLY";
	public static final String IMG_ARRAYELRDO_AIV = "ARRAY ELEMENT AIV READONLY";

	public static final String IMG_TAB_NDV = "TAB NDV";

	/**
	 * Perspective and plug-in identifiers; PLUGIN_ID is also the bundle getImageDescriptor
	 * resolves icon paths against, so it must equal this bundle's symbolic name.
	 */
	public static final String NATURAL_PERSPECTIVE_ID = "com.zallador.naturalone.natural.ide.NaturalPerspective"; //$NON-NLS-1$
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.execdebug.ui"; //$NON-NLS-1$

	/**
	 * Menu contribution and command identifiers for this plug-in, exposed as public constants.
	 */
	public static final String WATCH_MENUCONTRIBUTION_ID = "com.zallador.naturalone.natural.execdebug.ui.menus.Watch";
	public static final String BREAKPOINTPROPERTIES_MENUCONTRIBUTION_ID = "com.zallador.naturalone.natural.execdebug.ui.menus.BreakpointProperties";

	public static final String WATCH_COMMAND_ID = "com.zallador.naturalone.natural.execdebug.ui.commands.Watch";
	public static final String WATCHPOINT_COMMAND_ID = "com.zallador.naturalone.natural.execdebug.ui.commands.Watchpoint";
	public static final String BREAKPOINTPROPERTIES_COMMAND_ID = "com.zallador.naturalone.natural.execdebug.ui.commands.BreakpointProperties";

	public static final String INTERNAL_SOURCE_EDITOR_ID = "com.zallador.naturalone.natural.execdebug.ui.editor.NatEditor";

	/**
	 * Identifiers of the platform Run menu and its group, the standard debug perspective and the
	 * JDT debug action set and actions, exposed as public constants.
	 */
	public static final String ECLIPSE_RUN_MENU_ID = "org.eclipse.ui.run"; //$NON-NLS-1$
	public static final String ECLIPSE_RUN_MENU_JDTGROUP_ID = "jdtGroup"; //$NON-NLS-1$
	public static final String ECLIPSE_DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$

	public static final String ECLIPSE_JDT_DEBUG_ACTIONSET_ID = "org.eclipse.jdt.debug.ui.JDTDebugActionSet"; //$NON-NLS-1$

	public static final String ECLIPSE_JDT_DEBUG_STEPINTOSELECTION_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.StepIntoSelection"; //$NON-NLS-1$
	public static final String ECLIPSE_JDT_DEBUG_FORCERETURN_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.ForceReturn"; //$NON-NLS-1$
	public static final String ECLIPSE_JDT_DEBUG_EXECUTE_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.Execute"; //$NON-NLS-1$
	public static final String ECLIPSE_JDT_DEBUG_DISPLAY_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.Display"; //$NON-NLS-1$
	public static final String ECLIPSE_JDT_DEBUG_INSPECT_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.Inspect"; //$NON-NLS-1$
	public static final String ECLIPSE_JDT_DEBUG_WATCH_ACTION_ID = "org.eclipse.jdt.debug.ui.Watch"; //$NON-NLS-1$
	public static final String ECLIPSE_JDT_DEBUG_ALLINSTANCES_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.AllInstances"; //$NON-NLS-1$ 
	public static final String ECLIPSE_JDT_DEBUG_ALLREFERENCES_ACTION_ID = "org.eclipse.jdt.debug.ui.actions.AllReferences"; //$NON-NLS-1$ 

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {

		// Built before super.start, so these objects exist by the time any code can reach the
		// plug-in through getDefault.
		viewManager = new NaturalDebugViewManager();

		editorAdapterFactory = new EditorAdapterFactory();

		// registerAdapters ties the factory to AbstractDecoratedTextEditor, so adapter lookups on
		// such editors reach EditorAdapterFactory.
		IAdapterManager mgr = Platform.getAdapterManager();
		mgr.registerAdapters(editorAdapterFactory,
				AbstractDecoratedTextEditor.class);

		// plugin is assigned only after the superclass start succeeds; if super.start throws,
		// getDefault keeps returning null.
		super.start(context);
		plugin = this;

		// ensure start-up is initiated from the UI thread
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// PlatformUI.getWorkbench throws IllegalStateException when no workbench is running, so
		// this start path needs a running workbench. asyncExec returns at once and only queues the
		// runnable. It runs later on the UI thread, after start has returned and plugin is set.
		display.asyncExec(new Runnable() {
			public void run() {

				// Runs on the display thread with getDefault already non-null, so start-up code
				// can reach the view manager and setters.
				NaturalDebugStartup.initializeUI();

			}
		});
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {

		// getActiveWorkbenchWindow returns null when no window is active or when called off the UI
		// thread; the checks below then skip listener removal.
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Needs both a stored listener and a window; with either missing, nothing is removed.
		if (perspectiveListener != null && workbenchWindow != null) {
			workbenchWindow.removePerspectiveListener(perspectiveListener);
		}
		// The active page can be null, for example with no open perspective, so it is checked
		// before the part listener is removed from it.
		if (partListener != null && workbenchWindow != null
				&& workbenchWindow.getActivePage() != null) {
			workbenchWindow.getActivePage().removePartListener(partListener);
		}

		// Listeners are detached first, while the workbench window can still be reached, and only
		// then does the superclass stop.
		super.stop(context);

		// Clearing the instance makes getDefault return null again. Clearing the bundle makes the
		// next getResourceBundle call load it afresh.
		plugin = null;
		resourceBundle = null;
	}

	/**
	 * Returns null before start has finished super.start and after stop.
	 */
	public static DebugUIPlugin getDefault() {
		return plugin;
	}

	public NaturalDebugViewManager getViewManager() {
		return viewManager;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Needs an active plug-in, because getDefault is dereferenced directly.
		ResourceBundle bundle = DebugUIPlugin.getDefault().getResourceBundle();
		try {
			// Falls back to the key itself. With no bundle, or with a key the bundle lacks, a
			// lookup of "title" returns "title".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		// Loads the bundle on first use and caches it. A failed load leaves the field null, so
		// every later call tries again and getResourceString keeps returning raw keys.
		try {
			if (resourceBundle == null) {
				// getBundle resolves the base name as a properties file or class through the
				// caller's class loader, here this plug-in's.
				resourceBundle = ResourceBundle
						.getBundle("com.zallador.naturalone.natural.execdebug.ui.DebugUIPluginResources");
			}
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}

	/**
	 * Initializes the image registry by declaring all of the required graphics. This involves creating image
	 * descriptors and registering them with the registry. They can then be accessed efficiently later on using the
	 * getImage and getImageDescriptor methods on UI.
	 * <p>
	 * UI clients may override.
	 * <p>
	 * Note: To avoid triggering eager plug-in loading, the registry should not be held onto across the lifespan of the
	 * plugin.
	 * </p>
	 * 
	 * @param reg
	 *            the registry to initialize
	 * @see ImageRegistry
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		// AbstractUIPlugin calls this the first time getImageRegistry is used, after storing the
		// new registry. So getImageRegistry() here returns the same object as reg and does not
		// recurse. Only descriptors are stored; images are created when first requested from the
		// registry. Putting a key again replaces its descriptor, but throws
		// IllegalArgumentException once an image has been created for that key.
		getImageRegistry().put(IMG_NATURAL,
				getImageDescriptor("icons/full/obj16/natural-16.gif"));
		getImageRegistry().put(IMG_VAR_LOCAL,
				getImageDescriptor("icons/full/obj16/variable.gif"));

		getImageRegistry().put(IMG_VAR_AIV,
				getImageDescriptor("icons/full/obj16/aiv.gif"));

		getImageRegistry().put(IMG_VAR_CTX,
				getImageDescriptor("icons/full/obj16/context.gif"));

		getImageRegistry().put(IMG_VAR_GLOBAL,
				getImageDescriptor("icons/full/obj16/global.gif"));

		getImageRegistry().put(IMG_VAR_SYSTEM,
				getImageDescriptor("icons/full/obj16/system.gif"));

		// Folder icons, one per variable scope: system, AIV, context, local and global.
		getImageRegistry().put(IMG_FOLDER_SYSTEM,
				getImageDescriptor("icons/full/obj16/folder-system.gif"));

		getImageRegistry().put(IMG_FOLDER_AIV,
				getImageDescriptor("icons/full/obj16/folder-aiv.gif"));

		getImageRegistry().put(IMG_FOLDER_CONTEXT,
				getImageDescriptor("icons/full/obj16/folder-context.gif"));

		getImageRegistry().put(IMG_FOLDER_LOCAL,
				getImageDescriptor("icons/full/obj16/folder-local.gif"));

		getImageRegistry().put(IMG_FOLDER_GLOBAL,
				getImageDescriptor("icons/full/obj16/folder-global.gif"));

		getImageRegistry().put(IMG_REDEFBASE,
				getImageDescriptor("icons/full/obj16/redefbase.gif"));

		// X-array and V-array icons, again one per scope; the local variants use the
		// variable-named files.
		getImageRegistry().put(IMG_XARRAY_LOCAL,
				getImageDescriptor("icons/full/obj16/x-array-variable.gif"));

		getImageRegistry().put(IMG_XARRAY_GLOBAL,
				getImageDescriptor("icons/full/obj16/x-array-global.gif"));

		getImageRegistry().put(IMG_XARRAY_AIV,
				getImageDescriptor("icons/full/obj16/x-array-aiv.gif"));

		getImageRegistry().put(IMG_XARRAY_CONTEXT,
				getImageDescriptor("icons/full/obj16/x-array-context.gif"));

		getImageRegistry().put(IMG_XARRAY_SYSTEM,
				getImageDescriptor("icons/full/obj16/x-array-system.gif"));

		getImageRegistry().put(IMG_VARRAY_LOCAL,
				getImageDescriptor("icons/full/obj16/v-array-variable.gif"));

		getImageRegistry().put(IMG_VARRAY_GLOBAL,
				getImageDescriptor("icons/full/obj16/v-array-global.gif"));

		getImageRegistry().put(IMG_VARRAY_AIV,
				getImageDescriptor("icons/full/obj16/v-array-aiv.gif"));

		getImageRegistry().put(IMG_VARRAY_SYSTEM,
				getImageDescriptor("icons/full/obj16/v-array-system.gif"));

		getImageRegistry().put(IMG_VARRAY_CONTEXT,
				getImageDescriptor("icons/full/obj16/v-array-context.gif"));

		getImageRegistry().put(IMG_VARRAY_CONTEXT,
				getImageDescriptor("icons/full/obj16/v-array-context.gif"));

		// Plain array icons, followed by redefinition and group icons for the scopes.
		getImageRegistry().put(IMG_ARRAY_AIV,
				getImageDescriptor("icons/full/obj16/array-aiv.gif"));

		getImageRegistry().put(IMG_ARRAY_CONTEXT,
				getImageDescriptor("icons/full/obj16/array-context.gif"));

		getImageRegistry().put(IMG_ARRAY_GLOBAL,
				getImageDescriptor("icons/full/obj16/array-global.gif"));

		getImageRegistry().put(IMG_ARRAY_LOCAL,
				getImageDescriptor("icons/full/obj16/array-variable.gif"));

		getImageRegistry().put(IMG_REDEF_LOCAL,
				getImageDescriptor("icons/full/obj16/redefine-local.gif"));

		getImageRegistry().put(IMG_REDEF_GLOBAL,
				getImageDescriptor("icons/full/obj16/redefine-global.gif"));

		getImageRegistry().put(IMG_REDEF_AIV,
				getImageDescriptor("icons/full/obj16/redefine-aiv.gif"));

		getImageRegistry().put(IMG_REDEF_SYSTEM,
				getImageDescriptor("icons/full/obj16/redefine-system.gif"));

		getImageRegistry().put(IMG_REDEF_CONTEXT,
				getImageDescriptor("icons/full/obj16/redefine-context.gif"));

		getImageRegistry().put(IMG_GROUP_AIV,
				getImageDescriptor("icons/full/obj16/group-aiv.gif"));

		getImageRegistry().put(IMG_GROUP_LOCAL,
				getImageDescriptor("icons/full/obj16/group-local.gif"));

		getImageRegistry().put(IMG_GROUP_GLOBAL,
				getImageDescriptor("icons/full/obj16/group-global.gif"));

		getImageRegistry().put(IMG_GROUP_SYSTEM,
				getImageDescriptor("icons/full/obj16/group-system.gif"));

		getImageRegistry().put(IMG_GROUP_CONTEXT,
				getImageDescriptor("icons/full/obj16/group-context.gif"));

		// Array element icons, then their read-only versions, each keyed by scope.
		getImageRegistry().put(IMG_ARRAYEL_SYSTEM, getImageDescriptor("icons/full/obj16/array-element-system.gif"));
		getImageRegistry().put(IMG_ARRAYEL_CONTEXT, getImageDescriptor("icons/full/obj16/array-element-context.gif"));
		getImageRegistry().put(IMG_ARRAYEL_LOCAL, getImageDescriptor("icons/full/obj16/array-element-variable.gif"));
		getImageRegistry().put(IMG_ARRAYEL_GLOBAL, getImageDescriptor("icons/full/obj16/array-element-global.gif"));
		getImageRegistry().put(IMG_ARRAYEL_AIV, getImageDescriptor("icons/full/obj16/array-element-aiv.gif"));
		getImageRegistry().put(IMG_ARRAYEL_CONTEXT, getImageDescriptor("icons/full/obj16/array-element-context.gif"));
		getImageRegistry().put(IMG_ARRAYELRDO_SYSTEM,
				getImageDescriptor("icons/full/obj16/array-element-readonly-system.gif"));
		getImageRegistry().put(IMG_ARRAYELRDO_CONTEXT,
				getImageDescriptor("icons/full/obj16/array-element-readonly-context.gif"));
		getImageRegistry().put(IMG_ARRAYELRDO_LOCAL,
				getImageDescriptor("icons/full/obj16/array-element-readonly-variable.gif"));
		getImageRegistry().put(IMG_ARRAYELRDO_GLOBAL,
				getImageDescriptor("icons/full/obj16/array-element-readonly-global.gif"));
		getImageRegistry().put(IMG_ARRAYELRDO_AIV, getImageDescriptor("icons/full/obj16/array-element-readonly-aiv.gif"));

		// Read-only variants of the plain variable icons, one per scope.
		getImageRegistry().put(IMG_READONLY_SYSTEM,
				getImageDescriptor("icons/full/obj16/system-readonly.gif"));
		getImageRegistry().put(IMG_READONLY_LOCAL,
				getImageDescriptor("icons/full/obj16/variable-readonly.gif"));
		getImageRegistry().put(IMG_READONLY_GLOBAL,
				getImageDescriptor("icons/full/obj16/global-readonly.gif"));
		getImageRegistry().put(IMG_READONLY_AIV,
				getImageDescriptor("icons/full/obj16/aiv-readonly.gif"));
		getImageRegistry().put(IMG_READONLY_CONTEXT,
				getImageDescriptor("icons/full/obj16/context-readonly.gif"));

		// Icon for the NDV tab, keyed by IMG_TAB_NDV.
		getImageRegistry().put(IMG_TAB_NDV,
				getImageDescriptor("icons/full/obj16/ndv.gif"));

		// Called after this class's entries are in place, so the superclass sees the filled
		// registry.
		super.initializeImageRegistry(reg);
	}

	/**
	 * Return an image descriptor for the given icon file path within this plug-in, or <code>null</code> if not found.
	 * 
	 * @param path
	 *            the icon path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Looks the path up relative to the PLUGIN_ID bundle. It returns null if that bundle is
		// not resolved or the file is missing, and put then stores that null.
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @param perspectiveListener
	 *            the perspectiveListener to set
	 */
	public void setPerspectiveListener(
			NaturalDebugPerspectiveListener perspectiveListener) {
		// Only stores the reference. stop removes whichever listener is held at that time, so a
		// listener replaced here without being removed stays registered.
		this.perspectiveListener = perspectiveListener;
	}

	/**
	 * @return the perspectiveListener
	 */
	public NaturalDebugPerspectiveListener getPerspectiveListener() {
		return perspectiveListener;
	}

	/**
	 * @param menuHandler
	 *            the menuHandler to set
	 */
	public void setMenuHandler(NaturalDebugMenuHandler menuHandler) {
		// Kept only for callers of getMenuHandler; this class never registers or unregisters it.
		this.menuHandler = menuHandler;
	}

	/**
	 * @return the menuHandler
	 */
	public NaturalDebugMenuHandler getMenuHandler() {
		return menuHandler;
	}

	/**
	 * @param partListener
	 *            the partListener to set
	 */
	public void setPartListener(NaturalDebugPartListener partListener) {
		// Only stores the reference. At stop the listener is removed from the page active at that
		// moment, not from every page.
		this.partListener = partListener;
	}

	/**
	 * @return the partListener
	 */
	public NaturalDebugPartListener getPartListener() {
		return partListener;
	}

}
