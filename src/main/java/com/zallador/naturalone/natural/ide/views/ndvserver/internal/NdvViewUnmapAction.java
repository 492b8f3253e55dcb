/*
 * Removes server root nodes from the NDV view after a confirmation question. validate enables the
 * action only when every selected node is a root node. run builds the question text and, on
 * confirmation, drops each root from the connection model. It also deletes that root's stored
 * password from secure storage unless the connection pool reports a duplicate for the same key.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import java.util.Iterator;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NdvViewUnmapAction extends NdvViewAction
{
	public  NdvViewUnmapAction (INdvView ndvView, String label)
	{
		super(ndvView, label);
		setEnabled(true);
	}
	// Call when the required action is performed
	public void run()
	{
		IStructuredSelection selection = getStructuredSelection();
		int iSize = selection.size();
		String textVariable = "";
		String caption = IdeMessages.NdvViewUnmapAction_ConfirmServerNodesDelete;
		// Several nodes are named by their count under a plural caption; a single node is named by
		// its environment in quotes.
		if(iSize > 1) {
			caption = IdeMessages.NdvViewUnmapAction_ConfirmMultipleServerNodesDelete;
			textVariable = String.format(IdeMessages.NdvViewUnmapAction_EnvironmentNodes, iSize);
		} else { 
			for (Iterator<?> node = selection.iterator(); node.hasNext();)
			{
				Object next = node.next();
				if (next instanceof INdvRoot)
				{
					textVariable = "'";
					textVariable += ((INdvRoot) next).getNaturalServer().getNdvConnection().getEnvironment();
					textVariable += "'";
				}
				// Only the first element is examined; if it is not a root node, the name in the
				// text stays empty.
				break;
			}
		}
		String text =	String.format(IdeMessages.NdvViewUnmapAction_AreYouShureYouWantToDelete, textVariable);
		IWorkbench workBench = PlatformUI.getWorkbench();
		Shell shell = workBench.getActiveWorkbenchWindow().getShell();
		// openQuestion returns true only for a Yes answer, so any other answer leaves the
		// selection untouched.
		boolean delete = MessageDialog.openQuestion(shell, caption, text);
		if (delete) 
			for (Iterator<?> node = selection.iterator(); node.hasNext();)
			{
				Object next = node.next();
				if (next instanceof INdvRoot)
				{
					INdvRoot rootNode = (INdvRoot) next;
					NdvConnectionPool ndvConnectionPool = NdvConnectionPool.getInstance();
					String host = rootNode.getNaturalServer().getNdvConnection().getHost();
					int fsecDbId = rootNode.getNaturalServer().getNdvConnection().getFsecDbId();
					int fsecFnr = rootNode.getNaturalServer().getNdvConnection().getFsecFnr();
					String uid = rootNode.getNaturalServer().getNdvConnection().getUid();
					int port = rootNode.getNaturalServer().getNdvConnection().getPort();
					// The key combines host, security DBID and FNR, user ID and port, so
					// connections that match in all five share one stored password.
					String passwordKey = NaturalServer.getPasswordKey(host,	fsecDbId, fsecFnr, uid, port);
					// If the pool reports another connection with the same key, that password
					// stays in the "Server" secure storage node.
					if (!ndvConnectionPool.hasDuplicate(passwordKey))
					{
						ISecurePreferences prefNode = NaturalSecureStorage.getInstance().init("Server");
						NaturalSecureStorage.getInstance().removeKey(prefNode, passwordKey);
					}
					getNdvView().getConnectionModel().remove(rootNode);
				}
			}
	}
	// Call to enable/disable action as selection changes
	public void selectionChanged(IStructuredSelection selection)
	{
		setEnabled(validate(selection));
	}
	
	/*
	 * Validates the action according to selection:
	 * enabled only if the selection is not empty and all selected nodes are server root nodes.
	 */	
	@Override
	boolean validate(final IStructuredSelection selection)
	{
		boolean anyNodeSelected     = !selection.isEmpty();
		boolean rootSelection  = NdvViewSelectionUtil.allNdvViewNodesAreOfType(selection, NdvViewId.NATURALROOT);
		if (anyNodeSelected && rootSelection)
			return true;
		return false;
	}
}
