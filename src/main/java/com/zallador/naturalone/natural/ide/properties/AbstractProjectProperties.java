package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackDialogWithToggle;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractProjectProperties extends PropertyPage
		implements IWorkbenchPropertyPage {

	protected Label label;

	/**
	 * Text showing the current private library name.
	 */
	protected Text privateModeName = null;
	/**
	 * Natural library assigned to the page.
	 */
	private INaturalLibrary naturalLibrary = null;

	private IFolder folder = null;

	protected INaturalProject naturalProject = null;
	/**
	 * Default properties of the selected Natural resource.
	 */
	protected NaturalProjectEnvironmentProperties defaultProperties = null;
	/**
	 * Current properties of the selected Natural resource.
	 */
	protected NaturalProjectEnvironmentProperties currentProperties = null;

	protected String errorMessage;

	/**
	 * Button for creating or deleting the private library
	 */
	protected Button createPrivateModeNameButton = null;

	/**
	 * Mutable holder so the anonymous Runnable passed to syncExec can hand the dialog's return
	 * code back. A captured local could not be reassigned.
	 */
	private class ResultValue {
		public int value = 0;

		public ResultValue() {
			super();
		}
	}

	/**
	 * Editing is allowed only while no private name exists. Once a name is shown, the field
	 * becomes read-only and gets the normal widget background. The hint text appears whenever the
	 * field is empty.
	 */
	private void setPrivateModeNameControlStyles(String privateName) {
		privateModeName.setEditable(privateName.length() == 0);
		privateModeName.setBackground(privateModeName.getDisplay().getSystemColor(
		privateName.length() > 0 ? SWT.COLOR_WIDGET_BACKGROUND : SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW ));
		privateModeName.setMessage(Messages.LibraryPropertyTab_Unknown);
	}

	/**
	 * Returns true without asking when the confirm preference is off. Otherwise the answer depends
	 * on the dialog's return code.
	 */
	private boolean getConfirmation(final String message) {
		final ResultValue result = new ResultValue();
		final IPreferenceStore pStore = NaturalPreferenceContext.getPreferenceStore();
		if (pStore.getBoolean("builder.delete.private.library.confirm"))  {
			final IWorkbench workBench = PlatformUI.getWorkbench();
			final Display display = workBench.getDisplay();
			// syncExec blocks until the dialog has closed, so result.value is set before the
			// switch reads it.
			display.syncExec(new Runnable() {
				public void run() {
					final FeedBackDialogWithToggle dialog =
						new FeedBackDialogWithToggle(MessageDialog.QUESTION,
								workBench.getActiveWorkbenchWindow().getShell(),
								String.format(Messages.ProjectProperty_MSG_PRIVLIB_CAPTION, getEnvironment()),
								message + Messages.ProjectProperty_MSG_QUESTION,
								Messages.ProjectProperty_MSG_PRIVLIB_WITHOUT_PROMPT,
								false,
								NaturalPreferenceContext.getPreferenceStore(),
								"builder.delete.private.library.confirm",
								MessageDialog.NONE);
					dialog.open();
					result.value = dialog.getReturnCode();
				}
			});
			
			// Any of these return codes counts as a refusal. Every other code confirms the
			// deletion.
			switch (result.value) {
				case -1 :
				case 1 :
				case 256 : return false;
				case 3 : return false;
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents()
	 */
	@Override
	protected Control createContents(Composite parent) {

		return null;
	}
	/**
	 * The prompt appears only when the project has libraries and the current properties report
	 * private libraries. Server-side deletion runs first. The builder's private-mode state is
	 * cleared only if that deletion did not throw. Failures are only logged.
	 */
	protected void handlePrivateLibraryCleanup(String info) {
		boolean hasPrivateLibs = currentProperties.hasPrivateLibraries();

		boolean hasLibs = naturalProject.getNaturalLibraries().length > 0;

		if (hasLibs && hasPrivateLibs) {
			boolean isDelete = getConfirmation(info);

			if (isDelete) {
				try {
					naturalProject
							.getConnection()
							.deletePrivateLibraries();

					INaturalBuilder naturalBuilder =
						NaturalBuilder.getNaturalBuilder(naturalProject);

					// A project without a builder has no private-mode state to clear.
					if (naturalBuilder != null) {
						naturalBuilder
							.getNaturalBuilderManager()
							.getPrivateModeManager().removeAll();
					}
				} catch (NaturalLibraryException e) {
					NaturalLog.logError(e);
				} catch (ConnectionException e) {
					NaturalLog.logError(e);
				} catch (NaturalProjectException e) {
					NaturalLog.logError(e);
				}
			}
		}
	}

	/**
	 * Host "srv" and port 2700 give 'srv-2700', quotes included.
	 */
	protected String getEnvironment() {

		int port = naturalProject.getConnectionProperties().getPort();
		String host =
			naturalProject.getConnectionProperties().getHost();

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("'"); //$NON-NLS-1$
		stringBuffer.append(host);
		stringBuffer.append("-"); //$NON-NLS-1$
		stringBuffer.append(port);
		stringBuffer.append("'"); //$NON-NLS-1$

		return stringBuffer.toString();
	}

	/**
	 * Visualize a pair of controls dealing with the private library.
	 */
	protected void showPrivateModeControlPair() {

		privateModeName.setVisible(true);
		createPrivateModeNameButton.setVisible(true);
		label.setVisible(true);
	}

	/**
	 * Hide a pair of controls dealing with the private library.
	 */
	protected void hidePrivateModeControlPair() {

		privateModeName.setVisible(false);
		createPrivateModeNameButton.setVisible(false);
		label.setVisible(false);
	}

	/**
	 * Get the name of the private library.
	 *
	 * @return		the name of the private library
	 */
	protected String getPrivateLibraryName() {
		return "";
	}

	/**
	 * Get the label for the private library.
	 *
	 * @return		the label of the private library
	 */
	protected String getPrivateLabel() {
		return "";
	}

	/**
	 * Get the button text for private library creation.
	 *
	 * @return		the private library creation button text
	 */
	protected String getPrivateCreationText() {
		return "";
	}

	/**
	 * Get the button text for private library deletion.
	 *
	 * @return		the private library deletion button text
	 */
	protected String getPrivateDeletionText() {
		return "";
	}

	/**
	 * Find out if the private library has to be handled by the LSO.
	 *
	 * @return		true if the private library has to be handled by the LSO
	 *				else false
	 */
	protected boolean containsLSOSetting() {
		return false;
	}

	/**
	 * Create the controls for a private library (label, pair and button).
	 *
	 * @param parent	parent
	 */
	protected void createPrivateModeControlPair(Composite parent) {

		String privateName = getPrivateLibraryName();

		label = new Label(parent, SWT.LEFT);
		label.setText(getPrivateLabel() + ":"); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		label.setLayoutData(gd);

		privateModeName = new Text(parent, SWT.LEFT | SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.CENTER;
		privateModeName.setLayoutData(gd);
		privateModeName.setMessage(Messages.LibraryPropertyTab_Unknown);
		privateModeName.setText(privateName);
		// Together with the verify listener, this keeps names at most 8 characters, uppercase and
		// without whitespace.
		privateModeName.setTextLimit(8);
		privateModeName.addVerifyListener(
				new VerifyListener() {
					public void verifyText(VerifyEvent e) {
						// Rewrites typed or pasted text before it is inserted. For example, " ab
						// c" becomes "ABC".
						e.text = e.text.replaceAll("\\s+", "").toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
		privateModeName.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						getPropertyPage().setErrorMessage(null);
					}
				});
		setPrivateModeNameControlStyles(privateName);

		createPrivateModeNameButton = new Button(parent, SWT.PUSH);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.CENTER;
		createPrivateModeNameButton.setLayoutData(gd);
		createPrivateModeNameButton.setText(privateName.length() == 0 ? 
												getPrivateCreationText() : getPrivateDeletionText());
		createPrivateModeNameButton.addSelectionListener(
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						INaturalProjectConnection connection = null ;
						INaturalLibrary natLibrary = getNaturalLibrary();
						if (natLibrary  != null) {
							// this is property page of library
							connection = getNaturalLibrary().getNaturalProject().getConnection();
						} else {
							// default property page ( project level )
							connection = naturalProject.getConnection();
						}

						// The button's current label selects the action. Only the deletion label
						// means delete; any other label means create.
						if (!createPrivateModeNameButton.getText().equals(getPrivateDeletionText())) {
							try {
								connection.connect();
								if (natLibrary != null) {
									// On a library page, creation uses the library returned by
									// getLibraryWithFuser instead of the page's own library.
									natLibrary = getNaturalLibrary().getLibraryWithFuser();
								}
								connection.createPrivateLibrary(
										natLibrary,
								privateModeName.getText(), containsLSOSetting());
								connection.disconnect();
								// Setting the text fires the modify listener, which marks the page
								// invalid. So the button label and setValid(true) must follow this
								// step, not precede it.
								if (getNaturalLibrary() != null) {
									// this is library property page
									privateModeName.setText(
											getNaturalLibrary().getPrivateName());
								} else {
									// this is project property page
									String lsoLib = naturalProject.getEnvironmentProperties().getPrivateLibraryName(null);
									privateModeName.setText(lsoLib);
								}
								setPrivateModeNameControlStyles(privateModeName.getText());
								createPrivateModeNameButton.setText(getPrivateDeletionText());
								setValid(true);
							} catch (NaturalProjectException exception) {
								// An existing private library is reported as "already exists". The
								// whole name is then selected so it can be retyped.
								if (exception.getErrorNumber() == NaturalProjectException.ERROR_PRIVATELIBRARYEXISTS) 
								{
									 getPropertyPage()
									.setErrorMessage(
											Messages.LibraryPropertyTab_PrivateModeLibraryAlreadyExists);
									privateModeName.setFocus();
 									privateModeName.setSelection(0, privateModeName.getText().length());
								} else {
									getPropertyPage()
											.setErrorMessage(
													Messages.LibraryPropertyTab_CreationOfPrivateModeLibraryFailed
															+ " "
															+ exception.getMessage());
								}
							} catch (Exception exception) {
								getPropertyPage()
										.setErrorMessage(
												Messages.LibraryPropertyTab_CreationOfPrivateModeLibraryFailed
														+ " "
														+ exception.getMessage());
							}

						} else { // it's DELETE

							// Declining the question leaves the name, the button and the page
							// state untouched.
							if (!FeedBack
									.displayQuestion(
											Messages.LibraryPropertyTab_FeedBackDeletePrivateModeLibraryTitle,
											String
													.format(
															Messages.LibraryPropertyTab_FeedBackDeletePrivateModeLibraryMessage,
															privateModeName.getText())))
								return;

							try {
								connection
										.deletePrivateLibrary(getNaturalLibrary());
								connection.disconnect();
								privateModeName.setText(""); //$NON-NLS-1$
								setPrivateModeNameControlStyles(privateModeName
										.getText());
								createPrivateModeNameButton
										.setText(getPrivateCreationText());
								setValid(true);
							} catch (Exception exception) {
								getPropertyPage()
										.setErrorMessage(
												Messages.LibraryPropertyTab_DeletionOfPrivateModeLibraryFailed
														+ " " 
														+ exception.getMessage());
							}

							// Runs whether the deletion succeeded or failed.
							postDeletePrivateLibrary();
						}
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						// DO NOTHING
					}
				});
		// Any non-empty, not yet created name keeps the page invalid until it is created. An empty
		// field is valid.
		privateModeName.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						if (privateModeName.getText().length() > 0) {
							createPrivateModeNameButton
									.setText(Messages.LibraryPropertyTab_CreatePrivateModeName);
							setValid(false);
						} else {
							createPrivateModeNameButton
									.setText(getPrivateCreationText());
							setValid(true);
						}
					}
				});
	}

	// overwritten by subclass
	protected void postDeletePrivateLibrary() {
	}

	/**
	 * Lets the anonymous listeners reach the page, since inside them "this" is the listener.
	 */
	protected AbstractProjectProperties getPropertyPage() {
		return this;
	}

	/**
	 * Sets the resource to the property page.
	 *
	 * @param folder
	 *            the selected resource.
	 */
	protected void setFolder(IFolder folder) {
		this.folder = folder;
	}

	/**
	 * Returns the resource assigned to the property page.
	 *
	 * @return the resource assigned to the property page.
	 */
	protected IFolder getFolder() {
		return folder;
	}

	/**
	 * Returns the Natural library assigned to the property page or
	 * <code>null</code> if there is no Natural library assigned.
	 *
	 * @return the Natural library assigned to the property page or
	 *         <code>null</code> if there is no Natural library assigned.
	 */
	protected INaturalLibrary getNaturalLibrary() {
		// Created lazily and cached. It stays null when no folder is set, and a failed creation is
		// retried on the next call.
		if (naturalLibrary == null) {
			if (getFolder() != null) {
				try {
					naturalLibrary = NaturalLibrary.create(getFolder());
				} catch (NaturalLibraryException exception) {
					NaturalLog.logError(exception);
				}
			}
		}
		return naturalLibrary;
	}

	/**
	 * Sets the default/project properties of the subclass.
	 *
	 * @param element
	 *            the selected project.
	 */
	@Override
	public void setElement(IAdaptable element) {

		// An element that does not adapt to IProject leaves the project and both property sets
		// null, with no error message.
		IProject project = element.getAdapter(IProject.class);

		if (project != null) {
			try {
				naturalProject = NaturalProject.getNaturalProject(project);
				defaultProperties = naturalProject.getDefaultProperties()
						.getEnvironmentProperties();
				currentProperties = naturalProject
						.getEnvironmentProperties();

			} catch (Exception exception) {
				errorMessage = "No Natural properties available.";
			}

			// Covers a lookup that returned null without throwing.
			if (naturalProject == null) {
				errorMessage = "No Natural properties available.";
			}
		}
		// Always called, even when no Natural project was found.
		super.setElement(element);
	}
}
