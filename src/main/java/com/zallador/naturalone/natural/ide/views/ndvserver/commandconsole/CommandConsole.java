/*
 * Drives an interactive command console that reads typed commands, runs them against the NDV
 * server currently selected in the NDV server view, and prints the results. openConsole creates
 * the single console, the current environment, the environment pool and the command history;
 * dispatch then starts a background job that blocks on console input, passes each line to an
 * ISystemCommand and writes the outcome as info or error text. The target server and library
 * change as the user selects elements in the NDV view and as PermanentConnection reports servers
 * being added, removed or changed or a library being switched. The console, its name, the pool and
 * the history are static, so every instance and other classes such as the connection handler see
 * the same objects. The job stops when the console or any console view closes.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.permanentconnection.external.ActiveEnvironmenException;
import com.zallador.naturalone.natural.ide.permanentconnection.external.IActiveEnvironmentChangedEvent;
import com.zallador.naturalone.natural.ide.permanentconnection.external.PermanentConnection;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ESystemCommandResult;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ISystemCommand;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ISystemCommandResult;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsoleInputStream;

/**
 * This class implements the ICommandConsole interface.
 */
public class CommandConsole implements ICommandConsole, IConsoleListener,
		ISelectionChangedListener, IPartListener, IConsoleFactory, Observer
{
	public static final String COMMAND_CONSOLE = "Natural Command Console for Mainframes";

	public static final String CONSOLE_IO_JOB = "Command Console IO";

	public static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

	public static final String STR_COMMANDCONSOLE_UNKNOWN = "Unknown command: ";

	/**
	 * Shared by all instances; it is null until openConsole creates it and is reset to null when
	 * the console is removed.
	 */
	private static CommandIOConsole ioConsole = null;

	private static String consoleName = "";

	private ISelectionProvider selectionProvider;

	private static CommandConsoleEnvironmentPool mappedEnvironments = null;

	private static CommandConsoleCommandHistory commandHistory = null;

	private ISystemCommand naturalConsoleCommand;

	/**
	 * Loop flag for the I/O job, read and written only through synchronized methods because the
	 * job thread and the UI thread both touch it.
	 */
	private boolean ioJobRunning = false;

	/**
	 * While true, activating the console view does not redraw the prompt.
	 */
	private boolean isCommandExecuting = false;

	private CommandConsoleEnvironment currentEnvironment = null;

	private ISystemCommand getNaturalConsoleCommand()
	{
		if (this.naturalConsoleCommand == null)
		{
			// Created lazily on first use, so the I/O job builds the command processor only when
			// the first command arrives.
			this.naturalConsoleCommand = new SystemCommand();
		}
		return naturalConsoleCommand;
	}

	public static CommandConsoleEnvironmentPool getMappedEnvironments()
	{
		return mappedEnvironments;
	}

	public static void setMappedEnvironments(
			CommandConsoleEnvironmentPool newMappedEnvironments)
	{
		CommandConsole.mappedEnvironments = newMappedEnvironments;
	}

	public static CommandConsoleCommandHistory getCommandHistory()
	{
		return commandHistory;
	}

	public static void setCommandHistory(
			CommandConsoleCommandHistory inCommandHistory)
	{
		CommandConsole.commandHistory = inCommandHistory;
	}

	public static CommandIOConsole getIOConsole()
	{
		return ioConsole;
	}

	public static void resetIOConsole()
	{
		CommandConsole.ioConsole = null;
		setConsoleName("");
	}

	public String getConsoleName()
	{
		return consoleName;
	}

	public static void setConsoleName(String newConsoleName)
	{
		CommandConsole.consoleName = newConsoleName;
	}

	public CommandConsoleEnvironment getCurrentEnvironment()
	{
		return currentEnvironment;
	}

	public void setCurrentEnvironment(
			CommandConsoleEnvironment currentEnvironment)
	{
		this.currentEnvironment = currentEnvironment;
	}

	/**
	 * @return the isCommandExecuting
	 */
	public boolean isCommandExecuting()
	{
		return isCommandExecuting;
	}

	/**
	 * @param isCommandExecuting
	 *            the isCommandExecuting to set
	 */
	public void setCommandExecuting(boolean isCommandExecuting)
	{
		this.isCommandExecuting = isCommandExecuting;
	}

	/**
	 * Registers for PermanentConnection events first, so environment changes are observed even if
	 * the NDV view is not open. Selection tracking and the part listener are set up only when that
	 * view is found.
	 */
	public CommandConsole()
	{
		PermanentConnection.INSTANCE.getObservable().addObserver(this);

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench
				.getActiveWorkbenchWindow();
		IWorkbenchPage page = workbenchWindow.getActivePage();
		IViewPart viewPart = page.findView("com.zallador.naturalone.natural.ide.views.NdvServerView"); //$NON-NLS-1$
		if (viewPart != null)
		{
			// establish the connections between pal and command console
			NdvView ndvView = (NdvView) viewPart;
			selectionProvider = ndvView.getSite().getSelectionProvider();

			if (workbenchWindow != null)
			{
				workbenchWindow.getPartService().addPartListener(this);
			}
			setConsoleName(COMMAND_CONSOLE);
		}
	}

	/**
	 * The job used to control console I/O
	 */
	private final Job consoleReaderWriter = new Job(CONSOLE_IO_JOB)
	{
		protected IStatus run(IProgressMonitor monitor)
		{
			// dispatch sets the flag before scheduling, so returning here means the job was
			// scheduled after being stopped.
			if (!isConsoleJobRunning())
			{
				return Status.CANCEL_STATUS;
			}

			IOConsoleInputStream ioConsoleInputStream = getIOConsole()
					.getConsoleInputStream();
			getIOConsole().getOutputStreams();

			int number = 0;
			byte buffer[] = new byte[1000];
			String command;

			ISystemCommandResult commandResult = null;

			// The flag is checked only between reads, so after stopConsoleJob the loop ends only
			// once the current blocking read returns.
			while (isConsoleJobRunning())
			{
				try
				{
					writePrompt(false);
					// lets the job sleep until a command is read
					number = ioConsoleInputStream.read(buffer);

					// Removes the trailing line separator from the raw byte count; for example,
					// typing LIST with a two-character separator reads 6 bytes, leaving length 4
					// and the command LIST. A read of -1, or of only the separator, gives a length
					// of 0 or less, so the command stays empty and nothing runs.
					int length = number - lineSeparator.length();
					command = ""; //$NON-NLS-1$

					if (length > 0)
					{
						command = new String(buffer, 0, length);
					}

					if (command.length() > 0)
					{

						try
						{
							INdvConnection ndvConnection = null;

							// With no current server, a null connection is passed on to process.
							if (getCurrentEnvironment().getCurrentServer() != null)
							{
								ndvConnection = getCurrentEnvironment()
										.getCurrentServer().getNdvConnection();
							}

							// The command is recorded before it is processed, so commands that
							// fail still show up in the arrow-key history.
							getCommandHistory().add(command);

							commandResult = getNaturalConsoleCommand()
									.process(command, ndvConnection,
											getCurrentEnvironment()
													.getLibrary());
						}
						catch (ActiveEnvironmenException e)
						{
							// When the exception has a cause that carries a message, that message
							// is shown instead of the exception's own. The continue skips the
							// cancel check for this round.
							writePrompt(false);
							String causeoferror = null;
							String consoleMessage = e.getMessage()
									+ lineSeparator;
							if (e.getCause() != null)
							{
								causeoferror = e.getCause().getMessage();
								if (causeoferror != null)
								{
									consoleMessage = causeoferror
											+ lineSeparator;
								}

							}
							writeToError(consoleMessage);
							continue;
						}

						if (commandResult != null)
						{
							// A result with empty text prints nothing beyond the next prompt.
							if (commandResult.getText().length() > 0)
							{
								if (commandResult.getResult() == ESystemCommandResult.ERROR)
								{
									writePrompt(false);
									writeToError(commandResult.getText()
											+ lineSeparator);
								}
								else
								{
									writePrompt(false);
									writeToInfo(commandResult.getText()
											+ lineSeparator);
								}
							}
						}
						else
						{
							// A null result from process is reported as an unknown command,
							// echoing the command text.
							writePrompt(false);
							writeToError(STR_COMMANDCONSOLE_UNKNOWN
									+ command + lineSeparator);
						}
					}

					if (monitor.isCanceled())
					{
						return Status.CANCEL_STATUS;
					}
				}
				catch (IOException e)
				{
					// Read failures are printed and the loop goes on to the next read rather than
					// ending the job.
					e.printStackTrace();
				}
			}
			return Status.OK_STATUS;
		}

	};

	/**
	 * Updates the console name with the header of the current environment.
	 */
	private void updateHeader()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The update is posted to the display thread because it may be called from the I/O job or
		// from observer callbacks. getCurrentEnvironment must still be non-null when the runnable
		// runs.
		workbench.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if (ioConsole != null)
				{
					ioConsole.modifyName(getCurrentEnvironment().getHeader());
					setConsoleName(ioConsole.getName());
				}
			}
		});
	}

	/**
	 * Registers the selection listener and starts the console I/O job.
	 */
	public void dispatch()
	{
		if (selectionProvider != null)
		{
			selectionProvider.addSelectionChangedListener(this);
		}

		if (consoleReaderWriter != null)
		{
			// The running flag must be set before scheduling; otherwise run would return
			// CANCEL_STATUS at once.
			startConsoleJob();
			// setSystem is called only while the job is idle (state NONE), because the Job API
			// requires it before the job is scheduled.
			if (consoleReaderWriter.getState() == Job.NONE)
			{
				consoleReaderWriter.setSystem(true);
			}
			consoleReaderWriter.schedule();
		}
	}

	/**
	 * Writes the Prompt on the console.
	 * 
	 * @param prefixLineSeparator
	 */
	public void writePrompt(boolean prefixLineSeparator)
	{
		if (getIOConsole() != null)
		{
			getIOConsole().writePrompt(prefixLineSeparator);
		}
	}

	/**
	 * Writes the Error messages on the console.
	 * 
	 * @param message
	 *            the message
	 */
	public void writeToError(String message)
	{
		if (getIOConsole() != null)
		{
			getIOConsole().writeToError(message);
		}
	}

	/**
	 * Writes the Information messages on the console.
	 * 
	 * @param message
	 *            the message
	 */
	public void writeToInfo(String message)
	{
		if (getIOConsole() != null)
		{
			getIOConsole().writeToInfo(message);
		}
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		ISelection selection = event.getSelection();
		showSelection(selection);
	}

	/**
	 * Redraws the prompt when a console view showing this console gains focus, unless a command is
	 * still executing.
	 */
	public void partActivated(IWorkbenchPart part)
	{
		if (part instanceof IConsoleView)
		{
			IConsoleView consoleView = (IConsoleView) part;
			IConsole console = consoleView.getConsole();
			if (console instanceof CommandIOConsole)
			{
				if (!isCommandExecuting())
				{
					getIOConsole().checkPrompt();
				}
			}

		}
	}

	public void partBroughtToTop(IWorkbenchPart part)
	{
	}

	public void partClosed(IWorkbenchPart part)
	{
		// Closing any console view, not only the one showing this console, stops the loop and
		// cancels the job.
		if (part instanceof IConsoleView)
		{
			stopConsoleJob();
			cancelConsoleJob();
		}
	}

	public void partDeactivated(IWorkbenchPart part)
	{
	}

	public void partOpened(IWorkbenchPart part)
	{
	}

	/**
	 * Start the command console
	 */
	public void openConsole()
	{
		IWorkbenchPart activePart = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActivePart();

		IWorkbenchPart part = activePart;
		// Does nothing unless the active part is a console view.
		if (part instanceof IConsoleView)
		{
			// On the first call the console and all shared state are created. Later calls only
			// bring the existing console to the front.
			if (ioConsole == null)
			{
				ImageRegistry imageRregistry = NaturalIdePlugin.getDefault()
						.getImageRegistry();
				ImageDescriptor descriptor = imageRregistry
						.getDescriptor("COMMANDCONSOLE"); //$NON-NLS-1$

				ConsolePlugin plugin = ConsolePlugin.getDefault();
				IConsoleManager consoleManager = plugin.getConsoleManager();
				ioConsole = new CommandIOConsole(this, COMMAND_CONSOLE,
						descriptor);
				consoleManager.addConsoles(new IConsole[] { ioConsole });
				consoleManager.addConsoleListener(this);
				// initializations
				this.currentEnvironment = new CommandConsoleEnvironment();
				if (selectionProvider != null)
				{
					ISelection selection = selectionProvider.getSelection();
					showSelection(selection);
				}
				setMappedEnvironments(new CommandConsoleEnvironmentPool());
				setCommandHistory(new CommandConsoleCommandHistory());
			}
			else
			{
				ConsolePlugin plugin = ConsolePlugin.getDefault();
				IConsoleManager consoleManager = plugin.getConsoleManager();
				consoleManager.showConsoleView(ioConsole);
			}
		}
	}

	/**
	 * Starts the console job
	 * 
	 */
	private synchronized void startConsoleJob()
	{
		ioJobRunning = true;
	}

	/**
	 * Returns true if the console job is running, otherwise false.
	 * 
	 * @return true if the console job is running, otherwise false.
	 */
	private synchronized boolean isConsoleJobRunning()
	{
		return ioJobRunning;
	}

	/**
	 * Stops the console job.
	 * 
	 */
	public synchronized void stopConsoleJob()
	{
		ioJobRunning = false;
	}

	/**
	 * Cancels the console job.
	 * 
	 * @return true, if cancel was successfully, otherwise false
	 */
	public boolean cancelConsoleJob()
	{
		// Cancellation alone does not unblock a pending read; stopConsoleJob clears the loop flag
		// so run ends after its next read returns.
		return consoleReaderWriter.cancel();
	}

	/**
	 * Processes the given selection in the NDV view.
	 * 
	 * @param selection
	 *            the selection.
	 */
	private void showSelection(ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			if (structuredSelection == null)
				return;
			Object[] elements = structuredSelection.toArray();
			if (elements == null)
				return;
			if (elements.length <= 0)
				return;
			// Only the first selected element is considered; other elements are ignored.
			if (elements[0] instanceof INdvBase)
			{
				// the selected element can be cast to INdvBase
				INdvBase baseElement = (INdvBase) elements[0];
				if (baseElement.getNaturalServer() == null)
					return;
				if (baseElement.getNaturalServer().getPalProperties() == null)
					return;
				// only servers of NDV type 1 are handled by the console
				if (baseElement.getNaturalServer().getPalProperties()
						.getNdvType() != 1)
				{
					return;
				}

				// check the ndv connection status first
				if (baseElement.getConnectionResult() != EConnectionResult.OK)
				{
					getCurrentEnvironment().updateServerEnvironment(null, ""); //$NON-NLS-1$
					getCurrentEnvironment().setLibrary(""); //$NON-NLS-1$
				}
				else
				{

					getCurrentEnvironment().updateServerEnvironment(
							baseElement.getNaturalServer(),
							baseElement.getNaturalServer().getNdvConnection()
									.getEnvironment());
					getCurrentEnvironment().setLibrary(
							baseElement.getLogonLibrary());
				}
				updateHeader();
			}
		}
	}

	void addCommandHistoryListener()
	{
		getIOConsole().getConsoleText().addKeyListener(new KeyListener()
		{
			// These three fields persist between key presses. inArrowLoop marks a run of
			// consecutive arrow presses, insertOffset is where the recalled text starts, and
			// previousLength is how much text to replace.
			boolean inArrowLoop = false;

			int insertOffset = 0;

			int previousLength = 0;

			public void keyPressed(KeyEvent e)
			{
				if ((e.keyCode == SWT.ARROW_UP)
						|| (e.keyCode == SWT.ARROW_DOWN))
				{
					String command = getCommandHistory().getNextCommand(
							e.keyCode);
					// Example: with 50 characters of console text, the first arrow press appends
					// LIST at offset 50 and records length 4. The next press replaces characters
					// 50 to 54 with the next command.
					if (!inArrowLoop)
					{
						inArrowLoop = true;
						insertOffset = getIOConsole().getConsoleText()
								.getCharCount();
						getIOConsole().getConsoleText().append(command);
					}
					else
					{
						getIOConsole().getConsoleText().replaceTextRange(
								insertOffset, previousLength, command);
					}
					previousLength = command.length();
				}
				else
				{
					// Any other key ends the run, so the next arrow press appends at the new end
					// of the text instead of replacing.
					inArrowLoop = false;
				}
			}

			public void keyReleased(KeyEvent e)
			{
				// do nothing
			}
		});
	}

	/**
	 * Sets the console for execution mode. While in execution mode no modifying
	 * of the command is allowed
	 * 
	 * @param isExecuting
	 */
	private void setConsoleExecuting(boolean isExecuting)
	{
		setCommandExecuting(isExecuting);
		// Edit mode follows the executing state, so it is switched on and off together with the
		// isCommandExecuting flag.
		getIOConsole().setEditMode(isExecuting);
	}

	public void update(Observable o, Object arg)
	{
		// react on add/remove/change event in PermanentConnection
		if (o instanceof PermanentConnection.PermanentConnectionObservable)
		{
			if (arg instanceof IActiveEnvironmentChangedEvent)
			{
				IActiveEnvironmentChangedEvent event = (IActiveEnvironmentChangedEvent) arg;

				// Both are created in openConsole, so events that arrive before the console is
				// opened are ignored.
				if (getCurrentEnvironment() == null
						|| getMappedEnvironments() == null)
				{
					return;
				}

				// A removed server whose environment equals the current one also clears the
				// current server and library and refreshes the header. Any other removed server is
				// only dropped from the pool.
				if (event.isServerRemoved()
						&& event.getServer().getNdvConnection()
								.getEnvironment().equals(
										getCurrentEnvironment()
												.getEnvironment()))
				{
					// the removed server is the current one
					getCurrentEnvironment().updateServerEnvironment(null, ""); //$NON-NLS-1$
					getCurrentEnvironment().setLibrary(""); //$NON-NLS-1$
					updateHeader();
					getMappedEnvironments().remove(
							event.getServer().getNdvConnection());
				}
				else if (event.isServerRemoved())
				{
					getMappedEnvironments().remove(
							event.getServer().getNdvConnection());
				}
				else
				{
					// Branches are checked in order: added, changed, library switch, then
					// execution start or finish. Only the first matching case is applied.
					if (event.isServerAdded())
					{
						getCurrentEnvironment().updateServerEnvironment(
								event.getServer(),
								event.getServer().getNdvConnection()
										.getEnvironment());
						updateHeader();
						getMappedEnvironments().add(
								event.getServer().getNdvConnection());
					}
					else if (event.isServerChanged())
					{
						getCurrentEnvironment().updateServerEnvironment(
								event.getServer(),
								event.getServer().getNdvConnection()
										.getEnvironment());
						updateHeader();
					}
					else if (event.getLibrary() != null)
					{
						getCurrentEnvironment()
								.setLibrary(event.getLibrary());
						updateHeader();
					}
					else
					{
						if (event.isExecuting())
						{
							setConsoleExecuting(true);
						}
						else if (event.isExecutionFinished())
						{
							setConsoleExecuting(false);
						}
					}
				}
			}
		}
	}

	public void consolesAdded(IConsole[] consoles)
	{
	}

	public void consolesRemoved(IConsole[] consoles)
	{
		if (consoles == null)
		{
			return;
		}

		// After resetIOConsole the field is null, so a second removal notice returns here.
		if (ioConsole == null)
		{
			return;
		}

		for (int i = 0; i < consoles.length; i++)
		{
			// Only the removal of this console stops and cancels the job. Reset clears the shared
			// console and its name so that openConsole builds a new console next time.
			if (consoles[i].equals(getIOConsole()))
			{
				stopConsoleJob();
				cancelConsoleJob();

				resetIOConsole();
				break;
			}
		}
	}
}
