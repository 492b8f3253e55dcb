/*
 * Connects one running execution or debug session to the workbench. The constructor takes the
 * event, console and file-transfer streams from the debug channels, registers as an observer of
 * the EventTeller and as a workbench listener, and schedules background jobs. EventDispatchJob
 * reads objects from the event stream and hands each one to the EventTeller. update receives those
 * events and switches on their number; most handlers read a follow-up object from the same event
 * stream and then write a reply or an acknowledging NatDebugEvent(8). Console messages go to the
 * execution console, a file transfer starts once event 1 arrives, and runtime errors can lead to
 * opening the failing object in an editor. preShutdown closes the readers so the blocking jobs
 * stop without reporting an error.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.natural.devenv.services.attach.DebugAttach;
import com.zallador.natural.devenv.services.attach.DebugAttachException;
import com.zallador.natural.devenv.services.attach.IDebugAttach;
import com.zallador.natural.devenv.services.preferences.INaturalPreferences;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugEvent;
import com.zallador.natural.devenv.services.runtimeproxy.NdvException;
import com.zallador.natural.devenv.services.runtimeproxyclient.IDebugChannels;
import com.zallador.natural.devenv.services.runtimeproxyclient.SetupCommunication;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileParserProperties;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.LastMsgProcessor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.internal.NaturalServerError;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;
import com.zallador.naturalone.natural.ide.dialogs.internal.SqlLogin;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecutionListener;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalExecutionMap;
import com.zallador.naturalone.natural.ide.handlers.external.EditHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.pal.ICUCharsetCoder;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSysVar;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTypeLibIdFactory;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.ide.IDE;

/**
 * The class <b>ProcessEvents</b>.
 * 
 */
public class ProcessEvents implements Observer, IWorkbenchListener
{

	/**
	 * Incoming event stream. EventDispatchJob reads events from it, and update's handlers read the
	 * payload that follows their event from this same stream.
	 */
	private ObjectInputStream eventReader;

	/**
	 * Reply stream for the event channel. Handlers write either a result object or
	 * NatDebugEvent(8) as an acknowledgement.
	 */
	private ObjectOutputStream eventWriter;

	/**
	 * Console message stream. It may be null, and then neither the console nor ConsoleDispatchJob
	 * is created.
	 */
	private ObjectInputStream consoleReader;

	/**
	 * Observable that this object registers with in the constructor. It also carries the IStatus
	 * that ends EventDispatchJob.
	 */
	private EventTeller eventTeller = null;

	private INaturalPreferences naturalPreferences;

	private ObjectInputStream fileTransferPageReader;

	private ObjectOutputStream fileTransferPageWriter;

	/**
	 * Created in the constructor but scheduled only when update sees event 1.
	 */
	private FileTransferDispatchJob fFileTransferDispatch;

	private EventDispatchJob fEventDispatch;

	private ConsoleDispatchJob fConsoleDispatch;

	private INatExecute target;

	/**
	 * Text that addToStatusLine shows; outputStatusline sets it first.
	 */
	private String statusLineMessage =""; //$NON-NLS-1$

	private IWebBrowser browser = null;

	/**
	 * Part that was active right after the browser opened. PartListener compares closing parts
	 * against it, and activateBrowser brings it to the front.
	 */
	private IWorkbenchPart browserPart;

	/**
	 * Part that was active before the browser opened. It is re-activated when the browser closes.
	 */
	private IWorkbenchPart activePartBeforeExecute;

	/**
	 * Object being executed, possibly null. Every handler that needs project data checks it first.
	 */
	private INaturalObject naturalObject;

	/**
	 * Added in openBrowser and removed again after the browser part closes.
	 */
	private IPartListener partListener;

	/**
	 * Set only when a console stream exists, so consoleOut is only reached through a non-null
	 * fConsoleDispatch.
	 */
	private INaturalCommonConsole fExecutionconsole;

	/**
	 * Set by preShutdown. Read failures and part closings that follow are then treated as normal
	 * shutdown rather than errors.
	 */
	private boolean isShuttingDown = false;

	/**
	 * When true, handleExceptions uses the server-based edit path (ndvConnection, systemFile,
	 * executionLibrary) instead of the project object.
	 */
	private boolean isExecTargetServerView;

	private boolean isDebug;

	/**
	 * "Debug" or "Execute"; used as the name of all three jobs.
	 */
	private String errorCaption;

	/**
	 * Key used to look up the execution listener in NaturalExecutionMap and later to remove it.
	 */
	private int executionId;

	private INaturalExecutionListener executionListener;

	/**
	 * Built by handleExceptions only when a listener exists. It is passed to the listener's
	 * terminated call and stays null when no error was seen.
	 */
	private NaturalExecuteException naturalExecuteException;

	private INdvConnection ndvConnection;

	private String executionLibrary;

	private IPalTypeSystemFile systemFile;

	/**
	 * Together with lastStepLibFormat, a one-shot cache filled by getSteplibs so that a following
	 * getSteplibFormat for the same library skips a second server query; UNKNOWN means nothing is
	 * cached.
	 */
	private INaturalLibrary lastLibrarySearchOrderLibrary;

	private EStepLibFormat lastStepLibFormat = EStepLibFormat.UNKNOWN;

	/**
	 * Created lazily by getFileTransferIO.
	 */
	private INaturalFileTransferIO fileTransferIO;
	/**
	 * Indexed by the "natural.filetransfer.translation" preference, which must be 0 to 10 for the
	 * eleven entries. For example, 3 selects "German".
	 */
	private static final String[] fileTransferLang = { "Latin", //$NON-NLS-1$
			"Cyrillic", "Danish", "German", "Hebrew", "United States", "United Kingdom", "French", "User1", "User2", "User3" }; //$NON-NLS-10$

	/**
	 * The class <b>PartListener</b>.
	 * 
	 */
	private class PartListener implements IPartListener
	{

		/**
		 * Only partClosed does any work; the other callbacks exist to satisfy IPartListener.
		 */
		public void partActivated(IWorkbenchPart part)
		{
		}

		public void partBroughtToTop(IWorkbenchPart part)
		{
		}

		/**
		 * Reacts only when the recorded browser part closes outside shutdown. It re-activates the
		 * part that was active before execution, then removes itself through asyncExec, so removal
		 * happens after the current notification has returned.
		 */
		public void partClosed(IWorkbenchPart part)
		{
			if (browserPart == part && !isShuttingDown)
			{
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				if (workbenchWindow != null)
				{
					IWorkbenchPage workbenchPage = workbenchWindow
							.getActivePage();
					workbenchPage.activate(activePartBeforeExecute);
				}
				IWorkbench workBench = PlatformUI.getWorkbench();
				Display display = workBench.getDisplay();
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						IWorkbenchWindow wbWindow = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow();
						IPartService partService = wbWindow.getPartService();
						partService.removePartListener(partListener);
					}
				});
			}
		}

		public void partDeactivated(IWorkbenchPart part)
		{
		}

		public void partOpened(IWorkbenchPart part)
		{
		}
	}

	/**
	 * The class <b>ConsoleDispatchJob</b>.
	 * 
	 */
	private class ConsoleDispatchJob extends Job
	{

		/**
		 * Marked as a system job so it is not shown as a user task; errorCaption names it.
		 */
		public ConsoleDispatchJob()
		{
			super(errorCaption);
			setSystem(true);
		}

		/**
		 * Reads pairs from the console stream: a NatDebugEvent, then a String message, except
		 * after event 24, which ends the job with OK and has no message. End of stream also ends
		 * normally. A corrupt stream or any other failure cancels the job. An IOException during
		 * shutdown is expected, because preShutdown closes the reader under the blocked read.
		 */
		protected IStatus run(IProgressMonitor monitor)
		{
			NatDebugEvent event = null;
			String message = null;
			boolean doContinue = true;
			while (doContinue)
			{
				try
				{
					event = (NatDebugEvent) consoleReader.readObject();
					int consoleEvent = event.getEvent();
					if (consoleEvent == 24)
					{
						return Status.OK_STATUS;
					}
					message = (String) consoleReader.readObject();
					consoleOut(message, consoleEvent);
				}
				catch (StreamCorruptedException e)
				{
					return Status.CANCEL_STATUS;
				}
				catch (EOFException e)
				{
					doContinue = false;
				}
				catch (IOException e)
				{
					if (isShuttingDown)
					{
						break;
					}
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * Called from this job's loop and from handleExceptions. Synchronized so two calls cannot
		 * interleave their timestamp and message lines. The event number picks the console style,
		 * and an unknown number prints only the timestamp.
		 */
		public synchronized void consoleOut(String message, int consoleEvent)
		{
			fExecutionconsole.showConsole();
			fExecutionconsole.messageOut(showDataTime());
			switch (consoleEvent)
			{
			case 22:
				fExecutionconsole.infoOutLn(message);
				break;
			case 23:
				fExecutionconsole.errorOutLn(message);
				break;
			case 24:
				fExecutionconsole.warningOutLn(message);
				break;
			case 25:
				fExecutionconsole.messageOutLn(message);
				break;
			default:
				break;
			}
		}

		/**
		 * Produces the current time as hours, minutes, seconds and milliseconds in brackets plus a
		 * tab, for example "[09:05:03.007]\t".
		 */
		private String showDataTime()
		{
			SimpleDateFormat formatter = new SimpleDateFormat("[HH:mm:ss.SSS]"); //$NON-NLS-1$
			String out = formatter.format(new Date()) + "\t"; //$NON-NLS-1$
			return out;
		}
	}

	/**
	 * The class <b>FileTransferDispatchJob</b>.
	 * 
	 */
	private class FileTransferDispatchJob extends Job
	{

		public FileTransferDispatchJob()
		{
			super(errorCaption);
			setSystem(true);
		}

		/**
		 * Runs one whole file transfer over the file-transfer streams. It uses the translation
		 * name chosen by preference, the lazily created IO helper and the session's PAL
		 * properties. An IOException is only printed, and the job always reports OK.
		 */
		protected IStatus run(IProgressMonitor monitor)
		{
			try
			{
				int selection = NaturalPreferenceContext.getPreferenceStore()
						.getInt("natural.filetransfer.translation"); //$NON-NLS-1$
				// getPalProperties returns null when the target is neither a debug target with a
				// thread nor an exec target with a NaturalProcess.
				SetupCommunication.performFileTransfer(fileTransferPageReader,
						fileTransferPageWriter, getFileTransferIO(), fileTransferLang[selection], getPalProperties(), false);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * The class <b>EventDispatchJob</b>.
	 * 
	 */
	private class EventDispatchJob extends Job
	{

		public EventDispatchJob()
		{
			super(errorCaption);
			setSystem(true);
		}

		/**
		 * Loops until the target reports its session terminated, handing each event to the
		 * EventTeller. After each event, a non-null status on the teller ends the loop and becomes
		 * the job result. End of stream terminates the session quietly. Other read errors
		 * terminate it and return an ERROR status, except during shutdown.
		 */
		protected IStatus run(IProgressMonitor monitor)
		{

			NatDebugEvent event = null;
			while (!target.isSessionTerminated())
			{
				try
				{
					Object tmp = eventReader.readObject();
					// A PalResultException can arrive in place of an event. A synthetic event 2 is
					// told first so update runs its normal termination path, and the error message
					// becomes the job's status.
					if (tmp instanceof PalResultException)
					{
						eventTeller
								.tellEvent(new NatDebugEvent(2));
						PalResultException resultException = (PalResultException) tmp;
						return new Status(
								IStatus.ERROR,
								"nat.debugModel", 11, resultException.getMessage(), null);
					}
					event = (NatDebugEvent) tmp;
					// Null objects on the stream are skipped without ending the loop.
					if (event == null)
					{
						continue;
					}
					eventTeller.tellEvent(event);
					// A status placed on the teller, for example by update's error handling or
					// handleExceptions, ends the loop and becomes the job's result.
					IStatus status = eventTeller.getStatus();
					if (status == null)
					{
						continue;
					}
					return status;
				}
				catch (EOFException e)
				{
					target.terminateSession(false);
					break;
				}
				catch (IOException e)
				{
					if (isShuttingDown)
					{
						break;
					}
					target.terminateSession(false);
					return new Status(
							IStatus.ERROR,
							"nat.debugModel", 11, e.getMessage(), e);
				}
				catch (ClassNotFoundException e)
				{
					target.terminateSession(false);
					return new Status(
							IStatus.ERROR,
							"nat.debugModel", 11, e.getMessage(), e);
				}
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Holds the shell, the runtime error and the failing object's name for one error dialog and
	 * its optional Edit follow-up.
	 */
	private static class RuntimeError
	{

		private Shell shell;

		private PalResultException palResultException;

		private String object;

		private Shell getShell()
		{
			return shell;
		}

		private PalResultException getPalResultException()
		{
			return palResultException;
		}

		private String getObject()
		{
			return object;
		}

		private RuntimeError(ConsoleDispatchJob fConsoleDispatch, Shell shell,
				String caption, String object,
				PalResultException palResultException)
		{
			this.palResultException = palResultException;
			this.shell = shell;
			this.object = object;
		}

		/**
		 * Runnable for syncExec that shows an error dialog with Edit and Cancel buttons and
		 * records which one was chosen.
		 */
		private final class CommandError implements Runnable
		{

			private int ret;

			private String caption;

			private String text;

			CommandError(String caption, String text)
			{
				this.caption = caption;
				this.text = text;
			}

			/**
			 * Maps the button index to a dialog id: 0 (Edit) becomes OK_ID and 1 (Cancel) becomes
			 * CANCEL_ID. A return code of -1 is also treated as Cancel.
			 */
			public void run()
			{
				int[] result = new int[1];
				int[] resultId =
				{ IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID };
				String[] labels = null;
				labels = new String[]
				{ "Edit", IDialogConstants.CANCEL_LABEL }; //$NON-NLS-1$
				final MessageDialog dialog = new MessageDialog(null, caption,
						null, text, MessageDialog.ERROR, labels, 0);
				dialog.open();
				if (dialog.getReturnCode() == -1)
				{
					result[0] = IDialogConstants.CANCEL_ID;
				}
				else
				{
					result[0] = resultId[dialog.getReturnCode()];
				}
				ret = result[0];
			}

			/**
			 * Meaningful only after run has completed; popupErrorDialog uses syncExec, so run has
			 * finished before this is read.
			 */
			private int retVal()
			{
				return ret;
			}
		}

		/**
		 * Opens the object's file in an editor on the UI thread and has NaturalServerError show
		 * the stored error in that source. syncExec blocks the caller until this is done.
		 */
		private void edit(final INaturalObject naturalObject)
		{
			getShell().getDisplay().syncExec(new Runnable()
			{

				public void run()
				{
					IWorkbenchPage page = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
					try
					{
						IEditorPart editor = IDE.openEditor(page,
								naturalObject.getFile(), true);
						NaturalServerError.displayInSourceEditor(editor,
								naturalObject,
								getPalResultException());
					}
					catch (PartInitException e)
					{
						NaturalLog.logError(e);
					}
				}
			});
		}

		/**
		 * Maps a single-bit object type flag from the server to an object type. Any other value
		 * falls back to PROGRAM; for example 64 gives MAP, while 3 gives PROGRAM.
		 */
		private ENaturalObjectType getType(int type)
		{
			switch (type)
			{
			case 1:
				return ENaturalObjectType.GDA;
			case 2:
				return ENaturalObjectType.LDA;
			case 4:
				return ENaturalObjectType.PDA;
			case 8:
				return ENaturalObjectType.DDM;
			case 16:
				return ENaturalObjectType.PROGRAM;
			case 32:
				return ENaturalObjectType.SUBPROGRAM;
			case 64:
				return ENaturalObjectType.MAP;
			case 128:
				return ENaturalObjectType.COPYCODE;
			case 256:
				return ENaturalObjectType.SUBROUTINE;
			case 512:
				return ENaturalObjectType.HELPROUTINE;
			case 1024:
				return ENaturalObjectType.CLASS;
			case 2048:
				return ENaturalObjectType.DIALOG;
			}

			return ENaturalObjectType.PROGRAM;
		}

		/**
		 * Looks the error's object name up in the executed object's library, trying the types in
		 * the array's order and opening the first match. A name that exists under several types
		 * therefore opens as the earliest one listed, so DIALOG wins over PROGRAM. If nothing is
		 * found, the user may download the object instead.
		 */
		private void performEdit(INaturalObject naturalObject)
		{
			final ENaturalObjectType[] naturalObjectTypes =
			{ ENaturalObjectType.DIALOG, ENaturalObjectType.LDA,
					ENaturalObjectType.GDA, ENaturalObjectType.PDA,
					ENaturalObjectType.CLASS, ENaturalObjectType.MAP,
					ENaturalObjectType.ADAPTER, ENaturalObjectType.SUBPROGRAM,
					ENaturalObjectType.SUBROUTINE,
					ENaturalObjectType.FUNCTION,
					ENaturalObjectType.HELPROUTINE, ENaturalObjectType.PROGRAM,
					ENaturalObjectType.COPYCODE };
			INaturalSource naturalSource = null;
			if (naturalObject instanceof INaturalSource)
			{
				naturalSource = (INaturalSource) naturalObject;
			}
			INaturalBuilderObjectProviderX builderObjectProviderX = NaturalBuilder
					.createObjectProviderX(naturalSource.getNaturalLibrary());
			INaturalObject foundNaturalObject = null;
			for (ENaturalObjectType current : naturalObjectTypes)
			{
				foundNaturalObject = builderObjectProviderX.getNaturalObject(
						getObject(), current);
				if (foundNaturalObject != null)
				{
					edit(foundNaturalObject);
					break;
				}
			}
			if (foundNaturalObject == null)
			{
				int result = FeedBack
						.queryDownloadObject(
								shell,
								"Confirm Object Download", "The object '" + getObject() + "' cannot be found in the project!\n\nDo you want to download the object from the server?", false); //$NON-NLS-1$
				// 2: the user chose to download the object
				if (result == 2)
				{
					NaturalProjectConnection naturalProjectConnection = null;
					boolean downloaded = false;
					try
					{
						naturalProjectConnection = naturalObject
								.getNaturalProject().getConnection();
						boolean isConnected = naturalProjectConnection
								.connect();
						if (!isConnected)
						{
							return;
						}
						// The download placeholder starts as a SUBPROGRAM in the executed object's
						// library. Its real type is set from the server's record before it is
						// saved.
						INaturalObject searchObject = NaturalObject
								.create(naturalObject.getNaturalProject(),
										getObject(),
										ENaturalObjectType.SUBPROGRAM);
						searchObject.setNaturalLibrary(naturalObject
								.getNaturalLibrary());

						downloaded = searchObject.download(
								naturalProjectConnection, true, true);
						if (!downloaded)
						{
							return;
						}

						// The system file combines the library name with the executed object's
						// library database id and file number.
						IPalTypeSystemFile systemFile = naturalProjectConnection
								.getPalTypeSystemFile(
										searchObject.getNaturalLibrary()
												.getName(), naturalObject
												.getNaturalLibrary()
												.getDatabaseID(), naturalObject
												.getNaturalLibrary()
												.getFileNumber(), false);
						// A non-null result confirms the object exists on the server and supplies
						// the type flag that getType converts.
						IPalTypeObject palTypeObject = naturalProjectConnection
								.exists(systemFile, searchObject
										.getNaturalLibrary().getName(),
										getObject(), 1);
						if (palTypeObject != null)
						{
							ENaturalObjectType searchObjectType = getType(palTypeObject
									.getType());
							searchObject.setType(searchObjectType);
							searchObject.save();
							edit(searchObject);
						}
						else
						{
							FeedBack.displayError("Error During Download", "Object " + searchObject.getName() + " not found on the server!"); //$NON-NLS-1$
						}
					}
					catch (NaturalObjectException e)
					{
						NaturalLog.logError(e);
						e.printStackTrace();
					}
					catch (PalResultException e)
					{
						NaturalLog.logError(e);
						return;
					}
					catch (NaturalLibraryException e)
					{
						NaturalLog.logError(e);
						return;
					}
					catch (IOException e)
					{
						NaturalLog.logError(e);
						return;
					}
					catch (CoreException e)
					{
						NaturalLog.logError(e);
						return;
					}
					finally
					{
						// Runs on every exit, including the early returns after a failed connect
						// or download, so a connection opened above is disconnected there as well.
						if (naturalProjectConnection.isConnected())
						{
							naturalProjectConnection.disconnect();
						}
					}
				}
			}
		}

		/**
		 * Builds a library id from the system file's database, file number, password and cipher,
		 * plus the library name. It then fetches the object through the server, attaches the
		 * runtime error and opens it with EditHandler. Lookup failures are shown in a dialog
		 * titled "Edit " plus the object name.
		 */
		private void performEdit(INdvConnection ndvConnection,
				IPalTypeSystemFile systemFile, String library)
		{
			INaturalServer naturalServer = NaturalServerFactory
					.newInstance(ndvConnection);
			try
			{
				IPalTypeLibId libId = PalTypeLibIdFactory.newInstance(
						systemFile.getDatabaseId(),
						systemFile.getFileNumber(), library,
						systemFile.getPassword(), systemFile.getCipher());
				INdvObject ndvObject = NdvViewObjectNode.getObject(
						naturalServer, libId, object);
				ndvObject.setResultException(palResultException);
				EditHandler handler = new EditHandler();
				handler.execute(ndvObject, shell);
			}
			catch (PalResultException e)
			{
				FeedBack.displayError("Edit " + object, e.getMessage()); //$NON-NLS-1$
			}
			catch (IOException e)
			{
				FeedBack.displayError("Edit " + object, e.getMessage()); //$NON-NLS-1$
			}
		}

		/**
		 * Shows CommandError synchronously on the display thread. Returns OK_ID if Edit was
		 * pressed and CANCEL_ID otherwise.
		 */
		private int popupErrorDialog()
		{
			Display display = PlatformUI.getWorkbench().getDisplay();
			RuntimeError.CommandError commandError = new RuntimeError.CommandError(
					"Natural Runtime Error", //$NON-NLS-1$
					palResultException.getMessage());
			display.syncExec(commandError);
			return commandError.retVal();
		}

		/**
		 * Server-view variant: editing happens only when the user pressed Edit.
		 */
		void displayError(INdvConnection ndvConnection,
				IPalTypeSystemFile systemFile, String library)
		{
			if (popupErrorDialog() == IDialogConstants.OK_ID)
			{
				performEdit(ndvConnection, systemFile, library);
			}
		}

		/**
		 * Project variant: editing happens only when the user pressed Edit.
		 */
		void displayError(INaturalObject naturalObject)
		{
			if (popupErrorDialog() == IDialogConstants.OK_ID)
			{
				performEdit(naturalObject);
			}
		}
	}

	/**
	 * Wires all streams and collaborators, then starts the jobs. The observer registration comes
	 * before fEventDispatch.schedule, so no event told by the dispatch job can arrive before
	 * update is listening.
	 */
	public ProcessEvents(INatExecute target, IDebugChannels debugChannels,
			EventTeller eventTeller, INaturalPreferences naturalPreferences,
			INaturalObject naturalObject, boolean isExecTargetServerView,
			boolean isDebug, int executionId,
			final INdvConnection ndvConnection,
			final String executionLibrary,
			final IPalTypeSystemFile systemFile) throws CoreException
	{
		this.target = target;
		this.eventReader = debugChannels.getEventReader();
		this.eventWriter = debugChannels.getEventWriter();
		this.fileTransferPageReader = debugChannels.getFileTransferReader();
		this.fileTransferPageWriter = debugChannels.getFileTransferWriter();
		this.consoleReader = debugChannels.getConsoleReader();
		this.eventTeller = eventTeller;
		this.naturalPreferences = naturalPreferences;
		this.naturalObject = naturalObject;
		this.isExecTargetServerView = isExecTargetServerView;
		this.isDebug = isDebug;
		this.executionId = executionId;
		// May return null when no listener was registered for this execution; every later use
		// checks for that.
		executionListener = NaturalExecutionMap
				.getExecutionListener(executionId);
		this.errorCaption = (this.isDebug ? "Debug" : "Execute"); //$NON-NLS-1$
		this.ndvConnection = ndvConnection;
		this.executionLibrary = executionLibrary;
		this.systemFile = systemFile;

		eventTeller.addObserver(this);

		// Lets preShutdown close the streams when the workbench exits.
		PlatformUI.getWorkbench().addWorkbenchListener(this);

		if (target instanceof NatDebugTarget)
		{
			NatDebugTarget tar = (NatDebugTarget) target;
			// Gives the debug target a back reference to this event processor.
			tar.setEvents(this);
		}

		fFileTransferDispatch = new FileTransferDispatchJob();
		fEventDispatch = new EventDispatchJob();
		fEventDispatch.schedule();
		if (this.consoleReader != null)
		{
			fExecutionconsole = NaturalCommonConsole.getConsole("Natural Execution"); //$NON-NLS-1$
			fConsoleDispatch = new ConsoleDispatchJob();
			fConsoleDispatch.schedule();
		}
	}

	/**
	 * Exposes the same stream the dispatch job reads, so reads made elsewhere take objects from
	 * the same sequence.
	 */
	public ObjectInputStream getEventReader()
	{
		return this.eventReader;
	}

	public final EventTeller getEventTeller()
	{
		return this.eventTeller;
	}

	/**
	 * Reads one object from the event stream. I/O and class-loading failures are logged and give
	 * null, so callers cannot tell a failure from a null object.
	 */
	public Object getNextEvent()
	{
		try
		{
			return eventReader.readObject();
		}
		catch (IOException e)
		{
			NaturalLog.logError(e);
		}
		catch (ClassNotFoundException e)
		{
			NaturalLog.logError(e);
		}
		return null;
	}

	/**
	 * Stores the text, then shows it synchronously on the UI thread through addToStatusLine.
	 */
	public void outputStatusline(String text)
	{
		setStatusLineMessage(text);
		addToStatusLine();
	}

	/**
	 * Acts only on NatDebugEvents from the EventTeller; unknown event numbers are ignored. If any
	 * handler fails to read or write the streams, the busy indicator is disposed, the session is
	 * terminated and an ERROR status is put on the teller so the dispatch job ends with it.
	 */
	public void update(Observable observable, Object obj)
	{
		try
		{
			if (observable instanceof EventTeller)
			{
				if (obj instanceof NatDebugEvent)
				{
					NatDebugEvent event = (NatDebugEvent) obj;
					switch (event.getEvent())
					{
					// Event 2 acknowledges and ends the session, then resets the status-line
					// progress bar.
					case 2:
						terminateSession();
						clearProgressBar();
						break;
					// Event 15 opens the I/O browser at the URL built from the preferences.
					case 15:
					{
						DebugCorePlugin.disposeBusyIndicator();
						String url = SetupCommunication
								.constructBrowserUrl(naturalPreferences);
						openBrowser(url);
						break;
					}
					// Event 16 closes the browser and acknowledges with event 8.
					case 16:
						closeBrowser();
						eventWriter.writeObject(new NatDebugEvent(8));
						break;
					case 17:
						activateBrowser();
						break;
					case 18:
						terminateMFSession();
						break;
					case 19: // SQL A4SQL
						sqlLogin();
						break;
					case 20: // retrieve steplibs
						getSteplibs();
						break;
					case 7:
						handleExceptions();
						break;
					case 21:
						getNatParm();
						break;
					// Event 1 loads the debug thread's PAL properties before the file transfer job
					// is scheduled, so the job's getPalProperties call finds them.
					case 1:
						DebugCorePlugin.disposeBusyIndicator();
						if (target instanceof NatDebugTarget)
						{
							NatDebugThread debugThread = ((NatDebugTarget) target).getThread();
							if (debugThread != null)
							{
								try
								{
									debugThread.loadPalProperties();
								}
								catch (DebugException e)
								{
									NaturalLog.logError(e);
								}
							}
						}
						fFileTransferDispatch.schedule();
						break;
					case 26:
						getSystemVariables();
						break;
					case 27:
						getSteplibFormat();
						break;
					case 28:
						attachCleanup();
						break;
					case 30:
						getLastMsg();
						break;
					}
				}
			}
		}
		catch (IOException e)
		{
			DebugCorePlugin.disposeBusyIndicator();
			target.terminateSession(false);
			eventTeller.setStatus(new Status(
					IStatus.ERROR,
					"nat.debugModel", 11, e.getMessage(), e));
		}
		catch (ClassNotFoundException e)
		{
			DebugCorePlugin.disposeBusyIndicator();
			target.terminateSession(false);
			eventTeller.setStatus(new Status(
					IStatus.ERROR,
					"nat.debugModel", 11, e.getMessage(), e));
		}
	}

	/**
	 * Decodes codepage bytes through ICUCharsetCoder and copies them character by character into a
	 * buffer. A single trailing zero character is dropped: "AB\0" becomes "AB", while "AB\0\0"
	 * keeps one zero. Empty input gives an empty buffer.
	 */
	protected final StringBuffer getUtf16ICU(byte[] codepageRecord,
			String charsetName) throws UnsupportedEncodingException,
			IOException
	{
		StringBuffer buffer = new StringBuffer();
		Reader in = new StringReader(ICUCharsetCoder.decode(charsetName,
				codepageRecord));
		int ch;
		while ((ch = in.read()) > -1)
		{
			buffer.append((char) ch);
		}
		in.close();
		int length = buffer.length();
		if (length > 0 && buffer.charAt(length - 1) == 0)
		{
			buffer.deleteCharAt(length - 1);
		}
		return buffer;
	}

	/**
	 * Encodes the string in the given charset and widens each signed byte to 0 to 255, optionally
	 * appending a 0 terminator. For example, "é" in ISO-8859-1 is byte -23, which becomes 233, so
	 * append0 gives {233, 0}. An unsupported charset throws before the array is allocated, so null
	 * is returned.
	 */
	protected final int[] utf16ToCharset(String in, String charsetName,
			boolean append0)
	{
		byte[] utf8;
		int intUtf8Characters[] = null;
		try
		{
			utf8 = in.getBytes(charsetName);
			if (append0)
			{
				intUtf8Characters = new int[utf8.length + 1];

			}
			else
			{
				intUtf8Characters = new int[utf8.length];
			}
			for (int k = 0; k < utf8.length; k++)
			{
				intUtf8Characters[k] = utf8[k];
				if (intUtf8Characters[k] < 0)
				{
					intUtf8Characters[k] += 256;
				}
			}
			if (append0)
			{
				intUtf8Characters[utf8.length] = 0;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return intUtf8Characters;
	}

	/**
	 * Brings the browser part to the front on the UI thread; does nothing if no browser was
	 * opened.
	 */
	private void activateBrowser()
	{
		IWorkbench workBench = PlatformUI.getWorkbench();
		Display display = workBench.getDisplay();
		display.syncExec(new Runnable()
		{
			public void run()
			{
				if (browserPart != null)
				{
					IWorkbenchWindow workbenchWindow = PlatformUI
							.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage workbenchPage = workbenchWindow
							.getActivePage();
					workbenchPage.activate(browserPart);
				}
			}
		});
	}

	/**
	 * Finds the active part's action bars through its editor or view site and sets the stored
	 * message. A part whose site is neither kind gets no message.
	 */
	private void addToStatusLine()
	{
		IWorkbench workBench = PlatformUI.getWorkbench();
		Display display = workBench.getDisplay();
		display.syncExec(new Runnable()
		{
			public void run()
			{
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IPartService partService = workbenchWindow.getPartService();
				IWorkbenchPart workbenchPart = partService.getActivePart();
				IWorkbenchPartSite workbenchPartSite = workbenchPart.getSite();
				IActionBars actionBars = null;
				if (workbenchPartSite instanceof IEditorSite)
				{
					IEditorSite editorSite = (IEditorSite) workbenchPartSite;
					actionBars = editorSite.getActionBars();
				}
				else if (workbenchPartSite instanceof IViewSite)
				{
					IViewSite viewSite = (IViewSite) workbenchPartSite;
					actionBars = viewSite.getActionBars();
				}
				if (actionBars != null)
				{
					IStatusLineManager statusLineManager = actionBars
							.getStatusLineManager();
					statusLineManager.setMessage(getStatusLineMessage());
				}
			}
		});
	}

	/**
	 * Begins, completes and finishes a one-unit task on the active part's status line monitor,
	 * which resets the progress display after termination.
	 */
	private void clearProgressBar()
	{
		IWorkbench workBench = PlatformUI.getWorkbench();
		Display display = workBench.getDisplay();
		display.syncExec(new Runnable()
		{
			public void run()
			{
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				if (workbenchWindow != null)
				{
					IPartService partService = workbenchWindow.getPartService();
					IWorkbenchPart workbenchPart = partService.getActivePart();
					IWorkbenchPartSite workbenchPartSite = workbenchPart
							.getSite();
					IActionBars actionBars = null;
					if (workbenchPartSite instanceof IEditorSite)
					{
						IEditorSite editorSite = (IEditorSite) workbenchPartSite;
						actionBars = editorSite.getActionBars();
					}
					else if (workbenchPartSite instanceof IViewSite)
					{
						IViewSite viewSite = (IViewSite) workbenchPartSite;
						actionBars = viewSite.getActionBars();
					}
					if (actionBars != null)
					{
						IStatusLineManager statusLineManager = actionBars
								.getStatusLineManager();
						IProgressMonitor monitor = statusLineManager
								.getProgressMonitor();
						monitor.beginTask("done", 1); //$NON-NLS-1$
						monitor.worked(1);
						monitor.done();
					}
				}
			}
		});
	}

	/**
	 * Closes the browser and re-activates the part that was active before execution, both on the
	 * UI thread; does nothing if no browser exists.
	 */
	private void closeBrowser()
	{
		IWorkbench workBench = PlatformUI.getWorkbench();
		Display display = workBench.getDisplay();
		display.syncExec(new Runnable()
		{
			public void run()
			{
				if (browser != null)
				{
					browser.close();
					IWorkbenchWindow workbenchWindow = PlatformUI
							.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage workbenchPage = workbenchWindow
							.getActivePage();
					workbenchPage.activate(activePartBeforeExecute);
				}
			}
		});
	}

	/**
	 * Reads a list of last-message records between startRetrieval and stopRetrieval on the shared
	 * processor. The project is null when there is no executed object. The acknowledgement is
	 * written as soon as the list is read, before local processing. Records are numbered from 1 in
	 * arrival order, so three records get 1, 2 and 3.
	 */
	@SuppressWarnings("unchecked")
	private void getLastMsg() throws IOException, ClassNotFoundException
	{
		ILastMsgCallBack lastMsgProcessor = LastMsgProcessor.getInstance();
		((LastMsgProcessor) lastMsgProcessor)
				.setNaturalProject(this.naturalObject != null ? this.naturalObject
						.getNaturalProject()
						: null);
		lastMsgProcessor.startRetrieval();
		List<ILastMsgRecord> lastMsgs = (List<ILastMsgRecord>) this.eventReader
				.readObject();
		this.eventWriter.writeObject(new NatDebugEvent(8));
		int order = 0;
		for (ILastMsgRecord record : lastMsgs)
		{
			order++;
			record.setOrder(order);
			lastMsgProcessor.message(record);
		}

		lastMsgProcessor.stopRetrieval();
	}

	/**
	 * Reads the system-variable array and, when the executed object has a project, sets the first
	 * entry's language to the number of the project's ulang. The array is then written back
	 * unchanged otherwise. With a project present, the array must have at least one element.
	 */
	private void getSystemVariables() throws IOException, ClassNotFoundException
	{
		IPalTypeSysVar[] sysVars = (IPalTypeSysVar[]) eventReader.readObject();
		if (naturalObject != null)
		{
			INaturalProject currentProject = naturalObject.getNaturalProject();
			if (currentProject != null)
			{
				ENaturalLanguage language = currentProject.getProperties()
						.getGeneralProperties().getUlang();
				int languageCode = language.getNumber();
				sysVars[0].setLanguage(languageCode);
			}
		}
		eventWriter.writeObject(sysVars);
	}

	/**
	 * Reads the parameters and overlays them with parser properties. The library's properties are
	 * used when the connection uses a security server, and the project's otherwise, with a flag
	 * telling whether the connection is of mainframe type. Without an executed object the
	 * parameters are echoed back untouched.
	 */
	private void getNatParm() throws IOException, ClassNotFoundException
	{
		INatParm natParm = (INatParm) eventReader.readObject();
		if (naturalObject != null)
		{
			INaturalProject currentProject = naturalObject.getNaturalProject();
			INaturalFileParserProperties projectParserProperties = currentProject
					.getNaturalParserProperties();
			if (currentProject.getConnectionProperties().isSecurityServer())
			{
				projectParserProperties = this.naturalObject.getNaturalLibrary()
						.getNaturalParserProperties();
			}
			boolean IsMF = currentProject.getConnectionProperties()
					.getConnectionType() == ENaturalProjectConnectionType.MAINFRAME;
			SetupCommunication.overlayNatParm(natParm,
					projectParserProperties, IsMF);
		}
		eventWriter.writeObject(natParm);
	}

	private String getStatusLineMessage()
	{
		return this.statusLineMessage;
	}

	/**
	 * Replies with the library search order for the requested library name. The default reply is a
	 * single freshly created lib id when there is no object or the library is unknown. The
	 * connection is opened only if needed and closed only when this method opened it. The format
	 * obtained here is cached for the next getSteplibFormat call.
	 */
	private void getSteplibs() throws IOException, ClassNotFoundException
	{
		String library = (String) eventReader.readObject();
		IPalTypeLibId[] libIds = new IPalTypeLibId[1];
		libIds[0] = PalTypeLibIdFactory.newInstance();
		if (this.naturalObject != null)
		{
			INaturalProject currentProject = this.naturalObject
					.getNaturalProject();
			INaturalLibrary naturalLibrary = currentProject
					.getNaturalLibrary(library);
			if (naturalLibrary != null)
			{
				INaturalProjectConnection naturalProjectConnection = currentProject
						.getConnection();
				boolean disconnect = false;
				if (!naturalProjectConnection.isConnected())
				{
					naturalProjectConnection.connect();
					disconnect = true;
				}
				libIds = naturalProjectConnection.getLibrarySearchOrder(
						naturalLibrary, false, true);
				this.lastStepLibFormat = naturalProjectConnection
						.getLibrarySearchOrderFormat(naturalLibrary, false);
				this.lastLibrarySearchOrderLibrary = naturalLibrary;
				if (disconnect)
				{
					naturalProjectConnection.disconnect();
				}
			}
		}
		this.eventWriter.writeObject(libIds);
	}

	/**
	 * Reads a client id and stops the attach session for it. Failures are only logged, and no
	 * reply is written.
	 */
	private void attachCleanup() throws IOException, ClassNotFoundException
	{
		String clientId = (String) eventReader.readObject();
		IDebugAttach debugAttach = new DebugAttach(clientId);
		try
		{
			DebugAttachUtil.stop(debugAttach);
		}
		catch (DebugAttachException e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Replies with the search-order format for the requested library, or UNKNOWN when there is no
	 * object or library. A cached format from getSteplibs is used only when the library name
	 * matches, and is cleared on use, so it serves one request. Otherwise the server is queried,
	 * connecting only if needed.
	 */
	private void getSteplibFormat() throws IOException,
			ClassNotFoundException
	{
		String library = (String) eventReader.readObject();
		EStepLibFormat stepLibFormat = EStepLibFormat.UNKNOWN;
		if (this.naturalObject != null)
		{
			INaturalProject currentProject = this.naturalObject
					.getNaturalProject();
			INaturalLibrary naturalLibrary = currentProject
					.getNaturalLibrary(library);
			if (naturalLibrary != null)
			{
				if (this.lastLibrarySearchOrderLibrary != null
						&& this.lastLibrarySearchOrderLibrary.getName().equals(
								naturalLibrary.getName())
						&& this.lastStepLibFormat != EStepLibFormat.UNKNOWN)
				{
					stepLibFormat = this.lastStepLibFormat;
					lastStepLibFormat = EStepLibFormat.UNKNOWN;
					lastLibrarySearchOrderLibrary = null;
				}
				else
				{
					INaturalProjectConnection naturalProjectConnection = currentProject
							.getConnection();
					boolean disconnect = false;
					if (!naturalProjectConnection.isConnected())
					{
						naturalProjectConnection.connect();
						disconnect = true;
					}
					stepLibFormat = naturalProjectConnection
							.getLibrarySearchOrderFormat(naturalLibrary, false);
					if (disconnect)
					{
						naturalProjectConnection.disconnect();
					}
				}
			}
		}
		this.eventWriter.writeObject(stepLibFormat);
	}

	/**
	 * Takes PAL properties from the debug thread for debug targets or from the NaturalProcess for
	 * exec targets. Returns null in every other case.
	 */
	private IPalProperties getPalProperties()
	{
		if (target instanceof NatDebugTarget)
		{
			NatDebugThread debugThread = ((NatDebugTarget) target).getThread();
			if (debugThread != null)
			{
				return debugThread.getPalProperties();
			}
		}
		else if (target instanceof NatExecTarget)
		{
			IProcess process = ((NatExecTarget) target).getProcess();
			if (process instanceof NaturalProcess)
			{
				return ((NaturalProcess) process).getPalProperties();
			}
		}
		return null;
	}

	/**
	 * Creates the part listener at once; the rest runs later on the UI thread. It registers the
	 * listener, remembers the active part, opens the I/O browser on the URL and records the part
	 * then active as the browser part. A malformed URL or a part failure is only logged.
	 */
	private void openBrowser(final String url)
	{
		IWorkbench workBench = PlatformUI.getWorkbench();
		Display display = workBench.getDisplay();
		partListener = new PartListener();
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchBrowserSupport bs = wb.getBrowserSupport();
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IPartService partService = workbenchWindow.getPartService();
				partService.addPartListener(partListener);
				activePartBeforeExecute = partService.getActivePart();
				try
				{
					int id = 32;
					browser = bs.createBrowser(id, null, "Natural I/O", "WEBIO"); //$NON-NLS-1$
					browser.openURL(new URL(url));
					workbenchWindow = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					partService = workbenchWindow.getPartService();
					// The part active right after openURL is taken to be the browser; PartListener
					// relies on this to detect the browser closing.
					browserPart = partService.getActivePart();
				}
				catch (PartInitException e)
				{
					NaturalLog.logError(e);
				}
				catch (MalformedURLException e)
				{
					NaturalLog.logError(e);
				}
			}
		});
	}
	
	private void setStatusLineMessage(String statusLineMessage)
	{
		this.statusLineMessage = statusLineMessage;
	}

	/**
	 * Reads the SQL authentication request, lets the SqlLogin dialog on the active window's shell
	 * handle it, and writes back whatever handleLogin returns.
	 */
	private void sqlLogin() throws IOException, ClassNotFoundException
	{
		IPalTypeSQLAuthentification palTypeSQLIdentification = (IPalTypeSQLAuthentification) eventReader
				.readObject();
		IPalSQLIdentification identification = new SqlLogin(
				DebugCorePlugin.getShellOfActiveWindow());
		palTypeSQLIdentification = identification
				.handleLogin(palTypeSQLIdentification);
		eventWriter.writeObject(palTypeSQLIdentification);
	}

	/**
	 * Acknowledges, terminates the session with false, then notifies the execution listener with
	 * any exception recorded by handleExceptions. The listener is removed from the map so this
	 * path notifies it once.
	 */
	private void terminateSession() throws IOException
	{
		DebugCorePlugin.disposeBusyIndicator();
		eventWriter.writeObject(new NatDebugEvent(8));
		target.terminateSession(false);
		if (executionListener != null)
		{
			executionListener.terminated(naturalExecuteException);
			NaturalExecutionMap.removeExecutionListener(executionId);
		}
	}

	/**
	 * Acknowledges and terminates with true, without notifying the execution listener.
	 */
	private void terminateMFSession() throws IOException
	{
		eventWriter.writeObject(new NatDebugEvent(8));
		target.terminateSession(true);
	}

	/**
	 * Reads an exception object and turns it into a status. A PalResultException warning only
	 * reaches the status line and the log. Other PalResultExceptions count as Natural errors.
	 * NdvExceptions of kind 1, 2 or 3 get replacement messages, and every NdvException becomes an
	 * ERROR status. Any other exception type, or a null, produces no status, no reply and no
	 * listener call.
	 */
	private void handleExceptions() throws IOException, ClassNotFoundException
	{
		DebugCorePlugin.disposeBusyIndicator();
		IStatus status = null;
		Exception exception = (Exception) eventReader.readObject();
		NdvException ndvException = null;
		if (exception != null)
		{
			boolean isNaturalError = false;
			PalResultException resultException = null;
			if (exception instanceof PalResultException)
			{
				resultException = (PalResultException) exception;
				if (resultException.getErrorKind() == PalResultException.WARNING)
				{
					outputStatusline("Startup warning:: " + resultException.getMessage()); //$NON-NLS-1$
					NaturalLog.logWarning(exception.getMessage(), exception);
				}
				else
				{
					isNaturalError = true;
					status = new Status(
							IStatus.ERROR,
							"nat.debugModel", 11, resultException.getMessage(), resultException);
				}
			}
			else if ((Object) exception instanceof NdvException)
			{
				ndvException = (NdvException) (Object) exception;
				if (ndvException.getExceptionKind() == 1)
				{
					int screenPortTimeout = NaturalPreferenceContext
							.getPreferenceStore()
							.getInt("natural.io.timeout"); //$NON-NLS-1$
					// The timeout message shows the configured application server host and port
					// and the "natural.io.timeout" preference in seconds.
					String msg = "A timeout occurred. The application/web server did not connect. In the Launch Configuration preferences, check whether the application/web server name (" + naturalPreferences.getAppServerHost() + ") and port number (" + naturalPreferences.getAppSeverPort() + ") are correctly set. In the Natural I/O preferences, check whether the timeout value (" + screenPortTimeout + " seconds) has to be increased."; //$NON-NLS-1$
					ndvException = new NdvException(msg, ndvException.getCause());
				}
				else if ((ndvException.getExceptionKind() == 2) || (ndvException.getExceptionKind() == 3))
				{
					String msg = ""; //$NON-NLS-1$
					if (ndvException.getExceptionKind() == 3)
					{
						if (this.isExecTargetServerView)
						{
							msg = "The Natural server on which the application is to be executed or debugged must be configured to run with the Natural Web I/O Interface.\nTo solve this problem, either change the properties for your Natural server and add the session parameter WEBIO=ON, or use a Natural server which has been started with this session parameter.";
						}
						else
						{
							msg = "The Natural server on which the application is to be executed or debugged must be configured to run with the Natural Web I/O Interface.\nTo solve this problem, change the project properties and add the session parameter WEBIO=ON to the connection settings";
						}
					}
					else
					{
						msg = msg + "To solve this problem please use an NDV server which is started with the NDV Configuration Parameter TERMINAL_EMULATION=WEBIO."; //$NON-NLS-1$
					}
					ndvException = new NdvException(msg, ndvException.getCause());
				}
				status = new Status(
						IStatus.ERROR,
						"nat.debugModel", 11, ndvException.getMessage(), ndvException);
			}
			if (status != null)
			{
				// Without a listener the error is always displayed. With one, the listener
				// decides, and it receives the Natural error's message, or the status message, as
				// a NaturalExecuteException.
				boolean displayError = true;
				if (executionListener != null)
				{
					displayError = executionListener.displayError();
					naturalExecuteException = new NaturalExecuteException(
							(isNaturalError ? resultException.getMessage() : status.getMessage()), resultException);
				}
				// NdvExceptions of kind 5 are never displayed, but the acknowledgement and
				// listener notification below still happen.
				if (displayError && !(ndvException != null && ndvException.getExceptionKind() == 5))
				{
					if (isNaturalError)
					{
						String objectName = NaturalServerError.getObjectNameFromMessage(resultException.getShortText());
						// Messages starting with the listed codes, or with error number 1684 or
						// 999, get a plain error dialog. All others are echoed to the console in
						// error style (23) and offer Edit through RuntimeError.
						if (!resultException.getMessage()
								.startsWith("NAT0084") && !resultException.getMessage() //$NON-NLS-1$
								.startsWith("NAT0082") && !resultException.getMessage() //$NON-NLS-1$
								.startsWith("NAT6245") && !resultException.getMessage() //$NON-NLS-1$
								.startsWith("NAT1999") && !resultException.getMessage() //$NON-NLS-1$
								.startsWith("NAT0933") && //$NON-NLS-1$
								resultException.getErrorNumber() != 1684 && resultException.getErrorNumber() != 999)
						{
							if (this.fConsoleDispatch != null)
							{
								this.fConsoleDispatch.consoleOut("Natural Runtime Error: " + resultException.getMessage(), 23); //$NON-NLS-1$
							}
							RuntimeError runtimeError = new RuntimeError(this.fConsoleDispatch, DebugCorePlugin.getShellOfActiveWindow(), "Natural Runtime Error", objectName, resultException); //$NON-NLS-1$
							if (isExecTargetServerView)
							{
								runtimeError.displayError(ndvConnection,
										systemFile, executionLibrary);
							}
							else
							{
								runtimeError.displayError(naturalObject);
							}
						}
						else
						{
							FeedBack.displayError("Natural Runtime Error", resultException.getMessage()); //$NON-NLS-1$
						}
						// For a Natural error the session is terminated with true and the teller
						// status is cleared, so the dispatch loop does not return an error status;
						// its exit then depends on isSessionTerminated.
						target.terminateSession(true);
						eventTeller.setStatus(null);
					}
					else
					{
						eventTeller.setStatus(status);
					}
				}
				// The acknowledgement is sent whenever a status was produced, even if nothing was
				// displayed.
				eventWriter.writeObject(new NatDebugEvent(8));
				if (executionListener != null)
				{
					executionListener.terminated(naturalExecuteException);
				}
			}
		}
	}

	public void postShutdown(IWorkbench workbench)
	{
	}

	/**
	 * Sets isShuttingDown before closing the readers, so the IOException thrown into the blocked
	 * jobs is treated as shutdown. It always returns true and so never vetoes the exit.
	 */
	public boolean preShutdown(IWorkbench workbench, boolean forced)
	{
		this.isShuttingDown = true;
		try
		{
			if (this.eventReader != null)
			{
				this.eventReader.close();
			}
			if (this.consoleReader != null)
			{
				this.consoleReader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Creates the helper on first use. Its only caller in this class is
	 * FileTransferDispatchJob.run.
	 */
	private INaturalFileTransferIO getFileTransferIO()
	{
		if (fileTransferIO == null)
		{
			fileTransferIO = new FileTransferIO();
		}
		return fileTransferIO;
	}
}
