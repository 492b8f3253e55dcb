package com.zallador.naturalone.natural.ide.main.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.tomcat.TomcatServer;
import com.zallador.naturalone.natural.tomcat.TomcatServerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Job prepares and launches a Tomcat server process and waits until the
 * server is ready.
 *  
 */
public class StartTomcatJob extends Job {

	/**
	 * 120*1000 = 120,000 ms, two minutes, for a normal start.
	 */
	private static final int TOMCAT_WAIT_TIMEOUT = 120*1000;
	/**
	 * 5*60*1000 = 300,000 ms, five minutes, used on first use or after a Natural for Ajax upgrade.
	 */
	private static final int TOMCAT_WAIT_TIMEOUT_FIRST_USE = 5*60*1000;

	/**
	 * Guarded by the class lock of startTomcat; once it is non-null, later calls skip the launch.
	 */
	private static Process tomcatProc;

	/**
	 * Index 0 holds the process output stream and index 1 the error stream; each writer thread
	 * creates its slot when needed, and closing sets it back to null.
	 */
	private static MessageConsoleStream[] consoleStreams = new MessageConsoleStream[2];
	
	/**
	 * Closing and printing share this lock, so a writer never prints to a stream while it is being
	 * closed.
	 */
	private static final Object closeStreamLock = new Object();
	
	private static IPropertyChangeListener tomcatPropertyChangedLister = null;
	
	private static final INaturalCommonConsole console;
	
	private static boolean getConsoleOutput() {
		return NaturalPreferenceContext.getPreferenceStore().getBoolean("tomcat.console.output");
	}
	
	static {
		console = NaturalCommonConsole.getConsole("Tomcat");
	}
	
	/**
	 * Constructor
	 */
	public StartTomcatJob() {
		super("Starting Tomcat");
		// The listener is static and registered only once, however many jobs are created.
		if (tomcatPropertyChangedLister == null) {
			tomcatPropertyChangedLister = new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					if (event.getProperty().equals("tomcat.console.output")) {
						console.setConsoleOut(getConsoleOutput());
					}
				}
			};
			NaturalPreferenceContext.addPropertyChangeListener(tomcatPropertyChangedLister);
		}
	}


	/**
	 * Delegates executing to the launch of the Tomcat server process.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// UNKNOWN shows an open-ended progress bar because the wait time is not known
			// beforehand.
			monitor.beginTask("Please wait...", IProgressMonitor.UNKNOWN);
			return startTomcat(monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Launches the Tomcat server process unless it is already launched. The
	 * progress monitor is checked for cancellation before the server process
	 * is started. It waits until the server is ready and deploys the
	 * Natural UIs. Produces an error message if the server process creation
	 * fails.
	 * 
	 * On first use or after an upgrade of Natural for Ajax the wait time is
	 * longer.
	 * 
	 * @param monitor
	 *            A progress monitor or null
	 * @return IStatus Status.OK_STATUS or Status.CANCEL_STATUS if the progress
	 *         monitor is canceled or the synchronization with the server fails
	 */
	public synchronized static IStatus startTomcat(IProgressMonitor monitor) {
		
		if (tomcatProc == null) {
			boolean firstUse = false;
			boolean upgadeNJX = false;

			try {
				final boolean tomcatConsoleOutput = getConsoleOutput();
				console.setConsoleOut(tomcatConsoleOutput);
				console.setConsoleBufferSize(80000);
								
				TomcatServer tomcat = TomcatServer.get(ResourcesPlugin.getWorkspace(), true);

				// A missing copied Tomcat directory means first use; otherwise an Ajax upgrade is
				// checked. Both cases use the longer timeout.
				if (!Tools.getInstance().fileExists(tomcat.getEclipseTomcatPath())){
					console.messageOutLn("Preparing internal Tomcat server for first use...");
					firstUse = true;
				} else if (tomcat.checkForNJXUpdate()) {
					console.messageOutLn("Upgrading Natural for Ajax version ...");
					upgadeNJX = true;
				}
				tomcat.notifyAjaxDeveloper();
								
				if (tomcat.copyTomcatInstance()) {
					// Cancellation is checked only here, after the instance copy and before the
					// launch.
					if (monitor != null && monitor.isCanceled()) {
						console.infoOutLn("Internal Tomcat server startup cancelled by user.");
						return Status.CANCEL_STATUS;
					}

					// Start the tomcat server process.
					console.infoOutLn("Starting internal Tomcat server using HTTP port " + tomcat.getConnectorPort() + " ...");
					tomcatProc = tomcat.startTomcat();
					// On launch failure tomcatProc stays null and OK is still returned, so the
					// next call tries again.
					if (tomcatProc == null) {
						console.errorOutLn("Failed to launch internal Tomcat server.");
						
					} else {
						// Start console message handler threads.
						new Thread(new MessageConsoleWriter(0, tomcatProc.getInputStream())).start();
						new Thread(new MessageConsoleWriter(1, tomcatProc.getErrorStream())).start();						
						int waitTimeOut = TOMCAT_WAIT_TIMEOUT;
						if (firstUse || upgadeNJX) {
							waitTimeOut = TOMCAT_WAIT_TIMEOUT_FIRST_USE;
						}
						// On timeout tomcatProc stays set, so later calls do not launch again.
						if (!tomcat.waitTomcat(waitTimeOut)) {
							console.errorOutLn("Failed to synchronize with internal Tomcat server.");
							return Status.CANCEL_STATUS;
						}
												
						// Projects are refreshed only after an upgrade, and before the UIs are
						// deployed.
						if (upgadeNJX) {
							tomcat.refreshNJXProjects(monitor);
						}
						tomcat.deployNatUIs(monitor);
						
					}
				}
			} catch (TomcatServerException ex) {
				NaturalLog.logError("TomcatServerException while starting tomcat", ex);
			}  catch (Exception ex) {
				NaturalLog.logError("Exception while starting tomcat", ex);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Stops the Tomcat server and closes the console message streams.
	 * 
	 * @throws TomcatServerException
	 */
	public synchronized static void stopTomcat(IWorkspace workspace) throws TomcatServerException {
		TomcatServer.get(workspace, true).stopTomcat();
		tomcatProc = null;
		closeMessageSreams();
	}

	private static void closeMessageSreams() {
		synchronized (closeStreamLock) {
			try {
				for (int i = 0; i < consoleStreams.length; i++) {
					// Setting the slot to null lets getMessageConsoleStream create a fresh stream
					// for the next run.
					if ((consoleStreams[i] != null) && !consoleStreams[i].isClosed()) {						
						consoleStreams[i].close();
						consoleStreams[i] = null;
					}
				}				
			} catch (IOException e) {
				NaturalLog.logError("Tomcat message console streams closed unsuccessfully", e);
			}
		}
	}

	private static boolean streamLineOut(final MessageConsoleStream messageConsoleStream, final String output) {
		synchronized (closeStreamLock) {
			// False tells the writer thread to stop reading.
			if (messageConsoleStream.isClosed()) {
				return false;
			}
			messageConsoleStream.println(output);
			return true;
		}
	}

	private static class MessageConsoleWriter implements Runnable {
		private final int streamIndex;
		private final InputStream from;

		private MessageConsoleStream getMessageConsoleStream() {
			if (consoleStreams[streamIndex] == null) {
				consoleStreams[streamIndex] = console.getDefaultMessageConsoleStream();
			}
			return consoleStreams[streamIndex];
		}

		private MessageConsoleWriter(int streamIndex, InputStream from) {
			this.streamIndex = streamIndex;
			this.from = from;
		}

		public void run() {
			BufferedReader reader = new BufferedReader(new InputStreamReader(from));

			String output = null;

			try {
				// lines are discarded while console output is off; stop once the stream is closed
				while ((output = reader.readLine()) != null) {
					// The console stream is created only when output is on.
					if (console.isConsoleOut() && !streamLineOut(getMessageConsoleStream(), output)) {
						break;
					}
				}
			} catch (IOException e) {
				NaturalLog.logError(e);
			} finally {
				try {
					// Closing the reader also closes the process stream it wraps.
					reader.close();
				} catch (IOException e) {
					NaturalLog.logError(e);
				}
			}
		}
	}

	

}
