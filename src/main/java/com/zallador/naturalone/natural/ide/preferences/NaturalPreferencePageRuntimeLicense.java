package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for installing the runtime license file of the local Runtime.
 */
public class NaturalPreferencePageRuntimeLicense extends PreferencePage implements IWorkbenchPreferencePage {

	private static final String TITLE_ERROR = "Error"; //$NON-NLS-1$

	/**
	 * The main page composite.
	 */
	private Composite mainComposite;

	/**
	 * Description label.
	 */
	Label runtimeLicenseDescriptionLabel;

	/**
	 * Group widget that defines the runtime license section.
	 */
	private Group groupRuntimeLicense;

	/**
	 * Label of the Group widget.
	 */
	private Label labelRuntimeLicense;

	/**
	 * Text field for editing runtime license path.
	 */
	private Text textRuntimeLicense;

	/**
	 * Browse button for selecting a runtime license file.
	 */
	private Button browseButton;

	/* Default and Apply buttons */
	private Button applyButton;
	private Button defaultsButton;

	/**
	 * The exception thrown by connect() when attempting to connect to the local Runtime to check
	 * the validity of the runtime license.
	 */
	private Exception connectionException;

	/**
	 * If the connection attempt to local Runtime failed, stores the return code retrieved from the
	 * server , and the associated message.
	 */
	private PalConnectResultException palConnectResultException;

	private boolean isLocalRuntimeLicenseMissing;

	/**
	 * Holds the name of the backup file created by the last invocation of {@link #copyRuntimeLicense(String)}
	 * if backing up the destination license file succeeded.
	 */
	private String lastBackupLicenseFile;

	/**
	 * Main method that creates the complete page.
	 *
	 * @see PreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {

		Font font = parent.getFont();

		// Set the help context id
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90141"); //$NON-NLS-1$

		// Create the main composite
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mainComposite.setFont(font);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		mainComposite.setLayout(layout);


		// Create the 'Runtime License' group
		createGroupRuntimeLicenseSection(mainComposite);

		// The server is started before updateStatus so that the connection attempt there has a
		// running Runtime to reach.
		startNDVServer();

		updateStatus();

		return mainComposite;
	}

	/**
	 * createDescriptionLabel() is called from PreferencePage.createControl() and makes the keys stored with 
	 * 'Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeDescription' visible in runtimeLicenseDescriptionLabel. 
	 * Stores the label component for use by other methods.
	 */
	@Override
	protected Label createDescriptionLabel(Composite parent) {
		
		// Kept so that setStatus can disable it when the local Runtime cannot be used.
		runtimeLicenseDescriptionLabel = super.createDescriptionLabel(parent);
		return runtimeLicenseDescriptionLabel;
	}

	/**
	 * Creates the group 'Runtime License' section.
	 *
	 * @param mainComposite
	 *            the main shell composite
	 * @return the composite for this section
	 */
	private Composite createGroupRuntimeLicenseSection(Composite mainComposite) {

		/* Container for 'Runtime License' widgets */
		groupRuntimeLicense = new Group(mainComposite, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;

		groupRuntimeLicense.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		groupRuntimeLicense.setLayoutData(gridData);

		labelRuntimeLicense = new Label(groupRuntimeLicense, SWT.NONE);
		labelRuntimeLicense.setText(Messages.NaturalPreferencePageRoot_RuntimeLicensePath);

		textRuntimeLicense = new Text(groupRuntimeLicense, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textRuntimeLicense.setLayoutData(gridData);
		textRuntimeLicense.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent keyEvent) {

			}

			@Override
			public void keyReleased(KeyEvent keyEvent) {

				// Re-evaluates the Apply button on each key release because isFileValid reads the
				// text field. The extension error dialog in isFileValid can therefore open from
				// here.
				updateButtons();
			}

		});

		browseButton = new Button(groupRuntimeLicense, SWT.PUSH);
		browseButton.setText("&Browse..."); //$NON-NLS-1$

		gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		browseButton.setLayoutData(gridData);

		browseButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * Open the browser so that a runtime license file can be selected
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
				FileDialog fileDialog = new FileDialog(workbenchWindow.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
				fileDialog.setText("&Browse"); //$NON-NLS-1$
				// Get the directory as a URL
				String startFolder = Platform.getUserLocation().getURL().getPath();
				fileDialog.setFilterPath(startFolder);
				// open() returns null on cancel, and the text field is then left unchanged.
				String fileName = fileDialog.open();
				if (fileName != null) {
					textRuntimeLicense.setText(fileName);
				}
				
				updateButtons();
			}
		});

		return mainComposite;
	}

	private void startNDVServer() {

		NaturalDevelopmentServer naturalDevelopmentServer = NaturalDevelopmentServer.get();

		// Starts the server only if it is installed and not yet running. Product details are set
		// before start. Failures are swallowed, so updateStatus reports the resulting Runtime
		// state instead.
		if (naturalDevelopmentServer.isInstalled() && !naturalDevelopmentServer.isStarted()) {

			try {
				naturalDevelopmentServer.setProductDetails("FULL"); //$NON-NLS-1$
				naturalDevelopmentServer.start();
			} catch (Exception e) {
				// start failures are ignored here
			} 
		}
	}

	/**
	 * Updates the page status from the state of the local Runtime and its runtime license.
	 */
	private void updateStatus() {

		if (!NaturalDevelopmentServer.get().isInstalled()) {
			setStatus(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeNotInstalled, IMessageProvider.WARNING,
					true);
			return;
		}

		if (connectToLocalRuntime()) {
			// A null message with NONE clears the page message. performOk relies on getMessage()
			// returning null after a successful connection.
			setStatus(null, NONE, false);
			return;
		}

		// isLocalRuntimeAccessible is true only when a PalConnectResultException was captured.
		// Every later check dereferences that field, so this check must stay ahead of them.
		if (!isLocalRuntimeAccessible()) {
			setStatus(
					String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeNotAccessible,
							(connectionException != null) ? connectionException.getMessage() : ""), //$NON-NLS-1$
					IMessageProvider.ERROR, true);
			return;
		}

		/*
		 * The only possible types of errors at this stage are related to the runtime license
		 */
		if (!isRuntimeLicenseAvailable()) {
			setStatus(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseIsMissing, IMessageProvider.WARNING, false);
			// Selects the "copy" wording instead of "replace" in confirmCopy. It is only ever set
			// to true.
			isLocalRuntimeLicenseMissing = true;
			return;
		}

		if (isRuntimeLicenseExpired()) {
			setStatus(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseHasExpired, IMessageProvider.WARNING, false);
			return;
		}

		// Reached only when the connection failed with a PalConnectResultException whose message
		// names neither a missing nor an expired license.
		String message = palConnectResultException.getMessage();

		if (message != null && !message.isBlank()) {

			setStatus(extractMessage(palConnectResultException.getMessage()), IMessageProvider.WARNING, false);
		}
		else {

			setStatus(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseIsInvalid, IMessageProvider.WARNING, false);
		}
	}

	/**
	 * Extracts from the PalConnectResultException message the substring that is of interest.
	 * 
	 * @param message the PalConnectResultException message
	 * @return the substring from the parameter <u>message</u>
	 */
	private String extractMessage(String message) {

		String subMessage = message;

		// Everything after the first "Connection refused " up to the end is kept. For example, "E1
		// Connection refused (bad key)" gives "(bad key)", which the step below turns into "bad
		// key". Without a match the whole message is returned unchanged.
		Pattern pattern = Pattern.compile("Connection refused (.*)"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(message);

		if (matcher.find()) {

			subMessage = matcher.group(1);

			// Parentheses are stripped only when both ends carry one, so "(bad key" stays as it
			// is.
			if (subMessage.startsWith("(") && subMessage.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$

				subMessage = subMessage.substring(1, subMessage.length() - 1);
			}
		}

		return subMessage;
	}

	/**
	 * Attempts to connect to the local Runtime.
	 *
	 * @return true if the connection attempt to the local Runtime succeeded, false otherwise
	 */
	private boolean connectToLocalRuntime() {

		int portNumber = NaturalDevelopmentServer.get().getPortNumber();

		// A port of 0 is treated as not connectable. This returns before the exception fields
		// below are touched, so updateStatus sees whatever they held from an earlier attempt.
		if (portNumber == 0) {

			return false;
		}

		String hostName = "localhost"; //$NON-NLS-1$
		String serverName = hostName + '-' + portNumber;
		String encodeKey = "ONE"; //$NON-NLS-1$
		String configFileName = ""; //$NON-NLS-1$
		String customization = ""; //$NON-NLS-1$
		String userId = ""; //$NON-NLS-1$

		// connect to the local Runtime using the external Natural API
		INdvConnection ndvConnection = NdvConnectionFactory.newInstance(hostName, portNumber, serverName, encodeKey, configFileName,
				customization, userId, false, false, false);

		INaturalServer naturalServer = NaturalServerFactory.newInstance(ndvConnection);

		boolean success = false;

		try {
			// Reset so that a failure without a PalConnectResultException does not leave one from
			// a previous attempt. connectionException is only overwritten on failure.
			palConnectResultException = null;
			success = naturalServer.connect(
					EnumSet.of(EConnect.THROW_ERROR_EXCEPTION, EConnect.THROW_WARNING_EXCEPTION, EConnect.INTERACTIVE_MAPPING, EConnect.PRE_LOAD));

		} catch (Exception e) {

			connectionException = e;

			// The result exception arrives either directly or as the cause of a
			// ConnectionException. Both forms are unwrapped so that updateStatus can read its
			// message.
			if (e instanceof PalConnectResultException) {
				palConnectResultException = (PalConnectResultException) e;
			}
			else if (e instanceof ConnectionException) {

				Throwable cause = e.getCause();

				if (cause instanceof PalConnectResultException) {
					palConnectResultException = (PalConnectResultException) cause;
				}
			}

			success = false;

		} finally {

			// The connection only probes the license. It is closed whether connect returned or
			// threw.
			if (naturalServer.isConnected()) {

				try {
					naturalServer.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}

	private boolean isLocalRuntimeAccessible() {

		return palConnectResultException != null;
	}

	private boolean isRuntimeLicenseAvailable() {

		String message = palConnectResultException.getMessage();
		// The pattern text comes from Messages and must match the server's wording for a missing
		// license. find() matches anywhere in the message.
		Pattern licenseNotFoundPattern = Pattern
				.compile(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Pattern_LicenseFileNotFound);
		Matcher licenseNotFoundMatcher = licenseNotFoundPattern.matcher(message);

		return !licenseNotFoundMatcher.find();
	}

	private boolean isRuntimeLicenseExpired() {

		String message = palConnectResultException.getMessage();
		Pattern licenseExpiredPattern = Pattern
				.compile(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Pattern_LicenseHasExpired);
		Matcher licenseExpiredMatcher = licenseExpiredPattern.matcher(message);

		return licenseExpiredMatcher.find();
	}

	/**
	 * Sets the given <u>status</u> message, which is shown above the widgets of the PreferencePage
	 * (and below the optional description of the PreferencePage).
	 *
	 * @param status status to show in the PreferencePage
	 * @param severity severity of the status. Valid values are NONE (the empty string will be
	 *            displayed), IMessageProvider.WARNING, IMessageProvider.INFORMATION and
	 *            IMessageProvider.ERROR; IMessageProvider.NONE
	 * @param disableRruntimeLicenseGroup if true disables the Runtime License group and all its widgets
	 */
	private void setStatus(String status, int severity, boolean disableRruntimeLicenseGroup) {

		setMessage(status, severity);

		if (disableRruntimeLicenseGroup) {

			// Nothing in this class enables these widgets again. Once disabled, they stay disabled
			// for the life of the page.
			runtimeLicenseDescriptionLabel.setEnabled(false);
			groupRuntimeLicense.setEnabled(false);
			labelRuntimeLicense.setEnabled(false);
			textRuntimeLicense.setEnabled(false);
			browseButton.setEnabled(false);
		}
	}

	/**
	 * Performs actions needed after the PreferencePage's controls have been created, such as
	 * enabling/disabling the PreferencePage's Default and Apply buttons.
	 */
	@Override
	public void createControl(Composite parent) {

		super.createControl(parent);

		// The Apply and Default buttons exist only after super.createControl, which also calls
		// createDescriptionLabel and createContents. updateButtons must therefore come after it.
		applyButton = getApplyButton();
		defaultsButton = getDefaultsButton();

		updateButtons();
	}

	/**
	 * Overriding PreferencePage.performOk().
	 * <p>
	 * If the runtime license file is valid, copies it to a destination directory.
	 * <p>
	 * If copying the runtime license fails, the error and its cause are shown in an error dialog,
	 * and the runtime license file selected by the user and contained in the text widget is not
	 * changed.
	 * <p>
	 * If copying the runtime license succeeds, the text widget is set to empty.
	 * <p>
	 * Returns true in any case to close the PreferencesDialog.
	 * 
	 */
	@Override
	public boolean performOk() {

		// Short-circuit order matters: nothing is confirmed or copied for an invalid path, and
		// nothing is copied without confirmation.
		if (isFileValid() && confirmCopy() && copyRuntimeLicense(getDestinationLicenseFile())) {

			String statusMessage; // save it here because setStatus() resets it

				// Reconnects to check the license that was just copied. A null message afterwards
				// means the connection succeeded with it.
				updateStatus();
				statusMessage = getMessage();
				// Clears the message left by the check so that it is not shown on the page while
				// the dialog closes.
				setStatus(null, NONE, false);

				if (statusMessage == null) {

					textRuntimeLicense.setText(""); //$NON-NLS-1$
				}
				else {
					// restore valid settings
					restoreBackupfile();

					MessageDialog.openError(getShell(), TITLE_ERROR,
							String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_CannotCopyFile,
									statusMessage));
				}

			updateButtons();
		}

		// close the PreferencesDialog
		return true;
	}

	/**
	 * Override PreferencePage.performDefaults().
	 */
	@Override
	public void performDefaults() {

		// Reset the runtime license group
		super.performDefaults();

		textRuntimeLicense.setText(""); //$NON-NLS-1$
		textRuntimeLicense.setFocus();

		updateButtons();
	}

	/**
	 * Overriding PreferencePage.performApply().
	 * <p>
	 * Calls {@link #performOk()} so that apply actually copies the runtime license file.
	 * <p>
	 * As in performOk(), if copying the runtime license file fails, displays an error message;
	 * otherwise, clears the text widget.
	 */
	@Override
	protected void performApply() {

		// Apply copies the license too. performOk's return value is ignored because Apply keeps
		// the page open.
		performOk();
	}

	/**
	 * Checks whether the file is valid for use as a runtime license file.
	 *
	 * @return true if the file exists, is not a directory and has a ".xml" extension otherwise false
	 */
	public boolean isFileValid() {
		// check for an existing file
		String newLicenseFile = textRuntimeLicense.getText();

		if (newLicenseFile.isEmpty() || newLicenseFile.isBlank()) {
			return false;
		}

		File f = new File(newLicenseFile);
		// A missing path or a directory is rejected without a dialog. Only a wrong extension opens
		// one.
		if (!f.exists() || f.isDirectory()) {

			return false;
		}

		// Check the file extension
		if (!".xml".equals(getFileExtension(newLicenseFile))) { //$NON-NLS-1$

			MessageDialog.openError(getShell(), TITLE_ERROR,
					String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_InvalidFileExtension, ".xml")); //$NON-NLS-1$

				return false;
		}

		return true;
	}

	/**
	 * Constructor.
	 *
	 */
	public NaturalPreferencePageRuntimeLicense() {

		// default description - can be overridden by subclass
		setDescription(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeDescription);
	}

	/**
	 * Displays a question dialog asking the user whether he want to proceed to copy a runtime license file.
	 * 
	 * @return true if the copy operation to be initiated.
	 */
	private boolean confirmCopy() {

		return FeedBack.displayQuestion(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseConfirmDialogCaption,
				isLocalRuntimeLicenseMissing ? Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseConfirmDialogCopy
						: Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseConfirmDialogReplace);
	}

	/**
	 * Searches the installation location and its parent directories for the "common" folder.
	 * 
	 * @return the "common" folder absolute path, or null if none was found
	 */
	private String getDestinationLicenseFile() {
		
		// Returns the common folder path, not a file. copyRuntimeLicense adds conf/one93.xml to
		// it.
		File commonFolder = findCommonFolder(new File(Platform.getInstallLocation().getURL().getPath()),"common"); //$NON-NLS-1$
		if(commonFolder == null) {
			
			return null;
		}

		return commonFolder.getAbsolutePath();
	}

	/**
	 * Checks the direct children of each directory from startDir up to the root and returns the
	 * first match. Starting at /a/b, it looks for /a/b/common, then /a/common, then /common.
	 * listFiles returns null for unreadable directories, which are skipped.
	 */
	public static File findCommonFolder(File startDir, String targetDirName) {
		File current = startDir;
		while (current != null) {
			File[] files = current.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory() && f.getName().equals(targetDirName)) {
						return f;
					}
				}
			}
			current = current.getParentFile();
		}

		return null;
	}
	
	/**
	 * Backs up an already existing destination license file and performs the actual copy
	 * of the runtime license file to a destination directory.
	 *
	 * @param commonFolderPath the "common" folder path
	 * @return true if no error occurs, false otherwise
	 */
	private boolean copyRuntimeLicense(String commonFolderPath) {

		if (commonFolderPath == null) {
			
			MessageDialog.openError(getShell(), TITLE_ERROR,
					Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_CommonFolderIsMissing);
			return false;
		}

		// The destination directory must exist
		String destinationLicensePath = ensureConfFolderExists(commonFolderPath);
		if (destinationLicensePath == null) {

			return false;
		}
		/*
		 * Only one93.xml is used as destination license file
		 */
		Path destinationLicenseFileWithoutExtension = Paths.get(destinationLicensePath).resolve(Paths.get("one93")); //$NON-NLS-1$
		Path destinationLicenseFile = Paths
				.get(destinationLicenseFileWithoutExtension.toString() + ".xml"); //$NON-NLS-1$
		// The backup sits beside the destination. With date string S it is named conf/one93S.xml.
		String backupLicenseFile = destinationLicenseFileWithoutExtension + getBackupDateString() + ".xml"; //$NON-NLS-1$

		try {
			// The backup is made before overwriting so that restoreBackupfile can return the
			// previous license if the new one is rejected. lastBackupLicenseFile is set only after
			// this copy succeeds.
			if (Files.exists(destinationLicenseFile)) {
				/*
				 * destinationLicenseFile already exists in destinationDirectory, therefore back me
				 * up first with a versioned name.
				 */
					Files.copy(destinationLicenseFile, Paths.get(backupLicenseFile),
							StandardCopyOption.REPLACE_EXISTING);

					// Save the backup file name
					lastBackupLicenseFile = backupLicenseFile;
			}
		} catch (IOException e) {

			MessageDialog.openError(getShell(), TITLE_ERROR,
					String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_BackupFailed,
							backupLicenseFile, destinationLicensePath, e.getMessage()));

			// Returning here leaves an existing one93.xml untouched when its backup could not be
			// written.
			return false;
		}

		String sourceLicenseFile = textRuntimeLicense.getText();

		try {
			/*
			 * Create sourceFile in destinationDirectory.
			 */
				Files.copy(Paths.get(sourceLicenseFile), destinationLicenseFile,
						StandardCopyOption.REPLACE_EXISTING);

			return true;
		} catch (IOException e) {

			// Display an error message and leave the runtime license file path in the Text widget
			MessageDialog.openError(getShell(), TITLE_ERROR,
					String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_ReplaceFailed,
							destinationLicensePath, sourceLicenseFile, e.getMessage()));

			return false;
		}
	}

	private String ensureConfFolderExists(String commonFolderPath) {
		
		Path commonConfPath = Paths.get(commonFolderPath).resolve(Paths.get("conf"));
		File file = commonConfPath.toFile();

		if (!file.exists()) {
			Path filePath = file.toPath();
			try {
				// Only conf is created. Its parent, the common folder, was already found to exist.
				// An existing conf is used as it is.
				Files.createDirectory(filePath);
			} catch (IOException e) {

				MessageDialog.openError(getShell(), TITLE_ERROR,
						String.format(
								Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_CannotCreateCommonConfFolder,
								filePath, e));
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Returns a String representing the current date time so that it can be used to give a
	 * timestamp to the backup file of an existing destination runtime license.
	 *
	 * @return String containing the current date time
	 *
	 */
	private String getBackupDateString() {

		Calendar calendar = Calendar.getInstance();

		return String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseBackupDateFormatString,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND));
	}

	private String getFileExtension(String fileName) {

		// "lic.v2.xml" gives ".xml". The comparison in isFileValid is case-sensitive, so ".XML" is
		// rejected. A name without a dot gives "".
		if (!fileName.contains(".")) { //$NON-NLS-1$

			return ""; //$NON-NLS-1$
		}

		String[] fileNameParts = fileName.split("\\."); //$NON-NLS-1$

		// A name made only of dots splits into an empty array, so "" is returned.
		if (fileNameParts.length == 0) {

			return ""; //$NON-NLS-1$
		}

		return new String(".") + fileNameParts[fileNameParts.length - 1]; //$NON-NLS-1$
	}

	/**
	 * Executed if the copied license file turned out to be invalid. The backup created during the
	 * last copy operation is restored or, if no backup exists, the destination license file is
	 * deleted if it exists.
	 */
	private void restoreBackupfile() {

		// Rebuilds the same path that copyRuntimeLicense wrote to. This is reached only after a
		// successful copy, so the common folder was found then.
		Path destinationLicenseFile = Paths.get(ensureConfFolderExists(getDestinationLicenseFile())).resolve(Paths.get("one93.xml")); //$NON-NLS-1$

		/*
		 * No backup exists: remove the copied license file
		 */
		if (lastBackupLicenseFile == null || lastBackupLicenseFile.isBlank() ) {

			try {
				Files.deleteIfExists(destinationLicenseFile );
			} catch (IOException e) {
				// ignored
			}
			return;
		}
		
		try {
			Path backupLicenseFile = Paths.get(lastBackupLicenseFile);
			// The backup is deleted only after the copy back succeeds. If that copy fails, the
			// backup stays on disk, but the field below is cleared anyway.
			Files.copy(backupLicenseFile, destinationLicenseFile, StandardCopyOption.REPLACE_EXISTING);
			Files.deleteIfExists(backupLicenseFile);
		} catch (IOException e) {

			MessageDialog.openError(getShell(), TITLE_ERROR,
					String.format(Messages.NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_RestoreFailed,
							lastBackupLicenseFile, e.getMessage()));
		}
		
		// Cleared so that a later restore cannot reuse a backup from an earlier copy.
		lastBackupLicenseFile = null;
	}
	
	@Override
	public void init(IWorkbench workbench) {

	}

	/**
	 * Set the enabled/disable state of the Apply, Default panel buttons.
	 */
	public void updateButtons() {

		/* Enable or disable the Apply button and the Default button */
		boolean isValid = isFileValid();

		// The buttons are null until createControl has fetched them.
		if (applyButton != null) {
			applyButton.setEnabled(isValid);
		}

		if (defaultsButton != null) {

			// The Default button is always disabled here. performDefaults only clears the path
			// field.
			defaultsButton.setEnabled(false);
		}

		getContainer().updateButtons();
	}
}
