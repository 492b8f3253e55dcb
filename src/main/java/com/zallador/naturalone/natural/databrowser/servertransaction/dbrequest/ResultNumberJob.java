package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.databrowser.gui.editors.ServerActionsSection;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class representing a job to get the number of results to a ddm file.
 *
 */
public class ResultNumberJob extends Job {
	
	ServerActionsSection section;

	/**
	 * Creates a new job.
	 * @param section The section the job will be started from. 
	 */
	public ResultNumberJob(ServerActionsSection section) {
		super ("Requesting number of records");
		this.section = section;
	}

	/**
	 * Runs off the UI thread. Every failure, including a missing connection, comes back as an
	 * ERROR status and is never thrown to the caller.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		try {
			RemoteDDMObject remoteDDM = section.getReportPage().getEditor().getRemoteDDM();
			
			if (remoteDDM == null) 
				throw new Exception(Messages.ResultNumberJob_NoConnectionAvailable);
			
			NumberOfResults transactionhandler = new NumberOfResults(remoteDDM, section.getReportPage().getEditor().getTemplate());
			
			// Perform Number of result transaction. In case of an 
			// SQL a Adabas users may not be connected. All properties
			// have to be resetted in this case before the error is
			// passed on.
			try {
				transactionhandler.sendNumberOfResultRequest(remoteDDM.registerConnection());
			} catch (PalResultException e) {
				// Only an exact lowercase "sql" type resets the authentication properties. The
				// exception is still rethrown after the reset.
				if ("sql".equals(remoteDDM.getDdm().getHeader().getType())) 
					remoteDDM.getSqlAuthenticationHandler().resetProperties();
				throw e;
			} finally {
				// Released on every path so that each registerConnection is paired with one
				// release.
				remoteDDM.releaseConnection();
			}
				
			final int numberOfResults = transactionhandler.getNumberOfResults();
			// Widgets may only be touched on the display thread. syncExec also keeps the job
			// running until the section has shown the count.
			section.getReportPage().getSite().getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					section.updateNumberOfResults(numberOfResults);
				}				
			});

			monitor.done();

		} catch (final Exception e) {
			IStatus status = new Status(IStatus.ERROR, "com.zallador.naturalone.natural.databrowser",IStatus.ERROR, e.getMessage(), e); //$NON-NLS-1$
			return status;
		}
		return Status.OK_STATUS;
	}
}
