/*
 * Plug-in activator of the Natural IDE, held in a static field between start and stop so that
 * getDefault and the IDE log can reach it. It builds the template store and context type registry
 * of the new object wizards lazily, on first request. It also starts the local RPC server and then
 * the development server at most once per session, and stops them in reverse order when the
 * plug-in stops. It also stops the internal Tomcat of the workspace on stop.
 */
package com.zallador.naturalone.natural.ide.main.internal;

import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.main.internal.NaturalRPCServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalRuntimeException;
import com.zallador.naturalone.natural.ide.preferences.NaturalWizardContextType;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

/**
 * <code><b>NaturalIdePlugin</b></code>
 * represents the <i>Natural IDE</i> plug-in. It holds the templates of the new object wizards and the
 * lifecycle of the local Natural runtime servers (RPC server and development server).
 */
public class NaturalIdePlugin extends AbstractUIPlugin
	{
	/** The Plugin ID. */
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.ide"; //$NON-NLS-1$

	/** Preference key under which the wizard templates are stored. */
	private static final String TEMPLATES_KEY = "ide.wizard.object.templates"; //$NON-NLS-1$

	/** The Singleton instance. */
	private static NaturalIdePlugin plugin;

	/** True once the runtime servers were started for this session. */
	private static boolean serversStarted;

	/** Template store of the new object wizards (lazy initialized). */
	private TemplateStore templateStore;

	/** Registry of the context types of the new object wizards (lazy initialized). */
	private ContributionContextTypeRegistry contributionContextTypeRegistry;

	public void start(BundleContext context) throws Exception
		{
		super.start(context);
		// Set only after the platform start succeeds, so getDefault stays null if super.start
		// throws.
		plugin = this;
		}

	public void stop(BundleContext context) throws Exception
		{
		// The servers are stopped only if startServers ran in this session.
		if (serversStarted)
			stopRuntimeServers();
		// The internal Tomcat that a debug launch starts (StartTomcatJob) stops with the workbench.
		try
			{
			// Any failure here is logged and caught, so the plug-in still clears its instance and
			// stops.
			StartTomcatJob.stopTomcat(ResourcesPlugin.getWorkspace());
			}
		catch (Exception e)
			{
			NaturalLog.logError("Exception while stopping tomcat", e); //$NON-NLS-1$
			}
		// Cleared before super.stop, so later logging goes to the common plug-in's log instead of
		// this one.
		plugin = null;
		super.stop(context);
		}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry)
		{
		// The server view's and the unlock view's unlock action.
		registry.put("UNLOCK", imageDescriptorFromPlugin(PLUGIN_ID, "icons/unlock.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		}

	/**
	 * @return singleton instance of this plug-in
	 */
	public static NaturalIdePlugin getDefault()
		{
		// Null before start and after stop; callers such as the IDE log check for that.
		return plugin;
		}

	/**
	 * Returns the template store of the new object wizards.
	 *
	 * @return the template store of the new object wizards
	 */
	public TemplateStore getTemplateStore()
		{
		// Built on first call; the registry is created through getContextTypeRegistry so the store
		// knows the wizard context type.
		if (templateStore == null)
			{
			templateStore = new ContributionTemplateStore(getContextTypeRegistry(),
								NaturalPreferenceContext.getPreferenceStore(), TEMPLATES_KEY);
			try
				{
				// A failed load is logged and the store is still kept and returned, so callers
				// always get a non-null store.
				templateStore.load();
				}
			catch (IOException x)
				{
				NaturalLog.logError(x);
				}
			}
		return templateStore;
		}

	/**
	 * Returns the context type registry of the new object wizards.
	 *
	 * @return the context type registry of the new object wizards
	 */
	public ContextTypeRegistry getContextTypeRegistry()
		{
		if (contributionContextTypeRegistry == null)
			{
			contributionContextTypeRegistry = new ContributionContextTypeRegistry();
			// The wizard context type is added once, when the registry is first created.
			contributionContextTypeRegistry.addContextType(NaturalWizardContextType.NATURAL_WIZARD_CONTEXT_TYPE);
			}
		return contributionContextTypeRegistry;
		}

	/**
	 * Starts the runtime servers once per session, when a local Natural runtime is installed.
	 */
	public static synchronized void startServers()
		{
		// The flag is set before the servers start, and the method is synchronized, so two callers
		// can never start them twice; a start that fails is not tried again in the session.
		if (!serversStarted)
			{
			serversStarted = true;
			startRuntimeServers();
			}
		}

	/**
	 * Starts the RPC server, then the development server that uses it.
	 *
	 * @return true if both servers started
	 */
	public static boolean startRuntimeServers()
		{
		try
			{
			// With the short-circuit, the development server starts only if the RPC server's start
			// returned true.
			return NaturalRPCServer.get().start() && NaturalDevelopmentServer.get().start();
			}
		catch (NaturalRuntimeException e)
			{
			NaturalLog.logError(e);
			return false;
			}
		}

	/**
	 * Stops the development server, then the RPC server.
	 *
	 * @return true if both servers stopped
	 */
	public static boolean stopRuntimeServers()
		{
		try
			{
			// Stopped in the reverse of the start order, so the development server goes down
			// before the RPC server it uses.
			NaturalDevelopmentServer.get().stop();
			NaturalRPCServer.get().stop();
			return true;
			}
		catch (NaturalRuntimeException e)
			{
			NaturalLog.logError(e);
			return false;
			}
		}
	}
