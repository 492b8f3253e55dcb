/*
 * Removes selected server root nodes from the connection model after a yes/no question. The
 * question names the environment of a single selected node, or gives the count when several are
 * selected. For each root node, the stored password entry is removed from secure storage unless
 * the connection pool reports another connection with the same key. The node is then removed from
 * the model. isEnabled allows the command only when every selected element is a root node.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Removes the selected server nodes after confirmation.
 */
public class UnmapHandler extends AbstractNaturalHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection.isEmpty()) {
			return null;
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			int iSize = structuredSelection.size();
			String text, caption;
			String textVariable = "";
			caption = IdeMessages.NdvViewUnmapAction_ConfirmServerNodesDelete;
			// Several nodes use the plural caption and a count-based text instead of an
			// environment name.
			if (iSize > 1) {
				caption = IdeMessages.NdvViewUnmapAction_ConfirmMultipleServerNodesDelete;
				textVariable = String.format(IdeMessages.NdvViewUnmapAction_EnvironmentNodes, iSize);
			} else {
				// With one node the loop runs once, and the environment name is wrapped in single
				// quotes only if that node is a root.
				for (Iterator<?> node = structuredSelection.iterator(); node.hasNext();) {
					Object next = node.next();
					if (next instanceof INdvRoot) {
						INdvRoot ndvNode = (INdvRoot) next;
						textVariable = "\'"; //$NON-NLS-1$
						textVariable += ndvNode.getNaturalServer().getNdvConnection().getEnvironment();
						textVariable += "\'"; //$NON-NLS-1$
					}
				}
			}
			text = String.format(IdeMessages.NdvViewUnmapAction_AreYouShureYouWantToDelete, textVariable);
			IWorkbench workBench = PlatformUI.getWorkbench();
			Shell shell = workBench.getActiveWorkbenchWindow().getShell();
			// Nothing is removed unless the user answers yes.
			boolean delete = MessageDialog.openQuestion(shell, caption, text);
			if (delete) {

				for (Iterator<?> node = structuredSelection.iterator(); node.hasNext();) {
					Object next = node.next();
					if (next instanceof INdvRoot) {
						INdvRoot ndvNode = (INdvRoot) next;
						NdvConnectionPool ndvConnectionPool = NdvConnectionPool.getInstance();
						String host = ndvNode.getNaturalServer().getNdvConnection().getHost();
						int fSecDbid = ndvNode.getNaturalServer().getNdvConnection().getFsecDbId();
						int fSecFnr = ndvNode.getNaturalServer().getNdvConnection().getFsecFnr();
						String uid = ndvNode.getNaturalServer().getNdvConnection().getUid();
						int port = ndvNode.getNaturalServer().getNdvConnection().getPort();
						// The key is built from host, security DBID and FNR, user ID and port, so
						// connections that agree on all five share one stored password.
						String passwordKey = NaturalServer.getPasswordKey(host, fSecDbid, fSecFnr, uid, port);
						// The stored password stays while another mapped connection shares its key.
						if (!ndvConnectionPool.hasDuplicate(passwordKey)) {
							ISecurePreferences prefNode = NaturalSecureStorage.getInstance().init("Server");
							NaturalSecureStorage.getInstance().removeKey(prefNode, passwordKey);
						}
						NdvConnectionModel.getInstance().remove(ndvNode);
					}
				}
			}
		}

		return null;
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			// An empty structured selection, or a selection that is not structured, yields true;
			// execute returns early on an empty selection.
			for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (!(obj instanceof INdvRoot)) {
					return false;
				}
			}
		}
		return true;
	}
}
