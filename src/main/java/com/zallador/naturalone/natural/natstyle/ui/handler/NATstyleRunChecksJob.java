/*
 * Runs a NATstyle check in a background Eclipse job, using its own copy of the argument array, an
 * object provider over the workspace, and the job's progress monitor. When marker updating is on,
 * a non-empty result is parsed by NATstyleViolationsResultReader. Any error message from the
 * reader turns the job's status into ERROR.
 */
package com.zallador.naturalone.natural.natstyle.ui.handler;

import com.zallador.naturalone.natural.natstyle.NATstyle;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserEclipseObjectProvider;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NATstyleRunChecksJob extends Job {
	private String[] argv;
	private boolean updateMarker= true;

	public NATstyleRunChecksJob(String[] aArgv, String title) {
		this(aArgv, title, true);
	}
	
	public NATstyleRunChecksJob(String[] aArgv, String title, boolean update){
		super(title);
		// Cloning means later changes to the caller's array cannot alter the arguments of a job
		// that is already scheduled.
		argv = aArgv.clone();
		updateMarker = update;
	}

	public IStatus run(final IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
	
		monitor.beginTask("start job", 2);
		NATstyle start = new NATstyle();
		start.setObjectProvider(new NATstyleNaturalParserEclipseObjectProvider(ResourcesPlugin.getWorkspace()));
		start.setMonitor(monitor);
		monitor.setTaskName("NATstyle check");
		start.runChecks(argv);
		String result = start.getResult();
	    
		// With updateMarker false, or with an empty result, nothing is parsed and the status stays
		// OK.
		if (result != null && result.length() > 0 && updateMarker) {
			NATstyleViolationsResultReader reader = new NATstyleViolationsResultReader(result);
			reader.parse();
			String message = reader.getErrorMessage();
			if(message != null && ! message.isEmpty()) {
				status = new Status(IStatus.ERROR, "com.zallador.naturalone.natural.natstyle", message); //$NON-NLS-1$
			}
		}
		monitor.worked(1);

		return status;
	}

}
