package com.zallador.naturalone.natural.ide.wizards.firstpage.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.internal.NameCommonProvider;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.FolderSelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalProjectSelectionDialog;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.wizards.Messages;
import com.zallador.naturalone.natural.ide.wizards.project.NewProjectWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The <b>NewLibraryWizardPage</b> wizard page allows setting the
 * project, library and folder for the new file resource.
 */

public class NewLibraryWizardPage extends WizardPage {
	final IWorkspace workspace = ResourcesPlugin.getWorkspace();
	
	/** The parent composite. */
	private Composite parent;
	/** The composite container. */
	private Composite container;

	/** The last selection. */
	private ISelection selection;

	Label label;

	private boolean isNewObjectWizard;
	
	/** The natural project. */
	private INaturalProject naturalProject;

	/** The natural library. */
	private INaturalLibrary naturalLibrary;

	/** The project text. */
	private Text projectText;

	/** The library text. */
	private Text libraryText;

	/** The folder text. */
	private Text folderText;
	/** The flag whether the project name was modified or not. */
	private boolean projectNameModified = false;

	/** The flag whether the library name was modified or not. */
	private boolean libraryNameModified = false;

	/** The flag whether the folder name was modified or not. */
	private boolean folderNameModified = false;
	
	/** The check box for setting the target folder as library folder. */
	private Button useFolderAsLibraryFolder;

	/** The check box for loading the properties from server */
	private Button loadPropertiesFromServer;

	private boolean calledFromNaturalNavigator = false;
	
	private NameCommonProvider nameProvider = null;
	
	private void setParentComposite(Composite parent) {
		this.parent = parent;
	}

	/**
	 * Gets the parent composite.
	 * 
	 * @return the parent
	 */
	protected Composite getParentComposite() {
		return parent;
	}

	/**
	 * Get the composite.
	 * 
	 * @return The container control.
	 */
	protected Composite getContainer(Composite parent) {
		// The parameter is ignored; the container is always built on the stored parent composite,
		// so setParentComposite must run before the first call.
		if (container == null) {
			container = new Composite(getParentComposite(), SWT.NONE);
		}
		return container;
	}

	/**
	 * Gets the project text.
	 * 
	 * @return The project text.
	 */
	protected Text getProjectText() {
		if (projectText == null) {
			projectText = new Text(getContainer(getParentComposite()), SWT.SINGLE | SWT.BORDER);
		}
		return projectText;
	}

	/**
	 * Gets the library text.
	 * 
	 * @return The library text.
	 */
	protected Text getLibraryText() {
		if (libraryText == null) {
			libraryText = new Text(getContainer(getParentComposite()), SWT.SINGLE | SWT.BORDER);
		}
		return libraryText;
	}

	/**
	 * Gets the folder text.
	 * 
	 * @return The folder text.
	 */
	protected Text getFolderText() {
		if (folderText == null) {
			folderText = new Text(getContainer(getParentComposite()), SWT.SINGLE | SWT.BORDER);
		}
		return folderText;
	}

	/**
	 * Gets the use folder as library folder check box.
	 * 
	 * @return The use folder as library folder check box.
	 */
	protected Button getUseFolderAsLibraryFolderButton() {
		if (useFolderAsLibraryFolder == null) {
			useFolderAsLibraryFolder = new Button(getContainer(parent), SWT.CHECK);
		}
		return useFolderAsLibraryFolder;
	}

	/**
	 * Gets the load properties from server check box.
	 * 
	 * @return The load properties from server check box.
	 */
	protected Button getLoadPropertiesFromServer() {
		if (loadPropertiesFromServer == null) {
			loadPropertiesFromServer = new Button(getContainer(parent), SWT.CHECK);
		}
		return loadPropertiesFromServer;
	}

	/**
	 * Gets the context sensitive help context id.
	 * 
	 * @return context-sensitive help id
	 */
	protected String getHelpID() {
		return "com.zallador.naturalone.natural.doc.core.90013"; //$NON-NLS-1$
	}

	/**
	 * Sets the project name.
	 * 
	 * @param projectName
	 *            the new project name
	 */
	protected void setProjectName(String projectName) {
		getProjectText().setText(projectName);
	}

	/**
	 * Sets the library name.
	 * 
	 * @param libraryName
	 *            the new library name.
	 */
	protected void setLibraryName(String libraryName) {
		getLibraryText().setText(libraryName);
	}

	/**
	 * Sets the folder name.
	 * 
	 * @param folderName
	 *            the new folder name
	 */
	protected void setFolderName(String folderName) {
		getFolderText().setText(folderName);
	}

	private IFolder getLibraryFolder() {
		String folderName = getFolderName();
		
		// Invalid folder names, or an unresolved project, yield no library folder.
		if (getNaturalProject() != null && getNaturalProject().getProjectStructure().isValidFolderName(folderName)) {
			return getNaturalProject().getProjectStructure().makeFolder(new Path(folderName).toString());
		}
		
		return null;
	}
	
	/**
	 * Uses the project selection dialog to choose the project.
	 */
	private void handleBrowseProject() {
		NaturalProjectSelectionDialog dialog = new NaturalProjectSelectionDialog(NaturalProjectSelectionDialog.OPENDIALOG, getShell(),
				getNaturalProject(), Messages.IdeNewWizardFirstPage_4);
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// Only a single selected project is accepted; any other result leaves the field
			// unchanged.
			if (result != null && result.length == 1 && result[0] instanceof INaturalProject) {
				setProjectName(((INaturalProject) result[0]).getName());
				dialogChanged();
			}
		}
	}

	/**
	 * Uses the library selection dialog to choose the library.
	 */
	private void handleBrowseLibrary() {
		NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(NaturalLibrarySelectionDialog.OPENDIALOG, getShell(),
				getNaturalProject(), getNaturalLibrary(), Messages.IdeNewWizardFirstPage_26);
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1 && result[0] instanceof INaturalLibrary) {
				setLibraryName(((INaturalLibrary) result[0]).getName());
				dialogChanged();
			}
		}
	}

	/**
	 * Uses the folder selection dialog to choose the
	 * folder.
	 */
	private void handleBrowseFolder() {
		// The dialog starts at the typed library folder, else at the current library's source
		// folder, else at no folder.
		FolderSelectionDialog dialog = new FolderSelectionDialog(FolderSelectionDialog.OPENDIALOG, getShell(),
				getNaturalProject(), getLibraryFolder() == null ? getNaturalLibrary() == null ? null : getNaturalLibrary().getSrcFolder() : getLibraryFolder(),
				Messages.IdeNewWizardFirstPage_19);
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1 && result[0] instanceof IFolder) {
				// Removes the library root folder name from the front of the full path, leaving a
				// path relative to that root. If the root name is 12 characters, the first 12
				// characters of the full path are cut.
				setFolderName(((IFolder) result[0]).getFullPath().toString().substring(
					 getNaturalProject().getProjectStructure().getLibraryRootFolderName().length()));
				if (isNewObjectWizard()) {
					try {
						// In the new object wizard the library name follows the chosen folder. If
						// the folder is no library, the error is logged and the library name stays
						// unchanged.
						INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) result[0]);
						setLibraryName(naturalLibrary.getName());
					}
					catch (NaturalLibraryException e) {
						NaturalLog.logError(e);
					}
				}
			} else {
				// A result that is not a single folder clears the folder field.
				setFolderName(""); //$NON-NLS-1$
			}
			dialogChanged();
		}
	}

	/**
	 * Gets the create new element library dialog's name provider. 
	 *
	 * @return the name provider, may be null
	 */
	protected NameCommonProvider getNameProvider() {
		// The provider is cached until a project or library edit resets it. An empty library name
		// or a failed creation returns null and is retried on the next call.
		if (nameProvider != null) {
			return nameProvider;
		}

		if (getLibraryText().getText().length() == 0) {
			return null;
		}

		try {
			nameProvider = new NameCommonProvider(NaturalLibrary.create(getNaturalProject(), getLibraryText().getText()));
		}
		catch (Exception e) {
			// Ignore exceptions, nameProvider stays unset.
		}

		return nameProvider;
	}


	/**
	 * Sets the create new element library dialog's name provider.
	 * 
	 * @param nameProvider the new name provider
	 */
	protected void setNameProvider(NameCommonProvider nameProvider) {
		this.nameProvider = nameProvider;
	}

	/**
	 * Initializes controls using initial selection.
	 */
	protected void initialize() {
		getFolderText().setText(getFolderPrefix());

		if (getSelection() != null && !getSelection().isEmpty() && getSelection() instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) getSelection();
			// With several selected elements the method returns here, so the two check boxes below
			// keep their state from creation.
			if (ssel.size() > 1) {
				return;
			}

			Object obj = ssel.getFirstElement();
			// Set before adapting, because only the original element reveals whether it came from
			// the Natural navigator.
			setCalledFromNaturalNavigator(obj instanceof INaturalNavigatorResource);
			if (obj instanceof IAdaptable) {
				boolean handleFolder = true;
				obj = ((IAdaptable) obj).getAdapter(IResource.class);
				if (obj != null) {
					IResource iResource = (IResource) obj;
					IProject project = iResource.getProject();
					INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
					if (naturalProject != null) {
						setProjectName(naturalProject.getProject().getName());
						if (obj instanceof IFolder || (obj instanceof IFile && ((IFile) obj).getParent() instanceof IFolder)) {
							IFolder folder = null;
							if (obj instanceof IFile) {
								folder = (IFolder) ((IFile) obj).getParent();
							} else {
								folder = (IFolder) obj;
							}
							if (isNewObjectWizard()) { 
								try {
									INaturalLibrary naturalLibrary = NaturalLibrary.create(folder);
									setLibraryName(naturalLibrary.getName());
								}
								catch (NaturalLibraryException e) {
									// In the new object wizard, a folder that is not a library is
									// ignored entirely.
									handleFolder = false;
								}
							}
							else {
								// isGroupByObjectType reads the naturalProject field, not the
								// local variable. The field is filled by then because
								// setProjectName above fires the project modify listener, whose
								// dialogChanged calls getNaturalProject. In the library wizard, a
								// selected folder that is itself a library is replaced by its
								// parent so the new library is created beside it. Such a folder
								// has the library's name, a res or err folder, and no src folder.
								if (!isGroupByObjectType() && folder.getName().equals(
										naturalProject.getProjectStructure().getLibraryName(folder)) &&
										(folder.getFolder(NaturalLibrary.getResFolderName()).exists() ||
										folder.getFolder(NaturalLibrary.getErrFolderName()).exists()) &&
										!folder.getFolder(NaturalLibrary.getSrcFolderName()).exists()) {
									if (folder.getParent() instanceof IFolder) {
										folder = (IFolder) folder.getParent();
									}
									else {
										folder = null;
									}
								}
							}
							if (handleFolder && folder != null && naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder)) {
								// A group name folder or sub folder is replaced by its parent, so
								// the folder name points at the library level.
								if (NaturalLibrary.isGroupNameFolder(folder) || NaturalLibrary.isSubFolder(folder)) { 
									folder = (IFolder) folder.getParent();
								}
								String folderName = folder.getFullPath().toString().substring(naturalProject.getProjectStructure().getLibraryRootFolderName().length());
								if (!(isNewObjectWizard())) { 
									String currFolder = "/" + folder.getFullPath().lastSegment(); //$NON-NLS-1$
									// An all upper case last segment is taken as a library folder
									// and dropped. For example, "/APPS/LIB1" becomes "/APPS".
									if (currFolder.equals(currFolder.toUpperCase()) && folder.getParent() instanceof IFolder) {
										folder = (IFolder) folder.getParent();
										folderName = folder.getFullPath().toString().substring(naturalProject.getProjectStructure().getLibraryRootFolderName().length());
									}
								}
								// Only names with a lower case letter are filled in. "/apps" is
								// set, while "/LIB1" leaves the field at its prefix.
								if (!folderName.equals(folderName.toUpperCase())) {
									setFolderName(folderName);
								}
							}
						}
					}
				}
			}
		}
		enableUseFolderAsLibraryFolderCheckBox();
		enableLoadPropertiesFromServerCheckBox();
	}

	private void setNewObjectWizardState(boolean isNewObjectWizard) {
		this.isNewObjectWizard = isNewObjectWizard;
	}

	private boolean isNewObjectWizard() {
		return isNewObjectWizard;
	}
	
	private void enableUseFolderAsLibraryFolderCheckBox() {
		IFolder libraryFolder = getLibraryFolder();
		// Offered only for a non-empty library name whose folder is valid, does not exist yet and
		// is not already a library.
		boolean enableCheckBox = 
			getLibraryName().length() > 0 &&
			libraryFolder != null && !libraryFolder.exists() && !NaturalLibrary.isLibrary(libraryFolder);
		// From the navigator, group name folders and virtual folders are also excluded.
		if (isCalledFromNaturalNavigator()) {
			enableCheckBox =
				enableCheckBox && libraryFolder != null && !NaturalLibrary.isGroupNameFolder(libraryFolder) && !libraryFolder.isVirtual();
		}
		getUseFolderAsLibraryFolderButton().setEnabled(enableCheckBox);	
	}

	private void enableLoadPropertiesFromServerCheckBox() {
		INaturalProject naturalProject = getNaturalProject();
		String libraryName = getLibraryName();
		boolean enableCheckBox = false;
		if (naturalProject != null) {
			if (naturalProject.getConnectionProperties().isSecurityServer()) {
				// Enabled only for projects connected through a security server. In the new object
				// wizard a library name is also required.
				enableCheckBox = !isNewObjectWizard() || isNewObjectWizard() && !libraryName.isEmpty();
			}
		}
		getLoadPropertiesFromServer().setEnabled(enableCheckBox);
		boolean checkCheckBox = enableCheckBox;
		// An existing library in the new object wizard leaves the box enabled but unchecked.
		// naturalProject is non-null here because the box is only enabled when a project exists.
		if (enableCheckBox && isNewObjectWizard() && !libraryName.isEmpty() && naturalProject.getNaturalLibrary(libraryName) != null) {
			checkCheckBox = false;
		}
		getLoadPropertiesFromServer().setSelection(checkCheckBox);
	}

	/**
	 * Constructor for NewLibraryWizardPage.
	 * 
	 * @param selection
	 *            the current selection to choose the resource.
	 * @param title
	 *            the wizard title
	 * @param description
	 *            the wizard description
	 * @param isNewObjectWizard
	 *            whether the page is used by the new object wizard
	 */
	public NewLibraryWizardPage(ISelection selection, String title, String description, boolean isNewObjectWizard) {
		super("wizardPage"); //$NON-NLS-1$
		setTitle(title);
		setSelection(selection);
		setDescription(description);
		setNewObjectWizardState(isNewObjectWizard);
	}

	/**
	 * Performs context sensitive help.
	 */
	@Override
	public void performHelp() {
		// Uses the same context id as getHelpID and shows only the first related topic.
		IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90013"); //$NON-NLS-1$
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if (relatedTopics.length > 0) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
		}
	}

	/**
	 * Sets the selection.
	 * 
	 * @param selection
	 *            The new selection
	 */
	protected void setSelection(ISelection selection) {
		this.selection = selection;
	}

	/**
	 * Gets the selection.
	 * 
	 * @return selection
	 */
	protected ISelection getSelection() {
		return selection;
	}

	/**
	 * Sets the natural project.
	 * 
	 * @param naturalProject
	 *            the new natural project
	 */
	protected void setNaturalProject(INaturalProject naturalProject) {
		this.naturalProject = naturalProject;
	}

	/**
	 * Sets the natural library.
	 * 
	 * @param naturalLibrary
	 *            the new natural library
	 */
	protected void setNaturalLibrary(INaturalLibrary naturalLibrary) {
		this.naturalLibrary = naturalLibrary;
	}

	/**
	 * Updates page status.
	 * 
	 * @param message
	 *            the message to be shown
	 */
	protected void updateStatus(String message) {
		updateStatus(message, true);
	}

	/**
	 * Updates page status.
	 * 
	 * @param message
	 *            the message to be shown
	 * @param error
	 *            if true, then the message is an error message, else an
	 *            informational message
	 */
	protected void updateStatus(String message, boolean error) {
		if (error) {
			setErrorMessage(message);
			setMessage(null);
		} else {
			setErrorMessage(null);
			setMessage(message);
		}
		// Any message, even an informational one, leaves the page incomplete.
		setPageComplete(message == null);
	}

	/**
	 * Validates input and reports errors.
	 * 
	 * @return true if input is valid, otherwise false
	 */
	protected boolean dialogChanged() {
		return dialogChanged(true);
	}

	/**
	 * Validates input and reports errors.
	 * 
	 * @param resetMessage whether to clear the status message if the input is valid
	 * @return true if input is valid, otherwise false
	 */
	protected boolean dialogChanged(boolean resetMessage) {
		if (getProjectName().length() == 0) {
			// Before the user has typed in the field, the hint is shown as information rather than
			// as an error.
			updateStatus(projectNameModified ? Messages.IdeNewWizardFirstPage_12 :
				Messages.NewProjectWizardPage1_EnterProjectName, projectNameModified);
			return false;
		}
		
		// Checked before getNaturalProject, which would otherwise create a project model for the
		// name.
		IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!nameStatus.isOK()) {
			updateStatus(nameStatus.getMessage());
			return false;
		}

		if (getNaturalProject() == null) {
			updateStatus(Messages.IdeNewWizardFirstPage_30);
			return false;
		}

		String libraryName = getLibraryName();
		if (libraryName.length() == 0) {
			updateStatus(libraryNameModified ? Messages.IdeNewWizardFirstPage_5 : Messages.IdeNewWizardFirstPage_21, libraryNameModified);
			return false;
		}

		try {
			// Used only to validate the name; the created library is discarded and its error text
			// is shown.
			NaturalLibrary.create(getNaturalProject(), libraryName);
		} catch (NaturalLibraryException e) {
			updateStatus(Messages.IdeNewWizardFirstPage_6 + e.getMessage().toString());
			return false;
		}

		IPath path = new Path(""); //$NON-NLS-1$
		String folderName = getFolderName();
		if (folderName.length() > 0) {
			if (!getNaturalProject().getProjectStructure().isValidFolderName(folderName)) {
				updateStatus(folderNameModified ? Messages.IdeNewWizardFirstPage_23 : Messages.IdeNewWizardFirstPage_24, folderNameModified);
				return false;
			}
			path = path.append(folderName);
		}
		//in case the existing library folder was chosen don't requery
		if (!isNewObjectWizard() && !isLibraryFolder()) {
			IFolder folder = getNaturalProject().getProjectStructure().makeFolder(path.append(libraryName).toString());
			if (folder.exists() && ((folder.getFolder(NaturalLibrary.getSrcFolderName()).exists() &&
					folder.getFolder(NaturalLibrary.getResFolderName()).exists() &&
					folder.getFolder(NaturalLibrary.getErrFolderName()).exists()) ||
					naturalProject.getProperties().getGeneralProperties().getGroupByObjectType())) {
				updateStatus(Messages.IdeNewWizardFirstPage_9);
				return false;
			}
		}
		
		// With false, a message set elsewhere stays visible even though the input is valid.
		if (resetMessage) {
			updateStatus(null);
		}
		return true;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		setParentComposite(parent);
		if (getHelpID() != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpID());
		}
		GridLayout layout = new GridLayout();	
		getContainer(parent).setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		Label label = new Label(getContainer(parent), SWT.NULL);
		label.setText(Messages.NewProjectWizardPage1_Project);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		getProjectText().setLayoutData(gd);
		getProjectText().setEditable(true);
		getProjectText().setData("name", "Project"); //$NON-NLS-1$ //$NON-NLS-2$
		getProjectText().addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
		            // Counts as a user edit only while the field has focus, so text set by
		            // initialize or a browse dialog keeps the softer first hint.
		            if (getProjectText().isFocusControl()) {
			            projectNameModified = true;
		            }
					// The cached project and name provider are cleared so they are resolved again
					// from the new text.
					setNaturalProject(null);
					setNameProvider(null);
					dialogChanged();
					enableUseFolderAsLibraryFolderCheckBox();
					enableLoadPropertiesFromServerCheckBox();
				}
			});

		Button button = new Button(getContainer(parent), SWT.PUSH);
		button.setText(Messages.NewProjectWizardPage1_Browse);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseProject();
			}
		});

		label = new Label(getContainer(parent), SWT.NULL);
		label.setText(Messages.IdeNewWizardFirstPage_17);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		getFolderText().setLayoutData(gd);
		getFolderText().setData("name", "Folder"); //$NON-NLS-1$ //$NON-NLS-2$
		getFolderText().addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
		            if (getFolderText().isFocusControl()) {
			            folderNameModified = true;
		            }
					dialogChanged();
					enableUseFolderAsLibraryFolderCheckBox();
				}
			});

		button = new Button(getContainer(parent), SWT.PUSH);
		button.setText(Messages.IdeNewWizardFirstPage_18);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseFolder();
			}
		});

		label = new Label(getContainer(parent), SWT.NULL);
		label.setText(Messages.IdeNewWizardFirstPage_3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		getLibraryText().setLayoutData(gd);
		// Library names are limited to 8 characters.
		getLibraryText().setTextLimit(8);
		getLibraryText().setData("name", "Library"); //$NON-NLS-1$ //$NON-NLS-2$
		getLibraryText().addModifyListener(
			new ModifyListener() {

				public void modifyText(ModifyEvent e) {
		            if (getLibraryText().isFocusControl()) {
			            libraryNameModified = true;
		            }
					setNameProvider(null);
					// A library edit also resets the project, so getNaturalProject resolves it
					// again.
					setNaturalProject(null);
					dialogChanged();
					enableUseFolderAsLibraryFolderCheckBox();
					enableLoadPropertiesFromServerCheckBox();
				}
			});
		getLibraryText().addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Inserted text is converted to upper case before it reaches the field.
					e.text = e.text.toUpperCase();
				}
			});

		//New Artifact Dialog : Library selection
		if (isNewObjectWizard()) {
			button = new Button(getContainer(parent), SWT.PUSH);
			button.setText(Messages.IdeNewWizardFirstPage_18);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleBrowseLibrary();
				}
			});
		}
		else {
			// Placeholder that fills the third cell when there is no library browse button.
			label = new Label(getContainer(parent), SWT.NULL);
		}

		label = new Label(getContainer(parent), SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		getUseFolderAsLibraryFolderButton().setLayoutData(gd);
		getUseFolderAsLibraryFolderButton().setText(Messages.IdeNewWizardFirstPage_22);
		getUseFolderAsLibraryFolderButton().setData("name", "UseFolderAsLibraryFolder"); //$NON-NLS-1$ //$NON-NLS-2$
		getUseFolderAsLibraryFolderButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	        	dialogChanged();
			}
		});
		
		// Two placeholders fill the rest of the check box row and the first cell of the next row.
		label = new Label(getContainer(parent), SWT.NULL);
		label = new Label(getContainer(parent), SWT.NULL);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		getLoadPropertiesFromServer().setLayoutData(gd);
		getLoadPropertiesFromServer().setText(Messages.IdeNewWizardFirstPage_31);
		getLoadPropertiesFromServer().setData("name", "LoadPropertiesFromServer"); //$NON-NLS-1$ //$NON-NLS-2$
		getLoadPropertiesFromServer().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	        	dialogChanged();
			}
		});
		
		label = new Label(getContainer(parent), SWT.NULL);

		// Only the library wizard initializes from the selection and sets the page control here.
		// Messages are cleared so the page opens without one shown, while the completion state
		// from dialogChanged is kept.
		if (!isNewObjectWizard()) {
			initialize();
			dialogChanged();
			setControl(getContainer(parent));
			setErrorMessage(null);
			setMessage(null);
		}
	}

	/**
	 * Returns whether create library by objecttype is active.
	 * 
	 * @return true if create library by objecttype is active.
	 */
	protected boolean isGroupByObjectType() {
		return naturalProject.getProperties().getGeneralProperties().getGroupByObjectType();
	}

	/**
	 * Gets the folder text initial value.
	 * 
	 * @return the folder prefix
	 */
	protected String getFolderPrefix() {	
		return "/"; //$NON-NLS-1$
	}

	/**
	 * Gets the text of the project text box.
	 * 
	 * @return name of the project
	 */
	public String getProjectName() {
		return getProjectText().getText().trim();
	}

	/**
	 * Gets the text of the library text box.
	 * 
	 * @return name of the library
	 */
	public String getLibraryName() {
		// Reads the field directly, so getLibraryText must have created the library field before
		// this is called.
		return libraryText.getText();
	}

	/**
	 * Gets the text of the folder text box.
	 * 
	 * @return name of the folder
	 */
	public String getFolderName() {
		// The bare prefix "/" and an empty field both mean no folder and return "".
		return getFolderText().getText().length() == 0 || getFolderText().getText().equals(getFolderPrefix()) ? "" : getFolderText().getText(); //$NON-NLS-1$
	}

	/**
	 * Gets the natural project.
	 * 
	 * @return the current natural project or null
	 */
	public final INaturalProject getNaturalProject() {
		if (naturalProject != null) {
			return naturalProject;
		}

		if (getProjectName().length() == 0) {
			return null;
		}
		
		// Invalid names yield null rather than a project model.
		if (!workspace.validateName(getProjectName(), IResource.PROJECT).isOK()) {
			return null;
		}

		//Use the existing project if present, otherwise create a new one
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());		
		// An existing workspace project is wrapped. Otherwise a new project model is created under
		// the typed name.
		if (project != null && project.exists()) {
			setNaturalProject(NaturalProject.getNaturalProject(project));
			return naturalProject;
		}

		setNaturalProject(NaturalProject.create(getProjectName()));

		// The library root folder is activated when the new project wizard has that option set.
		if (NewProjectWizard.getLRFCreationState()) {
			naturalProject.getProjectStructure().activateLibraryRootFolder();
		}
		return naturalProject;
	}

	/**
	 * Gets the natural library.
	 * 
	 * @return the current natural library or null
	 */
	public INaturalLibrary getNaturalLibrary() {
		// A set library is reused only while it belongs to a project with the current project
		// name.
		if (naturalLibrary != null && naturalLibrary.getNaturalProject().getName().equals(getNaturalProject().getName())) {
			return naturalLibrary;
		}

		if (getLibraryName().length() == 0) {
			return null;
		}

		try {
			return NaturalLibrary.create(getNaturalProject(), getLibraryName());
		} catch (Exception e) {
			// Ignore exception, since checked elsewhere.
		}

		return null;
	}

	/**
	 * Gets the library folder flag.
	 * 
	 * @return <b>true</b> if the use folder as library folder check box is
	 *         enabled and selected, else <b>false</b>
	 */
	public boolean isLibraryFolder() {
		// A disabled box reports false even if it is still checked.
		return getUseFolderAsLibraryFolderButton().isEnabled() ? getUseFolderAsLibraryFolderButton().getSelection() : false;
	}

	/**
	 * Gets the load properties from server flag.
	 * 
	 * @return <b>true</b> if user selected to load properties from server, else <b>false</b>
	 */
	public boolean isLoadPropertiesFromServer() {
		return getLoadPropertiesFromServer().isEnabled() ? getLoadPropertiesFromServer().getSelection() : false;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		//Set cursor focus programmatically.
		if (visible && getErrorMessage() == null) {
			// Focus goes to the first field still needing input, the project name before the
			// library name. This is skipped while an error is shown.
			if (getNaturalProject() == null) {
				getProjectText().setFocus();
			}
			else if (getLibraryName().length() == 0) {
				getLibraryText().setFocus();
			}
		}
	}

	/**
	 * Is the wizard called from the NaturalNavigator?
	 * @return calledFromNaturalNavigator
	 */
	public boolean isCalledFromNaturalNavigator() {
		return calledFromNaturalNavigator;
	}

	/**
	 * Sets whether the wizard is called from the NaturalNavigator, default is false.
	 *  
	 * @param calledFromNaturalNavigator New wizard state
	 */
	public void setCalledFromNaturalNavigator(boolean calledFromNaturalNavigator) {
		this.calledFromNaturalNavigator = calledFromNaturalNavigator;
	}
}
