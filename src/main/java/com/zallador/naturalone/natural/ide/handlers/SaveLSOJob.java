/*
 * Background job that saves a private-mode library search order on the project's server. It
 * connects, creates a private library first if the project has no private library name, then
 * creates the LSO member in that library. Progress is reported as three equal steps. Errors end
 * the job with an ERROR status, and the connection is closed in every case.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SaveLSOJob extends Job {
	
	private INaturalProject naturalProject;

	public SaveLSOJob(String name, INaturalProject naturalProject) {
		super(name);
		this.naturalProject = naturalProject;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// An empty name here means no private library is configured yet; one is created after
		// connecting.
		String lsoLibrary = naturalProject.getEnvironmentProperties().getPrivateLibraryName(null);
		
		INaturalProjectConnection connection = naturalProject.getConnection();
		
		// Three work units, one for each of connect, create member and done.
		monitor.beginTask("", 3);
		
		try {
			monitor.subTask("connecting to " + connection.getNdvConnection().getHost() + " " + connection.getNdvConnection().getPort() + " ...");
			monitor.worked(1);
			connection.connect();
			if (lsoLibrary.isEmpty()) {
				// The name returned by createPrivateLibrary replaces the empty one, so the member
				// goes into the newly created library.
				lsoLibrary = connection.createPrivateLibrary(null, "", true);
			}
			monitor.subTask("creating LSO member...");
			monitor.worked(1);
			connection.createLSOMember(lsoLibrary);
			monitor.subTask("done");
			monitor.worked(1);
		} catch (NaturalProjectException | IOException | PalResultException e) {
			e.printStackTrace();
			// The exception is returned inside the status so the job framework can report it; the
			// finally block still disconnects.
			return new Status(IStatus.ERROR, NaturalIdePlugin.PLUGIN_ID, e.getMessage(), e);
		} finally {
			// Disconnecting in finally closes the connection on both the success and the error
			// path, but only if it is still open.
			if (connection != null && connection.isConnected()) {
				connection.disconnect();
			}

			monitor.done();
		}

		// Cancellation is checked only here, after all steps have run; a cancel request does not
		// stop the steps early.
		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}
}
