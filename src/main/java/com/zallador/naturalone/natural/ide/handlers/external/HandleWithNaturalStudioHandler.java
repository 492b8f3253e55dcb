/*
 * Launches an external development-environment program for one node chosen in the view, handing it
 * a command stack built from the node's library, a given command and the object name. isEnabled
 * picks at most one matching node from the selection and stores it in the shared selectedNodes
 * list. execute then reads the first entry and schedules a user-visible HandleJob for it, so
 * isEnabled must have filled the list before execute runs. The job starts the program only when
 * the server's PAL properties mark a development environment whose host name matches this
 * machine's COMPUTERNAME variable, and it passes the current environment variables to the new
 * process.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.tools.internal.Environment;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class HandleWithNaturalStudioHandler extends AbstractNaturalHandler {
	/**
	 * Written by isEnabled with zero or one node and read by execute; created lazily through
	 * getSelectedNodes.
	 */
	private List<INdvBase> selectedNodes = null;

	/**
	 * Creates the list on first use so callers never receive null; the same instance is cleared
	 * and reused on every isEnabled call.
	 */
	protected List<INdvBase> getSelectedNodes() {
		if (selectedNodes == null) {
			selectedNodes = new ArrayList<INdvBase>();
		}
		return (selectedNodes);
	}

	/**
	 * Background job whose node, command text and FIN flag are fixed at construction and read when
	 * the job runs.
	 */
	private class HandleJob extends Job {
		private INdvBase ndvNode;
		private String command;
		private boolean terminateCommand;

		private void setNdvNode(INdvBase ndvNode) {
			this.ndvNode = ndvNode;
		}

		private INdvBase getNdvNode() {
			return ndvNode;
		}

		private void setCommand(String command) {
			this.command = command;
		}

		private String getCommand() {
			return command;
		}

		private void setTerminateCommand(boolean terminateCommand) {
			this.terminateCommand = terminateCommand;
		}

		private boolean isTerminateCommand() {
			return terminateCommand;
		}

		public HandleJob(String name, String command, boolean terminateCommand, INdvBase ndvNode) {
			super(name);
			setNdvNode(ndvNode);
			setCommand(command);
			setTerminateCommand(terminateCommand);
		}

		/**
		 * Each failed precondition returns CANCEL_STATUS without starting anything; an IOException
		 * from the launch is logged and the job still reports OK_STATUS.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			INaturalServer naturalServer = getNdvNode().getNaturalServer();
			if (naturalServer == null) {
				return (Status.CANCEL_STATUS);
			}
			IPalProperties properties = naturalServer.getPalProperties();
			if (properties == null) {
				return (Status.CANCEL_STATUS);
			}
			if (!properties.isDevEnv()) {
				return (Status.CANCEL_STATUS);
			}
			// The configured host must equal this machine's name, ignoring case, so the program is
			// started only where it is configured to live.
			String hostName = Environment.getVariable("COMPUTERNAME");
			if (!hostName.equalsIgnoreCase(properties.getHostName())) {
				return (Status.CANCEL_STATUS);
			}
			INdvConnection connection = naturalServer.getNdvConnection();
			if (connection == null) {
				return (Status.CANCEL_STATUS);
			}
			try {
				// Library and object name are added only for object nodes; any other INdvBase node
				// contributes just the command.
				INdvObject ndvObject = ndvNode instanceof INdvObject ? (INdvObject) getNdvNode() : null;
				// Example: library LIB1, command EDIT, object PGM1 and the terminate flag set give
				// STACK=(LOGON LIB1;EDIT PGM1;FIN).
				StringBuffer buf = new StringBuffer("STACK=(");
				if (ndvObject != null) {
					buf.append(String.format("LOGON %s;", ndvObject.getLibrary()));
				}
				buf.append(getCommand());
				if (ndvObject != null) {
					buf.append(String.format(" %s", ndvObject.getObjectName()));
				}
				if (isTerminateCommand()) {
					buf.append(";FIN");
				}
				buf.append(")");
				String stack = buf.toString();
				List<String> commandArray = new ArrayList<String>();
				commandArray.add(properties.getDevEnvPath());
				// The arguments after the program path are split at whitespace, so each
				// space-separated part becomes its own argument.
				for (String part : String.format(": %s %s", connection.getSessionParameter(), stack).split("\\s+")) {
					commandArray.add(part);
				}
				// The second argument replaces the child's environment with the array from
				// Environment.getVariableArray.
				Runtime.getRuntime().exec(commandArray.toArray(new String[0]), Environment.getVariableArray());
			} catch (IOException e) {
				NaturalLog.logError(e);
			}
			return (Status.OK_STATUS);
		}
	}

	/**
	 * message becomes the job name shown in progress, command is the text placed in the stack, and
	 * terminateProcess appends ;FIN.
	 */
	public Object execute(ExecutionEvent event, String message, String command, boolean terminateProcess)
			throws ExecutionException {
		// Reads the node stored by the most recent isEnabled call instead of the event's
		// selection.
		if (getSelectedNodes().get(0) instanceof INdvBase) {
			Job handleJob = new HandleJob(message, command, terminateProcess,
					getSelectedNodes().isEmpty() ? null : getSelectedNodes().get(0));
			// Marks the job as user-initiated so its progress is shown to the user.
			handleJob.setUser(true);
			handleJob.schedule();
		}
		return (null);
	}

	/**
	 * Enabled only on Windows, when the command (if given) is allowed for the
	 * selection and exactly one matching node is selected.
	 * 
	 * @param selection
	 *            the current selection
	 * @param command
	 *            the command to check, or null to skip the check
	 * @param objectTypes
	 *            the accepted object types
	 * @return true if the handler is enabled
	 */
	protected boolean isEnabled(ISelection selection, String command, int[] objectTypes) {
		if (!Tools.getInstance().isWindows()) {
			return (false);
		}
		IStructuredSelection structuredSelection;
		boolean commandAllowedForSelection = false;
		// The permission check runs only for a non-empty command; null or "" goes straight to node
		// matching.
		if (command != null && !command.isEmpty()) {
			if (selection instanceof IStructuredSelection) {
				structuredSelection = (IStructuredSelection) selection;
				if (structuredSelection.size() == 0) {
					return (false);
				}
				commandAllowedForSelection = NdvViewSelectionUtil.commandAllowedForSelection(command, structuredSelection);
			}
			if (!commandAllowedForSelection) {
				return (false);
			}
		}
		// Cleared before the scan so a node kept from an earlier selection cannot stay enabled.
		getSelectedNodes().clear();
		if (!(selection instanceof IStructuredSelection)) {
			return (false);
		}
		// Stops at the first accepted element: non-INdvBase elements are skipped, an INdvObject
		// needs a type listed in objectTypes, and other INdvBase nodes pass with no type check. An
		// empty objectTypes array therefore rejects every INdvObject.
		for (Iterator<?> ndvViewNode = ((IStructuredSelection) selection).iterator(); ndvViewNode.hasNext();) {
			Object next = ndvViewNode.next();
			if (!(next instanceof INdvBase)) {
				continue;
			}
			if (next instanceof INdvObject) {
				boolean objectTypeFound = false;
				for (int objectType : objectTypes) {
					if (((INdvObject) next).getType() == objectType) {
						objectTypeFound = true;
						break;
					}
				}
				if (!objectTypeFound) {
					continue;
				}
			}
			getSelectedNodes().add((INdvBase) next);
			break;
		}
		// Because the loop breaks after one add, the size is 0 or 1, and the handler is enabled
		// only when a node was found.
		return getSelectedNodes().size() == 1;
	}
}
