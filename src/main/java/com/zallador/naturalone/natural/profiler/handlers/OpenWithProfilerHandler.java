/*
 * Opens profiler data for the elements selected in a view. Each Natural server object starts a
 * live monitor session on its own thread. Each profiler file, whether selected directly or through
 * a Natural navigator resource, is loaded into the profiler editor. Both paths build a profiler
 * model that consolidates every event type. For .nprc data they leave trace events unfiltered; for
 * other data they filter them by the preference setting. A monitor session's descriptor is added
 * to the session history before the session starts, while a file's descriptor has no session and
 * goes straight into the editor input.
 */
package com.zallador.naturalone.natural.profiler.handlers;

import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.ide.handlers.external.AbstractNaturalHandler;
import com.zallador.naturalone.natural.profiler.editor.ProfilerModelEditorInput;
import com.zallador.naturalone.natural.profiler.main.StatusUtil;
import com.zallador.naturalone.natural.profiler.model.ModelUpdater;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ProfilerModelObjectFactory;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.IResourceLocator;
import com.zallador.naturalone.natural.profiler.monitor.manager.IServerAccess;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorOptions;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.ResourceLocator;
import com.zallador.naturalone.natural.profiler.monitor.manager.ServerAccess;
import com.zallador.naturalone.natural.profiler.preferences.PreferenceAccess;
import com.zallador.naturalone.natural.profiler.preferences.ProfilerPreferences;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.MonitorSessionDescriptor;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ProfilerSessionHistory;
import com.zallador.naturalone.natural.profiler.utilityprotocol.UtilityProtocolException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * The OpenWithProfilerHandler opens the selected profiler resources in the
 * profiler editor, or starts a monitor session for selected Natural objects.
 */
public class OpenWithProfilerHandler extends AbstractNaturalHandler
{
	/**
	 * Runs on a background thread to set up and start a monitor session for one server object.
	 * Errors go to a dialog on the UI thread and to the log. After a successful start it registers
	 * as a workbench listener so that the session is cleaned up at workbench shutdown.
	 */
	private static class MonitorResourceRunnable implements Runnable, IWorkbenchListener
	{
		private INdvObject ndvObject = null;
		private Shell shell = null;
		private String cmdName = null;
		private IMonitorSession monitorSession;
		/**
		 * Shared by all instances; it holds each runnable from the start of run until run ends or
		 * the workbench shuts down.
		 */
		private static Set<MonitorResourceRunnable> listeners = new HashSet<OpenWithProfilerHandler.MonitorResourceRunnable>();

		public MonitorResourceRunnable(INdvObject ndvObject, Shell shell, String cmdName)
		{
			this.ndvObject = ndvObject;
			this.shell = shell;
			this.cmdName = cmdName;
		}

		public synchronized void addListener()
		{
			listeners.add(this);
		}

		public synchronized void removeListener()
		{
			listeners.remove(this);
		}

		@Override
		public void run()
		{
			addListener();

			try
			{
				openWithProfiler(ndvObject);
			}
			catch (CoreException e)
			{
				final IStatus status = e.getStatus();
				// run is not on the UI thread, so the dialog is queued with asyncExec and this
				// thread does not wait for it.
				shell.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						MessageDialog.openError(shell, cmdName, status.getMessage());
					}
				});
				NaturalLog.logError(status.getMessage(), status.getException());

			}

			removeListener();
		}

		private void openWithProfiler(INdvObject ndvObj) throws CoreException
		{

			String baseError = "Unable to start monitor session";

			// The truststore path from the preferences and its password from secure storage go to
			// ServerAccess together with the NDV connection.
			String sslTrustStorePath = NaturalPreferenceContext.getPreferenceStore().getString("natural.ssl.truststore");
			String sslTrustStorePwd = NaturalSecureStorage.getInstance().getTrustStorePassword();

			INdvConnection ndvConnection = ndvObj.getNaturalServer().getNdvConnection();
			IServerAccess monitorConnection = new ServerAccess(ndvConnection, sslTrustStorePath, sslTrustStorePwd, true);

			IProfilerModel profilerModel = new ProfilerModelObjectFactory().createProfilerModel(monitorConnection.getConnection());
			profilerModel.setConsolidatedEventsToBeProcessed(Arrays.asList(EEventType.values()));

			monitorSession = new MonitorSession(monitorConnection);

			// DBID and FNR below zero are passed as 0; for example, a DBID of -1 becomes 0.
			IResourceLocator resourceLocator = new ResourceLocator(ndvObj.getObjectName(), ndvObj.getLibrary(), Math.max(ndvObj.getDbid(), 0), Math.max(ndvObj.getFnr(), 0));

			// Create a MonitorSessionDescriptor and add it to the
			// profiler session history
			ISessionDescriptor descriptor = new MonitorSessionDescriptor(monitorSession, profilerModel, resourceLocator);
			// Recorded in the history before the start, so the session stays listed even when
			// starting fails.
			ProfilerSessionHistory.getInstance().addSession(descriptor);

			try
			{

				ModelUpdater eventProcessor = new ModelUpdater(profilerModel);

				// A resource name ending in .nprc, in any case, selects consolidation and a null
				// trace-event filter; for any other name the filter comes from the preferences.
				boolean isConsolidatedFile = resourceLocator.getResourceName().toLowerCase().endsWith(".nprc");
				eventProcessor.setConsolidation(isConsolidatedFile);
				profilerModel.setTraceEventsToBeProcessed(isConsolidatedFile ? null : PreferenceAccess.getTraceEvents());

				OIDCHandler oidcHandler = OIDCHandler.getInstance();
				// Uses the OIDC ID token when OIDC is active and a provider exists. Otherwise it
				// uses the password, but only when a utility trace user is set; if neither holds,
				// no credential is passed.
				if (ndvConnection.isOIDCActive() && oidcHandler != null && oidcHandler.getOIDCProvider() != null)
				{
					monitorSession.setNdvToken(oidcHandler.getOIDCProvider().getTokenStorage().retrieveToken(OIDCTokenType.ID));
				}
				else if (ndvConnection.getUtilityTraceUser() != null)
				{
					monitorSession.setNdvPassword(ndvConnection.getPwd());
				}

				monitorSession.start(new MonitorOptions(ProfilerPreferences.getInstance(), resourceLocator), eventProcessor);

			}
			catch (UtilityProtocolException e)
			{
				StringBuffer message = new StringBuffer(String.format("%s (%s)", baseError, e.getMessage()));
				// Response code 2 adds a hint to upgrade the NDV server. Every failure becomes a
				// CoreException whose status run reports.
				if (e.getResponseCode() == 2)
				{
					message.append("\n\nPlease upgrade your NDV server to a newer version that supports this functionality.");
				}
				IStatus status = StatusUtil.newError(message.toString(), e);
				throw new CoreException(status);
			}
			catch (Exception e)
			{
				IStatus status = StatusUtil.newError(baseError, e);
				throw new CoreException(status);
			}

			// Registered only after a successful start, so postShutdown has a session to clean up.
			PlatformUI.getWorkbench().addWorkbenchListener(this);

			monitorSession.terminate(true, 0);

		}

		/**
		 * Never vetoes the shutdown.
		 */
		public boolean preShutdown(IWorkbench workbench, boolean forced)
		{
			return true;
		}

		/**
		 * Cleans up the session and removes this runnable from the shared set.
		 */
		public void postShutdown(IWorkbench workbench)
		{
			monitorSession.cleanup();

			removeListener();
		}
	}

	/**
	 * Acts only when the active part is a view and the selection is a non-empty structured one;
	 * otherwise nothing happens. Each element is tested against all three types independently, so
	 * an element that implements more than one is handled once for each.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);

		IWorkbenchPart workbenchPart = HandlerUtil.getActivePart(event);
		if (workbenchPart instanceof ViewPart && !selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			Object[] selectedObjects = ((IStructuredSelection) selection).toArray();

			for (Object obj : selectedObjects)
			{
				if (obj instanceof INdvObject)
				{

					INdvObject ndvObject = (INdvObject) obj;

					try
					{
						// One thread per server object; an exception while creating or starting it
						// is logged, and the loop moves on to the next element.
						Thread t = new Thread(new MonitorResourceRunnable(ndvObject, HandlerUtil.getActiveShell(event), event.getCommand().getName()));
						t.start();
					}
					catch (Exception e)
					{
						NaturalLog.logError(e);
					}
				}

				if (obj instanceof IFile)
				{
					IFile profilerResource = (IFile) obj;
					openWithProfiler(profilerResource);
				}

				if (obj instanceof INaturalNavigatorNaturalResource)
				{
					INaturalNavigatorNaturalResource natResource = (INaturalNavigatorNaturalResource) obj;
					IFile profilerResource = natResource.getFile();
					openWithProfiler(profilerResource);
				}
			}
		}

		return null;
	}

	/**
	 * Opens a profiler file without a server connection. A case-insensitive nprc extension decides
	 * the trace-event filter, and the library comes from the file's location. The descriptor is
	 * not added to the session history.
	 */
	private void openWithProfiler(IFile profilerResource)
	{
		IProfilerModel profilerModel = new ProfilerModelObjectFactory().createProfilerModel(null);

		profilerModel.setConsolidatedEventsToBeProcessed(Arrays.asList(EEventType.values()));

		String fileExtension = profilerResource.getFileExtension();
		boolean isConsolidatedFile = fileExtension.toLowerCase().equals("nprc");
		profilerModel.setTraceEventsToBeProcessed(isConsolidatedFile ? null : PreferenceAccess.getTraceEvents());

		String resourceName = profilerResource.getName();
		String resourceLibrary = NaturalObject.getLibraryNameFromFile(profilerResource);

		IResourceLocator resourceLocator = new ResourceLocator(resourceName, resourceLibrary);

		// Create a MonitorSessionDescriptor without a monitor session
		ISessionDescriptor descriptor = new MonitorSessionDescriptor(null, profilerModel, resourceLocator);

		INaturalObject naturalObject = null;
		// If the file does not yield a Natural object, the descriptor gets null.
		try
		{
			naturalObject = (NaturalObject) NaturalObject.create(profilerResource);
		}
		catch (Exception e)
		{
			// do nothing when exception happens
		}

		descriptor.setNaturalObject(naturalObject);

		openProfilerEditor(profilerResource, descriptor);
	}

	/**
	 * Opens the profiler editor by its id on the active page; a PartInitException is ignored and
	 * nothing is shown.
	 */
	private void openProfilerEditor(IFile file, ISessionDescriptor descriptor)
	{
		try
		{
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IDE.openEditor(page, new ProfilerModelEditorInput(descriptor), "com.zallador.naturalone.natural.profiler", true);
		}
		catch (PartInitException e)
		{
			// ignored
		}
	}

}
