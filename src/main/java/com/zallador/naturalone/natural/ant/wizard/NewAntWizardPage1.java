/*
 * Collects the settings for deploying a Natural project: the project, the deployment file, full or
 * incremental mode with a scope, the upload-related steps, and environment options. createControl
 * builds the widgets, and every text or button listener ends in dialogChanged, which sets the
 * error message, page completeness and the wizard's finish state. On first showing, setVisible
 * fills the project and file from the workbench selection and asks the owning NewAntWizard to load
 * settings, which it writes back through the public setters. The wizard later reads the choices
 * through the getters. Every call to getWizard is cast to NewAntWizard, so the page only works
 * inside that wizard.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntFileSupport;
import com.zallador.naturalone.natural.ant.tools.AntTools;
import com.zallador.naturalone.natural.ant.tools.ProjectSelectionDialog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Wizard Page for the deploy wizard.
 */
public class NewAntWizardPage1 extends WizardPage
{
	/**
	 * Workbench selection given at construction; read only by initialize to preset the project and
	 * deployment file.
	 */
	private ISelection selection;
	/**
	 * Stays null until a project passes the nature check or the project browse; dialogChanged
	 * treats null as an incomplete page.
	 */
	private INaturalProject naturalProject;
	
	/**
	 * Makes sure setVisible runs initialize and the first settings load only once, however often
	 * the page is shown again.
	 */
	private boolean firstInitialize = true;
	
	private Text textProjectName;
	private Button buttonDeployFull;
	private Button buttonDeployIncremental;
	private Combo comboDeployScope;
	/**
	 * Scope texts shown in the combo. Their order in deployScopes fixes the scope numbers returned
	 * by getDeploymentScope, so reordering them changes the number each choice produces.
	 */
	private String changedFiles = "process only changed files";
	private String dependentFiles = "process changed files and their dependents";
	private String requiredFiles = "process changed files and all files required for catalog";
	private String[] deployScopes = new String[]{changedFiles, dependentFiles, requiredFiles};
	private Button buttonUpload;
	private Button buttonRetainSourcesOfUnchangedFiles;
	private Button buttonTimeStampCheck;
	/**
	 * Holds the Catalog, Stow and None radios in their own composite, so SWT treats them as one
	 * exclusive radio group inside a single cell of the steps grid.
	 */
	private Composite compositeCatalogStow;
	private Button buttonCatalog;
	private Button buttonStow;
	private Button buttonNeitherCatalogNorStow;
	private Button buttonDelete;
	private Button buttonExclude;
	private Label labelRetryCatalog;
	private Text textRetryCatalog;
	private Button buttonScratchServerObjects;
	private Button buttonEnablePasswordEncryption;
	private Text textRootDirectory;
	private Button buttonRootDirectoryBrowse;
	private Text textDeployFileName;
	private Button buttonDeployFileNameBrowse;
	private Button buttonDeployFileNameLoad;
	private Button buttonDeployFileNameLoadDefaults;
	private Button buttonDeployFailOnError;

	/**
	 * Constructor for NewAntWizardPage1.
	 * @param selection the current selection
	 * @param title the page title
	 * @param description the page description
	 */
	public NewAntWizardPage1(ISelection selection, String title, String description)
	{
		// Fixed page name; the title and description come from the caller.
		super("wizardPage");
		this.selection = selection;
		
		setTitle(title);
		setDescription(description);
	}

	/** 
	 * Called by the help system; displays the first related help topic.
	 */
	@Override
	public void performHelp()
	{
		// Only the first related topic of this help context is shown; when it has no related
		// topics, nothing is displayed.
		IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90022");
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if (relatedTopics.length > 0)
		{
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
		}
	}
	
	/**
	 * Helper for adding a separator in the highest level of the wizard page.
	 * @param parent The parent composite to which the separator is added.
	 */
	private void addSeparator(Composite parent)
	{
		// Horizontal line stretched across the row so the project row is set apart from the groups
		// below it.
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/** 
	 * See <code>IDialogPage</code>.
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		// hook into the wizard help system
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90022");

		// build dialog
		Composite container = new Composite(parent, SWT.NULL);
		// Three columns: a label, a field and a Browse button per row. The groups below span all
		// three.
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		
		Label label = new Label(container, SWT.NULL);
		label.setText("Project:");

		textProjectName = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		textProjectName.setLayoutData(gd);
		// Read-only, so the project only changes through initialize or Browse. Both call setText,
		// which fires the modify listener and revalidates the page.
		textProjectName.setEditable(false);
		textProjectName.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseProject();
				// Re-applies the upload-dependent enablement after a project change, because the
				// wizard may have loaded new step settings through setters that fire no selection
				// events.
				handleDeploymentStepsButtons();
			}
		});

		addSeparator(container);

		Group groupDeployFile = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		groupDeployFile.setLayoutData(gd);
		layout = new GridLayout();
		groupDeployFile.setLayout(layout);
		// Five columns: the label, the file field, and the Browse, Load from File and Load
		// Defaults buttons.
		layout.numColumns = 5;
		layout.verticalSpacing = 9;
		groupDeployFile.setText("Deployment file selection");

		label = new Label(groupDeployFile, SWT.NULL);
 		label.setText("Deployment file:");
		
		textDeployFileName = new Text(groupDeployFile, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textDeployFileName.setLayoutData(gd);
		// Editable by hand. Each keystroke runs dialogChanged, so clearing the field blocks Finish
		// with the missing-file message.
		textDeployFileName.setEditable(true);
		textDeployFileName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		buttonDeployFileNameBrowse = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameBrowse.setText("Browse...");
		buttonDeployFileNameBrowse.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseDeployFileName();
			}
		});

		buttonDeployFileNameLoad = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameLoad.setText("Load from File");
		buttonDeployFileNameLoad.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		    	handleLoadFromDeployFile();
		    }
		});

		buttonDeployFileNameLoadDefaults = new Button(groupDeployFile, SWT.PUSH);
		buttonDeployFileNameLoadDefaults.setText("Load Defaults");
		buttonDeployFileNameLoadDefaults.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		    	handleLoadDefaults();
		    }
		});
		
		Group deployModeGroup = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		deployModeGroup.setLayoutData(gd);
		layout = new GridLayout();
		deployModeGroup.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		deployModeGroup.setText("Deployment mode");

		buttonDeployFull = new Button(deployModeGroup, SWT.RADIO);
		buttonDeployFull.setText("&Full");
		// Full is the default. setVisible later calls handleDeploymentModeButtons, which disables
		// the scope combo while Full is selected.
		buttonDeployFull.setSelection(true);
		// Default selection and normal selection do the same thing: update the combo state, then
		// revalidate.
		buttonDeployFull.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleDeploymentModeButtons();
				dialogChanged();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				handleDeploymentModeButtons();
    			dialogChanged();
			}
		});

		buttonDeployIncremental = new Button(deployModeGroup, SWT.RADIO);
		buttonDeployIncremental.setText("&Incremental");
		buttonDeployIncremental.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleDeploymentModeButtons();
				dialogChanged();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
    			handleDeploymentModeButtons();
    			dialogChanged();
			}
		});

		// Read-only, so only the three listed scopes can be chosen. No item is selected at first,
		// so getDeploymentScope returns 0 (index -1 plus 1) until the user or setDeploymentScope
		// picks one.
		comboDeployScope = new Combo(deployModeGroup, SWT.READ_ONLY);
		gd = new GridData();
		comboDeployScope.setLayoutData(gd);
		setDeploymentScopes(deployScopes);

		Group deployStepsGroup = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		deployStepsGroup.setLayoutData(gd);
		layout = new GridLayout();
		deployStepsGroup.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		deployStepsGroup.setText("Deployment steps");

		// Upload drives the enabled state of every other step control through
		// handleDeploymentStepsButtons.
		buttonUpload = new Button(deployStepsGroup, SWT.CHECK);
		buttonUpload.setText("&Upload");
		buttonUpload.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		buttonUpload.setLayoutData(gd);
		buttonUpload.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleDeploymentStepsButtons();
				dialogChanged();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
    			handleDeploymentStepsButtons();
        		dialogChanged();
			}
		});
		
		// Has no listener; its state is only read through isExclude and enabled or disabled with
		// Upload.
		buttonExclude = new Button(deployStepsGroup, SWT.CHECK);
		buttonExclude.setText("Use e&xclude list from project if available");
		buttonExclude.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		buttonExclude.setLayoutData(gd);

		buttonRetainSourcesOfUnchangedFiles = new Button(deployStepsGroup, SWT.CHECK);
		buttonRetainSourcesOfUnchangedFiles.setText("Retain &sources of unchanged files");
		buttonRetainSourcesOfUnchangedFiles.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		buttonRetainSourcesOfUnchangedFiles.setLayoutData(gd);

		buttonTimeStampCheck = new Button(deployStepsGroup, SWT.CHECK);
		buttonTimeStampCheck.setText("C&heck time stamp on server");
		buttonTimeStampCheck.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		buttonTimeStampCheck.setLayoutData(gd);

		// Zero margins and vertical spacing line the radio row up with the check boxes around it
		// in the steps group.
		compositeCatalogStow = new Composite(deployStepsGroup, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 5;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		compositeCatalogStow.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		compositeCatalogStow.setLayoutData(gd);

		buttonCatalog = new Button(compositeCatalogStow, SWT.RADIO);
		buttonCatalog.setText("&Catalog");
		// Catalog is the default choice among Catalog, Stow and None.
		buttonCatalog.setSelection(true);
		gd = new GridData();
		gd.horizontalSpan = 1;
		buttonCatalog.setLayoutData(gd);
		buttonCatalog.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleDeploymentStepsButtons();
				dialogChanged();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
    			handleDeploymentStepsButtons();
        		dialogChanged();
			}
		});

		buttonStow = new Button(compositeCatalogStow, SWT.RADIO);
		buttonStow.setText("Sto&w");
		buttonStow.setSelection(false);
		gd = new GridData();
		gd.horizontalSpan = 1;
		buttonStow.setLayoutData(gd);
		buttonStow.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleDeploymentStepsButtons();
				dialogChanged();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
    			handleDeploymentStepsButtons();
        		dialogChanged();
			}
		});

		buttonNeitherCatalogNorStow = new Button(compositeCatalogStow, SWT.RADIO);
		buttonNeitherCatalogNorStow.setText("N&one");
		buttonNeitherCatalogNorStow.setSelection(false);
		gd = new GridData();
		gd.horizontalSpan = 1;
		buttonNeitherCatalogNorStow.setLayoutData(gd);
		buttonNeitherCatalogNorStow.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				handleDeploymentStepsButtons();
				dialogChanged();
			}
			
			public void widgetSelected(SelectionEvent e)
			{
    			handleDeploymentStepsButtons();
        		dialogChanged();
			}
		});

		labelRetryCatalog = new Label(deployStepsGroup, SWT.NULL);
		labelRetryCatalog.setText("Retries if catalog is not successful");

		textRetryCatalog = new Text(deployStepsGroup, SWT.BORDER | SWT.SINGLE);
		// The listener is added before the default text is set, so setText("1") below already runs
		// dialogChanged.
		textRetryCatalog.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
    	textRetryCatalog.setText("1");
    	// The eight-character limit matches the eight-digit ceiling of the verify pattern, which
    	// caps retries at 99999999.
    	textRetryCatalog.setTextLimit(8);
        GridData gridData = new GridData();
        gridData.widthHint = 50;
        textRetryCatalog.setLayoutData(gridData);

		// allow only numbers (1..8 digits)
		textRetryCatalog.addVerifyListener(new VerifyListener()
        {
            // Each insertion must be one to eight digits, or its text is emptied. For example,
            // pasting "12a" inserts nothing. A deletion carries empty text, which fails the
            // pattern but is set to empty again, so backspace still works.
            public void verifyText(VerifyEvent e)
            {
            	if (!e.text.matches("[0-9]{1,8}"))
            	{
            		e.text = "";
            	}
            }
        });

		buttonDelete = new Button(deployStepsGroup, SWT.CHECK);
		buttonDelete.setText("&Delete sources on server after upload");
		// Deleting server sources is off by default and is enabled only while Upload is checked.
		buttonDelete.setSelection(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		buttonDelete.setLayoutData(gd);

		buttonScratchServerObjects = new Button(deployStepsGroup, SWT.CHECK);
		buttonScratchServerObjects.setText("Scr&atch server objects");
		buttonScratchServerObjects.setSelection(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		buttonScratchServerObjects.setLayoutData(gd);

		Group miscGroup = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		miscGroup.setLayoutData(gd);
		layout = new GridLayout();
		miscGroup.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		miscGroup.setText("Environment");
		
		buttonEnablePasswordEncryption = new Button(miscGroup, SWT.CHECK);
		buttonEnablePasswordEncryption.setText("Enable password encr&yption");
		buttonEnablePasswordEncryption.setSelection(true);
		gd = new GridData();
		gd.horizontalSpan = 3;
		buttonEnablePasswordEncryption.setLayoutData(gd);

		buttonDeployFailOnError = new Button(miscGroup, SWT.CHECK);
		buttonDeployFailOnError.setText("Ena&ble fail-on-error for Ant script");
		buttonDeployFailOnError.setSelection(false);
		gd = new GridData();
		gd.horizontalSpan = 3;
		buttonDeployFailOnError.setLayoutData(gd);

		label = new Label(miscGroup, SWT.NULL);
		label.setText("&Root directory:");

		textRootDirectory = new Text(miscGroup, SWT.BORDER | SWT.SINGLE);
		textRootDirectory.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Width hint keeps the root field from widening the group just because a long path is
		// entered.
		gd.widthHint = 80;
		textRootDirectory.setLayoutData(gd);

		buttonRootDirectoryBrowse = new Button(miscGroup, SWT.PUSH);
		buttonRootDirectoryBrowse.setText("Browse...");
		buttonRootDirectoryBrowse.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleBrowseRootDirectory();
			}
		});

		// Order matters: initialize fills the fields, dialogChanged sets completeness, and
		// setControl registers the page. Clearing the error message last means the page does not
		// open already showing an error, while page completeness stays as dialogChanged set it.
		initialize();
		dialogChanged();
		setControl(container);
		setErrorMessage(null);
	}
	
	/**
	 * Tries to initialize the UI from the current selection.
	 */
	private void initialize()
	{
		// Only a non-empty structured selection can preset the page; any other selection leaves
		// the fields empty.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			IStructuredSelection ssel = (IStructuredSelection)selection;
			// A multi-element selection is ignored entirely, so no project is preset.
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			// Objects that are not resources but are adaptable are converted to an IResource
			// before the type check below.
			if (!(obj instanceof IResource) && obj instanceof IAdaptable)
				obj = ((IAdaptable)obj).getAdapter(IResource.class);
			if (obj != null && obj instanceof IResource)
			{
				IResource resource = (IResource)obj;

				// Projects without the "naturalNature" nature are skipped, leaving naturalProject
				// unchanged.
				if (!AntTools.checkProjectForNatures(resource.getProject(), new String[] {"naturalNature"}))
					return;

				// Setting the project text here fires the modify listener, so the page revalidates
				// with the new project.
				naturalProject = NaturalProject.getNaturalProject(resource.getProject());
				if (naturalProject != null)
				{
					textProjectName.setText(naturalProject.getName());
					
					// The deployment file name is looked up for the selected resource. A null or
					// empty result leaves the field unchanged, and setVisible then falls back to
					// "deploy.xml".
					String s = AntFileSupport.getDeployFileName(resource, "Natural");
					if (s != null && !s.equals(""))
					{
						textDeployFileName.setText(s);
					}
				}
				else
					textProjectName.setText("");
			}
		}
    }
	
	/**
	 * Uses the project selection dialog to
	 * choose the new value for the project field.
	 */
	private void handleBrowseProject()
	{
		// Preselects the current project when there is one and restricts the dialog to projects
		// with the "naturalNature" nature.
		ProjectSelectionDialog dialog = new ProjectSelectionDialog(
			getShell(), (naturalProject != null ? naturalProject.getProject() : null), false,
			"Select a project:", "Project Selection", new String[] {"naturalNature"});
		if (dialog.open() == Window.OK)
		{
			Object[] result = dialog.getResult();
			// The result is accepted only when it is exactly one IPath. Its last segment is taken
			// as the workspace project name.
			if (result != null && result.length == 1 && result[0] instanceof IPath)
			{
				// Captured before setText so the old name can be compared with the new one after
				// the field changes.
				String oldProjectName = getProjectName();
				String newProjectName = ((IPath)result[0]).lastSegment();
				IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(newProjectName);
				// The workspace returns a handle even for unknown names, so exists() is what
				// rejects a project that is not really there.
				if (newProject != null && newProject.exists())
				{
					naturalProject = NaturalProject.getNaturalProject(newProject);
					textProjectName.setText(newProjectName);
					
					// project name has changed: reload settings for the new project
					if (oldProjectName != null && newProjectName != null && !oldProjectName.equalsIgnoreCase(newProjectName))
						((NewAntWizard)getWizard()).performProjectOrDeployFileChange(newProjectName, "deploy.xml", false, false);
				}
			}
		}
 	}
	
	private void handleBrowseDeployFileName()
	{
		// Lists the project's .xml files found by AntTools under the "Natural" type, using the
		// validated project name.
		IResource[] iResources = AntTools.getResourcesByTypeByPattern(getProjectName(), "Natural", ".*\\.xml", IResource.FILE);
		ListDialog listDialog = new ListDialog(getShell());
		listDialog.setTitle("Natural Deployment File Selection");
		listDialog.setMessage("Select Natural deployment file:");
		listDialog.setInput(iResources);
		listDialog.setContentProvider(new ArrayContentProvider());
		listDialog.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				// Shows only the resource name, without its path, in the list.
				return ((IResource)element).getName();
			}
		});
	    if (listDialog.open() == ListDialog.OK)
	    {
	        Object[] result = listDialog.getResult();
	        // Takes the first chosen entry and writes only its name into the field. Cancel or an
	        // empty result leaves the field unchanged.
	        if (result.length > 0 &&  result[0] instanceof IResource)
	        {
	        	textDeployFileName.setText(((IResource)result[0]).getName());
	        }
	    }
	}

	/**
	 * Passes the flag pair (true, false) to the wizard, which sets this apart from Load Defaults
	 * and from the project-change reload.
	 */
	private void handleLoadFromDeployFile()
	{
		((NewAntWizard)getWizard()).performProjectOrDeployFileChange(getProjectName(), getDeployFileName(), true, false);
	}

	/**
	 * Passes the flag pair (false, true) for the current project and file.
	 */
	private void handleLoadDefaults()
	{
		((NewAntWizard)getWizard()).performProjectOrDeployFileChange(getProjectName(), getDeployFileName(), false, true);
	}

	private void handleBrowseRootDirectory()
	{
		// Starts browsing at the current validated root directory. open returns null on cancel,
		// which keeps the old value.
		DirectoryDialog dd = new DirectoryDialog(getShell(), SWT.OPEN);
		dd.setText("Select root directory");
		dd.setFilterPath(getRootDirectory());
		dd.setMessage("Select directory used as base directory for deployment");
		String dir = dd.open();
		if (dir != null)
		{
			textRootDirectory.setText(dir);
		}
	}
	
	/**
	 * Ensures that the dialog's state is correct.
	 */
	private void dialogChanged()
	{ 
		// Checks run in order and stop at the first failure. For example, with no project and an
		// empty file name, only "No Natural project selected" is shown.
		if (naturalProject == null)
		{
			updateStatus("No Natural project selected");
			return;
		}
		
		String deployFileName = getDeployFileName();
		if (deployFileName == null || deployFileName.equals(""))
		{
			updateStatus("No deployment file selected");
			return;
		}
		
		updateStatus(null);
	}

	/**
	 * A null message means the page is valid. The same flag sets page completeness and the
	 * wizard's finish state, and updateButtons refreshes the Next and Finish buttons at once.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
		((NewAntWizard)getWizard()).setCanFinish(message == null);
		getWizard().getContainer().updateButtons();
	}
	
	/**
	 * Enables the scope combo only for incremental deployment.
	 */
	private void handleDeploymentModeButtons()
	{
		// The scope combo only applies to incremental deployment, so it is disabled while Full is
		// selected.
		comboDeployScope.setEnabled(buttonDeployIncremental.getSelection());
	}

	/**
	 * Enables the upload dependent controls according to the upload selection.
	 */
	private void handleDeploymentStepsButtons()
	{
		// Every step control follows Upload. The retry field and its label also need Catalog or
		// Stow: for example, with Upload on and None chosen, the radios stay enabled but the retry
		// count is disabled.
		buttonCatalog.setEnabled(buttonUpload.getSelection());
		buttonStow.setEnabled(buttonUpload.getSelection());
		buttonNeitherCatalogNorStow.setEnabled(buttonUpload.getSelection());
		textRetryCatalog.setEnabled(buttonUpload.getSelection() && !buttonNeitherCatalogNorStow.getSelection());
		labelRetryCatalog.setEnabled(buttonUpload.getSelection() && !buttonNeitherCatalogNorStow.getSelection());
		buttonDelete.setEnabled(buttonUpload.getSelection());
		buttonExclude.setEnabled(buttonUpload.getSelection());
		buttonTimeStampCheck.setEnabled(buttonUpload.getSelection());
		buttonRetainSourcesOfUnchangedFiles.setEnabled(buttonUpload.getSelection());
		buttonScratchServerObjects.setEnabled(buttonUpload.getSelection());
	}
	
	/**
	 * Overrides the <code>WizardPage</code>'s default method.
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// Runs only on the first showing: initialize runs again, now with the wizard attached, and
		// the wizard loads settings for the project. An empty file name falls back to
		// "deploy.xml".
		if (visible && firstInitialize)
		{
			firstInitialize = false;
			initialize();
			String deployFileName = getDeployFileName();
			((NewAntWizard)getWizard()).performProjectOrDeployFileChange(
				getProjectName(), (!deployFileName.equals("") ? deployFileName : "deploy.xml"), false, false);
		}
		// Runs on every visibility change, because the wizard's setters call setSelection, which
		// fires no SWT selection events and so would not update the dependent controls.
		handleDeploymentStepsButtons();
		handleDeploymentModeButtons();
		super.setVisible(visible);
	}
	
	/**
	 * Fills the deployment scope combo.
	 * @param scopes The string array to set.
	 */
	private void setDeploymentScopes(String[] scopes)
	{
		// Clears the combo first, so repeated calls do not add the scopes twice.
		comboDeployScope.removeAll();
		for(int i=0;i<scopes.length;i++)	
		{
			comboDeployScope.add(scopes[i]);
		}
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName()
	{
		// The project name comes from the field after CxValidations.getValidatedProjectName, not
		// as raw text.
		return CxValidations.getValidatedProjectName(textProjectName.getText());
	}

	/**
	 * @return the currently selected natural project
	 */
	public INaturalProject getNaturalProject()
	{
		return naturalProject;
	}
	
	/**
	 * @return the deployFileName
	 */
	public String getDeployFileName()
	{
		// Returns the field text after CxValidations.getValidatedFilePath. Only the file name is
		// expected here, since browsing writes names without a path.
		return CxValidations.getValidatedFilePath(textDeployFileName.getText());
	}

	/**
	 * Sets the deployFileName.
	 * @param file The deployFileName to set.
	 */
	public void setDeployFileName(String file)
	{
		textDeployFileName.setText(file);
	}
	
	/**
	 * @return true if full deployment
	 */
	public boolean isDeployFull()
	{
		return buttonDeployFull.getSelection();
	}
	
	/**
	 * @param full
	 */
	public void setDeployFull(boolean full)
	{
		// Both radios are set explicitly, because in SWT setting one radio's selection in code
		// does not clear its sibling.
		buttonDeployFull.setSelection(full);
		buttonDeployIncremental.setSelection(!full);
	}
	
	/**
	 * @return the deployment scope
	 */
	public int getDeploymentScope()
	{
		// Converts the zero-based combo index into a one-based scope. For example, "process
		// changed files and their dependents" is index 1, giving scope 2.
		return comboDeployScope.getSelectionIndex() + 1;
	}
	
	/**
	 * @param scope
	 */
	public void setDeploymentScope(int scope)
	{
		// Inverse of getDeploymentScope: scope 1 to 3 selects index 0 to 2. SWT Combo ignores an
		// index outside the item range, so the current selection then stays.
		comboDeployScope.select(scope - 1); 
	}
	
	/**
	 * @return true if upload
	 */
	public boolean isUpload()
	{
		return buttonUpload.getSelection(); 
	}

	/**
	 * @param upload
	 */
	public void setUpload(boolean upload)
	{
		buttonUpload.setSelection(upload); 
	}

	/**
	 * @return true if catalog
	 */
	public boolean isCatalog()
	{
		return buttonCatalog.getSelection(); 
	}

	/**
	 * @param catalog
	 */
	public void setCatalog(boolean catalog)
	{
		// Sets only this radio. A caller switching the choice must also clear Stow and None, as
		// SWT does not do that for code-driven changes.
		buttonCatalog.setSelection(catalog); 
	}
	
	/**
	 * @return true if stow
	 */
	public boolean isStow()
	{
		return buttonStow.getSelection(); 
	}

	/**
	 * @param stow
	 */
	public void setStow(boolean stow)
	{
		buttonStow.setSelection(stow); 
	}
	
	/**
	 * @return true if neither catalog nor stow
	 */
	public boolean isNeitherCatalogNorStow()
	{
		return buttonNeitherCatalogNorStow.getSelection(); 
	}

	/**
	 * @param none
	 */
	public void setNeitherCatalogNorStow(boolean none)
	{
		buttonNeitherCatalogNorStow.setSelection(none); 
	}
	
	/**
	 * @return the number of catalog retries
	 */
	public String getCatalogRetries()
	{
		// The returned value is CxValidations.getValidatedNumber2 applied to the field text.
		return CxValidations.getValidatedNumber2(textRetryCatalog.getText());
	}
	
	/**
	 * 
	 * @param retries
	 */
	public void setCatalogRetries(String retries)
	{
		// Uses the same one-to-eight-digit rule as the verify listener. Anything else, such as "",
		// "-1" or "123456789", falls back to "1".
		if (retries.matches("[0-9]{1,8}"))
		{
			textRetryCatalog.setText(retries);
		}
		else
		{
			textRetryCatalog.setText("1");
		}
	}

	/**
	 * 
	 * @param retries
	 */
	public void setCatalogRetries(int retries)
	{
		// Writes the decimal text without the digit check that the String overload applies.
		textRetryCatalog.setText(Integer.toString(retries));
	}
	
	/**
	 * @return true if scratch server objects
	 */
	public boolean isScratchServerObjects()
	{
		return buttonScratchServerObjects.getSelection(); 
	}
	
	/**
	 * @param scratch
	 */
	public void setScratchServerObjects(boolean scratch)
	{
		buttonScratchServerObjects.setSelection(scratch); 
	}
	
	/**
	 * @return true if delete
	 */
	public boolean isDelete()
	{
		return buttonDelete.getSelection(); 
	}
	
	/**
	 * @param exclude
	 */
	public void setDelete(boolean exclude)
	{
		// Sets the delete-after-upload check box.
		buttonDelete.setSelection(exclude); 
	}
	
	/**
	 * @return true if exclude
	 */
	public boolean isExclude()
	{
		return buttonExclude.getSelection(); 
	}
	
	/**
	 * @param exclude
	 */
	public void setExclude(boolean exclude)
	{
		buttonExclude.setSelection(exclude); 
	}
	
	/**
	 * @return true if timestamp check
	 */
	public boolean isTimeStampCheck()
	{
		return buttonTimeStampCheck.getSelection(); 
	}

	/**
	 * 
	 * @param check
	 */
	public void setTimeStampCheck(boolean check)
	{
		buttonTimeStampCheck.setSelection(check);
	}
	
	/**
	 * @return true if sources of unchanged files are retained
	 */
	public boolean isRetainSourcesOfUnchangedFiles()
	{
		return buttonRetainSourcesOfUnchangedFiles.getSelection();
	}

	/**
	 * 
	 * @param check
	 */
	public void setRetainSourcesOfUnchangedFiles(boolean check)
	{
		buttonRetainSourcesOfUnchangedFiles.setSelection(check);
	}
	
	/**
	 * @return true if password encryption is enabled
	 */
	public boolean isEnablePasswordEncryption()
	{
		return buttonEnablePasswordEncryption.getSelection();
	}

	/**
	 * 
	 * @param enable
	 */
	public void setEnablePasswordEncryption(boolean enable)
	{
		buttonEnablePasswordEncryption.setSelection(enable);
	}

	/**
	 * @return true if fail on error is enabled
	 */
	public boolean isEnableFailOnError()
	{
		return buttonDeployFailOnError.getSelection();
	}

	/**
	 * 
	 * @param enable
	 */
	public void setEnableFailOnError(boolean enable)
	{
		buttonDeployFailOnError.setSelection(enable);
	}
	
	/**
	 * @return the rootDirectory
	 */
	public String getRootDirectory()
	{
		// Returns the root field after CxValidations.getValidatedFilePath, which is also the start
		// folder for the directory browse.
		return CxValidations.getValidatedFilePath(textRootDirectory.getText());
	}
	
	/**
	 * Sets the rootDirectory.
	 * @param path The rootDirectory to set.
	 */
	public void setRootDirectory(String path)
	{
		// Setting the text fires the modify listener, so the page revalidates.
		textRootDirectory.setText(path);
	}
}
