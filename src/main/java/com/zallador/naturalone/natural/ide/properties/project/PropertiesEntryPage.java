/*
 * An Eclipse project property page for a Natural project. It shows the project type and security
 * state, three general check boxes, an optional private-mode LSO group, and buttons that store or
 * restore defaults. setElement resolves the project, and createContents then builds its controls
 * from that project's current values. Each check box handler sets its own dirty flag and enables
 * Apply, and performOk writes only flagged options whose value changed. The page registers as a
 * general-properties listener when its contents are built, removes itself while performOk writes
 * and in dispose, and listen mirrors outside changes into the check boxes on the UI thread.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectGeneralPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectGeneralProperties;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties;
import com.zallador.naturalone.natural.ide.properties.Messages;
import com.zallador.naturalone.natural.paltransactions.external.EFileOptions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PropertiesEntryPage extends AbstractProjectProperties implements INaturalProjectGeneralPropertiesChangedListener {

	/**
	 * Prefix for the messages printed to System.err when a persistence call in performOk or
	 * propertiesRestoreDefault throws CoreException.
	 */
	private static final String sCoreExcept = "CoreException at NaturalProjectProperties<performOk>() :";

	/**
	 * Set by any check box handler. performOk returns at once while it is false, and setVisible
	 * re-enables Apply while it is true.
	 */
	private boolean isDialogChanged = false;

	/**
	 * One dirty flag per option; performOk only looks at options whose flag is set, and clears
	 * each flag it handles.
	 */
	private boolean isDataTransform = false;

	private boolean isGroupByObjectType = false;    

	private boolean isDeleteErrorMessagesOnServer = false;

	/**
	 * Set by setElement when no Natural project can be resolved; it stays null otherwise, so
	 * createContents then shows no message.
	 */
	private String errorMessage;

	/**
	 * No code here changes it, so the message from setElement is always shown as an error.
	 */
	private int errorMessageType = IMessageProvider.ERROR;

	private Button buttonTransform;                  

	private Button buttonGroupByObjectType;                  

	private Button buttonDeleteErrorMessagesOnServer;    

	/**
	 * Resolved in setElement; null when the element does not adapt to a project or resolution
	 * fails, and the builders then fall back to unchecked boxes and an Unknown type.
	 */
	private INaturalProject naturalProject = null;


	/**
	 * Refreshed from the connection properties in setElement and again each time the page becomes
	 * visible.
	 */
	private boolean isSecurityServer = false;

	/**
	 * Created in createHeaderGroup; setSecurityRuntime writes into it, so it can only run after
	 * the header is built.
	 */
	private Text textSecurity;

	/**
	 * The base Defaults button is hidden because the page has its own store and restore buttons;
	 * Apply stays disabled until a check box is toggled.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		this.getDefaultsButton().setVisible(false);
		getApplyButton().setEnabled(false);
	}


	/**
	 * Header label/value pairs fill the two grid columns, and each group spans both columns.
	 */
	protected Control createContents(Composite parent) {

		/* create outer composite */
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing= 9;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);

		/* Type information of selected element */

		createHeaderGroup(composite);

		/* Create important groups */

		createGeneralGroup(composite);

		// The private-mode group may not appear at all; see createPrivateModeGroup.
		createPrivateModeGroup(composite);
		
		/* Create actions */

		Composite buttonComposite = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing= 9;
		layout.makeColumnsEqualWidth= false;
		buttonComposite.setLayout(layout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.verticalAlignment = GridData.VERTICAL_ALIGN_END;
		buttonComposite.setLayoutData(data);

		Button buttonSetDefault = new Button(buttonComposite, SWT.PUSH);
		buttonSetDefault.setText("&Store new Defaults");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		buttonSetDefault.setLayoutData(data);
		buttonSetDefault.setEnabled(true);
		
		buttonSetDefault.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processSetDefaultButton();
			}
		});

		Button buttonRestoreDefault = new Button(buttonComposite, SWT.PUSH);
		buttonRestoreDefault.setText("&Restore from Defaults");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		buttonRestoreDefault.setLayoutData(data);
		buttonRestoreDefault.setEnabled(true);
		
		buttonRestoreDefault.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				processRestoreDefaultButton();
			}
		});

		// With a resolved project errorMessage is null, so no message is shown.
		setMessage(errorMessage, errorMessageType);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),"com.zallador.naturalone.natural.doc.core.90129");

		/* listen to property changes due to preferences */	

		NaturalProjectGeneralProperties.addPropertiesChangedListener(this);

		return composite;
	}

	/**
	 * Each check box starts from the project's current general properties when a project exists
	 * and is unchecked otherwise; toggling one only marks it dirty, nothing is written until
	 * performOk.
	 */
	private void createGeneralGroup(Composite parent) {

		Group groupGeneral = new Group(parent, SWT.NONE);
		groupGeneral.setText(Messages.EntryPropertyPage_GeneralSettings);

		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan= 2;
		groupGeneral.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing= 9;
		groupGeneral.setLayout(gridLayout);

		buttonGroupByObjectType = new Button(groupGeneral, SWT.CHECK);
		buttonGroupByObjectType.setText(Messages.EntryPropertyPage_GroupByObjectType);
		buttonGroupByObjectType.setToolTipText(Messages.EntryPropertyPage_GroupByObjectTypeTooltip);
		if ( naturalProject != null ) {
			buttonGroupByObjectType.setSelection(naturalProject.getProperties().getGeneralProperties().getGroupByObjectType());
		}

		buttonGroupByObjectType.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				labelGroupByObjectTypeSelected();
			}
		});

		buttonTransform = new Button(groupGeneral, SWT.CHECK);
		buttonTransform.setText(Messages.EntryPropertyPage_SupportOldDataFormat);
		buttonTransform.setSelection(false);

		// Only OLD_DATAAREA_FORMAT counts as checked; any other option leaves the box cleared.
		if ( naturalProject != null && (naturalProject.getProperties().getGeneralProperties().getDataAreaTransformation() == EFileOptions.OLD_DATAAREA_FORMAT))
			buttonTransform.setSelection(true);

		buttonTransform.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				labelTransformSelected();
			}
		});

		buttonDeleteErrorMessagesOnServer = new Button(groupGeneral, SWT.CHECK);
		buttonDeleteErrorMessagesOnServer.setText(Messages.EntryPropertyPage_DeleteErrorMessagesOnServer);
		buttonDeleteErrorMessagesOnServer.setSelection(false);

		if ( naturalProject != null ) {
			buttonDeleteErrorMessagesOnServer.setSelection(naturalProject.getProperties().getGeneralProperties().isDeleteErrorMessagesOnServer());
		}

		buttonDeleteErrorMessagesOnServer.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				labelDeleteErrorMessagesOnServer();
			}
		});
	}

	/**
	 * The group needs a project with private libraries and a connection version that passes a
	 * check depending on connection type. For example, a mainframe connection at 8205 gets no
	 * group and at 8206 gets one; other types need 0 or at least 8380, so 8300 gets none.
	 */
	private void createPrivateModeGroup(Composite parent) {
		if (naturalProject != null && naturalProject.hasPrivateLibraries()) {
			boolean createGroup = false;
			if (naturalProject.getConnectionProperties().getConnectionType() == ENaturalProjectConnectionType.MAINFRAME) {
				if (naturalProject.getConnectionProperties().getConnectionNatVers() >= 8206) {
					createGroup = true;
				}
			} else {
				if (naturalProject.getConnectionProperties().getConnectionNatVers() == 0 
						|| naturalProject.getConnectionProperties().getConnectionNatVers() >= 8380) {
					createGroup = true;
				}
			}

			if (createGroup) {
				Group groupLSOLocation = new Group(parent, SWT.NONE);
				groupLSOLocation.setText("Save Private-mode Library Search Order (LSO) location");

				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalSpan = 2;
				groupLSOLocation.setLayoutData(gd);

				GridLayout gridLayout = new GridLayout();
				// Four columns for the control pair that the base class fills in.
				gridLayout.numColumns = 4;
				groupLSOLocation.setLayout(gridLayout);

				createPrivateModeControlPair(groupLSOLocation);
			}
		}
	}

	/**
	 * Adds two label/value rows, one per pair of outer grid columns; both values are read-only
	 * texts drawn with the widget background.
	 */
	private void createHeaderGroup(Composite parent) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText("Type:"); 			
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);

		Text value = new Text(parent,SWT.LEFT | SWT.READ_ONLY);
		value.setText(getProjectType());    	               
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		value.setLayoutData(gd);
		value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		label = new Label(parent, SWT.LEFT);
		label.setText("Security:");          
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);

		textSecurity = new Text(parent,SWT.LEFT | SWT.READ_ONLY);              
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		textSecurity.setLayoutData(gd);
		textSecurity.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		//set security label to true/false
		setSecurityRuntime(false);

	}

	private void setSecurityRuntime(boolean setTrue) {
		if (setTrue) {
			textSecurity.setText("Environment is secured");
		}
		else
			textSecurity.setText("No secured environment");

	}

	/**
	 * Returns the project text whenever a project was resolved and the unknown text otherwise.
	 */
	private String getProjectType() {
		if(naturalProject != null) {
			return Messages.EntryPropertyPage_Project;
		}

		return Messages.EntryPropertyPage_Unknown;
	}

	/**
	 * Nothing happens if the user declines the confirmation.
	 */
	private void processSetDefaultButton() {
		if (FeedBack.displayConfirmation("Store Current Properties as New Defaults", "The current user settings of the Natural project properties will be stored as the new default values in the .natural file.")) {
			propertiesSetDefault();
		}
	}

	private void processRestoreDefaultButton() {
		if (FeedBack.displayConfirmation("Restore Current Properties from Defaults", "The current user settings of the Natural project properties will be reset to the default values stored in the .natural file.")) {
			propertiesRestoreDefault();
		}
	}

	/**
	 * Runs for OK and, through the base class, possibly for Apply. For each flagged option it
	 * compares the check box with the current value, sets the new value, then keeps a persistent
	 * entry only when the value differs from the project default, deleting it when the value
	 * matches.
	 */
	public boolean performOk() {

		if (!isDialogChanged) {
			return true;
		}

		// Removed while writing, so the writes below do not reach listen and the check boxes are
		// not touched during the save; re-added at the end.
		NaturalProjectGeneralProperties.removePropertiesChangedListener(this);
		isDialogChanged = false;

		if(naturalProject !=null) {

			/* convert old DataAreas */
			if(isDataTransform) {
				isDataTransform = false;

				/* default must not be saved */
				EFileOptions defTrans = naturalProject.getDefaultProperties().getGeneralProperties().getDataAreaTransformation();
				EFileOptions newTrans = EFileOptions.INIT;

				if(buttonTransform.getSelection()) {
					newTrans = EFileOptions.OLD_DATAAREA_FORMAT;
				}

				// Nothing is written when the box matches the current value, for example after it
				// was toggled twice.
				if(newTrans != naturalProject.getProperties().getGeneralProperties().getDataAreaTransformation() ) {

					try {
						naturalProject.getProperties().getGeneralProperties().setDataAreaTransformation(newTrans);

						/* save only changed values */
						if(newTrans == defTrans) {
							naturalProject.getProperties().getGeneralProperties().delDataAreaTransformationPersistent();
						}
						else {
							naturalProject.getProperties().getGeneralProperties().setDataAreaTransformationPersistent();
						}		
					}
					catch(CoreException e) {
						// The exception is only printed; the remaining options are still processed
						// and performOk still returns true.
						System.err.println(sCoreExcept + e);
					}
				}
			}

			/* group by object type */
			if(isGroupByObjectType) {
				isGroupByObjectType = false;

				/* default must not be saved */
				boolean defGroupByObjectType = naturalProject.getDefaultProperties().getGeneralProperties().getGroupByObjectType();
				boolean newGroupByObjectType = buttonGroupByObjectType.getSelection();

				if(newGroupByObjectType != naturalProject.getProperties().getGeneralProperties().getGroupByObjectType() ) {

					try {
						naturalProject.getProperties().getGeneralProperties().setGroupByObjectType(newGroupByObjectType);

						/* save only changed values */
						if(newGroupByObjectType == defGroupByObjectType) {
							naturalProject.getProperties().getGeneralProperties().delGroupByObjectTypePersistent();
						}
						else {
							naturalProject.getProperties().getGeneralProperties().setGroupByObjectTypePersistent();
						}		
					}
					catch(CoreException e) {
						System.err.println(sCoreExcept + e);
					}
				}
			}

			/* delete error messages on server */
			if(isDeleteErrorMessagesOnServer) {
				isDeleteErrorMessagesOnServer = false;

				/* default must not be saved */
				boolean defDeleteErrorMessagesOnServer = naturalProject.getDefaultProperties().getGeneralProperties().isDeleteErrorMessagesOnServer();
				boolean newDeleteErrorMessagesOnServer = buttonDeleteErrorMessagesOnServer.getSelection();

				if(newDeleteErrorMessagesOnServer != naturalProject.getProperties().getGeneralProperties().isDeleteErrorMessagesOnServer() ) {

					try {
						naturalProject.getProperties().getGeneralProperties().setDeleteErrorMessagesOnServer(newDeleteErrorMessagesOnServer);

						/* save only changed values */
						if(newDeleteErrorMessagesOnServer == defDeleteErrorMessagesOnServer) {
							naturalProject.getProperties().getGeneralProperties().delDeleteErrorMessagesOnServerPersistent();
						}
						else {
							naturalProject.getProperties().getGeneralProperties().setDeleteErrorMessagesOnServerPersistent();
						}		
					}
					catch(CoreException e) {
						System.err.println(sCoreExcept + e);
					}
				}
			}
		}
		// Re-registered whether or not a project exists, pairing the removal above.
		NaturalProjectGeneralProperties.addPropertiesChangedListener(this);
		return true;
	}

	/**
	 * The ignore flag is set only around writing the current properties into the project file; the
	 * default properties are then reloaded from that file so they match what was written.
	 */
	private void propertiesSetDefault() {
		if(naturalProject !=null) {
			naturalProject.setFlagIgnorePreferenceUpdateProjectPropertiesAutomatically(true);
			naturalProject.writeNaturalPropertiesToProjectFile();
			naturalProject.setFlagIgnorePreferenceUpdateProjectPropertiesAutomatically(false);
			naturalProject.getDefaultProperties().readFromProjectFile();
		}
	}

	/**
	 * A failure to delete the persistent library steplibs entry is printed and the reload still
	 * runs: defaults and current properties are both read from the project file, then the current
	 * ones are marked persistent.
	 */
	private void propertiesRestoreDefault() {
		if(naturalProject !=null) {

			try {
				// overwrite with default = project file properties
				naturalProject.getEnvironmentProperties().delLibSteplibsPersistent();
			} catch (CoreException e) {
				System.err.println(sCoreExcept + e);
			}				
			naturalProject.getDefaultProperties().readFromProjectFile();
			naturalProject.getProperties().readFromProjectFile();
			naturalProject.getProperties().setPersistent();
		}
	}

	/**
	 * The three handlers follow one pattern: mark the page and the option dirty, enable Apply and
	 * clear any error.
	 */
	private void labelTransformSelected() {
		isDialogChanged = true;
		isDataTransform = true;
		getApplyButton().setEnabled(true);		
		updateStatus(null);
	}

	private void labelGroupByObjectTypeSelected() {
		isDialogChanged = true;
		isGroupByObjectType = true;
		getApplyButton().setEnabled(true);		
		updateStatus(null);
	}

	private void labelDeleteErrorMessagesOnServer() {
		isDialogChanged = true;
		isDeleteErrorMessagesOnServer = true;
		getApplyButton().setEnabled(true);		
		updateStatus(null);
	}

	/**
	 * A null message clears the error and makes the page valid; any text shows as an error and
	 * makes it invalid.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		if(message==null) {
			setValid(true);
		}
		else {
			setValid(false);
		}
	}

	/**
	 * Security state is re-read on each show. With unsaved changes, Apply is re-enabled and the
	 * page made valid again before the base class shows it.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			if (naturalProject != null
					&& naturalProject.getConnectionProperties() != null) {
				isSecurityServer = naturalProject.getConnectionProperties()
						.isSecurityServer();
			}
			setSecurityRuntime(isSecurityServer);

			if (isDialogChanged) {
				getApplyButton().setEnabled(true);
				setValid(true);
				updateStatus(null);
			}
		}
		super.setVisible(visible);
	}

	/**
	 * createContents reads naturalProject, so the project is resolved here first. A thrown
	 * exception and a null result both leave the same message; the security state is read only
	 * when connection properties exist.
	 */
	public void setElement(IAdaptable element) {

		IProject project = element.getAdapter(IProject.class);
		if(project !=null) {
			try {
				naturalProject = NaturalProject.getNaturalProject(project);
			}
			catch(Exception e) {
				errorMessage = "No Natural properties available.";
			}
			if(naturalProject == null) {
				errorMessage = "No Natural properties available.";
			}
			if (naturalProject != null
					&& naturalProject.getConnectionProperties() != null) {
				isSecurityServer = naturalProject.getConnectionProperties()
						.isSecurityServer();
			}
		}
		super.setElement(element);
	}


	@Override
	protected void createPrivateModeControlPair(Composite composite) {
		super.createPrivateModeControlPair(composite);
	}

	@Override
	protected String getPrivateLibraryName() {
		return naturalProject.getEnvironmentProperties().getPrivateLibraryName(null);
	}

	@Override
	protected String getPrivateLabel() {
		return Messages.LibraryPropertyTab_LSOName;
	}

	@Override
	protected String getPrivateCreationText() {
		return Messages.LibraryPropertyTab_GenerateLSOName;
	}

	@Override
	protected String getPrivateDeletionText() {
		return Messages.LibraryPropertyTab_DeleteLSOLibrary;
	}

	@Override
	protected boolean containsLSOSetting() {
		return true;
	}

	/**
	 * After the base apply, Apply is disabled again until the next toggle, and the container
	 * refreshes its buttons to match.
	 */
	@Override
	protected void performApply() {
		super.performApply();
		getApplyButton().setEnabled(false);	
		getContainer().updateButtons();
	}

	@Override
	public boolean performCancel() {
		return super.performCancel();
	}

//	----- Listen to changes -----

	public void listen(final INaturalProject naturalProject, final QualifiedName propertyName) {

		// Runs later on the UI thread. The property name is compared by reference with the three
		// constants and any other name is ignored; the naturalProject parameter shadows the field.
		// SWT setSelection sends no selection event, so these updates set no dirty flags and do
		// not enable Apply.
		Display.getDefault().asyncExec(new Runnable() {  				// execute not in calling thread, no get/set at the same time
			public void run() {
				if(naturalProject != null) {
					if (propertyName == NaturalProjectGeneralProperties.DATA_AREA_TRANS) {
						if(naturalProject.getProperties().getGeneralProperties().getDataAreaTransformation() == EFileOptions.OLD_DATAAREA_FORMAT) {
							buttonTransform.setSelection(true);
						}
						else {
							buttonTransform.setSelection(false);
						}
					}
					else if(propertyName == NaturalProjectGeneralProperties.DELETE_ERROR_MESSAGE_ON_SERVER) {

						buttonDeleteErrorMessagesOnServer.setSelection(naturalProject.getProperties().getGeneralProperties().isDeleteErrorMessagesOnServer());
					}
					else if(propertyName == NaturalProjectGeneralProperties.GROUP_BY_OBJECT_TYPE) {

						buttonGroupByObjectType.setSelection(naturalProject.getProperties().getGeneralProperties().getGroupByObjectType());
					}
				}
			}
		});
	}

	/**
	 * Removes the listener added in createContents, so no update reaches disposed check boxes.
	 */
	public void dispose() {
		NaturalProjectGeneralProperties.removePropertiesChangedListener(this);
		super.dispose();
	}

}
