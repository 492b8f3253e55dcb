/*
 * Implements the first page of a wizard that collects the settings for an Ant Ajax deployment
 * script: a project, a deployment XML file, a description, two check-box options and a root
 * directory. Every edit to a text field runs dialogChanged, which checks the project and the
 * deployment file and then sets both the page's completeness and the wizard's finish flag.
 * Choosing a different project, the first showing of the page, and the two load buttons all hand
 * off to NewAntAjaxWizard.performProjectOrDeployFileChange, which receives the project name, a
 * deployment file name and two flags. The wizard reads and writes the fields through the public
 * getters and setters, so these may only be called after createControl has built the widgets.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import com.zallador.naturalone.natural.ant.tools.AntFileSupport;
import com.zallador.naturalone.natural.ant.tools.AntTools;
import com.zallador.naturalone.natural.ant.tools.ProjectSelectionDialog;
import com.zallador.naturalone.natural.common.tools.CxValidations;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class NewAntAjaxWizardPage1 extends WizardPage {

	/**
	 * Workbench selection given at construction; initialize reads it to preselect a project and a
	 * deployment file.
	 */
	private ISelection selection;
	/**
	 * Set only by initialize and handleBrowseProject; while it is null, dialogChanged keeps the
	 * page incomplete.
	 */
	private IProject ajaxProject;
	/**
	 * Cleared on the first visible showing so the setVisible initialization and wizard call run
	 * once.
	 */
	private boolean firstInitialize = true;
	private Text textAjaxProjectName;
	private Text textProjectDescription;
	private Button buttonEnablePasswordEncryption;
	private Text textRootDirectory;
	private Button buttonRootDirectoryBrowse;

	private Text textDeployFileName;
	private Button buttonDeployFileNameBrowse;
	private Button buttonDeployFileNameLoad;
	private Button buttonDeployFileNameLoadDefaults;
	private Button buttonDeployFailOnError;

	/**
	 * Constructor for NewAntAjaxWizardPage1.
	 */
	public NewAntAjaxWizardPage1(ISelection selection, String title,
			String description) {
		super("wizardPage");
		this.selection = selection;
		setTitle(title);
		setDescription(description);
	}

	@Override
	public void performHelp() {
		// Shows the first related topic of the help context; if the context has no related topics,
		// nothing is displayed.
		IContext helpContext = HelpSystem
				.getContext("com.zallador.naturalone.natural.doc.core.98000");
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if (relatedTopics.length > 0) {
			PlatformUI.getWorkbench().getHelpSystem()
					.displayHelpResource(relatedTopics[0].getHref());
		}
	}

	private void addSeparator(Composite parent) {
		// Full-width horizontal line between the project row and the groups below it.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Set context-sensitive help
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.zallador.naturalone.natural.doc.core.98000");

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three columns hold the label, the name field and the Browse button of the project row;
		// each group below spans all three.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText("Project:");

		textAjaxProjectName = new Text(container, SWT.BORDER
				| SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		textAjaxProjectName.setLayoutData(gd);
		// Read-only, so the project changes only through initialize or the Browse dialog; the
		// modify listener still fires on those programmatic setText calls.
		textAjaxProjectName.setEditable(false);
		textAjaxProjectName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseProject();
			}
		});

		addSeparator(container);

		Group groupDeployFile = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		groupDeployFile.setLayoutData(gd);
		layout = new GridLayout();
		groupDeployFile.setLayout(layout);
		// Five columns: label, file name field and the Browse, Load from File and Load Defaults
		// buttons.
		layout.numColumns = 5;
		layout.verticalSpacing = 9;

		groupDeployFile.setText("Deployment file selection");

		label = new Label(groupDeployFile, SWT.NULL);
		label.setText("Deployment file:");

		textDeployFileName = new Text(groupDeployFile, SWT.BORDER
				| SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textDeployFileName.setLayoutData(gd);
		textDeployFileName.setEditable(true);
		textDeployFileName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		buttonDeployFileNameBrowse = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameBrowse.setText("Browse...");
		buttonDeployFileNameBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseDeployFileName();
			}
		});

		buttonDeployFileNameLoad = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameLoad.setText("Load from File");
		buttonDeployFileNameLoad.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLoadFromDeployFile();
			}
		});

		buttonDeployFileNameLoadDefaults = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameLoadDefaults.setText("Load Defaults");
		buttonDeployFileNameLoadDefaults.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLoadDefaults();
			}
		});

		Group projectSettingsGroup = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		projectSettingsGroup.setLayoutData(gd);
		layout = new GridLayout();
		projectSettingsGroup.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		projectSettingsGroup.setText("Project settings");

		label = new Label(projectSettingsGroup, SWT.NULL);
		label.setText("Description:");

		textProjectDescription = new Text(projectSettingsGroup,
				SWT.BORDER | SWT.SINGLE);
		textProjectDescription.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 80;
		textProjectDescription.setLayoutData(gd);

		Group environmentGroup = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		environmentGroup.setLayoutData(gd);
		layout = new GridLayout();
		environmentGroup.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		environmentGroup.setText("Environment");

		buttonEnablePasswordEncryption = new Button(environmentGroup,
				SWT.CHECK);
		buttonEnablePasswordEncryption
				.setText("Enable password encr&yption");
		// Password encryption starts enabled and fail-on-error starts disabled, until the wizard
		// calls the setters.
		buttonEnablePasswordEncryption.setSelection(true);
		gd = new GridData();
		gd.horizontalSpan = 3;
		buttonEnablePasswordEncryption.setLayoutData(gd);

		buttonDeployFailOnError = new Button(environmentGroup,
				SWT.CHECK);
		buttonDeployFailOnError
				.setText("Ena&ble fail-on-error for Ant script");
		buttonDeployFailOnError.setSelection(false);
		gd = new GridData();
		gd.horizontalSpan = 3;
		buttonDeployFailOnError.setLayoutData(gd);

		label = new Label(environmentGroup, SWT.NULL);
		label.setText("Root directory:");

		textRootDirectory = new Text(environmentGroup, SWT.BORDER
				| SWT.SINGLE);
		textRootDirectory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 80;
		textRootDirectory.setLayoutData(gd);

		buttonRootDirectoryBrowse = new Button(environmentGroup, SWT.PUSH);
		buttonRootDirectoryBrowse.setText("Browse...");
		buttonRootDirectoryBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseRootDirectory();
			}
		});

		// Fields are filled before the control is registered, and dialogChanged runs last so the
		// starting status matches what initialize put in.
		initialize();
		setControl(container);
		setErrorMessage(null);
		dialogChanged();
	}

	/**
	 * Tests if the current workbench selection is a suitable container to use.
	 */
	private void initialize() {
		// Only a non-empty structured selection of exactly one element is used; anything else
		// leaves the fields blank.
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			if (!(obj instanceof IResource)) {
				// Non-resource elements are adapted to IResource so items from other views can
				// still yield a project.
				if (obj instanceof IAdaptable) {
					obj = ((IAdaptable) obj).getAdapter(IResource.class);
				}
			}
			if (obj != null && obj instanceof IResource) {
				IResource iResource = (IResource) obj;
				// The selected resource's project must pass the nature check for CISNature and
				// naturalNature; otherwise no project is preselected.
				if (AntTools
						.checkProjectForNatures(iResource.getProject(),
								new String[] { "CISNature",
										"naturalNature" })) {
					ajaxProject = iResource.getProject();
					if (ajaxProject != null) {
						textAjaxProjectName.setText(ajaxProject.getName());
						String s = AntFileSupport.getDeployFileName(
								iResource, "Ajax");
						// A null or empty result from AntFileSupport leaves the deployment file
						// field as it is.
						if (s != null && !s.equals("")) {
							textDeployFileName.setText(s);
						}
					} else
						textAjaxProjectName.setText("");
				}
			}
		}
	}

	/**
	 * Opens a directory browser dialog to select a directory
	 */
	private void handleBrowseRootDirectory() {
		// Opens at the current root directory; if the user cancels, open returns null and the
		// field stays unchanged.
		DirectoryDialog dd = new DirectoryDialog(getShell(), SWT.OPEN);
		dd.setText("Select root directory");
		dd.setFilterPath(getRootDirectory());
		dd.setMessage("Select directory used as base directory for deployment");
		String dir = dd.open();
		if (dir != null) {
			textRootDirectory.setText(dir);
		}
	}

	private void handleBrowseProject() {
		ProjectSelectionDialog dialog = new ProjectSelectionDialog(
				getShell(), ajaxProject, false, "Select a project:",
				"Project Selection", new String[] {
						"CISNature",
						"naturalNature" });
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// Accepts only a single IPath result; its last segment is the project name, which is
			// then looked up in the workspace root.
			if (result != null && result.length == 1
					&& result[0] instanceof IPath) {
				// Read before the text field is updated, so it still holds the previous project
				// name for the comparison below.
				String oldProjectName = getProjectName();
				String newProjectName = ((IPath) result[0]).lastSegment();
				IProject newProject = ResourcesPlugin.getWorkspace()
						.getRoot().getProject(newProjectName);
				if (newProject != null && newProject.exists()) {
					ajaxProject = newProject;
					textAjaxProjectName.setText(newProjectName);
					// The wizard is told only when the name really changes, ignoring case:
					// switching from "Demo" to "demo" sends no notice. It passes "wardeploy.xml"
					// as the file name and false for both flags.
					if (oldProjectName != null
							&& newProjectName != null
							&& !oldProjectName
									.equalsIgnoreCase(newProjectName)) {
						((NewAntAjaxWizard) getWizard())
								.performProjectOrDeployFileChange(
										newProjectName,
										"wardeploy.xml",
										false, false);
					}
				}
			}
		}
	}

	private void handleBrowseDeployFileName() {
		// Collects the .xml files of type "Ajax" in the current project for the list dialog.
		IResource[] iResources = AntTools.getResourcesByTypeByPattern(
				getProjectName(), "Ajax",
				".*\\.xml", IResource.FILE);
		ListDialog listDialog = new ListDialog(getShell());
		listDialog
				.setTitle("WAR Deployment File Selection");
		listDialog.setMessage("Select WAR deployment file:");
		listDialog.setInput(iResources);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((IResource) element).getName();
			}
		});
		if (listDialog.open() == Window.OK) {
			Object[] result = listDialog.getResult();
			if (result.length > 0)
				if (result[0] instanceof IResource) {
					// Only the file name goes into the field, not its path; an empty result leaves
					// the field unchanged.
					textDeployFileName.setText(((IResource) result[0])
							.getName());
				}
		}
	}

	/**
	 * Asks the wizard to apply the current project and deployment file with the third flag set,
	 * which is what sets this request apart from a plain project change.
	 */
	private void handleLoadFromDeployFile() {
		((NewAntAjaxWizard) getWizard())
				.performProjectOrDeployFileChange(getProjectName(),
						getDeployFileName(), true, false);
	}

	/**
	 * Same call as Load from File, but with only the fourth flag set.
	 */
	private void handleLoadDefaults() {
		((NewAntAjaxWizard) getWizard())
				.performProjectOrDeployFileChange(getProjectName(),
						getDeployFileName(), false, true);
	}

	/**
	 * Ensures that all fields are set.
	 */
	private void dialogChanged() {
		// The project is checked before the deployment file, so only the first failure is shown:
		// with a project chosen and an empty file field the message is "No deployment file
		// selected".
		if (null == ajaxProject) {
			updateStatus("No Natural Ajax project selected");
			return;
		}
		String deployFileName = getDeployFileName();
		if (deployFileName == null || deployFileName.equals("")) {
			updateStatus("No deployment file selected");
			return;
		}
		updateStatus(null);
	}

	/**
	 * A null message means the page is valid; the same result sets both page completeness and the
	 * wizard's finish flag, then the container redraws its buttons.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
		((NewAntAjaxWizard) getWizard()).setCanFinish(message == null);
		this.getWizard().getContainer().updateButtons();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// On the first showing, initialize runs again before the wizard is told about the
			// project, so the call below sees the preselected values.
			if (firstInitialize) {
				firstInitialize = false;
				initialize();
				// An empty deployment file name is replaced by "wardeploy.xml" before it goes to
				// the wizard.
				String deployFileName = getDeployFileName();
				((NewAntAjaxWizard) getWizard())
						.performProjectOrDeployFileChange(
								getProjectName(),
								!deployFileName.equals("") ? deployFileName
										: "wardeploy.xml",
								false, false);
			}
		}
		// The super call comes after the wizard update, so the page is shown with the values the
		// wizard has just loaded.
		super.setVisible(visible);
	}

	public String getProjectName() {
		// Returns the field text passed through CxValidations rather than the raw text; this value
		// is used for the rename check in handleBrowseProject.
		return CxValidations
				.getValidatedProjectName(textAjaxProjectName.getText());
	}

	public IProject getAjaxProject() {
		return ajaxProject;
	}

	public String getDeployFileName() {
		return CxValidations
				.getValidatedFilePath(textDeployFileName.getText());
	}

	public void setDeployFileName(String file) {
		// Setting the text fires the modify listener, so dialogChanged re-checks the page after
		// the wizard loads a file name.
		textDeployFileName.setText(file);
	}

	public String getProjectDescription() {
		return CxValidations
				.getValidatedProjectDescription(textProjectDescription
						.getText());
	}

	public void setProjectDescription(String description) {
		// Also fires the description field's modify listener, which runs dialogChanged.
		textProjectDescription.setText(description);
	}

	public boolean isEnablePasswordEncryption() {
		return buttonEnablePasswordEncryption.getSelection();
	}

	public void setEnablePasswordEncryption(boolean enable) {
		// Check boxes have no listener, so changing them from code does not re-run dialogChanged.
		buttonEnablePasswordEncryption.setSelection(enable);
	}

	public boolean isEnableFailOnError() {
		return buttonDeployFailOnError.getSelection();
	}

	public void setEnableFailOnError(boolean enable) {
		buttonDeployFailOnError.setSelection(enable);
	}

	public String getRootDirectory() {
		// Also used as the starting folder of the root directory Browse dialog.
		return CxValidations
				.getValidatedFilePath(textRootDirectory.getText());
	}

	public void setRootDirectory(String path) {
		// Fires the root directory field's modify listener, which runs dialogChanged.
		textRootDirectory.setText(path);
	}
}
