/*
 * Collects a master project and a master deployment file name for the owning
 * NewAntApplicationSelectWizard. Both fields are prefilled from the workbench selection, and the
 * user can change them through a project dialog or a list of XML files found under "Master".
 * Project changes and the load buttons are passed on to the wizard through
 * performProjectOrDeployFileChange. Every change to either text field runs dialogChanged, which
 * sets the error message, page completion and the wizard's finish flag together. createControl
 * must run before setVisible or any getter, because those read the text widgets it creates.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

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
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * First page of the master application wizard; it keeps masterProject and the two text fields in
 * step and reports their state to the wizard.
 */
public class NewAntApplicationSelectWizardPage1 extends WizardPage {
	/**
	 * Workbench selection given to the constructor, read only by initialize.
	 */
	private ISelection selection;
	/**
	 * Set from the selection or the project dialog; null means no project, which dialogChanged
	 * reports as an error.
	 */
	private IProject masterProject;
	/**
	 * Makes setVisible do its initial load only the first time the page is shown.
	 */
	private boolean firstInitialize = true;

	// Contents for the first section of the wizard will be hold here
	// masterproject string
	private Text textProjectName;
	// Deploy file selection
	private Text textDeployFileName;
	private Button buttonDeployFileNameBrowse;
	private Button buttonDeployFileNameLoad;
	private Button buttonDeployFileNameLoadDefaults;

	/**
	 * Constructor for NewAntApplicationSelectWizardPage1.
	 */
	public NewAntApplicationSelectWizardPage1(ISelection selection, String title, String description) {
		super("wizardPage");
		this.selection = selection;

		setTitle(title);
		setDescription(description);
	}

	/* =============================================================================================
	 * P U B L I C    M E T H O D S      I N T E R F A C E 
	 * ============================================================================================= */
	public void performHelp () {
		// context help 
		IContext helpContext = HelpSystem.getContext( "com.zallador.naturalone.natural.doc.core.90030" );
		// Only the first related topic is displayed; if the context has none, the help request
		// does nothing.
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if ( relatedTopics.length > 0 ) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource( relatedTopics[0].getHref() );
		}
	}
	
	private void addSeparator (Composite parent) {
		Label separator = new Label( parent, SWT.SEPARATOR | SWT.HORIZONTAL );
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		// A span of 3 matches the container's three columns, so the separator fills a whole row.
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData( gridData );
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl (Composite parent) {
		// context help 
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90030" );

		Composite container = new Composite( parent, SWT.NULL ); 
		GridLayout layout = new GridLayout(); 
		container.setLayout(layout);
		// Three columns per row: label, project text and browse button.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		// label
		Label label = new Label( container, SWT.NULL );
		label.setText( "Project:" );

		// project name
		textProjectName = new Text( container, SWT.SINGLE | SWT.BORDER );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		textProjectName.setLayoutData( gd );
		// Read-only, so the project can change only through handleBrowseProject, which updates
		// masterProject and this text together.
		textProjectName.setEditable( false );
		// ModifyListener also fires on programmatic setText, so initialize and the browse handlers
		// revalidate the page as well.
		textProjectName.addModifyListener(
                new ModifyListener() {
                    public void modifyText (ModifyEvent e) {
                        dialogChanged();
                    }
                }
        );
		
		// browse button
		Button button = new Button( container, SWT.PUSH );
		button.setText( "Browse..." );
		button.addSelectionListener( 
			new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					handleBrowseProject();
				}
			}
		);

		// separator line
		addSeparator( container ); 

		// deploy file group
		Group groupDeployFile = new Group( container, SWT.NONE );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 3;
		groupDeployFile.setLayoutData( gd );

		layout = new GridLayout();
		groupDeployFile.setLayout( layout );
		// Five columns: label, file text and the three buttons.
		layout.numColumns = 5;
		layout.verticalSpacing = 9;
		groupDeployFile.setText( "Deployment file selection" );

		// label
		label = new Label( groupDeployFile, SWT.NULL );
		label.setText( "Deployment file:" );

		// deploy file name
		textDeployFileName = new Text( groupDeployFile, SWT.SINGLE | SWT.BORDER );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		textDeployFileName.setLayoutData( gd );
		textDeployFileName.setEditable( true );
		textDeployFileName.addModifyListener(
				new ModifyListener() {
					public void modifyText (ModifyEvent e) {
						dialogChanged();
					}
				}
		);
		
		// browse button
		buttonDeployFileNameBrowse = new Button( groupDeployFile, SWT.PUSH );
		buttonDeployFileNameBrowse.setText( "Browse..." );
		buttonDeployFileNameBrowse.addSelectionListener( 
			new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					handleBrowseDeployFileName();
				}
			}
		);
		
		// load button
		buttonDeployFileNameLoad = new Button( groupDeployFile, SWT.PUSH );
		buttonDeployFileNameLoad.setText( "Load from File" );
		buttonDeployFileNameLoad.addSelectionListener( 
			new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					handleLoadFromDeployFile();
				}
			}
		);

		// load defaults button
		buttonDeployFileNameLoadDefaults = new Button( groupDeployFile, SWT.PUSH );
		buttonDeployFileNameLoadDefaults.setText( "Load Defaults" );
		buttonDeployFileNameLoadDefaults.addSelectionListener( 
			new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					handleLoadDefaults();
				}
			}
		);

		// initialize runs before dialogChanged so the first status reflects the prefilled values;
		// setErrorMessage(null) afterwards hides the opening error text but leaves page completion
		// as dialogChanged set it.
		initialize();
		dialogChanged();
		setControl( container );
		setErrorMessage( null );
	}

	@Override
	public void setVisible (boolean visible) {
		if (visible && firstInitialize) {
			firstInitialize = false;

			// Reads the selection again and can overwrite the fields before the wizard is asked to
			// load.
			initialize();
			String s = getDeployFileName();
			NewAntApplicationSelectWizard wizard = (NewAntApplicationSelectWizard)getWizard();
			// An empty file field falls back to "masterdeploy.xml"; for example, with no file name
			// in the selection, the wizard receives the project name and "masterdeploy.xml".
			wizard.performProjectOrDeployFileChange(
					getProjectName(),
					(! s.equals( "" ))? s : "masterdeploy.xml",
					false,
					false );
		}

		super.setVisible( visible );
	}

	/* =============================================================================================
	 * P R I V A T E    M E T H O D S 
	 * ============================================================================================= */
	/**
	 * Initializes the project and deploy file from the current workbench selection.
	 */
	private void initialize () {
		if ((selection != null) && (! selection.isEmpty()) && (selection instanceof IStructuredSelection)) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			// With more than one selected element, both fields keep their current text.
			if (ssel.size() > 1) {
				return;
			}
			Object obj = ssel.getFirstElement();
			// Non-resource elements such as model objects are adapted to IResource; if no adapter
			// exists, obj becomes null and nothing is set.
			if (obj instanceof IResource == false && obj instanceof IAdaptable) {
				obj = ((IAdaptable) obj).getAdapter(IResource.class); 
			}
			if ((obj != null) && (obj instanceof IResource)) {
				IResource iResource = (IResource)obj;
				// A resource without a project, such as the workspace root, yields null here.
				masterProject = iResource.getProject();
				if ( masterProject != null ) {
					textProjectName.setText( masterProject.getName() );
					// deploy file name 
					String s = AntFileSupport.getDeployFileName( iResource, "Master" );
					// Only a non-empty name overwrites the file field; otherwise the previous text
					// stays.
					if ((s != null) && (! s.equals( "" ))) {
						textDeployFileName.setText( s );
					}
				}
				else {
					// Clears the project field, and masterProject stays null, so dialogChanged
					// reports that no project is selected.
					textProjectName.setText( "" );
				}
			}
		}
	}

	/* =============================================================================================
	 * P I  E V E N T   H A N D L E R  S 
	 * ============================================================================================= */
	private void handleBrowseProject () {
		// The current masterProject is passed in so the dialog can start from it.
		ProjectSelectionDialog dialog = new ProjectSelectionDialog(
				getShell(), 
				masterProject, 
				false,
				"Select a master project:",
				"Master Project Selection",
				null );
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// Exactly one path result is accepted; anything else leaves the page unchanged.
			if ((result != null) && (result.length == 1) && (result[0] instanceof IPath)) {
				String oldProjectName = getProjectName();
				String newProjectName = ((IPath)result[0]).lastSegment();
				IProject newProject =ResourcesPlugin.getWorkspace().getRoot().getProject( newProjectName );
				// The workspace returns a handle even for unknown names, so exists() rejects
				// projects that are not in the workspace.
				if ((newProject != null) && (newProject.exists())) {
					masterProject = newProject;
					textProjectName.setText( newProjectName );
					// The wizard is told only when the name really changes, compared ignoring
					// case, and then it gets "masterdeploy.xml" rather than the current file
					// field. Reselecting the same project changes nothing further.
					if ((oldProjectName != null) && (newProjectName != null) && (! oldProjectName.equalsIgnoreCase( newProjectName ))) {
						((NewAntApplicationSelectWizard)getWizard()).performProjectOrDeployFileChange( 
								newProjectName, 
								"masterdeploy.xml", 
								false, 
								false );
					}
				}
			}
		}
	}

	private void handleBrowseDeployFileName () {
		// Lists the FILE resources matching .*\.xml for the project named in the text field, using
		// "Master" as the second argument.
		IResource[] iResources = AntTools.getResourcesByTypeByPattern( 
				getProjectName(), 
				"Master", 
				".*\\.xml",
				IResource.FILE );
		
		ListDialog listDialog = new ListDialog( getShell() );
		listDialog.setTitle( "Master Deployment File Selection" );
		listDialog.setMessage( "Select master deployment file:" );
		listDialog.setInput( iResources );
		listDialog.setContentProvider( new ArrayContentProvider() );
		listDialog.setLabelProvider(
				new LabelProvider() {
					public String getText (Object element) {
						// Only the resource name is shown, so files with the same name in
						// different folders look alike.
						return ((IResource)element).getName();
					}
				}
			);
		
		if ( listDialog.open() == Dialog.OK ) {
			Object[] result = listDialog.getResult();
			if ( result.length > 0 && ( result[0] instanceof IResource ) ) {
				// Only the file name is stored, not its path.
				textDeployFileName.setText( ((IResource)result[0]).getName() );
			}
		}
	}

	/**
	 * Same call as a project change, but with the third flag set to true.
	 */
	private void handleLoadFromDeployFile () {
		((NewAntApplicationSelectWizard)getWizard()).performProjectOrDeployFileChange( 
				getProjectName(), 
				getDeployFileName(), 
				true,
				false );
	}
	
	/**
	 * Same call as a project change, but with the fourth flag set to true.
	 */
	private void handleLoadDefaults () {
		((NewAntApplicationSelectWizard)getWizard()).performProjectOrDeployFileChange( 
				getProjectName(), 
				getDeployFileName(), 
				false,
				true );
	}
	
	/**
	 * Ensures that both text fields are set.
	 */
	private void dialogChanged () {
		// The project is checked first, so the missing-file message appears only once a project is
		// set.
		if (masterProject == null) {
			updateStatus( "No project selected" );
			return;
		}
		String deployFileName = getDeployFileName();
		// The file name is checked after CxValidations has processed it, so this tests the
		// validated value.
		if ((deployFileName == null) || (deployFileName.equals( "" ))) {
			updateStatus( "No deployment file selected" );
			return;
		}

		updateStatus( null );
	}

	private void updateStatus (String message) {
		setErrorMessage( message );
		// Page completion and the wizard's finish flag both follow the same condition: true only
		// when no message is given.
		setPageComplete( (message == null) );
		((NewAntApplicationSelectWizard)getWizard()).setCanFinish( (message == null) );
		// Refreshes the container's Next and Finish buttons after the flags change.
		getWizard().getContainer().updateButtons();
	}
	
	/* =============================================================================================
	 * P U B L I C    M E T H O D S      I N T E R F A C E 
	 * ============================================================================================= */
	public String getProjectName () {
		// Returns the field text as processed by CxValidations, not the raw widget text.
		return CxValidations.getValidatedProjectName( textProjectName.getText() );
	}
	
	/**
	 * May be null until a project has been selected.
	 */
	public IProject getMasterProject () {
		return masterProject;
	}
	
	public String getDeployFileName () {
		return CxValidations.getValidatedFilePath( textDeployFileName.getText() );
	}
	
	public void setDeployFileName (String file) {
		// Setting the text fires the modify listener, so the page is revalidated.
		textDeployFileName.setText( file );
	}
}
