/*
 * Connects to the server configured for each selected Natural project and adds a root node for
 * each one to the server view's connection model. isEnabled fills the naturalProjects field from
 * the selection, and execute reads it. So execute acts on the projects from the most recent
 * enablement check. Unlike MapHandler, a node is added even when the connection fails, with the
 * error status and message on the node.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MapProjectHandler extends SelectionSensitiveHandler
{
	/**
	 * Shared between the two methods: isEnabled rebuilds it and execute iterates it.
	 */
	private ArrayList<INaturalProject>	naturalProjects	= new ArrayList<INaturalProject>();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		for (INaturalProject naturalProject : naturalProjects)
		{
			NaturalProjectConnectionProperties serverProperties = naturalProject.getConnectionProperties();
			// The environment key is made from host and port, for example host "srv" and port 2700
			// give "srv-2700", which generateEnvironment turns into the key.
			String mapKey = NdvConnectionPool.getInstance().generateEnvironment(
					serverProperties.getHost() + "-" + serverProperties.getPort());
			INdvConnection ndvConnection = NdvConnectionFactory.newInstance(serverProperties.getHost(),
					serverProperties.getPort(), mapKey, serverProperties.getUid(), serverProperties.getPwd(),
					serverProperties.getSessionParameter(), false, serverProperties.getFsecDbId(),
					serverProperties.getFsecFnr(), serverProperties.isSslActive(),
					serverProperties.isSslNoAuthentication());
			// These defaults stand when connect returns normally: status OK and an empty message.
			EConnectionResult resultValue = EConnectionResult.OK;
			String problemTextText = "";
			INaturalServer naturalServer = NaturalServerFactory.newInstance(ndvConnection);
			try
			{
				// Both errors and warnings are asked to be thrown as ConnectionException, so the
				// catch below is the only place where the status changes.
				naturalServer.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION, EConnect.THROW_WARNING_EXCEPTION,
						EConnect.PRE_LOAD));
			}
			catch (ConnectionException e)
			{				
				// The warning and error branches differ only in the status. In both, the message
				// comes from a PalConnectResultException cause when there is one, and otherwise
				// from the exception itself.
				if (e.isWarning())
				{
					resultValue = EConnectionResult.WARNING;
					if (e.getCause() instanceof PalConnectResultException)
					{
						PalConnectResultException exp = (PalConnectResultException) e.getCause();
						problemTextText = exp.getMessage();
					}
					else
					{
						problemTextText = e.getMessage();
					}
				}
				else
				{
					resultValue = EConnectionResult.ERROR;
					if (e.getCause() instanceof PalConnectResultException)
					{
						PalConnectResultException exp = (PalConnectResultException) e.getCause();
						problemTextText = exp.getMessage();
					}
					else
					{
						problemTextText = e.getMessage();
					}
				}
			}
			INdvRoot ndvRoot = new NdvViewRootNode(ndvConnection.getEnvironment(), naturalServer);
			// SSL without authentication overrides the connect outcome, so an error or warning
			// message from connect is not shown on such a node.
			if (ndvConnection.isSslActive() && ndvConnection.isSslNoAuthentication())
			{
				ndvRoot.setConnectionResult(EConnectionResult.WARNING_SSLNOTAUTHENTICATED);
				ndvRoot.setConnectionText("SSL/TLS connection not authenticated"); //$NON-NLS-1$
			}
			else
			{
			ndvRoot.setConnectionResult(resultValue);			
			ndvRoot.setConnectionText(problemTextText);
			}
			ndvRoot.setSslConnection(ndvConnection.isSslActive());
			NdvConnectionModel.getInstance().add(ndvRoot, false);
		}
		return null;
	}

	@Override
	protected boolean isEnabled(ISelection selection)
	{
		// The list is cleared first so that projects from an earlier selection never reach
		// execute, even when this method returns false.
		naturalProjects.clear();
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null)
		{
			return false;
		}
		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null)
		{
			return false;
		}
		if (!(selection instanceof IStructuredSelection))
		{
			return false;
		}
		IStructuredSelection selections = (IStructuredSelection) selection;
		List<?> list = selections.toList();
		for (Object object : list)
		{
			// Any entry that does not adapt to a project, or whose project is not a Natural
			// project, disables the command. Projects added before that entry stay in the list.
			IProject project = (IProject) Adapter.getAdapter(object, IProject.class);
			if (project == null)
			{
				return false;
			}
			INaturalProject naturalProject = NaturalProject.getNaturalProject(project.getProject());
			if (naturalProject == null)
			{
				return false;
			}
			naturalProjects.add(naturalProject);
		}
		// An empty structured selection also returns true, and execute then has nothing to
		// iterate.
		return true;
	}
}
