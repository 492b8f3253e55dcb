package com.zallador.naturalone.natural.sourceeditor.main;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.auxiliary.ImageDescriptorRegistry;
import com.zallador.naturalone.natural.sourceeditor.auxiliary.NaturalProblemMarkerManager;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturaDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalDocumentProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * <code><b>NaturalSourceEditorPlugin</b></code>
 * represents the <i>Natural Source Editor</i> plug-in.
 *
 */
public class NaturalSourceEditorPlugin extends AbstractUIPlugin
	{

	private NaturalSourceEditorTools		naturalSourceEditorTextTools;
	private INaturaDocumentProvider			documentProvider;
	private NaturalProblemMarkerManager		problemMarkerManager;
	private ImageDescriptorRegistry			imageDescriptorRegistry;
	private IPreferenceStore				combinedPreferenceStore;
	private ResourceBundle					resourceBundle;
	
	/** The Plugin ID. */
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.sourceeditor";
	
	private static final String OPTION_DEBUG = PLUGIN_ID + "/debug";
	private static final String OPTION_DEBUG_LOGFILE = OPTION_DEBUG + "/file";
	private static final String OPTION_DEBUG_DAMAGEREPAIR = OPTION_DEBUG + "/damagerepair";
	private static final String OPTION_DEBUG_RECONCILING = OPTION_DEBUG + "/reconciling";
	/**
	 * Read once when the class loads, so changing debug options needs a restart. An unset option
	 * gives null, which compares as false.
	 */
	public static final boolean DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));
	
	/** <code><b>DEBUG_DAMAGEREPAIR</b></code> used for verbose logging info during damage repair. */
	public static final boolean DEBUG_DAMAGEREPAIR = DEBUG && "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_DAMAGEREPAIR));
	
	/** <code><b>DEBUG_RECONCILING</b></code> used for verbose logging info during reconciling. */
	public static final boolean DEBUG_RECONCILING = DEBUG && "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_RECONCILING));
	
	/** <code><b>DEBUG_LOGFILE</b></code> is read from the debug options only if debugging is enabled. */
	public static final String DEBUG_LOGFILE = DEBUG ? Platform.getDebugOption(OPTION_DEBUG_LOGFILE) : "";

	/** The Singleton instance. */
	private static NaturalSourceEditorPlugin plugin;
	
	/** Template store for the <i>source editor</i> plug-in (lazy initialized). */
	private TemplateStore templateStore;
	
	/** Registry for configuring the context types supported by the <i>source editor</i> plug-in (lazy initialized). */
	private ContributionContextTypeRegistry contributionContextTypeRegistry;

	static
		{
		// Runs after the static fields above are set, because static initializers run in source
		// order. The trace therefore receives the already computed DEBUG_LOGFILE. Moving this
		// block above those fields would pass an unset value.
		NaturalPluginTrace.init(PLUGIN_ID, DEBUG_LOGFILE);
		}

	
	
	/**
	 * Creates the plug-in and loads its resource bundle.
	 * <B>NOTE:</B> The instance of this plug-in class is created by the Eclipse plugin framework.
	 */
	public NaturalSourceEditorPlugin()
		{
		super();

		try
			{
			// A missing bundle is tolerated, so getResourceBundle() may return null and callers
			// must check for it.
			resourceBundle = ResourceBundle.getBundle("com.zallador.naturalone.natural.sourceeditor.editor.EditorResources");
			}
		catch (MissingResourceException x)
			{
			resourceBundle = null;
			}
		}
		
		
	/**
	 * Method runs when this plug-in is activated.
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(BundleContext)
	 *
	 * @param context instance of the <code>BundleContext</code> object
	 * @throws Exception	Throws an exception if an error occurs
	 */
	public void start(BundleContext context) throws Exception
		{
		// The instance is published only after the superclass has started, so getDefault() returns
		// null before start and after stop.
		super.start(context);
		plugin = this;
		}


	/**
	 * Method runs when this plug-in is de-activated.
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(BundleContext)
 	 *
	 * @param context instance of the <code>BundleContext</code> object
	 * @throws Exception	Throws an exception if an error occurs
	 */
	public void stop(BundleContext context) throws Exception
		{
		// Tracing is shut down before the instance is cleared and the bundle stops.
		NaturalPluginTrace.unInit(PLUGIN_ID);

		plugin = null;
		super.stop(context);
		}


	/**
	 * Method returns a singleton instance of this plug-in.
	 *
	 * @return singleton instance of this plug-in
	 */
	public static NaturalSourceEditorPlugin getDefault()
		{
		return plugin;
		}
		
	/**
	 * Initializes a registry with images which are commonly used in the
	 * <i>source editor</i> plug-in.
	 *
	 * @param reg an image registry with the commonly used images
	 */
	protected void initializeImageRegistry(ImageRegistry reg)
		{
		super.initializeImageRegistry(reg);
		}


	/**
	 * Returns the template store for the <i>source editor</i> plug-in.
	 *
	 * @return the template store for the <i>source editor</i> plug-in
	 */
	public TemplateStore getTemplateStore()
		{
		if (templateStore == null)
			{
			// Built on first request. The template store shares the context type registry and the
			// Natural preference store under this key.
			templateStore =
				new ContributionTemplateStore(getContextTypeRegistry(),
								NaturalPreferenceContext.getPreferenceStore(), "source.editor.code.templates");
	
			try
				{
				// A failed load is ignored and the store is still cached and returned.
				templateStore.load();
				}
			catch (IOException x)
				{
				// ignore
				}
			}
	
		return templateStore;
		}

		
	/**
	 * Returns the context type registry for the <i>source editor</i> plug-in.
	 *
	 * @return the context type registry for the <i>source editor</i> plug-in
	 */
	public ContextTypeRegistry getContextTypeRegistry()
		{
		if (contributionContextTypeRegistry == null)
			{
			contributionContextTypeRegistry = new ContributionContextTypeRegistry();
			// Only the "Natural" context type is registered, so templates must use this id to be
			// offered.
			contributionContextTypeRegistry.addContextType("Natural");
			}

		return contributionContextTypeRegistry;
		}



	/**
	 * Returns the plug-in's resource bundle.
	 *
	 * @return resource bundle of the plug-in
	 */
	public ResourceBundle getResourceBundle()
		{
		return resourceBundle;
		}


	/**
	 * Method gets the tool for the Natural source editor.  Creates it
	 * on first use.
	 *
	 * @return the Natural source editor text tools
	 */
	public synchronized NaturalSourceEditorTools getNaturalSourceEditorTextTools()
		{
		// Synchronized so that concurrent first calls create a single shared instance. The same
		// applies to the getters below.
		if (naturalSourceEditorTextTools == null)
			naturalSourceEditorTextTools = new NaturalSourceEditorTools();
		return naturalSourceEditorTextTools;
		}
	
	
	/**
	 * For the <code><b>get</b></code> method:
	 * 
	 * @return	The Natural version of <code><b>IDocumentProvider</b></code>
	 */
	public synchronized INaturaDocumentProvider getNaturalDocumentProvider()
		{
		if (documentProvider == null)
			documentProvider = new NaturalDocumentProvider();
		return documentProvider;
		}

		
	/**
	 * For the <code><b>get</b></code> method:
	 * 
	 * @return	The Natural marker manager
	 */
	public synchronized NaturalProblemMarkerManager getProblemMarkerManager()
		{
		if (problemMarkerManager == null)
			problemMarkerManager = new NaturalProblemMarkerManager();
		return problemMarkerManager;
		}
		

	/**
	 * For the <code><b>get</b></code> method:
	 * 
	 * @return ImageRegistry for all up coming image requests.
	 */
	public synchronized ImageDescriptorRegistry getImageDescriptorRegistry()
		{
		if (imageDescriptorRegistry == null)
			imageDescriptorRegistry = new ImageDescriptorRegistry();
		return imageDescriptorRegistry;
		}


	/**
	 * For the <code><b>get</b></code> method:
	 * 
	 * @return IPreferenceStore The Preference store (Natural store + editors store) for the <i>Natural Source Editor</i> plug-in.
     */
	public IPreferenceStore getCombinedPreferenceStore()
		{
		if (combinedPreferenceStore == null)
			{
			ArrayList<IPreferenceStore> stores = new ArrayList<>();
			stores.add(NaturalPreferenceContext.getPreferenceStore());
			stores.add(EditorsUI.getPreferenceStore());
			// ChainedPreferenceStore looks up keys in array order. Natural preferences therefore
			// win over the general editor preferences for the same key.
			combinedPreferenceStore = new ChainedPreferenceStore(stores.toArray(new IPreferenceStore[stores.size()]));
			}
		return combinedPreferenceStore;
		}
	}
