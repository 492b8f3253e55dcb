/*
 * Eclipse property page for a Natural project's builder history logging settings: a check box to
 * write the history log, radio buttons for its location, buttons to open the log folder or delete
 * the log file, and a check box for unique object builder history. setElement resolves the project
 * before createControl builds the controls from the project's current logging properties. Edits
 * only set isDialogChanged and enable Apply, and performOk then writes each changed value. The
 * page listens for logging property changes from createContents until dispose and mirrors them
 * into the controls.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.auxiliary.project.internal.ENaturalBuilderHistoryFileLocation;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectLoggingProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectLoggingPropertiesChangedListener;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.properties.Messages;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesLogging
    extends PropertyPage
    implements IWorkbenchPropertyPage,INaturalProjectLoggingPropertiesChangedListener {

	/**
	 * Stays null when the element does not adapt to IProject or the project lookup fails;
	 * createContents then builds no controls and shows only the message.
	 */
	private INaturalProject naturalProject =null;
  private static final String sCoreExcept = "CoreException at NaturalProjectPropertiesPageLogging:<performOk>() :";
  /**
   * Set by setElement only when an IProject cannot be resolved to a Natural project. It stays null
   * otherwise, so setMessage in createContents shows nothing.
   */
  private String errorMessage;
  private int errorMessageType = IMessageProvider.ERROR;
  /**
   * Set by every control edit and cleared only by performOk. It decides whether performOk writes
   * anything and whether setVisible re-enables Apply.
   */
  private boolean isDialogChanged = false;
  
  
  private Button buttonWriteBuilderHistoryLogFile;
  private Button buttonHistoryLogLocationLogFolder;
  private Button buttonHistoryLogLocationProject;
  private Button buttonOpenNaturalLogFolder;
  private Button buttonDeleteHistoryLog;
  private Button buttonWriteUniqueObjectBuilderHistory;
  /**
   * Created lazily by their getters and kept so each button group reuses one instance; the radio
   * listener is shared by both location radios.
   */
  private SelectionListener logLocationRadioButtonSelectionListener = null;
  private SelectionListener openNaturalLogFolderPushButtonSelectionListener = null;
  private SelectionListener deleteHistoryLogPushButtonSelectionListener = null;

   
  
  
  /**
   * Each of the three settings is written only when the widget state differs from the stored
   * value. A value equal to the project default has its persistent entry deleted, and any other
   * value is stored persistently. Example: default false, stored true, box unchecked gives false
   * != true, so the value is set to false and, matching the default, its persistent entry is
   * deleted. A CoreException on one setting is logged and the remaining settings are still
   * processed; the method returns true either way.
   */
  @Override
	public boolean performOk() {
    if (isDialogChanged) {
      
    	// The page stops listening while it writes, so its own setter calls do not queue
    	// propertyChanged refreshes; the listener is added back at the end of the block.
    	naturalProject.getProperties().getLoggingProperties().removePropertiesChangedListener(this);
      isDialogChanged = false;
      
      INaturalProjectLoggingProperties defaultLoggingProperties = naturalProject.getDefaultProperties().getLoggingProperties();
      INaturalProjectLoggingProperties loggingProperties = naturalProject.getProperties().getLoggingProperties();
      
      boolean defWriteUniqueObjectStatus = defaultLoggingProperties.isWriteUniqueObjectBuilderHistory();
      boolean newWriteUniqueObjectStatus = buttonWriteUniqueObjectBuilderHistory.getSelection();
      if (newWriteUniqueObjectStatus != loggingProperties.isWriteUniqueObjectBuilderHistory()) {
      	try {
        	loggingProperties.setWriteUniqueObjectBuilderHistory(newWriteUniqueObjectStatus);
        	if (newWriteUniqueObjectStatus == defWriteUniqueObjectStatus) {
        		loggingProperties.deleteWriteUniqueObjectBuilderHistoryPersistent();
      		}
      		else {
      			loggingProperties.setWriteUniqueObjectBuilderHistoryPersistent();
      		}
      	}
        catch (CoreException e) {
        	NaturalLog.logError(e);
				}
      }
      
      
      boolean defWriteLogStatus = defaultLoggingProperties.isWriteBuilderHistoryLogFile();
      boolean newWriteLogStatus = buttonWriteBuilderHistoryLogFile.getSelection();
      if (newWriteLogStatus != loggingProperties.isWriteBuilderHistoryLogFile()) {
        try {
        	loggingProperties.setWriteBuilderHistoryLogFile(newWriteLogStatus);
        	if (newWriteLogStatus == defWriteLogStatus) {
      			loggingProperties.deleteWriteBuilderHistoryLogFilePersistent();
      		}
      		else {
      			loggingProperties.setWriteBuilderHistoryLogFilePersistent();
      		}
      	}
      	catch (CoreException e) {
      		NaturalLog.logError(e);
      	}
      }
      
        // Any state other than the log folder radio being selected maps to PROJECT, matching
        // getLocation.
        ENaturalBuilderHistoryFileLocation newLogFileLocation;
        ENaturalBuilderHistoryFileLocation defLogFileLocation = defaultLoggingProperties.getBuilderHistoryFileLocation();
        if (buttonHistoryLogLocationLogFolder.getSelection() ) {
          	newLogFileLocation = ENaturalBuilderHistoryFileLocation.LOG_FOLDER;
        }
        else {
          newLogFileLocation = ENaturalBuilderHistoryFileLocation.PROJECT;
        }
        if (newLogFileLocation != loggingProperties.getBuilderHistoryFileLocation()) {
          try {
        	  loggingProperties.setBuilderHistoryFileLocation(newLogFileLocation);
          	if (newLogFileLocation == defLogFileLocation) {
        	  	loggingProperties.deleteBuilderHistoryFileLocationPersistent();
          	}
            else {
        	  	loggingProperties.setBuilderHistoryFileLocationPersistent();
            }
          }
          catch (CoreException e) {
        	  NaturalLog.logError(e);
          }
        }
        // Re-registers the listener removed at the start, keeping one registration for dispose to
        // remove.
        naturalProject.getProperties().getLoggingProperties().addPropertiesChangedListener(this);
      }
    return true;
  }
  
  /**
   * super.performApply runs performOk, which clears isDialogChanged, so Apply is disabled until
   * the next edit.
   */
  @Override
	protected void performApply() {
	  super.performApply();
	  if (!isDialogChanged) {
		  getApplyButton().setEnabled(false);
	  }
	  getContainer().updateButtons();
  }

  @Override
	public void setElement(IAdaptable element) {
	  // This function is called before createControl
	  IProject project = element.getAdapter(IProject.class);
	  // An element that does not adapt to IProject leaves both naturalProject and errorMessage
	  // null.
	  if (project != null) {
		  try {
			naturalProject = NaturalProject.getNaturalProject(project);
		  } catch (Exception e) {
			  errorMessage = Messages.EntryPropertyPage_NoProjectProperties;
		  }
		  if (naturalProject == null) {
	  		errorMessage = Messages.EntryPropertyPage_NoProjectProperties;
		  }
			
	  }
	  super.setElement(element);
  }

  /**
   * When the page is shown again with unapplied edits, Apply is re-enabled and any error message
   * is cleared so the edits can still be applied.
   */
  @Override
  public void setVisible( boolean visible)
  { 
    if (visible) {
      if (isDialogChanged) {
        getApplyButton().setEnabled( true);
        setValid(true);
        updateStatus(null);
      }
    }
    super.setVisible(visible);
  }  
  
  /**
   * super.createControl calls createContents. The Defaults button is hidden because the page has
   * no restore-defaults handling, and Apply stays disabled until a control changes.
   */
  @Override
	public void createControl(Composite parent)
  {
    super.createControl(parent); 
    getDefaultsButton().setVisible(false);
    getApplyButton().setEnabled( false);  
  }
  
  /**
   * Single-column composite; without a project it stays empty and only the message from setElement
   * is shown.
   */
  @Override
protected Control createContents(Composite parent)
  {
    Composite comp = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.verticalSpacing = 9;
    gridLayout.numColumns = 1;
    comp.setLayout(gridLayout);

    if (naturalProject == null) {
      setMessage(errorMessage, errorMessageType);
    }
    else
    {
    	createBuilderHistoryLogGroup(comp);
    	setMessage(errorMessage, errorMessageType);
    }
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core." + "90135");
    // Registration happens only when controls exist, because propertyChanged writes to the
    // buttons; dispose removes it under the same null check.
    if (naturalProject != null) {
      naturalProject.getProperties().getLoggingProperties().addPropertiesChangedListener(this);
    }
    return comp;
  }

  /**
   * The write-log check box must exist before createLogFileLocationGroup, which reads its
   * selection to enable or disable the location controls. The unique object check box is created
   * last and disabled while history logging is off.
   */
  private void createBuilderHistoryLogGroup(Composite parent) {
    buttonWriteBuilderHistoryLogFile = new Button(parent, SWT.CHECK);
    buttonWriteBuilderHistoryLogFile.setText( Messages.EntryPropertyPage_WriteBuilderHistoryLogFile);
    buttonWriteBuilderHistoryLogFile.setSelection(naturalProject.getProperties().getLoggingProperties().isWriteBuilderHistoryLogFile());
    
    buttonWriteBuilderHistoryLogFile.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
        writeBuilderHistoryLogFileSelected();
      }
      public void widgetSelected(SelectionEvent e) {
        writeBuilderHistoryLogFileSelected();
      }
    });
    
    createLogFileLocationGroup(parent);
    
    buttonWriteUniqueObjectBuilderHistory = new Button(parent, SWT.CHECK);
    buttonWriteUniqueObjectBuilderHistory.setText( Messages.EntryPropertyPage_WriteUniqueObjectBuilderHistory);
    buttonWriteUniqueObjectBuilderHistory.setSelection(naturalProject.getProperties().getLoggingProperties().isWriteUniqueObjectBuilderHistory());
    
    buttonWriteUniqueObjectBuilderHistory.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
        writeUniqueObjectBuilderHistorySelected();
      }
      public void widgetSelected(SelectionEvent e) {
        writeUniqueObjectBuilderHistorySelected();
      }
    });

  	if (!buttonWriteBuilderHistoryLogFile.getSelection()) {
  		buttonWriteUniqueObjectBuilderHistory.setEnabled(false);
  	}
  	
  }
  
  
    

  /**
   * Acts only when the new state differs from the stored value, so toggling back to the stored
   * value changes nothing. If a history log file already exists at the selected location, the user
   * must confirm the mode change; declining restores the stored state in the check box. Without a
   * file, the change is accepted silently.
   */
  private void writeUniqueObjectBuilderHistorySelected() {
  	INaturalProjectLoggingProperties loggingProperties = naturalProject.getProperties().getLoggingProperties();
    boolean newWriteUniqueObjectStatus = buttonWriteUniqueObjectBuilderHistory.getSelection();
    if (newWriteUniqueObjectStatus != loggingProperties.isWriteUniqueObjectBuilderHistory()) {
      if (isDeleteButtonEnabled()) {
	      if (FeedBack.displayQuestion(Messages.EntryPropertyPage_FeedBackChangeModeTitle,
	                                   Messages.EntryPropertyPage_FeedBackChangeModeMessage)) {
	        setChanged();
	      }
	      else {
			  buttonWriteUniqueObjectBuilderHistory.setSelection(loggingProperties.isWriteUniqueObjectBuilderHistory());
	      }
	    }
      else {
      	setChanged();
      }
    }
	}

	/**
	 * Checks the file for the location currently selected in the radios, not the stored location,
	 * so the result follows unapplied radio changes.
	 */
	private boolean isDeleteButtonEnabled() {
		return NaturalBuilder.getNaturalBuilder(naturalProject).getNaturalBuilderManager().getHistoryLog().getFile(getLocation()).exists();
	}
	
	private ENaturalBuilderHistoryFileLocation getLocation() {
		return   buttonHistoryLogLocationLogFolder.getSelection()?ENaturalBuilderHistoryFileLocation.LOG_FOLDER : ENaturalBuilderHistoryFileLocation.PROJECT;
	}

	/**
	 * Enables the location radios and the unique object check box only while logging is on. The
	 * delete button also needs an existing log file. The page counts as changed even if the box is
	 * returned to its stored state.
	 */
	private void writeBuilderHistoryLogFileSelected() {
    if (buttonWriteBuilderHistoryLogFile.getSelection()) {
      buttonHistoryLogLocationLogFolder.setEnabled(true);
      buttonHistoryLogLocationProject.setEnabled(true);
      buttonDeleteHistoryLog.setEnabled
      	(isDeleteButtonEnabled());
      buttonWriteUniqueObjectBuilderHistory.setEnabled(true);
    }
    else {
      buttonHistoryLogLocationLogFolder.setEnabled(false);
      buttonHistoryLogLocationProject.setEnabled(false);
      buttonDeleteHistoryLog.setEnabled(false);
      buttonWriteUniqueObjectBuilderHistory.setEnabled(false);
    }
    isDialogChanged = true;
    getApplyButton().setEnabled(true);
  }

  /**
   * Two-column group: the location radios go in the left column and the push buttons in the right.
   * Only the radios and the delete button depend on the write-log setting; the open-folder button
   * is always enabled.
   */
  private void createLogFileLocationGroup(Composite comp) {
    Group groupLocation = new Group( comp,SWT.NONE);
    groupLocation.setText( Messages.EntryPropertyPage_NaturalBuilderHistoryLogFileLocation);

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    groupLocation.setLayoutData(gd);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 9;
    layout.marginHeight = 9;
    groupLocation.setLayout( layout);
    
    createLogLocationRadioButtonsGroup(groupLocation);
    createLogLocationPushButtonsGroup(groupLocation);
    
    // The delete button is enabled only when logging is on and a log file exists for the initially
    // selected location.
    if (!buttonWriteBuilderHistoryLogFile.getSelection()) {
      buttonHistoryLogLocationLogFolder.setEnabled(false);
      buttonHistoryLogLocationProject.setEnabled(false);
      buttonDeleteHistoryLog.setEnabled(false);
    }
    else {
      buttonDeleteHistoryLog.setEnabled
        	(isDeleteButtonEnabled());
    }
  }
  
  /**
   * SWT sends a selection event to both the radio being selected and the one being deselected, so
   * setChanged can run twice per click; it only sets state, so repeated calls give the same
   * result.
   */
  private SelectionListener getLogLocationRadioButtonSelectionListener() {
    if (logLocationRadioButtonSelectionListener == null) {
      logLocationRadioButtonSelectionListener = new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
          setChanged();
        }
        public void widgetSelected(SelectionEvent e) {
        	setChanged();
        }
      };
    }
    return logLocationRadioButtonSelectionListener;
  }
  
  /**
   * Each radio is selected when the stored location equals its value, so the initial choice
   * mirrors the saved property rather than any pending edit.
   */
  private void createLogLocationRadioButtonsGroup(Group groupLocation) {
    Composite groupButtons = new Composite(groupLocation, SWT.NONE);
    groupButtons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    groupButtons.setLayout(layout);

    buttonHistoryLogLocationLogFolder = new Button(groupButtons,SWT.RADIO);
    buttonHistoryLogLocationLogFolder.setText( Messages.EntryPropertyPage_BuilderHistoryLogNaturalLogFolder);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The two radios use different vertical indents, 5 and 9 pixels, to space them within the
		// group.
		gridData.verticalIndent = 5;
    buttonHistoryLogLocationLogFolder.setLayoutData(gridData);
    buttonHistoryLogLocationLogFolder.setSelection
    	(naturalProject.getProperties().getLoggingProperties().getBuilderHistoryFileLocation()
    			== ENaturalBuilderHistoryFileLocation.LOG_FOLDER);
    buttonHistoryLogLocationLogFolder.addSelectionListener(getLogLocationRadioButtonSelectionListener());
    
    buttonHistoryLogLocationProject = new Button(groupButtons,SWT.RADIO);
    buttonHistoryLogLocationProject.setText( Messages.EntryPropertyPage_BuilderHistoryLogProject);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = 9;
		buttonHistoryLogLocationProject.setLayoutData(gridData);
    buttonHistoryLogLocationProject.setSelection
        (naturalProject.getProperties().getLoggingProperties().getBuilderHistoryFileLocation()
        		== ENaturalBuilderHistoryFileLocation.PROJECT);
    buttonHistoryLogLocationProject.addSelectionListener(getLogLocationRadioButtonSelectionListener());
  }
  
 
  /**
   * Opens the builder's log folder with the platform file browser through java.awt.Desktop.
   * Nothing happens if Desktop is unsupported or the path is not an existing directory, and
   * failures are only printed to standard error. Default selection is ignored.
   */
  private SelectionListener getOpenNaturalLogFolderPushButtonSelectionListener() {
    if (openNaturalLogFolderPushButtonSelectionListener == null) {
      openNaturalLogFolderPushButtonSelectionListener = new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
          if (!Desktop.isDesktopSupported()) {
            return;
          }
          Desktop desktop = Desktop.getDesktop();
          try {
            File naturalLogFolder = new File(NaturalBuilder.getNaturalBuilder(naturalProject).getNaturalBuilderManager().getHistoryLog().getNaturalLogFolder());

            if (naturalLogFolder != null && naturalLogFolder.exists() && naturalLogFolder.isDirectory()) {
              desktop.open(naturalLogFolder);
            }
          }
          catch (Exception e1) {
            e1.printStackTrace();
          }            
        }
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
      };
    }
    return openNaturalLogFolderPushButtonSelectionListener;
  }

  /**
   * After the user confirms, the log for the currently selected location is deleted. A workspace
   * IFile is deleted with force set, keeping the workspace in sync. If there is no IFile, the
   * plain file system File is deleted instead. The button is disabled only after a delete attempt
   * that throws nothing. An exception is logged and leaves it enabled.
   */
  private SelectionListener getDeleteHistoryLogPushButtonSelectionListener() {
    if (deleteHistoryLogPushButtonSelectionListener == null) {
      deleteHistoryLogPushButtonSelectionListener = new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
          if (!FeedBack.displayQuestion(Messages.EntryPropertyPage_FeedBackDeleteLogTitle,
                                        Messages.EntryPropertyPage_FeedBackDeleteLogMessage)) {
            return;
          }
          try {
            IFile logFile = NaturalBuilder.getNaturalBuilder(naturalProject).getNaturalBuilderManager().getHistoryLog().getIFile(getLocation());
            if (logFile == null) {
              NaturalBuilder.getNaturalBuilder(naturalProject).getNaturalBuilderManager().getHistoryLog().getFile(getLocation()).delete();
            }
            else {
              logFile.delete(true, null);
            }
            buttonDeleteHistoryLog.setEnabled(false);
          }
          catch (Exception exception) {
            NaturalLog.logError(exception);
          }
        }
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        
      };
    }
    return deleteHistoryLogPushButtonSelectionListener;
  }
  
  /**
   * Column of push buttons that fill the column width, laid out next to the radios.
   */
  private void createLogLocationPushButtonsGroup(Group groupLocation) {
    Composite groupButtons = new Composite(groupLocation, SWT.NONE);
    groupButtons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    groupButtons.setLayout(layout);
  
    buttonOpenNaturalLogFolder = new Button(groupButtons, SWT.PUSH);
    buttonOpenNaturalLogFolder.setText( Messages.EntryPropertyPage_OpenNaturalLogFolder);
    buttonOpenNaturalLogFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    buttonOpenNaturalLogFolder.addSelectionListener(getOpenNaturalLogFolderPushButtonSelectionListener());

    buttonDeleteHistoryLog = new Button(groupButtons, SWT.PUSH);
    buttonDeleteHistoryLog.setText( Messages.EntryPropertyPage_BuilderDeleteHistoryLog);
    buttonDeleteHistoryLog.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    buttonDeleteHistoryLog.addSelectionListener(getDeleteHistoryLogPushButtonSelectionListener());
  }

 /**
  * Re-evaluates the delete button because a radio change can point getLocation at a file that does
  * or does not exist.
  */
 private void setChanged() {
    isDialogChanged = true;
    buttonDeleteHistoryLog.setEnabled
    	(isDeleteButtonEnabled());
    getApplyButton().setEnabled(true);
  }
      
  /**
   * A null message clears the error text and marks the page valid, and any other message marks it
   * invalid.
   */
  private void updateStatus(String message) 
  {
    this.setErrorMessage(message);
    this.setValid(message == null);
  }

  /**
   * A null property name is ignored. asyncExec runs the refresh on the UI thread, which SWT widget
   * access requires. The refresh copies the stored values into the four selection states but
   * leaves enabled states and isDialogChanged unchanged, so pending edits in the controls are
   * overwritten. The parameter shadows the field.
   */
  @Override
  public void propertyChanged(final INaturalProject naturalProject, QualifiedName propertyName) {
  	if (propertyName == null) {
  		return;
  	}
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        buttonWriteBuilderHistoryLogFile.setSelection(naturalProject.getProperties().getLoggingProperties().isWriteBuilderHistoryLogFile());
        buttonHistoryLogLocationLogFolder.setSelection(naturalProject.getProperties().getLoggingProperties().getBuilderHistoryFileLocation() == ENaturalBuilderHistoryFileLocation.LOG_FOLDER);
        buttonHistoryLogLocationProject.setSelection(naturalProject.getProperties().getLoggingProperties().getBuilderHistoryFileLocation() == ENaturalBuilderHistoryFileLocation.PROJECT);
        buttonWriteUniqueObjectBuilderHistory.setSelection(naturalProject.getProperties().getLoggingProperties().isWriteUniqueObjectBuilderHistory());
      }
    });
  }
  
  @Override
  public void dispose() {
  	// Matches the null check in createContents; without a project no listener was ever added.
  	if (naturalProject != null) {
  		naturalProject.getProperties().getLoggingProperties().removePropertiesChangedListener(this);
  	}
  	super.dispose();
  }
  
}
