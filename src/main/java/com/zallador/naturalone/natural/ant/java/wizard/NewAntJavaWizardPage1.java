/*
 * Builds the first page of a wizard that collects settings for a Java deployment Ant script: the
 * project, the deployment file, the password encryption and fail-on-error flags, the root
 * directory and the Java build file. createControl lays out the widgets, and initialize pre-fills
 * the project and deployment file from the workbench selection. Every text field's modify listener
 * routes into dialogChanged, which sets the error message, page completion and the wizard's finish
 * state through updateStatus. On the first show, on a project change and on either load button,
 * the page calls performProjectOrDeployFileChange on the owning NewAntJavaWizard, and the wizard
 * reads and writes the controls through the public getters and setters.
 */
package com.zallador.naturalone.natural.ant.java.wizard;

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

/**
 * This class forms wizard page 1
 */
public class NewAntJavaWizardPage1 extends WizardPage
{
	/**
	 * Workbench selection handed in by the wizard; only initialize reads it, to pre-fill the
	 * project and deployment file.
	 */
	private ISelection selection;
	/**
	 * Stays null until initialize or handleBrowseProject finds a project; dialogChanged treats
	 * null as the first validation error.
	 */
	private IProject javaProject;
	/**
	 * Makes the wizard load in setVisible happen on the first show only.
	 */
	private boolean firstInitialize = true;

	/*
	 * Controls
	 */
	private Text textJavaProjectName;

	/**
	 * Read back through getDeployFileName, which passes the raw text through CxValidations before
	 * returning it.
	 */
	private Text textDeployFileName;
	/**
	 * Read back through getJavaBuildFileName; unlike the deployment file, an empty value here does
	 * not block the page.
	 */
	private Text textJavaBuildFileName;

	/**
	 * Kept as fields so the deployment file row can be reached after createControl, though only
	 * their listeners use them.
	 */
	private Button buttonDeployFileNameBrowse;
	private Button buttonDeployFileNameLoad;
	private Button buttonDeployFileNameLoadDefaults;
	private Button buttonBuildFileNameBrowse;
	/**
	 * Checkbox with no listener, so toggling it never revalidates the page; the wizard reads it
	 * through getEnablePasswordEncryption.
	 */
	private Button buttonPasswordEncryption;

	private Text   textRootDirectory;
	private Button buttonRootDirectoryBrowse;
	/**
	 * Checkbox with no listener; its default in createControl is unchecked.
	 */
	private Button buttonDeployFailOnError;

	/*
	 * Constructor
	 */
	public NewAntJavaWizardPage1(ISelection selection, String title, String description)
	{
		super("wizardPage"); //$NON-NLS-1$
		this.selection = selection;
		setTitle(title);
		setDescription(description);
	}

	/*
	 * @see WizardPage#performHelp
	 */
	public void performHelp()
	{
		// Uses the same help context ID that createControl registers, so the help button and
		// context help lead to the same documentation.
		IContext context = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90028"); //$NON-NLS-1$
		IHelpResource[] relatedTopics = context.getRelatedTopics();

		// Only the first related topic is shown; with no related topics the call does nothing.
		if (relatedTopics.length > 0)
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
	}

	/*
	 * adds separator to parent.
	 * @param parent container
	 */
	private void addSeparator(Composite parent)
	{
		// A horizontal separator stretched across the grid row to divide the project row from the
		// groups below.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		// Registers the help context on the parent so context help finds the same topic that
		// performHelp opens.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90028"); //$NON-NLS-1$

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three columns give each row a label, a text field and a button.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		Label label = new Label(container, SWT.NULL);
		label.setText("Project:"); //$NON-NLS-1$

		textJavaProjectName = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		textJavaProjectName.setLayoutData(gd);
		// Read-only, so the project name changes only through initialize and handleBrowseProject;
		// setText there still fires this listener.
		textJavaProjectName.setEditable(false);
		textJavaProjectName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse..."); //$NON-NLS-1$

		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseProject();
			}
		});

		addSeparator(container);

		// Groups the deployment file controls; it spans all three container columns.
		Group groupDeployFile = new Group(container, SWT.NULL);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		groupDeployFile.setLayoutData(gd);

		layout = new GridLayout();
		groupDeployFile.setLayout(layout);
		// Five columns: label, text field and the three buttons Browse, Load from File and Load
		// Defaults.
		layout.numColumns = 5;
		layout.verticalSpacing = 9;

		groupDeployFile.setText("Deployment file selection"); //$NON-NLS-1$

		label = new Label(groupDeployFile, SWT.NULL);
		label.setText("Deployment file:"); //$NON-NLS-1$

		textDeployFileName = new Text(groupDeployFile, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textDeployFileName.setLayoutData(gd);
		// Editable, so the user may type a name that is not in the browse list.
		textDeployFileName.setEditable(true);
		textDeployFileName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		buttonDeployFileNameBrowse = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameBrowse.setText("Browse..."); //$NON-NLS-1$
		buttonDeployFileNameBrowse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseDeployFileName();
			}
		});

		buttonDeployFileNameLoad = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameLoad.setText("Load from File"); //$NON-NLS-1$
		buttonDeployFileNameLoad.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleLoadFromDeployFile();
			}
		});

		buttonDeployFileNameLoadDefaults = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameLoadDefaults.setText("Load Defaults"); //$NON-NLS-1$
		buttonDeployFileNameLoadDefaults.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleLoadDefaults();
			}
		});

		/*
		 * Environment (PasswordEncryption,FailOnError,RootDirectory)
		 */

		Group groupEnvironment = new Group(container, SWT.NULL);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		groupEnvironment.setLayoutData(gd);

		layout = new GridLayout();
		groupEnvironment.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		groupEnvironment.setText("Environment"); //$NON-NLS-1$

		// checkbox Password Encryption
		buttonPasswordEncryption = new Button(groupEnvironment, SWT.CHECK);
		buttonPasswordEncryption.setText("Enable password encryption"); //$NON-NLS-1$
		// Encryption starts enabled; the wizard can override it later through
		// setEnablePasswordEncryption.
		buttonPasswordEncryption.setSelection(true); // Default value is enabled
		gd = new GridData();
		gd.horizontalSpan = 3;
		buttonPasswordEncryption.setLayoutData(gd);

		buttonDeployFailOnError = new Button(groupEnvironment, SWT.CHECK);
		buttonDeployFailOnError.setText("Ena&ble fail-on-error for Ant script"); //$NON-NLS-1$
		buttonDeployFailOnError.setSelection(false); // Default value is disabled
		gd = new GridData();
		gd.horizontalSpan = 3;
		buttonDeployFailOnError.setLayoutData(gd);

		// RootDirectory Editbox & Button
		label = new Label(groupEnvironment, SWT.NULL);
		label.setText("Root directory:"); //$NON-NLS-1$

		textRootDirectory = new Text(groupEnvironment, SWT.BORDER | SWT.SINGLE);
		textRootDirectory.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Width hint keeps the field at a preferred size while FILL_HORIZONTAL lets it grow.
		gd.widthHint = 80; // Preferred width of text edit field
		textRootDirectory.setLayoutData(gd);

		buttonRootDirectoryBrowse = new Button(groupEnvironment, SWT.PUSH);
		buttonRootDirectoryBrowse.setText("Browse..."); //$NON-NLS-1$
		buttonRootDirectoryBrowse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseRootDirectory();
			}
		});

		/*
		 * Build file selection
		 */

		Group groupBuildFile = new Group(container, SWT.NULL);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		groupBuildFile.setLayoutData(gd);

		layout = new GridLayout();
		groupBuildFile.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		groupBuildFile.setText("Java build file selection"); //$NON-NLS-1$

		label = new Label(groupBuildFile, SWT.NULL);
		label.setText("Java build file:"); //$NON-NLS-1$

		textJavaBuildFileName = new Text(groupBuildFile, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textJavaBuildFileName.setLayoutData(gd);
		textJavaBuildFileName.setEditable(true);
		textJavaBuildFileName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		buttonBuildFileNameBrowse = new Button(groupBuildFile, SWT.PUSH);
		buttonBuildFileNameBrowse.setText("Browse..."); //$NON-NLS-1$
		buttonBuildFileNameBrowse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseBuildFileName();
			}
		});

		// Pre-fills from the selection before validation, so the first dialogChanged sees the
		// pre-filled project and file.
		initialize();

		setControl(container);
		// Clears any message and then validates, so the page opens showing the real state of its
		// fields.
		setErrorMessage(null);
		dialogChanged();
	}

	/*
	 * Takes the project and deployment file from the current selection
	 * if it is an Eclipse IResource of a Java project
	 */
	private void initialize()
	{
		// Only a non-empty structured selection can pre-fill the page.
		if ((selection != null) && (!selection.isEmpty()) && (selection instanceof IStructuredSelection))
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;

			// A multi-element selection is ambiguous, so nothing is pre-filled and the project
			// stays unset.
			if (structuredSelection.size() > 1)
				return;

			Object obj = structuredSelection.getFirstElement();
			if (!(obj instanceof IResource))
			{

				// If selection is not a resource but an adaptable
				// ask the adaptable if its adapted to an IResource
				if (obj instanceof IAdaptable)
					obj = ((IAdaptable) obj).getAdapter(IResource.class);
			}

			// getAdapter may return null, so the resource type is checked again after adapting.
			if ((obj != null) && (obj instanceof IResource))
			{
				IResource resource = (IResource) obj;

				// Only projects with the nature "javanature" are taken; any other selection leaves
				// the page reporting no Java project.
				if (AntTools.checkProjectForNatures(resource.getProject(), new String[] { "javanature" })) //$NON-NLS-1$
				{
					javaProject = resource.getProject();

					if (javaProject != null)
					{
						textJavaProjectName.setText(javaProject.getName());

						// The deployment file is looked up from the selected resource; a null or
						// empty result keeps the field's current text.
						String deployFile = AntFileSupport.getDeployFileName(resource, "Java"); //$NON-NLS-1$

						if ((deployFile != null) && (!deployFile.equals(""))) //$NON-NLS-1$
							textDeployFileName.setText(deployFile);
					}
					else
					{
						// Keeps the name field empty when the resource has no project.
						textJavaProjectName.setText(""); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/*
	 * Choose project
	 */
	private void handleBrowseProject()
	{
		// Opens the project chooser with the current project preselected, listing only projects
		// carrying the nature "javanature".
		ProjectSelectionDialog dialog = new ProjectSelectionDialog(getShell(), javaProject, false,
				"Select a project:", "Project Selection", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "javanature" }); //$NON-NLS-1$
		if (dialog.open() == Window.OK)
		{
			Object result[] = dialog.getResult();

			// Exactly one IPath result is accepted, and its last segment is taken as the project
			// name.
			if ((result != null) && (result.length == 1) && (result[0] instanceof IPath))
			{
				String oldProjectName = textJavaProjectName.getText();

				String newProjectName = ((IPath) result[0]).lastSegment();
				// The workspace root hands back a project handle even for a name with no project,
				// so the exists check below is required.
				IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(newProjectName);

				if ((newProject != null) && (newProject.exists()))
				{
					javaProject = newProject;
					textJavaProjectName.setText(newProjectName);

					if ((oldProjectName != null) && (newProjectName != null))
					{
						// Compared without case, so switching from "Demo" to "demo" causes no
						// reload; any other change makes the wizard reload using "javadeploy.xml"
						// with both load flags false.
						if (!oldProjectName.equalsIgnoreCase(newProjectName))
						{
							// Changed project selection!
							((NewAntJavaWizard) getWizard()).performProjectOrDeployFileChange(newProjectName, "javadeploy.xml", false, false); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	/*
	 * Browse deployment file name
	 */
	private void handleBrowseDeployFileName()
	{
		// Lists the .xml files that AntTools finds in the current project under the type "Java";
		// the regex ".*\\.xml" matches names ending in .xml.
		IResource[] resources =
				AntTools.getResourcesByTypeByPattern(getJavaProjectName(), "Java", ".*\\.xml", IResource.FILE); //$NON-NLS-1$ //$NON-NLS-2$

		ListDialog listDialog = new ListDialog(getShell());

		listDialog.setTitle("Java Deployment File Selection"); //$NON-NLS-1$
		listDialog.setMessage("Select Java deployment file:"); //$NON-NLS-1$

		listDialog.setInput(resources);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				return ((IResource) element).getName();
			}
		});

		if (listDialog.open() == ListDialog.OK)
		{
			Object[] result = listDialog.getResult();

			// Only the first chosen element's bare name is put in the field, not its path.
			if (result.length > 0 && result[0] instanceof IResource)
				textDeployFileName.setText(((IResource) result[0]).getName());
		}
	}

	/*
	 * Load options from deployment file
	 */
	private void handleLoadFromDeployFile()
	{
		((NewAntJavaWizard) getWizard()).performProjectOrDeployFileChange(getJavaProjectName(), getDeployFileName(), true, false);
	}

	/*
	 * Load default values
	 */
	private void handleLoadDefaults()
	{
		((NewAntJavaWizard) getWizard()).performProjectOrDeployFileChange(getJavaProjectName(), getDeployFileName(), false, true);
	}

	/*
	 * Browse build file name
	 */
	private void handleBrowseBuildFileName()
	{
		// Passes null where the deployment file browse passes "Java", so this list comes from the
		// same helper with no type given.
		IResource[] resources = AntTools.getResourcesByTypeByPattern(getJavaProjectName(), null, ".*\\.xml", IResource.FILE); //$NON-NLS-1$

		ListDialog listDialog = new ListDialog(getShell());

		listDialog.setTitle("Java Build File Selection"); //$NON-NLS-1$
		listDialog.setMessage("Select Java build file:"); //$NON-NLS-1$

		listDialog.setInput(resources);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				return ((IResource) element).getName();
			}
		});

		if (listDialog.open() == ListDialog.OK)
		{
			Object[] result = listDialog.getResult();

			if (result.length > 0 && result[0] instanceof IResource)
				textJavaBuildFileName.setText(((IResource) result[0]).getName());
		}
	}

	/*
	 * Browse root directory
	 */
	private void handleBrowseRootDirectory()
	{
		// The directory chooser starts at the current root directory.
		DirectoryDialog dirDialog = new DirectoryDialog(getShell(), SWT.OPEN);
		dirDialog.setText("Select root directory"); //$NON-NLS-1$
		dirDialog.setFilterPath(getRootDirectory());
		dirDialog.setMessage("Select directory used as base directory for deployment"); //$NON-NLS-1$
		String dir = dirDialog.open();
		// A null result means the dialog was cancelled, so the field keeps its old value.
		if (dir != null)
			textRootDirectory.setText(dir);
	}

	/*
	 * Validates the page state.
	 */
	private void dialogChanged()
	{
		String deployFileName;

		// The project is checked before the deployment file, so a page missing both shows only the
		// project message.
		if (javaProject == null)
		{
			updateStatus("No Java project selected"); //$NON-NLS-1$
			return;
		}

		// Root directory and build file also trigger this method but are never checked, so they
		// may stay empty.
		deployFileName = getDeployFileName();
		if ((deployFileName == null) || (deployFileName.equals(""))) //$NON-NLS-1$
		{
			updateStatus("No deployment file selected"); //$NON-NLS-1$
			return;
		}

		// Valid page state -> no error
		updateStatus(null);
	}

	/*
	 * Changes the State of error message
	 */
	private void updateStatus(String message)
	{
		// A null message clears the error line and marks the page complete.
		setErrorMessage(message);
		setPageComplete(message == null);

		// Activate wizard finish button
		((NewAntJavaWizard) getWizard()).setCanFinish(message == null);
		// Asks the container to re-query page and wizard state so the Finish button reflects the
		// flag set above.
		getWizard().getContainer().updateButtons();
	}

	/*
	 * Changes visibility state
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// The wizard load below runs on the first show only; later shows just change
			// visibility.
			if (firstInitialize)
			{
				// First init change
				firstInitialize = false;

				// Runs the selection pre-fill again before the first load, so the wizard works
				// from the selected project and file.
				initialize();

				// An empty deployment file falls back to "javadeploy.xml": with the field blank
				// the wizard is asked to load "javadeploy.xml", but with "mydeploy.xml" typed it
				// gets that name.
				String deployFileName = getDeployFileName();

				((NewAntJavaWizard) getWizard()).performProjectOrDeployFileChange(getJavaProjectName(), (deployFileName.equals("")) ? //$NON-NLS-1$
						"javadeploy.xml" : deployFileName, false, false); //$NON-NLS-1$
			}
		}

		// Called last, after the first wizard load has run.
		super.setVisible(visible);
	}

	/*
	 * Return selected ProjectName
	 * 
	 * @return String project name
	 */
	public String getJavaProjectName()
	{
		// Project name as shown in the field, after CxValidations processes it; empty while no
		// project is chosen.
		return CxValidations.getValidatedProjectName(textJavaProjectName.getText());
	}

	/*
	 * Return selected project
	 * 
	 * @return IProject
	 */
	public IProject getJavaProject()
	{
		// The IProject chosen by initialize or the browse dialog, or null if none has been found
		// yet.
		return javaProject;
	}

	/*
	 * Return deployment file name [Deployment file]
	 * 
	 * @return String deployment file name
	 */
	public String getDeployFileName()
	{
		// Text of the deployment file field after CxValidations; dialogChanged requires it to be
		// non-empty.
		return CxValidations.getValidatedFilePath(textDeployFileName.getText());
	}

	/*
	 * Sets deployment file name to deployment file textbox
	 * 
	 * @param String deployment file name
	 */
	public void setDeployFileName(String file)
	{
		// Setting the text fires the field's modify listener, so the page is revalidated at once.
		textDeployFileName.setText(file);
	}

	/*
	 * Returns build file name [Java build file]
	 * 
	 * @return String Java build file name
	 */
	public String getJavaBuildFileName()
	{
		// Text of the build file field after CxValidations; it may be empty, since validation
		// ignores it.
		return CxValidations.getValidatedFilePath(textJavaBuildFileName.getText());
	}

	/*
	 * Set build file name to build file textbox
	 * 
	 * @param String Java build file name
	 */
	public void setJavaBuildFileName(String file)
	{
		// Fires the modify listener, but dialogChanged does not check the build file, so only the
		// project and deployment file decide completion.
		textJavaBuildFileName.setText(file);
	}

	/*
	 * Returns password encryption state
	 * 
	 * @return true, when password encryption enabled
	 */
	public boolean getEnablePasswordEncryption()
	{
		// True when the encryption checkbox is ticked; it starts ticked.
		return buttonPasswordEncryption.getSelection();
	}

	/*
	 * Set password encryption selection state
	 * 
	 * @param true, when password encryption active
	 */
	public void setEnablePasswordEncryption(boolean set)
	{
		// Updates the checkbox only; as it has no listener, the page is not revalidated.
		buttonPasswordEncryption.setSelection(set);
	}

	/**
	 * True when the fail-on-error checkbox is ticked; it starts unticked.
	 */
	public boolean isEnableFailOnError()
	{
		return buttonDeployFailOnError.getSelection();
	}

	public void setEnableFailOnError(boolean enable)
	{
		// Updates the checkbox only; no validation follows.
		buttonDeployFailOnError.setSelection(enable);
	}

	/*
	 * Return root directory for deployment
	 * 
	 * @return root directory
	 */
	public String getRootDirectory()
	{
		// Root directory text after CxValidations; handleBrowseRootDirectory also uses it as the
		// directory chooser's starting path.
		return CxValidations.getValidatedFilePath(textRootDirectory.getText());
	}

	/*
	 * Set root directory for deployment
	 * 
	 * @param root directory
	 */
	public void setRootDirectory(String path)
	{
		// Fires the root directory modify listener, which revalidates the page without checking
		// this value.
		textRootDirectory.setText(path);
	}
}
