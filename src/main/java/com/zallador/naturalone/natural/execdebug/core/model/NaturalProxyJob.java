/*
 * Presents the runtime proxy, which runs inside an Eclipse background job, as a java.lang.Process
 * so that the Eclipse process model can track it. Construction schedules the job at once, and the
 * job's done listener sets terminated, which exitValue and waitFor read. PAL transactions and the
 * owning NaturalProcess may arrive in either order; each setter forwards the transactions when the
 * other side is already present.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.natural.devenv.services.runtimeproxy.NdvMain;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public class NaturalProxyJob extends Process implements INaturalProxyJob {

	private IPalTransactions palTransactions = null;
	private INaturalProcess naturalProcess = null;
	private RuntimeProxyJob naturalJob;
	private boolean terminated = false;

	/**
	 * Runs NdvMain.startRuntimeProxy with the outer object as process info and reports OK when
	 * that call returns.
	 */
	private class RuntimeProxyJob extends Job {

		private String[] commandLine = null;
		private IPalTransactions naturalServer;
		private INaturalProxyJob naturalProcessInfo;

		public RuntimeProxyJob(String name, IPalTransactions naturalServer, INaturalProxyJob naturalProcessInfo, String[] commandLine) {
			super(name);
			this.commandLine = commandLine;
			this.naturalServer = naturalServer;
			this.naturalProcessInfo = naturalProcessInfo;
		}

		protected IStatus run(IProgressMonitor monitor) {
			NdvMain.startRuntimeProxy(commandLine,naturalServer, naturalProcessInfo,  false);
			return Status.OK_STATUS;
		}
	}

	public static NaturalProxyJob start(String[] commandLine, IPalTransactions naturalServer) {

		return new NaturalProxyJob(commandLine, naturalServer);
	}

	private NaturalProxyJob(String[] commandLine, IPalTransactions naturalServer) {
		// The job receives this object before the constructor finishes and may call back into it
		// as soon as it runs; scheduling comes last.
		naturalJob = new RuntimeProxyJob("RuntimeProxyJob", naturalServer, this, commandLine);
		naturalJob.addJobChangeListener(new IJobChangeListener() {
			public void sleeping(IJobChangeEvent event) { }
			public void scheduled(IJobChangeEvent event) { }
			public void running(IJobChangeEvent event) { }
			// done fires however the job ends, cancellation included, so terminated means the job
			// is over, not that it succeeded.
			public void done(IJobChangeEvent event) { terminated = true; }
			public void awake(IJobChangeEvent event) { }
			public void aboutToRun(IJobChangeEvent event) { }
		});
		// A system job is kept out of the user-facing progress views.
		naturalJob.setSystem(true);
		naturalJob.schedule();
	}

	/**
	 * Whichever of this and setNaturalProcess runs second is the one that forwards the
	 * transactions to the process.
	 */
	public void setPalTransactions(IPalTransactions palTransactions) {
		this.palTransactions = palTransactions;
		if( naturalProcess != null)
			naturalProcess.setPalTransactions(this.palTransactions);
	}

	public void setNaturalProcess(INaturalProcess naturalProcess) {
		this.naturalProcess = naturalProcess;
		if( palTransactions != null)
			this.naturalProcess.setPalTransactions(palTransactions);
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#exitValue()
	 */
	public int exitValue() {
		// Follows the Process contract: throws IllegalThreadStateException while the job still
		// runs, then returns 0, since no real exit code exists.
		if( terminated == true )
			return 0;
		else
			throw new IllegalThreadStateException();
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#getErrorStream()
	 */
	public InputStream getErrorStream() {
		// No streams exist here; NaturalProcess skips its streams proxy for this type.
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#getInputStream()
	 */
	public InputStream getInputStream() {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#getOutputStream()
	 */
	public OutputStream getOutputStream() {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Process#waitFor()
	 */
	public int waitFor() throws InterruptedException {
		// Polls the flag every 10 ms until the job's done event, then returns 0.
		while( terminated == false )
			Thread.sleep(10);

		return 0;
	}

}
