package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NameProvider;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.common.server.internal.NaturalServerError;
import com.zallador.naturalone.natural.common.tools.internal.NameCommonProvider;
import com.zallador.naturalone.natural.ide.wizards.project.NewProjectWizard;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.IDownloadResult;
import com.zallador.naturalone.natural.paltransactions.external.IPalArabicShaping;
import com.zallador.naturalone.natural.paltransactions.external.ITransactionContext;
import com.zallador.naturalone.natural.paltransactions.external.InvalidSourceException;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 *
 * This class provides basic functionality for all commands used in context menus.<br>
 * Command execution is performed in the following order:<br>
 * {@link ICommandContext#startChunk()}<br>
 * (for each selected object) {@link #execute(IPalTypeObject)}<br>
 * {@link ICommandContext#disposeChunk()}<br>
 *
 */
public abstract class AbstractCommandContext implements ICommandContext {

	/** The shell passed in the constructor. */
	private Shell shell;

	/**
	 * The selected project.
	 *
	 * @see #getProject()
	 * @see #setProject(IProject)
	 */
	private IProject project;
	/**
	 * The project name used while no project is set.
	 *
	 * @see #getProjectName()
	 */
	private String projectName;

	/**
	 * The provided progress monitor.
	 *
	 * @see #getMonitor()
	 */
	private IProgressMonitor monitor;

	/**
	 * The server connection. See {@link #getNaturalServer()}.
	 */
	private INaturalServer naturalServer;

	/**
	 * The confirmation state, see {@link #setConfirm(int, boolean)}.
	 */
	private int confirm;

	/** The system file passed in the call to executeChunk. */
	private IPalTypeSystemFile systemFile;
	/** The library passed in the call to executeChunk. */
	private String library = "";

	/** The PAL-type of the current object. */
	private int type;
	/** A string representation of the type. */
	private String longType;

	/** The name if the object. */
	private String name;

	/** true if the object is a DDM on the FDDM. */
	private boolean fddm;

	/** The long name of the object if any. */
	private String longName;

	/**
	 * The selected Natural project or <code>null</code>.
	 *
	 * @see #getNaturalProject()
	 */
	private INaturalProject naturalProject;

	/**
	 * Maps types to their names.
	 */
	private Hashtable<Integer, String> idToName = ObjectType.getInstanceIdName();
	/** True if the current object is structured. */
	private boolean isStructured;
	/** True if the current DDM on the mainframe is linked with one or more tables. */
	private boolean isLinkedDdm;
	/** A String specifying the codepage of the current object. */
	private String codepage;

	/**
	 * Helper object to compute filenames of Natural objects. Used to convert objects with long names into 8 character
	 * filenames.
	 */
	private NameCommonProvider nameUtil = null;

	/**
	 * The file that corresponds to the current object. Used to store the object in the project folders.
	 */
	private IFile natFile = null;
	/** The current library folder. May be null. */
	private IFolder libraryFolder = null;
	/** The current resource folder. May be null. */
	private IFolder resourceFolder = null;
	/** The current source folder. May be null. */
	private IFolder sourceFolder = null;
	/** The current error message folder. May be null. */
	private IFolder errorMessageFolder = null;

	/**
	 * The Natural object of the current file.
	 */
	private INaturalObject naturalObject = null;

	/** The project that was selected prior to any operation. */
	private IProject projectBefore = null;
	/** The natural builder of the selected project during all operations. */
	private INaturalBuilder naturalBuilder = null;

	/** True if a sub command is to be performed after the error dialog. */
	private boolean executeSubCommand = false;
	/** The label of the message dialog OK button. */
	private String errorDialogOkLabel = "";
	/** The NdvBase passed to {@link #executeChunk}. */
	private INdvBase ndvBase;

	/**
	 * Folder names used in NaturalONE projects.
	 */
	private static final String SRCFOLDER = "SRC";
	private static final String RESFOLDER = "RES";
	private static final String ERRFOLDER = "ERR";

	/** Error message for file creation. */
	private static final String ERROR_CREATION_FAILED = IdeMessages.CommandContext_FileCreationFailed;
	/** Error message for file creation. */
	private static final String ERROR_REASON = IdeMessages.CommandContext_Reason;

	/** The number of objects downloaded since {@link #start()}. */
	private int numDownloaded = 0;

	/** The timestamp of the most recent PAL download. */
	private PalTimeStamp timeStamp = null;

	/** True if suspend mode is on. */
	private boolean suspendModeOn = false;

	/** The transaction context that is used for PAL downloads. */
	private ITransactionContext transactionContext = null;

	/**
	 * Stores the project that was set before the command started.
	 */
	private void storeProjectBefore(IProject projectBeforeIn) {
		projectBefore = projectBeforeIn;
	}

	private IProject getProjectBefore() {
		return projectBefore;
	}

	private void storeNaturalBuilder(INaturalBuilder naturalBuilderIn) {
		naturalBuilder = naturalBuilderIn;
	}

	private INaturalBuilder getNaturalBuilder() {
		return naturalBuilder;
	}

	private void setNumDownloaded(int numDownloaded) {
		this.numDownloaded = numDownloaded;
	}

	private int getNumDownloaded() {
		return numDownloaded;
	}

	private boolean isTimeStampCheck() {
		return getNaturalProject().handleTimeStampCheck();
	}

	private boolean isTimeStampCheckOnServer() {
		return getNaturalServer().supportsTimeStampCheck();
	}

	/**
	 * A null or empty stamp is stored as null, so getTimeStamp() returns either null or a
	 * non-empty stamp.
	 */
	private void setTimeStamp(PalTimeStamp timeStamp) {
		if (timeStamp != null && !timeStamp.isEmpty()) {
			this.timeStamp = timeStamp;
		} else {
			this.timeStamp = null;
		}
	}

	private PalTimeStamp getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Sets the timestamp of the given object. If the PAL server handles timestamps then the timestamp of the previous
	 * PAL operation, else the timestamp as calculated from the given PalTypeObject.
	 *
	 * @param naturalObjectIn
	 * @param palTypeObjectIn
	 */
	private void updateTimeStamp(INaturalObject naturalObjectIn, IPalTypeObject palTypeObjectIn) throws IOException,
			NaturalObjectException {
		// Runs only when the project handles timestamp checks. If the server checks timestamps, it
		// uses the stamp stored by the last download, so it must follow downLoad() or
		// downLoadBinary(). Otherwise it builds the stamp from the object's source date and user.
		if (isTimeStampCheck()) {
			PalTimeStamp currentTimeStamp = null;
			if (isTimeStampCheckOnServer()) {
				currentTimeStamp = getTimeStamp();
			} else {
				currentTimeStamp = PalTimeStamp.get(palTypeObjectIn.getSourceDate(), palTypeObjectIn.getSourceUser());
			}
			naturalObjectIn.setTimeStamp(currentTimeStamp);
		}
	}

	/**
	 * Does nothing without a stored builder or when the state would not change. The builder
	 * therefore sees each on/off switch only once, and disposeProject may call it with false even
	 * if suspension was never turned on.
	 */
	private void setSuspendMode(boolean suspendMode) {
		if (getNaturalBuilder() == null)
			return;
		if ((suspendMode && suspendModeOn) || (!suspendMode && !suspendModeOn))
			return;
		getNaturalBuilder().setSuspendMode(suspendMode);
		suspendModeOn = suspendMode;
	}

	/**
	 * Precondition: libraryIn and systemFileIn are not null. The folder caches are cleared only
	 * when the library changes, ignoring case. The file and Natural object are always reset for
	 * the new chunk. An empty library or system file kind 6 sets the fddm flag and uses "SYSTEM"
	 * as the library.
	 */
	private void init(IPalTypeSystemFile systemFileIn, String libraryIn) {
		if (!getLibrary().equalsIgnoreCase(libraryIn)) {
			setLibraryFolder(null);
			setResourceFolder(null);
			setSourceFolder(null);
			setErrorMessageFolder(null);
		}
		setNatFile(null);
		setLibrary(libraryIn);

		setSystemFile(systemFileIn);
		setNaturalObject(null);

		fddm = false;
		if (libraryIn.length() == 0 || systemFileIn.getKind() == 6) {
			fddm = true;
			// globals do not have a library name, set it as SYSTEM
			setLibrary("SYSTEM");
		}
		// Compares case-sensitively, unlike the check above, so a change only in case also
		// rebuilds the helper. The helper uses the project's library object when a Natural project
		// exists, else just the library name.
		if (nameUtil == null || (!getLibrary().equals(nameUtil.getLibrary()))) {
			INaturalProject currentProject = NaturalProject.getNaturalProject(getProject());
			if (currentProject != null) {
				INaturalLibrary natLibrary = currentProject.getNaturalLibrary(getLibrary());
				nameUtil = new NameCommonProvider(natLibrary);
			} else {
				nameUtil = new NameCommonProvider(getLibrary());
			}
		}
	}

	/**
	 * Shows an error dialog synchronously in the SWT thread.
	 *
	 * @param shellIn
	 *            the shell to use for new dialogs
	 * @param caption
	 *            error message caption
	 * @param text
	 *            error message text
	 * @param isFatal
	 *            fatal error flag. If isFatal then only cancel is valid.
	 * @return {@link IDialogConstants#OK_ID} or {@link IDialogConstants#CANCEL_ID}
	 */
	protected int commandErrorDialog(Shell shellIn, String caption, String text, IPalTypeObject palTypeObjectIn,
			boolean isFatal) {
		// Blocks the calling thread until the dialog is closed, because syncExec runs the dialog
		// on the SWT thread and returns only afterwards. The result is therefore set before
		// retVal() reads it.
		Display display = PlatformUI.getWorkbench().getDisplay();
		CommandError commandError = new CommandError(shellIn, caption, text, palTypeObjectIn, isFatal);
		display.syncExec(commandError);
		return commandError.retVal();
	}

	/**
	 * Gets the confirmation flag.
	 *
	 * @return the confirmation flag
	 */
	protected int getConfirm() {
		return confirm;
	}

	/**
	 * Gets the library name used on the server. For a DDM on a mainframe this is the empty string, else the current
	 * library.
	 *
	 * @return the name of the library used on the server.
	 */
	private String getServerLibrary() {
		// Lock and unlock use this name, so for type 8 on an NDV type 1 server they address an
		// empty library.
		return isMainframeDdm() ? "" : getLibrary(); //$NON-NLS-1$
	}

	/**
	 * Helper method to suppress ON BUILD and project autobuild in case of downloaded error messages or Natural objects.
	 * This implementation is strongly depending on the current implementation of {@link NaturalBuilder} !! May have to
	 * be adapted here if {@link NaturalBuilder} changes.
	 */
	private void updateNaturalBuilder() {
		// Removes the saved object from the upload, catalog and scratch managers and clears its
		// stow-required flag. This keeps a downloaded file from being uploaded or stowed again by
		// the builder. Must run after natFile is set to the saved file. A NaturalObjectException
		// only skips the stow flag; the managers are already cleared.
		if (getNaturalProject() == null) {
			return;
		}
		INaturalBuilder currentNaturalBuilder = NaturalBuilder.getNaturalBuilder(getNaturalProject());
		if (currentNaturalBuilder == null) {
			return;
		}
		INaturalObject currentNaturalObject = currentNaturalBuilder.getNaturalObject(getNatFile());
		if (currentNaturalObject == null) {
			return;
		}
		currentNaturalBuilder.getNaturalBuilderManager().getUploadManager().remove(currentNaturalObject);
		currentNaturalBuilder.getNaturalBuilderManager().getCatalogManager().remove(currentNaturalObject);
		currentNaturalBuilder.getNaturalBuilderManager().getScratchManager().remove(currentNaturalObject);
		try {
			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(currentNaturalObject);
			if (naturalBuilderObject != null)
				naturalBuilderObject.setStowRequired(false);
		} catch (NaturalObjectException noe) {
		}
	}

	/**
	 * This defines a runnable class to perform a synchronous dialog from within a thread that does not have
	 * permissions to create Dialogs since it is not the SWT thread.
	 */
	private final class CommandError implements Runnable {
		private int ret;
		private Shell shell;
		private String caption;
		private String text;
		private IPalTypeObject palTypeObject;
		private boolean isFatal = false;

		CommandError(Shell shell, String caption, String text, IPalTypeObject palTypeObject, boolean isFatal) {
			this.shell = shell;
			this.caption = caption;
			this.text = text;
			this.palTypeObject = palTypeObject;
			this.isFatal = isFatal;
		}

		/**
		 * Shows the error message dialog.
		 */
		public void run() {
			int[] result = new int[1];
			// While a sub command is pending, the OK button carries the label set through
			// setErrorDialogOkLabel.
			String okLabel = isExecuteSubCommand() ? getErrorDialogOkLabel() : IDialogConstants.OK_LABEL;
			String[] labels = null;
			int[] resultId;
			// A fatal error shows only Cancel. resultId maps the button index returned by the
			// dialog to a dialog ID, and index 0 is the default button.
			if (isFatal) {
				labels = new String[1];
				labels[0] = IDialogConstants.CANCEL_LABEL;
				resultId = new int[1];
				resultId[0] = IDialogConstants.CANCEL_ID;
			} else {
				labels = new String[2];
				labels[0] = okLabel;
				labels[1] = IDialogConstants.CANCEL_LABEL;
				resultId = new int[2];
				resultId[0] = IDialogConstants.OK_ID;
				resultId[1] = IDialogConstants.CANCEL_ID;
			}

			MessageDialog dialog = new MessageDialog(shell, caption, null, text, MessageDialog.ERROR, labels, 0);
			dialog.open();

			// a dialog closed without pressing a button counts as cancel
			if (dialog.getReturnCode() == -1) {
				result[0] = IDialogConstants.CANCEL_ID;
			} else {
				result[0] = resultId[dialog.getReturnCode()];
			}

			// The pending sub command is either run or cleared here on the SWT thread. The flag is
			// reset afterwards, so it applies to one dialog only.
			if (isExecuteSubCommand()) {
				if (result[0] == IDialogConstants.OK_ID) {
					performSubCommand(palTypeObject);
				} else {
					clearSubCommand();
				}
				setExecuteSubCommand(false);
			}

			ret = result[0];
		}

		/**
		 * Gets the return value.
		 *
		 * @return the value selected in the Dialog
		 */
		private int retVal() {
			return ret;
		}
	}

	/**
	 * Gets a flag which indicates if the object should be skipped or not.
	 *
	 * @param palTypeObjectIn
	 *            the current object to check
	 * @return true if the object should be skipped, else false
	 */
	protected boolean skipObject(IPalTypeObject palTypeObjectIn) {
		return false;
	}

	/**
	 * Sets the file of the current object in the resource, error message or source folder.
	 *
	 * @throws CommandException
	 *             in case of any error
	 */
	protected void makeFilePath() throws CommandException {
		String filename = null;

		// Type 65536 files have no extension and go to the resource folder. Type 32768 files go to
		// the error message folder and all others to the source folder, named "<name>.<ext>" with
		// the extension from the type map. The target folder must resolve to a non-null folder.
		if (type == 65536) {
			filename = getResourceName();
			setNatFile(getResourceFolder().getFile(filename));
		} else {
			Hashtable<Integer, String> idToExt = ObjectType.getInstanceIdExtension();
			String ext = idToExt.get(getType());
			filename = getResourceName() + "." + ext;
			if (type == 32768) {
				setNatFile(getErrorMessageFolder().getFile(filename));
			} else {
				setNatFile(getSourceFolder().getFile(filename));
			}
		}
	}

	/**
	 * Should be called by all commands at their beginning to allow the preparation of the project.
	 * <ul>
	 * <li>Stores the project selected before the command is executed.</li>
	 * <li>Tries to fetch the {@link NaturalBuilder} of the project and set build to suspend.
	 * </ul>
	 */
	protected void startProject() {
		// projectBefore stays null when no project was selected, and disposeProject uses this to
		// decide whether to create the Natural project. beforeDownload here is matched by
		// afterDownload in disposeProject.
		storeProjectBefore(getProject());
		if (getProject() != null) {
			INaturalBuilder currentNaturalBuilder = NaturalBuilder.getNaturalBuilder(getProject());
			if (currentNaturalBuilder != null) {
				storeNaturalBuilder(currentNaturalBuilder);
				setSuspendMode(true);
			}
			INaturalProject currentNaturalProject = NaturalProject.getNaturalProject(getProject());
			if (currentNaturalProject != null) {
				currentNaturalProject.beforeDownload();
			}
		}
	}

	/**
	 * Should be called by all commands at the end of their command execution. Creates the Natural project if there was
	 * no project before, else updates the build dependencies after downloads. Ends the build suspension.
	 */
	protected void disposeProject() {
		// Two paths. Without an earlier project, the Natural project is created and takes its
		// group-by setting from the project set up in exists(). With an earlier project,
		// dependencies and afterDownload are updated only if at least one object was downloaded
		// since start(). Suspend mode is switched off in every case.
		try {
			if (getProject() != null && getProject().exists()) {
				// create the project
				if (getProjectBefore() == null) {
					try {
						INaturalProject newNaturalProject = NaturalProject
								.createNaturalProject(getProject().getName(), false);
						newNaturalProject.getProperties().getGeneralProperties()
								.setGroupByObjectType(naturalProject.getProperties().getGeneralProperties()
										.getGroupByObjectType());
						naturalProject = newNaturalProject;

						if (naturalProject != null) {
							naturalProject.createNaturalProjectPropertiesFromPal(getNaturalServer());
						}
						if (naturalProject != null) {
							naturalProject.afterDownload(getNaturalServer(), false);
						}
					} catch (Exception e) {
						NaturalLog.logError(e);
					}
				} else {
					// the project exists, update it only if files have been downloaded
					if (getNumDownloaded() > 0) {
						INaturalBuilder currentNaturalBuilder = NaturalBuilder.getNaturalBuilder(getProject());
						if (currentNaturalBuilder != null) {
							currentNaturalBuilder.setBuildDependencies();
						}

						INaturalProject currentNaturalProject = NaturalProject.getNaturalProject(getProject());
						if (currentNaturalProject != null) {
							currentNaturalProject.afterDownload(getNaturalServer(), true);
						}
					}
				}
			}
		} finally {
			setSuspendMode(false);
		}
	}

	/**
	 * Gets the structured flag. Uses the value that was stored during {@link #execute(IPalTypeObject)}.
	 *
	 * @return <code>true</code> when the object is structured
	 */
	protected boolean isStructured() {
		return isStructured;
	}

	/**
	 * Gets the current DDM linked flag. Uses the value that was stored during {@link #execute(IPalTypeObject)}.
	 *
	 * @return <code>true</code> when the DDM is linked
	 */
	protected boolean isLinkedDdm() {
		return isLinkedDdm;
	}

	/**
	 * Sets the current structured data.
	 *
	 * @param isStructured
	 *            value to be stored
	 */
	protected void setStructured(boolean isStructured) {
		this.isStructured = isStructured;
	}

	/**
	 * Sets the current linked DDM data with the flag.
	 *
	 * @param isLinkedDdm
	 *            value to be stored
	 */
	protected void setLinkedDdm(boolean isLinkedDdm) {
		this.isLinkedDdm = isLinkedDdm;
	}

	/**
	 * Gets the current associated codepage. Uses the value that was stored during {@link #execute(IPalTypeObject)}.
	 *
	 * @return name of the codepage (can be <code>null</code>)
	 */
	protected String getCodepage() {
		return codepage;
	}

	/**
	 * Sets the current associated codepage.
	 *
	 * @param codepage
	 *            name of the codepage (can be <code>null</code>)
	 */
	protected void setCodepage(String codepage) {
		this.codepage = codepage;
	}

	/**
	 * Gets the text for an optional message dialog.
	 *
	 * @return <code>null</code> to show nothing or a String to show an information dialog
	 */
	protected String getContinueMessage() {
		return null;
	}

	/**
	 * Reports one unit of work and gets the decision if the following commands should be performed or not.
	 *
	 * @return true if the commands should continue, false if the monitor was cancelled or all commands were cancelled
	 */
	protected boolean continueCommands() {
		// Reports work before checking for cancellation, so every object counts once even when the
		// run stops. Requires a monitor to be set.
		getMonitor().worked(1);
		if (getMonitor().isCanceled() || cancelAll()) {
			return false;
		}
		return true;
	}

	/**
	 * Performs additional steps if a subcommand has to be called after the error dialog was confirmed.
	 *
	 * @param palTypeObjectIn
	 */
	protected void performSubCommand(IPalTypeObject palTypeObjectIn) {
	}

	/**
	 * Called when a subcommand is not performed because the error dialog was cancelled.
	 */
	protected void clearSubCommand() {
	}

	/**
	 * Gets the title to show in error dialog.
	 *
	 * @return the error title
	 */
	protected String getErrorTitle() {
		return IdeMessages.CommandContext_Error;
	}

	/**
	 * Checks if the given object exists in the project and prepares its Natural object. Creates the project if there
	 * is none yet.
	 *
	 * @return a flag indicating if the object already exists in the project ({@link #createFile} will overwrite the
	 *         file in this case
	 * @throws CommandException
	 *             in case of any error
	 */
	protected boolean exists() throws CommandException {
		boolean exists = false;
		INaturalObject currentNaturalObject = null;
		try {
			// Without a project, one is created from getProjectName(), which falls back to the
			// stored project name. LRF and group-by settings come from the new-project wizard.
			// Because naturalProject is already set here, setProject does not link another Natural
			// project. If reading the server properties fails, the result is a CommandException.
			if (getProject() == null) {
				naturalProject = NaturalProject.create(getProjectName());
				if (NewProjectWizard.getLRFCreationState()) {
					naturalProject.getProjectStructure().activateLibraryRootFolder();
				}
				naturalProject.getProperties().getGeneralProperties()
						.setGroupByObjectType(NewProjectWizard.getGroupByObjectTypeState());
				setProject(naturalProject.getProject());
				try {
					naturalProject.readNaturalPropertiesFromServer(getNaturalServer());
				} catch (PalResultException e) {
					throw new CommandException(ERROR_CREATION_FAILED + " (" + ERROR_REASON + e.getMessage() + ")", e);
				}
			}

			// Name rules by type. Type 32768 uses the converted language name and sets no separate
			// file name. Type 65536 keeps its name as is. Type 8 uses the same value for name and
			// file name, cut to MAX_LONGNAME_LENGTH. All other types keep the name, but their file
			// name is limited to MAX_NAME_LENGTH.
			String fileName = null;
			String currentName = getName();
			if (getType() == 32768) {
				currentName = ObjectType.langToFileName(currentName, false);
			} else if (getType() == 65536) {
				// resources keep their name
			} else if (getType() == 8) {
				currentName = fileName = nameUtil.getFilename(currentName, NameProvider.MAX_LONGNAME_LENGTH);
			} else {
				fileName = nameUtil.getFilename(currentName, NameProvider.MAX_NAME_LENGTH);
			}

			ENaturalObjectType currentType = NaturalObjectTypes.getTypeByPalType(getType());
			currentNaturalObject = NaturalObject.create(naturalProject, getLibrary(), currentName, currentType);
			if (fileName != null) {
				currentNaturalObject.setFileName(fileName);
			}
			INaturalBuilder currentNaturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
			if (currentNaturalBuilder != null) {
				// Type 8 objects are looked up by their long name with "~" appended; other types
				// by the name computed above. On a hit, a clone of the stored object is used, so
				// changes to it do not touch the builder's own instance, and the method reports
				// that the file exists.
				INaturalObject storedNaturalObject = currentNaturalBuilder.getNaturalObjectByName(
						currentNaturalObject.getNaturalLibrary(), getType() == 8 ? getLongName() + "~"
								: currentName, currentType);
				if (storedNaturalObject != null) {
					currentNaturalObject = storedNaturalObject.clone();
					exists = true;
				} else {
					if (getType() == 8) {
						// Asks for a new name as long as the trimmed name is already taken in the
						// library. The lookup runs at least once. A null from the dialog (Cancel)
						// ends the loop, and the branch below then sets confirm to 1. Example:
						// "ABC" is taken and the user enters "XYZ ". Then "XYZ" is looked up
						// again, and if it is free it becomes both the name and the file name.
						do {
							storedNaturalObject = currentNaturalBuilder.getNaturalObjectByName(
									currentNaturalObject.getNaturalLibrary(), currentName.trim(), currentType);
						} while (storedNaturalObject != null && (currentName = requestNewFileName(currentName)) != null);

						if (currentName != null) {
							currentName = currentName.trim();
							currentNaturalObject.setName(currentName);
							currentNaturalObject.setFileName(currentName);
						} else {
							setConfirm(IDialogConstants.CANCEL_ID, false);
						}
					}
				}
			}
		} catch (CommandException e) {
			throw e;
		} catch (NaturalObjectException e) {
			// Sets confirm to 3, which resetConfirm() later turns back into 2. Returns false and
			// leaves natFile and naturalObject as they were.
			currentNaturalObject = null;
			setConfirm(IDialogConstants.NO_ID, false);
		} catch (Exception e) {
			// other exceptions are ignored
		}
		if (currentNaturalObject == null)
			return false;
		setNatFile(currentNaturalObject.getFile());
		setNaturalObject(currentNaturalObject);
		return exists;
	}

	/**
	 * Let the user to specify a new filename.
	 *
	 * @return a new filename or <code>null</code> if cancel is pressed.
	 */
	private String requestNewFileName(String fileName) {
		String objectError = IdeMessages.CommandContext_ObjectWithSameNameAlreadyExists;
		String title = IdeMessages.CommandContext_NameConflict;
		// The input is trimmed before checking, and empty, too long, invalid-character and
		// reserved names are rejected. The returned text is not trimmed; exists() trims it.
		return ProjectUtilities.inputDialog(getShell(), objectError, title, fileName, new IInputValidator() {
			public String isValid(String input) {
				String currentFileName = input.trim();
				if (currentFileName.isEmpty())
					return IdeMessages.CommandContext_FileNameEmpty;
				if (currentFileName.length() > NameProvider.MAX_LONGNAME_LENGTH)
					return IdeMessages.CommandContext_FileNameTooLong;
				if (NameProvider.isFilenameWithInvalidCharacters(currentFileName))
					return IdeMessages.CommandContext_FileNameContainsInvalidCharacters;
				if (NameProvider.isInvalidFilename(currentFileName))
					return IdeMessages.CommandContext_ReservedFileName;
				return null;
			}
		});
	}

	/**
	 * Creates a file for the Natural object.
	 *
	 * @param palTypeObjectIn
	 *            the object type of the file.
	 * @param downloadResult
	 *            the downloaded source that should be saved in the file.
	 * @param considerReadOnly
	 *            <code>true</code> to make the file read only if {@link #isReadOnly()}
	 * @throws CommandException
	 *             in case of any error
	 */
	protected void createFile(IPalTypeObject palTypeObjectIn, IDownloadResult downloadResult, boolean considerReadOnly)
			throws CommandException {
		try {
			// Reuses the object prepared by exists() when it has the matching kind. Otherwise it
			// creates the object from natFile, or from the project, library and name when no file
			// is known yet.
			if (getType() == 32768) {
				INaturalErrorMessage naturalErrorMessage = null;
				if (getNaturalObject() != null && (getNaturalObject() instanceof INaturalErrorMessage)) {
					naturalErrorMessage = (INaturalErrorMessage)getNaturalObject();
				} else {
					if (getNatFile() == null) {
						setNaturalObject(naturalErrorMessage = NaturalErrorMessage.create(naturalProject, library,
								ObjectType.langToFileName(getName(), false)));
					} else {
						setNaturalObject(naturalErrorMessage = NaturalErrorMessage.create(getNatFile()));
					}
				}
				naturalErrorMessage.setSourceLines(downloadResult.getSource());
			} else {
				INaturalSource naturalSource = null;
				if (getNaturalObject() != null && (getNaturalObject() instanceof INaturalSource)) {
					naturalSource = (INaturalSource)getNaturalObject();
				} else {
					if (getNatFile() == null) {
						// The name field itself is rewritten, so getName() and checkContributions
						// see "PRIVATE" or "LSO" from here on.
						if (palTypeObjectIn.getType() == 4096 && name.equals("0PRIVATE")) {
							name = "PRIVATE";
						} else if (palTypeObjectIn.getType() == 4096 && name.equals("0LSO")) {
							name = "LSO";
						}
						naturalObject = naturalSource = NaturalSource.create(naturalProject, library, name,
								NaturalObjectTypes.getTypeByPalType(getType()));
					} else
						naturalObject = naturalSource = NaturalSource.create(getNatFile());
				}
				naturalSource.setSourceLines(downloadResult.getSource());
				INaturalSourceHeaderData headerData = naturalSource.getHeaderData();
				headerData.setStructured(isStructured());
				headerData.setCodepage(getCodepage());
				headerData.setLineIncrement(downloadResult.getLineIncrement());
				headerData.setSubstitutionChar('!');
			}
			// Order matters. The object is saved first, then gets its timestamp. natFile is then
			// taken from the saved object, because updateNaturalBuilder looks the object up by
			// getNatFile(). The download count feeds disposeProject. The read-only attribute is
			// set only after all of this.
			naturalObject.save(true);
			updateTimeStamp(naturalObject, palTypeObjectIn);
			setNatFile(naturalObject.getFile());
			updateNaturalBuilder();
			// A count above zero makes disposeProject update build dependencies and call
			// afterDownload.
			setNumDownloaded(getNumDownloaded() + 1);
			if (considerReadOnly && isReadOnly()) {
				ResourceAttributes attributes = new ResourceAttributes();
				attributes.setReadOnly(true);
				getNatFile().setResourceAttributes(attributes);
			}
			checkContributions(name, type, library, downloadResult.getSource());
		} catch (CoreException ce) {
			throw new CommandException(ERROR_CREATION_FAILED + " (" + ERROR_REASON + ce.getMessage() + ")", ce);
		} catch (UnsupportedEncodingException uee) {
			throw new CommandException(ERROR_CREATION_FAILED + " (" + ERROR_REASON + uee.getMessage() + ")", uee);
		} catch (IOException ioe) {
			throw new CommandException("IOException during creation of file (" + ERROR_REASON + ioe.getMessage() + ")",
					ioe);
		} catch (NaturalLibraryException e) {
			throw new CommandException(ERROR_CREATION_FAILED + " (" + ERROR_REASON + e.getMessage() + ")", e);
		} catch (NaturalObjectException e) {
			throw new CommandException(ERROR_CREATION_FAILED + " (" + ERROR_REASON + e.getMessage() + ")", e);
		}
	}

	/**
	 * Gets a flag which indicates if check is to be applied on the source before saving.
	 *
	 * @return <code>true</code> if a check is necessarry else <code>false</code>
	 */
	protected boolean isCheckNecesarry() {
		return false;
	}

	/**
	 * Gets a flag which indicates if a saved file is read only.
	 *
	 * @return <code>true</code> if saved file is read only
	 */
	protected boolean isReadOnly() {
		return false;
	}

	/**
	 * Creates a file for the binary contents without a PAL object.
	 *
	 * @param fileContents
	 *            the array that contains the binary representation of the file (activeX, image or some other binary
	 *            object).
	 * @throws CommandException
	 *             in case of any error
	 * @deprecated
	 * @see #createBinaryFile(IPalTypeObject, ByteArrayOutputStream)
	 */
	@Deprecated
	protected void createBinaryFile(ByteArrayOutputStream fileContents) throws CommandException {
		createBinaryFile(null, fileContents);
	}

	/**
	 * Creates a file for the Natural object.
	 *
	 * @param palTypeObjectIn
	 *            the object type of the file.
	 * @param fileContents
	 *            the array that contains the binary representation of the file (activeX, image or some other binary
	 *            object).
	 * @throws CommandException
	 *             in case of any error
	 */
	protected void createBinaryFile(IPalTypeObject palTypeObjectIn, ByteArrayOutputStream fileContents)
			throws CommandException {
		try {
			INaturalResource naturalResource = null;
			if (getNatFile() == null) {
				naturalResource = NaturalResource.create(naturalProject, library, getResourceName());
			} else {
				naturalResource = NaturalResource.create(getNatFile());
			}
			naturalResource.setContents(fileContents.toByteArray());
			// The type is refined from the file extension only while it is the generic RESOURCE
			// and the extension maps to another resource type.
			if (naturalResource.getType() == ENaturalObjectType.RESOURCE) {
				// set resource type from the file extension
				ENaturalObjectType objectType = ENaturalObjectType.getTypeByFileExtension(naturalResource
						.getFileExtension());
				if (objectType != ENaturalObjectType.RESOURCE && objectType.isResType()) {
					naturalResource.setType(objectType);
				}
			}
			naturalResource.save(true);
			// The deprecated overload passes null, so no timestamp is set then.
			if (palTypeObjectIn != null) {
				updateTimeStamp(naturalResource, palTypeObjectIn);
			}
			setNatFile(naturalResource.getFile());
			updateNaturalBuilder();
			setNumDownloaded(getNumDownloaded() + 1);
		} catch (CoreException ce) {
			throw new CommandException(ERROR_CREATION_FAILED, ce);
		} catch (IOException ioe) {
			throw new CommandException("IOException during creation of file", ioe);
		} catch (NaturalLibraryException e) {
			throw new CommandException(ERROR_CREATION_FAILED, e);
		} catch (NaturalObjectException e) {
			throw new CommandException(ERROR_CREATION_FAILED, e);
		}
	}

	/**
	 * Gets the name of the project through the {@link org.eclipse.core.resources.IProject}.
	 *
	 * @see #getProject()
	 *
	 * @return the projectName as stored in {@link org.eclipse.core.resources.IProject} or from {@link #projectName}
	 * @see #setProjectName(String)
	 */
	protected String getProjectName() {
		// Falls back to the stored name while no project is set; exists() uses it to create the
		// project.
		return getProject() != null ? getProject().getName() : projectName;
	}

	/**
	 * Gets the monitor that has been set.
	 *
	 * @return the monitor to report the state of a method executed
	 */
	protected IProgressMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Can be used to call all contributed implementers of
	 * com.zallador.naturalone.plugin.scp.extension.ISourceModificationContribution. Implementations of this method
	 * can iterate the contributions and call the handleModifiedSource message of the contribution.
	 *
	 * @param nameIn
	 *            the filename of the object.
	 * @param typIn
	 *            the type of the object.
	 * @param Library
	 *            the library of the project.
	 * @param source
	 *            the lines that got saved in the file.
	 */
	protected void checkContributions(String nameIn, int typIn, String Library, String[] source) {
	}

	/**
	 * Gets the external NaturalProject of Natural ONE. Use the internal {@link INaturalProject#getProject()} for access
	 * on the {@link IProject}.
	 *
	 * @return the NaturalProject used
	 */
	protected INaturalProject getNaturalProject() {
		return naturalProject;
	}

	/**
	 * Sets the confirmation value. A current value of 4 (yes to all) is only replaced by 1 (cancel) or when
	 * isBeforeReplaceAfterMove is <code>true</code>.
	 *
	 * @param confirm
	 *            stores and sets the global confirmation setting
	 * @param isBeforeReplaceAfterMove
	 *            <code>true</code> when the confirmation is checked outside the replace in MainframeTarget
	 */
	protected void setConfirm(int confirm, boolean isBeforeReplaceAfterMove) {
		// Worked example. If the current value is 4 and the flag is false, setConfirm(2) keeps 4,
		// while setConfirm(1) stores 1. If the current value is 4 and the flag is true, any value
		// is stored. If the current value is 2, setConfirm(3) stores 3. So after 4 is set, only 1
		// or the flag can replace it.
		if (this.confirm == IDialogConstants.YES_TO_ALL_ID && isBeforeReplaceAfterMove) {
			this.confirm = confirm;
			return;
		}

		if (confirm == IDialogConstants.CANCEL_ID) {
			this.confirm = confirm;
		} else if (this.confirm != IDialogConstants.YES_TO_ALL_ID) {
			this.confirm = confirm;
		}
		// else: do nothing
	}

	/**
	 * Resets the confirmation values. This is performed whenever an overwrite operation has to be restarted.
	 */
	protected void resetConfirm() {
		// Only 3 is reset, to 2. Any other value, such as 4 or 1, is kept.
		if (getConfirm() == IDialogConstants.NO_ID) {
			setConfirm(IDialogConstants.YES_ID, false);
		}
	}

	/**
	 * The shell on which performing operations like modal dialogs.
	 *
	 * @return the shell stored
	 */
	protected Shell getShell() {
		return shell;
	}

	/**
	 * Set the shell to use for message boxes.
	 *
	 * @param shell
	 *            the shell to be stored.
	 */
	protected void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Gets the library name.
	 *
	 * @return the current library
	 */
	protected String getLibrary() {
		return library;
	}

	/**
	 * Sets the library name.
	 *
	 * @param library
	 *            the library to be stored
	 */
	protected void setLibrary(String library) {
		this.library = library;
	}

	/**
	 * Stores the name of the current type. Used during {@link #execute(IPalTypeObject)}.
	 */
	protected void setLongType() {
		// null when the type has no entry in the map.
		longType = idToName.get(getType());
	}

	/**
	 * Returns the current type.
	 *
	 * @return type
	 */
	protected int getType() {
		return type;
	}

	/**
	 * Sets the current type. Is used during {@link #execute(IPalTypeObject)}.
	 *
	 * @param type
	 *            the PAL type of the object
	 */
	protected void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the name used during PAL operations or for error messages. Uses the long name if present for DDM, else the
	 * common name.
	 *
	 * @return the name of the object
	 */
	protected String getName() {
		return name;
	}

	/**
	 * Sets the current name of the processed object. The name is used during PAL operations to identify the object.
	 *
	 * @param object
	 *            the name of the object
	 */
	protected void setName(String object) {
		name = object;
	}

	/**
	 * Sets the current longname of the processed object. If a DDM provides a long name, the name is used during PAL
	 * operations to identify the DDM object.
	 *
	 * @param longName
	 *            the long name of the object
	 */
	protected void setLongName(String longName) {
		this.longName = longName;
	}

	/**
	 * Gets the current name of the processed object.
	 *
	 * @return Returns the long name for DDMs, else the name
	 */
	protected String getObjectName() {
		// Type 8 uses the long name for PAL operations.
		return (getType() == 8) ? getLongName() : getName();
	}

	/**
	 * Gets the current name of the processed object.
	 *
	 * @return Returns the long name of DDMs and error messages, else the name
	 */
	protected String getDisplayName() {
		// Types 8 and 32768 show the long name.
		return (getType() == 8 || getType() == 32768) ? getLongName()
				: getName();
	}

	/**
	 * Gets the current name of the processed resource. In the case of error messages, the name is converted with
	 * {@link ObjectType#langToFileName(String, boolean)}.
	 *
	 * @return the name of the resource
	 */
	protected String getResourceName() {
		String resourceName = getName();
		if (getType() == 32768) {
			resourceName = ObjectType.langToFileName(getName(), false);
		}
		return resourceName;
	}

	/**
	 * Return true if the current object is a DDM on a mainframe library.
	 *
	 * @return <code>true</code> for a DDM on a mainframe library
	 */
	protected boolean isMainframeDdm() {
		// Requires the server to be set; true only on NDV type 1 with type 8.
		return getNaturalServer().getPalProperties().getNdvType() == 1
				&& getType() == 8;
	}

	/**
	 * Gets the long name of the object. This must be set for long named DDMs before starting an operation on the object.
	 *
	 * @return the long name of the object
	 * @see #setLongName(String)
	 */
	protected String getLongName() {
		return longName;
	}

	/**
	 * Gets the current PAL system file.
	 *
	 * @return the current system file
	 */
	protected IPalTypeSystemFile getSystemFile() {
		return systemFile;
	}

	/**
	 * Sets the current system file.
	 *
	 * @param systemFile
	 *            the IPalTypeSystemFile selected
	 */
	protected void setSystemFile(IPalTypeSystemFile systemFile) {
		this.systemFile = systemFile;
	}

	/**
	 * Gets the file of the current object.
	 *
	 * @return file (of the prepared object)
	 */
	protected IFile getNatFile() {
		return natFile;
	}

	/**
	 * Check a program source for syntax errors.
	 *
	 * @throws PalCompileResultException
	 *             in case of compile errors
	 * @throws CommandException
	 *             in case of any other error
	 */
	protected void check() throws CommandException, PalCompileResultException {
		try {
			IFileProperties properties = new ObjectProperties.Builder(getName(),
					getType()).longName(getObjectName()).build();
			getNaturalServer().check(getSystemFile(), getLibrary(), properties, null);
		} catch (PalCompileResultException e) {
			throw e;
		} catch (PalResultException e) {
			throw new CommandException(e.getShortText(), e);
		} catch (IOException e) {
			throw new CommandException(IdeMessages.CommandContext_IOExceptionDuringStow, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public INaturalObject getNaturalObject() {
		return naturalObject;
	}

	/**
	 * Downloads lines of source for the object passed to execute.
	 *
	 * @return lines which were passed from the PAL interface
	 * @throws PalResultException
	 *             in case of any error
	 * @throws IOException
	 *             see {@link PalResultException}
	 * @throws UnsupportedEncodingException
	 *             see {@link PalResultException}
	 */
	protected IDownloadResult downLoad() throws PalResultException, IOException, UnsupportedEncodingException {
		IDownloadResult downloadResult = null;
		try {
			// A stamp is requested only when both the project and the server handle timestamp
			// checks. It is stored only after a successful download; if the download throws, the
			// previous stamp stays.
			PalTimeStamp currentTimeStamp = isTimeStampCheck() && isTimeStampCheckOnServer() ? PalTimeStamp
					.get(2) : null;
			IFileProperties properties = new ObjectProperties.Builder(getObjectName(), getType()).timeStamp(
					currentTimeStamp).isLinkedDDm(isLinkedDdm()).codePage(getCodepage()).build();
			downloadResult = getNaturalServer().downloadSource(getTransactionContext(), getSystemFile(), getLibrary(),
					properties, EnumSet.of(EDownLoadOption.NONE));
			setTimeStamp(currentTimeStamp);
		} catch (InvalidSourceException e) {
			throw e;
		}
		return downloadResult;
	}

	/**
	 * Downloads the binary object for the object passed to execute - resource objects only.
	 *
	 * @return stream which contains the binary
	 * @throws PalResultException
	 *             in case of any error
	 * @throws IOException
	 *             see {@link PalResultException}
	 */
	protected ByteArrayOutputStream downLoadBinary() throws PalResultException, IOException {
		ByteArrayOutputStream contents = null;
		PalTimeStamp currentTimeStamp = isTimeStampCheck() && isTimeStampCheckOnServer() ? PalTimeStamp
				.get(2) : null;
		IFileProperties properties = new ObjectProperties.Builder(getObjectName(), getType()).timeStamp(
				currentTimeStamp).build();
		// Without a transaction context, the overload that takes no context is used. downLoad()
		// always passes the context, even when it is null.
		ITransactionContext iTransactionContext = getTransactionContext();
		if (iTransactionContext == null) {
			contents = getNaturalServer().downloadBinary(getSystemFile(), getLibrary(), properties);
		} else {
			contents = getNaturalServer()
					.downloadBinary(getTransactionContext(), getSystemFile(), getLibrary(), properties);
		}
		setTimeStamp(currentTimeStamp);
		return contents;
	}

	/**
	 * Deletes the current stored file.
	 *
	 * @throws CoreException
	 *             in case of any error on deletion of file
	 */
	protected void deleteFile() throws CoreException {
		// Forces deletion, keeps no local history and reports no progress. Does nothing if there
		// is no file or it does not exist.
		if (getNatFile() != null && getNatFile().exists()) {
			getNatFile().delete(true, false, null);
		}
	}

	/**
	 * Locks a Natural object for further actions.
	 *
	 * @throws PalResultException
	 *             in case of any error
	 * @throws IOException
	 *             see {@link PalResultException}
	 */
	protected void lock() throws PalResultException, IOException {
		// A linked object is locked under "SYSTEM" on the first system file of kind 6. If there is
		// none, nothing is locked and no error is raised. All other objects use the current system
		// file and getServerLibrary().
		if (isLinkedDdm()) {
			IPalTypeSystemFile[] systemFiles = getNaturalServer().getSystemFiles();
			for (IPalTypeSystemFile current : systemFiles) {
				if (current.getKind() == 6) {
					getNaturalServer().lock(current, "SYSTEM", getObjectName(), // $NON-NLS-1$
							1, getType());
					return;
				}
			}
		} else {
			getNaturalServer().lock(getSystemFile(), getServerLibrary(), getObjectName(),
					1, getType());
		}
	}

	/**
	 * Releases a Natural object to allow others to update the object.
	 *
	 * @throws PalResultException
	 *             in case of any error
	 * @throws IOException
	 *             see {@link PalResultException}
	 */
	protected void unlock() throws PalResultException, IOException {
		if (isLinkedDdm()) {
			IPalTypeSystemFile[] systemFiles = getNaturalServer().getSystemFiles();
			for (IPalTypeSystemFile current : systemFiles) {
				if (current.getKind() == 6) {
					getNaturalServer().unlock(current, "SYSTEM", getObjectName(), // $NON-NLS-1$
							1, getType());
					return;
				}
			}
		} else {
			getNaturalServer().unlock(getSystemFile(), getServerLibrary(), getObjectName(),
					1, getType());
		}
	}

	/**
	 * Tests if a message box should be opened for the confirmation.
	 *
	 * @return <code>true</code> if a dialog should be shown, else <code>false</code>
	 */
	protected boolean confirm() {
		// A dialog is needed unless confirm is 4 (yes to all).
		return getConfirm() != IDialogConstants.YES_TO_ALL_ID;
	}

	/**
	 * Tests whether the user allowed to execute the command.
	 *
	 * @return <code>true</code> if the command execution is allowed
	 */
	protected boolean executeCommand() {
		// Values 0, 2 and 4 allow execution. 0 is what OK_ID from the error dialog stores, and 2
		// is the starting value.
		return getConfirm() == IDialogConstants.YES_ID
				|| getConfirm() == IDialogConstants.YES_TO_ALL_ID
				|| getConfirm() == IDialogConstants.OK_ID;
	}

	/**
	 * Tests whether any previous operation on this or another object was canceled and all execution has to be stopped.
	 *
	 * @return <code>true</code> if all execution was cancelled, else <code>false</code>
	 */
	protected boolean cancelAll() {
		// 1 is stored by setConfirm(1, ...) and by CANCEL_ID from the error dialog.
		return getConfirm() == IDialogConstants.CANCEL_ID;
	}

	/**
	 * This method can be called to return the opened library folder. When filer set LRF, the activation of the LRF is
	 * recognized.
	 *
	 * @return the library folder in which objects should be stored
	 */
	protected IFolder getLibraryFolder() {
		// When both a project and a Natural project exist, the folder is recomputed on every call,
		// which replaces any value given to setLibraryFolder. Otherwise the stored value, possibly
		// null, is returned.
		if (getProject() != null && naturalProject != null) {
			// LRF handling
			libraryFolder = naturalProject.getProjectStructure().makeFolder(getLibrary());
		}
		return libraryFolder;
	}

	/**
	 * Sets the current library folder.
	 *
	 * @param libraryFolder
	 *            the folder in which objects should be stored
	 */
	protected void setLibraryFolder(IFolder libraryFolder) {
		this.libraryFolder = libraryFolder;
	}

	/**
	 * This method can be called to return the opened resource folder in the library folder. When filer set LRF, the
	 * activation of the LRF is recognized.
	 *
	 * @return the folder in which resources should be stored
	 */
	protected IFolder getResourceFolder() {
		// LRF handling
		if (getLibraryFolder() != null && getLibraryFolder().exists()
				&& getLibraryFolder().getFolder(RESFOLDER).exists()) {
			resourceFolder = getLibraryFolder().getFolder(RESFOLDER);
		}
		return resourceFolder;
	}

	/**
	 * Sets the current resource folder.
	 *
	 * @param resourceFolder
	 *            the folder in which resources should be stored
	 */
	protected void setResourceFolder(IFolder resourceFolder) {
		this.resourceFolder = resourceFolder;
	}

	/**
	 * Gets the current source folder. When the filter set LRF, the activation of the LRF is recognized.
	 *
	 * @return the folder in which source objects should be stored
	 */
	protected IFolder getSourceFolder() {
		// LRF handling
		if (getLibraryFolder() != null && getLibraryFolder().exists()
				&& getLibraryFolder().getFolder(SRCFOLDER).exists()) {
			sourceFolder = getLibraryFolder().getFolder(SRCFOLDER);
		}
		return sourceFolder;
	}

	/**
	 * Sets the current source folder.
	 *
	 * @param sourceFolder
	 *            the current folder in which objects should be stored
	 */
	protected void setSourceFolder(IFolder sourceFolder) {
		this.sourceFolder = sourceFolder;
	}

	protected String getErrorDialogOkLabel() {
		return errorDialogOkLabel;
	}

	protected void setErrorDialogOkLabel(String errorDialogOkLabel) {
		this.errorDialogOkLabel = errorDialogOkLabel;
	}

	/**
	 * Gets the error message folder for the current library.
	 *
	 * @return the folder in which error messages should be stored
	 */
	protected IFolder getErrorMessageFolder() {
		// LRF handling
		if (getLibraryFolder() != null && getLibraryFolder().exists()
				&& getLibraryFolder().getFolder(ERRFOLDER).exists()) {
			errorMessageFolder = getLibraryFolder().getFolder(ERRFOLDER);
		}
		return errorMessageFolder;
	}

	/**
	 * Sets the error message folder for the current library.
	 *
	 * @param errorMessageFolder
	 *            the current folder in which error messages should be stored
	 */
	protected void setErrorMessageFolder(IFolder errorMessageFolder) {
		this.errorMessageFolder = errorMessageFolder;
	}

	/**
	 * Sets the current file for the object.
	 *
	 * @param natFile
	 *            the natural file (of any type)
	 */
	protected void setNatFile(IFile natFile) {
		this.natFile = natFile;
	}

	/**
	 * Returns if another sub command has to be performed.
	 *
	 * @return <code>true</code> opens a new sub-command connected with the process
	 */
	protected boolean isExecuteSubCommand() {
		return executeSubCommand;
	}

	/**
	 * Set if another sub command has to be performed.
	 *
	 * @param executeSubCommand
	 *            <code>true</code> if another subcommand has to be performed
	 */
	protected void setExecuteSubCommand(boolean executeSubCommand) {
		this.executeSubCommand = executeSubCommand;
	}

	/**
	 * Sets the natural object of the current file.
	 *
	 * @param naturalObject
	 *            the current object
	 */
	protected void setNaturalObject(INaturalObject naturalObject) {
		this.naturalObject = naturalObject;
	}

	/**
	 * Gets source code lines an input stream.
	 *
	 * @param sourceLines
	 *            the lines used in the local project
	 * @return a stream which contains the source lines to be stowed
	 * @throws UnsupportedEncodingException
	 *             in case of any string conversion error on the string buffer with UTF-8
	 */
	protected ByteArrayInputStream getSourceInputStream(String[] sourceLines) throws UnsupportedEncodingException {
		// Every line, including the last, ends with the platform line separator, and the result is
		// UTF-8 encoded. Example: {"A", "B"} with "\n" gives "A\nB\n", which is 4 bytes.
		String lineSep = System.getProperty("line.separator"); // $NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		for (String current : sourceLines) {
			sb.append(current).append(lineSep);
		}
		return new ByteArrayInputStream(sb.toString().getBytes("UTF-8")); // $NON-NLS-1$
	}

	/**
	 * Returns if a DDM is chosen which is located in the FDDM.
	 *
	 * @return true if the selected DDM is located in the FDDM
	 */
	protected boolean isSystemFileDdm() {
		return fddm;
	}

	/**
	 * Returns a longer type string instead of the integer type.
	 *
	 * @return the longer type string instead of the integer type
	 */
	protected String getLongType() {
		return longType;
	}

	/**
	 * Gets the context stored during {@link #executeChunk}.
	 *
	 * @return the NdvBase
	 */
	protected INdvBase getNdvBase() {
		return ndvBase;
	}

	/** The currently processed IPalTypeObject. */
	private IPalTypeObject palTypeObject;

	/**
	 * The currently processed IPalTypeObject.
	 *
	 * @return the current object type definition
	 */
	protected IPalTypeObject getPalTypeObject() {
		return palTypeObject;
	}

	/**
	 * Sets the object passed into the call of execute.
	 *
	 * @param palTypeObject
	 *            the current object
	 */
	protected void setPalTypeObject(IPalTypeObject palTypeObject) {
		this.palTypeObject = palTypeObject;
	}

	/**
	 * Stores the properties of the given object for the following PAL operations.
	 *
	 * @param palTypeObjectIn
	 *            the current object
	 * @throws CommandException
	 *             any exception during PAL action
	 */
	protected void execute(IPalTypeObject palTypeObjectIn) throws CommandException {
		// Type 8 objects take the long name as their name too. Must run before the path, download
		// and lock helpers, which read these fields.
		setPalTypeObject(palTypeObjectIn);
		setType(palTypeObjectIn.getType());
		if (getType() == 8) {

			setName(palTypeObjectIn.getLongName());

		} else {

			setName(palTypeObjectIn.getName());

		}
		setLongName(palTypeObjectIn.getLongName());
		setLongType();
		setStructured(palTypeObjectIn.isStructured());
		setLinkedDdm(palTypeObjectIn.isLinkedDdm());
		setCodepage(palTypeObjectIn.getCodePage());
	}

	protected void setNdvBase(INdvBase ndvBase) {
		this.ndvBase = ndvBase;
	}

	/**
	 * Pairs a file to open with an optional PAL error to show in its editor.
	 */
	protected class EditObject {
		private IFile file;
		private PalResultException resultException;

		public EditObject(IFile file, PalResultException resultException, boolean exists) {
			this.resultException = resultException;
			this.file = file;
		}

		public IFile getFile() {
			return file;
		}

		public PalResultException getResultException() {
			return resultException;
		}

		public void setResultException(PalResultException resultException) {
			this.resultException = resultException;
		}

	}

	private List<EditObject> filesToEdit = null;

	protected List<EditObject> getFilesToEdit() {
		if (filesToEdit == null) {
			filesToEdit = new ArrayList<EditObject>();
		}
		return filesToEdit;
	}

	/**
	 * Drops the list, so the next getFilesToEdit() starts with a new empty one.
	 */
	protected void resetFilesToEdit() {
		if (filesToEdit != null) {
			filesToEdit.clear();
		}
		filesToEdit = null;
	}

	/**
	 * Opens the current file in an editor.
	 */

	protected void edit() {
		// Requires a shell and an active workbench window. Runs synchronously on the display
		// thread and opens the current natFile; an editor that fails to open is skipped silently.
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, getNatFile(), true);
				} catch (PartInitException e) {
					// ignored
				}
			}
		});
	}

	protected void edit(final EditObject editObject) {
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IEditorPart editor = IDE.openEditor(page, editObject.getFile(), true);
					if (editObject.getResultException() != null) {
						// The error is shown against the current naturalObject, not an object
						// taken from editObject.
						NaturalServerError.displayInSourceEditor(editor, naturalObject, editObject.getResultException());
					}
				} catch (PartInitException e) {
					NaturalLog.logError(e);
				}
			}
		});
	}

	/**
	 * Constructor of AbstractCommand.
	 *
	 * @param shell
	 *            the shell to use for new dialogs
	 */
	public AbstractCommandContext(Shell shell) {
		this.shell = shell;
		// Starts with confirm 2, which executeCommand() accepts and confirm() still treats as
		// asking.
		setConfirm(IDialogConstants.YES_ID, false);
	}

	/**
	 * Calls {@link #startChunk()}, {@link #init(IPalTypeSystemFile, String)} and {@link #execute(IPalTypeObject)} for
	 * each object in the chunk, then {@link #disposeChunk()}.
	 *
	 * @param resultObjects
	 *            the objects for processing
	 * @param systemFileIn
	 *            and {@link IPalTypeSystemFile} which is located at the server
	 * @param libraryIn
	 *            the library where the objects are located on the server
	 */
	public boolean executeChunk(IPalTypeObject[] resultObjects, IPalTypeSystemFile systemFileIn, String libraryIn,
			INdvBase ndvBaseIn) {
		// Sets the multiple flag before startChunk, so subclasses can already read it there. init
		// runs once per chunk, so every object in the array shares the same library, system file,
		// folders and name helper. After a CommandException the progress check runs first: a
		// cancelled monitor or an earlier cancel ends the chunk without a dialog. Otherwise the
		// button ID from the error dialog becomes the confirm value. JFace's OK_ID is 0, which
		// executeCommand() accepts. CANCEL_ID is 1, which makes cancelAll() true, so the next
		// continueCommands() call stops the loop. Returns true only when stopped this way.
		// disposeChunk always runs through the finally block.
		boolean cancelled = false;
		setMultiple(resultObjects.length > 1);
		try {
			startChunk();
			setNdvBase(ndvBaseIn);
			init(systemFileIn, libraryIn);
			for (IPalTypeObject current : resultObjects) {
				Exception error = null;
				try {
					execute(current);
				} catch (CommandException e) {
					error = e;
					if (!continueCommands()) {
						cancelled = true;
						return cancelled;
					}
					if (error != null) {
						setConfirm(commandErrorDialog(shell, getErrorTitle(), error.getMessage(), current,
								isFatalError(error.getCause())), false);
					}
					continue;
				} catch (Throwable e) {
					if (!continueCommands()) {
						cancelled = true;
						return cancelled;
					}
					if (error != null) {
						setConfirm(commandErrorDialog(shell, getErrorTitle(), error.getMessage(), current,
								isFatalError(error.getCause())), false);
					}
					throw e;
				}
				if (!continueCommands()) { // returns also false if getMonitor().isCanceled()
					cancelled = true;
					return cancelled;
				}
				if (error != null) {
					setConfirm(commandErrorDialog(shell, getErrorTitle(), error.getMessage(), current,
							isFatalError(error.getCause())), false);
				}
			}
		} finally {
			disposeChunk();
		}
		return cancelled;
	}

	/**
	 * Only a PalResultException with error kind 4 counts as fatal. Any other cause, including
	 * null, is not fatal. A fatal error leaves only the Cancel button in the dialog, so the
	 * confirm value always becomes CANCEL_ID.
	 */
	private boolean isFatalError(Throwable t) {
		PalResultException palResultException = null;
		boolean isFatal = false;
		if (t instanceof PalResultException) {
			palResultException = (PalResultException)t;
			isFatal = palResultException.getErrorKind() == 4;
		}
		return isFatal;
	}

	/**
	 * Resets the number of downloaded objects.
	 */
	public void start() {
		// Resets the count that decides whether disposeProject updates an existing project.
		setNumDownloaded(0);
	}

	/**
	 * No operation.
	 */
	public void dispose() {
		// no op
	}

	/**
	 * Returns the current Natural server.
	 *
	 * @return the Natural server link
	 */
	public INaturalServer getNaturalServer() {
		return naturalServer;
	}

	/**
	 * Stores the monitor.
	 *
	 * @see ICommand#setMonitor(IProgressMonitor)
	 */
	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Stores the PAL server connection.
	 *
	 * @see ICommand#setNaturalServer(INaturalServer)
	 */
	public void setNaturalServer(INaturalServer palTransactions) {
		this.naturalServer = palTransactions;
	}

	/**
	 * Stores the project name.
	 *
	 * @see ICommand#setProjectName(String)
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Returns the project.
	 *
	 *
	 * @return the project.
	 */
	@Override
	public IProject getProject() {
		return project;
	}

	/**
	 * Sets the project.
	 *
	 * @param project
	 *            the project to set
	 */
	@Override
	public void setProject(IProject project) {
		this.project = project;
		// A Natural project is linked only while none is set. Changing the project later keeps the
		// existing Natural project. If linking fails, naturalProject stays null.
		if (naturalProject == null) {
			try {
				naturalProject = NaturalProject.linkNaturalProject(project);
			} catch (NaturalProjectException e) {
				e.printStackTrace();
			}
		}
	}

	/** The console to output information to */
	private static INaturalCommonConsole serverAccessConsole = null;

	/** Length of the NDV Server console text buffer. */
	private static final int NATURALSERVERCONSOLEBUFFER = 80000;

	/** The name of the NDV Server console window. */
	private static final String NATURALSERVERCONSOLENAME = "Natural Server";

	private static IPropertyChangeListener consoleOutPropertyChangeListener = null;

	/**
	 * Returns the console used for the NDV Server.
	 *
	 * @return the console used for the NDV Server.
	 */
	public static INaturalCommonConsole getServerAccessConsole() {
		// Created once and shared by all instances, since the console and listener are static. The
		// listener is registered only once and follows later changes of the console output
		// preference. The buffer holds 80000 characters.
		if (serverAccessConsole == null) {
			serverAccessConsole = NaturalCommonConsole.getConsole(NATURALSERVERCONSOLENAME);
			serverAccessConsole.setConsoleOut(getPreferenceConsoleOutput());
			if (consoleOutPropertyChangeListener == null) {
				consoleOutPropertyChangeListener = new IPropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						if (event.getProperty().equals("ndv.server.console.output")) {
							serverAccessConsole.setConsoleOut(getPreferenceConsoleOutput());
						}
					}
				};
				NaturalPreferenceContext.addPropertyChangeListener(consoleOutPropertyChangeListener);
			}
			serverAccessConsole.setConsoleBufferSize(NATURALSERVERCONSOLEBUFFER);
		}
		return serverAccessConsole;
	}

	private static boolean getPreferenceConsoleOutput() {
		return NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.console.output");
	}

	/**
	 * Logs a message to the NDV Server console.
	 *
	 * @param message
	 *            The message to be logged.
	 * @param showTime
	 *            Shows timestamp if <code>true</code>.
	 */
	public void consoleOut(String message, boolean showTime) {
		// Writes only while console output is enabled, and brings the console to the front for
		// each message.
		if (getServerAccessConsole() != null && getServerAccessConsole().isConsoleOut()) {
			getServerAccessConsole().showConsole();
			if (showTime) {
				getServerAccessConsole().messageOut(showDataTime());
			}
			getServerAccessConsole().infoOutLn(message);
		}
	}

	/**
	 * Logs a warning message to the NDV Server console.
	 *
	 * @param message
	 *            The warning message to be logged
	 */
	public void consoleOutWarning(String message) {
		if (getServerAccessConsole() != null && getServerAccessConsole().isConsoleOut()) {
			getServerAccessConsole().showConsole();
			getServerAccessConsole().warningOut(showDataTime());
			getServerAccessConsole().warningOutLn(message);
		}
	}

	/**
	 * Logs the string message to the NDV Server console.
	 *
	 * @param message
	 *            The message to be logged.
	 * @param addNl
	 *            New Line if <code>true</code>.
	 */
	public void consoleOutMessage(String message, boolean addNl) {
		if (getServerAccessConsole() != null && getServerAccessConsole().isConsoleOut()) {
			getServerAccessConsole().showConsole();
			getServerAccessConsole().messageOut(showDataTime());
			if (addNl) {
				getServerAccessConsole().messageOutLn(message);
			} else {
				getServerAccessConsole().messageOut(message);
			}
		}
	}

	/**
	 * Logs the error message to the NDV Server console.
	 *
	 * @param message
	 *            The message to be logged.
	 * @param showTime
	 *            Shows timestamp if <code>true</code>.
	 */
	public void consoleOutError(String message, boolean showTime) {
		if (getServerAccessConsole() != null && getServerAccessConsole().isConsoleOut()) {
			getServerAccessConsole().showConsole();
			if (showTime) {
				getServerAccessConsole().messageOut(showDataTime());
			}
			getServerAccessConsole().errorOutLn(message);
		}
	}

	/**
	 * Returns the current data and time as a formatted string.
	 *
	 * @return Current data and time.
	 */
	private String showDataTime() {
		// Hours, minutes, seconds and milliseconds in brackets, zero-padded, followed by a tab.
		SimpleDateFormat formatter = new SimpleDateFormat("[HH:mm:ss.SSS]");
		return formatter.format(new Date()) + "\t";
	}

	/**
	 * Gets the command transaction context for PAL commands.
	 *
	 * @return the transaction context
	 */
	protected ITransactionContext getTransactionContext() {
		return transactionContext;
	}

	protected void setTransactionContext(ITransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startChunk() {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disposeChunk() {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPalArabicShaping getArabicShapingContext() {
		// Returns null when auto shaping is off. The direction is VISUAL_LTR or LOGICAL, taken
		// from the project properties when a Natural project exists, else from the global
		// preferences.
		return isAutoShaping() ? new NaturalServer.NaturalServerArabicShaping(isVisualOrder() ? ETextDirection.VISUAL_LTR
				: ETextDirection.LOGICAL) : null;
	}

	/**
	 * Project properties take precedence over the global preference.
	 */
	protected boolean isVisualOrder() {
		if (naturalProject != null) {
			return naturalProject.getProperties().getGeneralProperties().isVisualOrder();
		}

		return NaturalPreferenceContext.isVisualLTROrder();
	}

	protected boolean isAutoShaping() {
		if (naturalProject != null) {
			return naturalProject.getProperties().getGeneralProperties().isAutoShaping();
		}

		return NaturalPreferenceContext.isAutoShaping();
	}

	private boolean multiple;

	protected boolean isMultiple() {
		return multiple;
	}

	protected void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
}
