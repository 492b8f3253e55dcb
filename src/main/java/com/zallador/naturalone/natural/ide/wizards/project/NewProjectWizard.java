/*
 * Creates a Natural project from values gathered across seven wizard pages. addPages builds the
 * pages in a fixed order, and getNextPage skips the bidirectional page unless the layout is
 * right-to-left. performFinish hands off to doFinish, which creates the project and applies
 * connection, parser, editor, general and environment settings. If a port is set, doFinish then
 * connects to the server for code pages and server type, and finally writes the project file.
 * Static helpers keep the project type, grouping and external location choices in dialog settings
 * so the next run starts with them, and the many getters just forward page values.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEditorProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectGeneralProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Defines a wizard which allows the creation of Natural projects 
 * with corresponding metadata files.
 * <p>
 * Wizard structure:
 * <ul>
 * <li>Page 1: Name and Location
 * <li>Page 2: Connectionproperties
 * <li>Page 3: Steplibs (Assigned Libraries)
 * <li>Page 4: Regional settings
 * <li>RTL page: Bidirectional settings (only shown for right-to-left orientation)
 * <li>Page 5: Parser settings
 * <li>Page 6: Parser options
 * </ul>
 */
public class NewProjectWizard extends Wizard implements INewWizard, IExecutableExtension {
    
    /**
     * Prefix printed to standard error before exceptions caught in
     * doFinishReadPropertiesFromServer, both for a failed connect and for a failed persist.
     */
    private static final String sCoreExcept = "CoreException at NewNaturalProjectWizard: doFinish(): setConnectionTypePersistent() :"; //$NON-NLS-1$

    /**
     * Section used only by getState and setState, stored in the NaturalIdePlugin dialog settings,
     * unlike SECTION_NAME, which the other static helpers keep in the NaturalCommonPlugin dialog
     * settings.
     */
    private static final String NEWPROJECT_SECTION = com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_NewProjectWizard;
    
    /** Value to indicate boolean value is TRUE. */
    public static final String VALUE_TRUE = "true"; //$NON-NLS-1$
    /** Value to indicate boolean value is FALSE. */
    public static final String VALUE_FALSE = "false"; //$NON-NLS-1$
    
    /** Section name to store project location and type settings. */
    private static final String SECTION_NAME = "com.zallador.naturalone.natural.ide.wizards.project"; //$NON-NLS-1$
    
    /** Key to store project type setting LRF. */
    private static final String LRF_CREATIONSTATE = "LRF"; //$NON-NLS-1$

    /**
     * Key for the 'group by object type' choice inside the SECTION_NAME section.
     */
    private static final String GBOT_STATE = "GBOT"; //$NON-NLS-1$
    
    /** Key to store drive and folder preference for external project location. */
    private static final String EPL_PATH = "EPL"; //$NON-NLS-1$
    
    /**
     * Filled by addPages; every forwarding getter below reads these fields, so none of them may be
     * called before addPages has run.
     */
    private NewProjectWizardPage1 page1;
    private NewProjectWizardPage2 page2;
    private NewProjectWizardPage3 page3;
    private NewProjectWizardPage4 page4;
    private NewProjectWizardRTLPage pageRTL;
    private NewProjectWizardPage5 page5;
    private NewProjectWizardPage6 page6;
    
    /**
     * Set by init and only handed back by getSelection.
     */
    private ISelection selection;
    
    /** Defines if the user can finish properly. */
    private boolean canFinish = false;
    
    /**
     * Set by setInitializationData and passed to updatePerspective in performFinish; stays null if
     * the workbench never calls the setter.
     */
    private IConfigurationElement configElement = null;

    
	/**
	 * Default constructor. 
     */
	public NewProjectWizard() {
		super();
        // Makes the wizard dialog provide a progress monitor area for long-running finish work.
        setNeedsProgressMonitor(true);
	}

    /**
     * Creating the pages.
     * <p>
     * {@inheritDoc}
     */
    public void addPages() {

        // One banner descriptor is looked up once and shared by all pages.
        ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
        ImageDescriptor d = imageRregistry.getDescriptor("NATURALBANNER"); //$NON-NLS-1$

		// Page1: Name, Location, project type
		page1 = new NewProjectWizardPage1(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
        		com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_WizardCreatesNaturalProject,
                d);
		// The order of addPage calls is the order super.getNextPage follows, so pageRTL must stay
		// directly after page4 to be reached from it when isRTL is true.
		addPage(page1);

		// Page2: Connectionproperties
        page2 = new NewProjectWizardPage2(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
                com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_ModifyConnectionSettings,
                d);
        addPage(page2);

		// Page3: Steplibs (Assigned libraries)
        page3 = new NewProjectWizardPage3(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
                com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_ModifyEnvironmentSettings,
                d);
        addPage(page3);

		// Page4: Regional settings
        page4 = new NewProjectWizardPage4(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
                com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_ModifyRegionalSettings,
                d);
        addPage(page4);

		// Page4b: Bidirectional settings
		pageRTL = new NewProjectWizardRTLPage(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
                com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_ModifyBidirectionalSettings,
                d);
		// Reached only through getNextPage when isRTL holds; otherwise page4 jumps straight to
		// page5.
		addPage(pageRTL);

        // Page5: Parser properties
        page5 = new NewProjectWizardPage5(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
                com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_ModifyParserSettings,
                d);
        addPage(page5);

        // Page6: Parser OPTIONS
        page6 = new NewProjectWizardPage6(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_CreateNaturalProject,
                com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_ModifyParserOptions,
                d);
        addPage(page6);
        
        // The same title is reused as the heading of the error dialog in performFinish.
        setWindowTitle(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizard_NewNaturalProject);
    }
    
    /**
     * True if page4 asks for right-to-left orientation or the wizard's own shell is right-to-left;
     * it needs a created shell and page4, and it decides both page flow and whether bidirectional
     * settings are saved.
     */
    public boolean isRTL() {
    	int orientation = NewProjectWizard.this.getOrientation();
		return orientation == INaturalProjectEditorProperties.ORIENTATION_RTL 
    		|| NewProjectWizard.this.getShell().getOrientation() == SWT.RIGHT_TO_LEFT;
    }
    
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
    	// Example: on page4 with left-to-right orientation and a left-to-right shell, Next goes to
    	// page5; on any other page, or when isRTL is true, the default order applies.
    	return (page == page4) && !isRTL() ? page5 : super.getNextPage(page);
    }
    
    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. It creates the project from the values of the
     * wizard pages.
     * <p>
     * {@inheritDoc}
     */
    public boolean performFinish() {
        // doFinish trims this name, so leading or trailing blanks typed on page1 do not reach the
        // project.
        String projectName = page1.getProjectName();

        try {
            // Only NaturalProjectException leaves doFinish; the steps inside catch and print most
            // other checked failures themselves.
            doFinish(projectName);
        
        } catch(NaturalProjectException e) {
            e.printStackTrace();
            // Returning false keeps the wizard open so the user can correct input after reading
            // the message.
            MessageDialog.openError(getShell(), getWindowTitle(), e.toString());
            return false;
        }
        // Runs only when doFinish succeeded. Returning true closes the wizard.
        BasicNewProjectResourceWizard.updatePerspective(configElement);
        return true;
    }

    /**
     * Stores the configuration element used to update the perspective
     * when the wizard finishes.
     * <p>
     * {@inheritDoc}
     */
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        // Only the element is kept; propertyName and data are ignored.
        configElement = config;
    }
    
	/**
	 * The worker method. It will read all values from the 
     * wizard pages to create a new Natural project.
	 */
	private void doFinish(String projectName) throws NaturalProjectException {
        INaturalProject naturalProject = null;
        
        // Stored first because createNaturalProject reads the value back through
        // getLRFCreationState; with root folder support switched off the setter does nothing and
        // the getter returns false, so page1's checkbox is ignored.
        setLRFCreationState(page1.getLRFButtonState());

        // ... Create the project
        naturalProject = NaturalProject.createNaturalProject(projectName.trim(), getLRFCreationState(),
                page1.getLocationURI());
        
        // Stored and read back the same way; this setter has no preference gate, so the value
        // passed on equals page1's checkbox.
        setGroupByObjectTypeState(page1.getGNOBOTButtonState());

        // ... Set groupByObjectType option and store it separate
        naturalProject.getProperties().getGeneralProperties().setGroupByObjectType(getGroupByObjectTypeState());

        // Connection settings must be in place before doFinishReadPropertiesFromServer, which
        // checks the port and connects; parser settings must come before it because the server
        // read replaces the code page they clear.
        doFinishConnectionProperties(naturalProject);
        doFinishParserProperties(naturalProject);
        doFinishEditorProperties(naturalProject);
        doFinishGeneralProperties(naturalProject);
        doFinishEnvironmentProperties(naturalProject);
        doFinishReadPropertiesFromServer(naturalProject);
            
        // Written last so values from every step, including those read from the server, end up in
        // the project file.
        naturalProject.writeNaturalPropertiesToProjectFile();
    }
    

    private void doFinishConnectionProperties(INaturalProject naturalProject) {

        NaturalProjectConnectionProperties natConnectionProperties = naturalProject.getConnectionProperties();

        // Any text that is not a decimal integer, such as empty or "abc", gives port 0; "8080"
        // gives 8080. Port 0 later means no server read.
        Integer ndvPort = 0;
        try {
            ndvPort = Integer.valueOf(this.getNdvPort());
        } catch(Exception e) {
            ndvPort = 0;
        }
        
        try {
            // Failures from this call are only printed, so the project is still created and the
            // default user id below is still set.
            natConnectionProperties.setConnectionProperties(this.getNdvHost(), ndvPort.intValue(),
                    this.getNdvSessParm(), this.getNdvUserId(), this.getNdvPassword(), "", 0, "", isSslActive(), isNoSslAuthentication(), isOidcActive()); //$NON-NLS-1$ //$NON-NLS-2$
            // store Userid persistent
            try {
                // Keeps the user id beyond this wizard run; a CoreException is printed and does
                // not stop the finish.
                natConnectionProperties.setUidPersistent();
            } catch(CoreException e1) {
                e1.printStackTrace();
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
        } catch(NaturalProjectException e) {
            e.printStackTrace();
        }
        // set the session userid
        natConnectionProperties.setDefaultUserID(this.getNdvUserId());
    }

    private void doFinishParserProperties(INaturalProject naturalProject) {

        INaturalProjectParserProperties natParserProperties = naturalProject.getNaturalParserProperties();

        // Set the Store Natural specific properties
        String tStr = ""; //$NON-NLS-1$

        tStr = this.getDc();
        // Single-character settings take only the first character, e.g. "ab" stores 'a'; an empty
        // field leaves the project's existing value untouched.
        if(tStr.length() > 0) {
            natParserProperties.setDc(tStr.charAt(0));
        }

        tStr = this.getIa();
        if(tStr.length() > 0) {
            natParserProperties.setIa(tStr.charAt(0));
        }

        tStr = this.getId();
        if(tStr.length() > 0) {
            natParserProperties.setId(tStr.charAt(0));
        }

        tStr = this.getThsepch();
        if(tStr.length() > 0) {
            natParserProperties.setThsepch(tStr.charAt(0));
        }

        tStr = this.getCf();
        if(tStr.length() > 0) {
            // Any case of "OFF" switches the setting off; any other non-empty text switches it on
            // and stores its first character, e.g. "%" gives on with '%', while "O" alone gives on
            // with 'O'.
            if(tStr.equalsIgnoreCase("OFF")) { //$NON-NLS-1$
                natParserProperties.setCfOn(false);
            } else {
                natParserProperties.setCfOn(true);
                natParserProperties.setCf(tStr.charAt(0));
            }
        }

        natParserProperties.setDbshort(this.getDbshort());
        natParserProperties.setFs(this.getFs());
        natParserProperties.setKcheck(this.getKcheck());
        natParserProperties.setPcheck(this.getPcheck());
        natParserProperties.setEcheck(this.getEcheck());
        natParserProperties.setTqMark(this.getTqMark());
        natParserProperties.setSm(this.getSm());
        natParserProperties.setThsep(this.getThsep());
        // These boolean options have no empty state, so they are always copied.
        natParserProperties.setCpSelectionBlank(this.getCpDefaultBlank());
        // Cleared here; doFinishReadPropertiesFromServer fills it with the server's code page when
        // a connection succeeds.
        natParserProperties.setCp(""); //$NON-NLS-1$

        tStr = this.getLs();
        if(tStr.length() > 0) {
            // Non-empty text must be a decimal number, since Integer.valueOf throws
            // NumberFormatException otherwise; this step does not catch it.
            natParserProperties.setLs(Integer.valueOf(tStr));
        }

        tStr = this.getLt();
        if(tStr.length() > 0) {
            // Parsed as a long, so this field accepts values beyond the int range that the other
            // numeric fields allow.
            natParserProperties.setLt(Long.valueOf(tStr));
        }

        tStr = this.getPs();
        if(tStr.length() > 0) {
            natParserProperties.setPs(Integer.valueOf(tStr));
        }

        tStr = this.getSf();
        if(tStr.length() > 0) {
            natParserProperties.setSf(Integer.valueOf(tStr));
        }

        tStr = this.getDtform();
        if(tStr.length() > 0) {
            // The text is mapped to an ENaturalDateFormat constant by its string form.
            natParserProperties.setDtform(ENaturalDateFormat.getDateFormatByString(tStr));
        }
        
        tStr = this.getMaxYear();
        if(tStr.length() > 0) {
            // Example: "2099" is parsed to 2099 and passed to ENaturalMaxYear.fromYear; an empty
            // field leaves the setting unchanged.
            natParserProperties.setMaxyear(ENaturalMaxYear.fromYear(Integer.parseInt(tStr)));
        }
        
        // Typed values from page6 with no empty state, so both are always set.
        natParserProperties.setParserMode(getParserMode());
        natParserProperties.setMaxprec(getMaxprec());
    }
    
    private void doFinishEditorProperties(
        INaturalProject naturalProject) {

        INaturalProjectEditorProperties natEditorProperties = naturalProject.getProperties().getEditorProperties();

        // Always stored; isRTL reads the same page4 value.
        natEditorProperties.setOrientation(this.getOrientation());
    }
    
    private void doFinishGeneralProperties(
        INaturalProject naturalProject) {

        NaturalProjectGeneralProperties natGeneralProperties = naturalProject.getProperties().getGeneralProperties();

		// Bidirectional options are saved only when the RTL page was part of the flow; otherwise
		// the general properties keep their existing values.
		if (isRTL()) {
	        natGeneralProperties.setVisualMode(this.isVisualMode());
	        natGeneralProperties.setAutoShaping(this.isArabicShapeConversion());
	        natGeneralProperties.setVisualOrder(this.isArabicVisualLtr());
		}
    }
   
    private void doFinishEnvironmentProperties(
        INaturalProject naturalProject) {
    
        NaturalProjectEnvironmentProperties natEnvironmentProperties = naturalProject.getEnvironmentProperties();

        // With no model nothing is set; the NSV library is set only for a non-empty string and the
        // steplibs only for a non-empty array.
        if(this.getSteplibDataModel() != null) {
            String steplibNSVString = this.getSteplibDataModel().getSteplibNSV();
            if (steplibNSVString != null && steplibNSVString.length() > 0) {
                INaturalLibrary steplibNSV = natEnvironmentProperties.steplibNSVFromString(steplibNSVString);
                natEnvironmentProperties.setSteplibNSV(steplibNSV);
            }
            try {
                INaturalLibrary[] steplibs = this.getSteplibDataModel().toPropertiesNaturalSteplibsArray(naturalProject);
                if (steplibs.length > 0)
                    natEnvironmentProperties.setSteplibs(steplibs);
            } catch(NaturalLibraryException e) {
                // A library conversion failure is printed and the project is created without
                // steplibs.
                e.printStackTrace();
            }
        }
    }

    /**
     * Public and static so a project created elsewhere can use the same server read; it needs
     * connection properties already set, since port 0 skips everything.
     */
    public static void doFinishReadPropertiesFromServer(INaturalProject naturalProject) {

        // if a port is set, connect and read the server properties now

        if (naturalProject.getConnectionProperties().getPort() != 0) {
            // do another connect
            NaturalProjectConnection connection = naturalProject.getConnection();
            
            // If the connection is already open, nothing is read or stored.
            if (!connection.isConnected()) {  
                try {
                    connection.connect(EnumSet.of(EConnect.INTERACTIVE_MAPPING));
                } catch(Exception e) {
                    // A failed connect is printed and handled by the isConnected check below,
                    // which then skips the read.
                    System.err.println(sCoreExcept + e);
                    e.printStackTrace();
                }
                
                if (connection.isConnected()) {
                    // read package list, by reading all properties from server
                    INaturalProjectParserProperties newParserProperties = new NaturalProjectParserProperties(naturalProject);
                    
                    try {
                        // Read failures are printed; the copies below still run with whatever the
                        // separate object holds.
                        newParserProperties.readFromServer(connection, false);
                    } catch(IOException e) {
                        e.printStackTrace();
                    } catch(PalResultException e) {
                        e.printStackTrace();
                    }
                    
                    naturalProject.getNaturalParserProperties().setCp(newParserProperties.getCp());
                    naturalProject.getNaturalParserProperties().setCpList(newParserProperties.getCpList());  
                    
                    // map the server type to the connection type
                    ENaturalProjectConnectionType natConnectionType = null;

                    // Example: a server type of 3 maps to WINDOWS; 1, 2 and 4 map to MAINFRAME,
                    // UNIX and VMS, and any other value maps to _UNKNOWN.
                    int palServerType = connection.getPalProperties().getNdvType();
                    
                    switch (palServerType) {
                        case 2:
                            natConnectionType = ENaturalProjectConnectionType.UNIX;
                            break;
                        case 1:
                            natConnectionType = ENaturalProjectConnectionType.MAINFRAME;
                            break;
                        case 3:
                            natConnectionType = ENaturalProjectConnectionType.WINDOWS;
                            break;
                        case 4:
                            natConnectionType = ENaturalProjectConnectionType.VMS;
                            break;
                        default:
                            natConnectionType = ENaturalProjectConnectionType._UNKNOWN; 
                            break;
                    }
                   
                    naturalProject.getConnectionProperties().setConnectionType(natConnectionType);
                    naturalProject.getConnectionProperties().setSecurityServer(connection.isSecurityInstalled());
                    
                    // Disconnected before persisting, so the connection is held only for the read.
                    connection.disconnect();
                    
                    // store the connection type and the new code page list
                    try {
                        // Both calls share one try block, so if the first throws, the code page
                        // list is not persisted; the error is printed.
                        naturalProject.getConnectionProperties().setConnectionTypePersistent();
                        naturalProject.getNaturalParserProperties().setCpListPersistent();

                    } catch(CoreException e) {
                        System.err.println(sCoreExcept + e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }


	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
     * <p>
     * {@inheritDoc}
     */
	public void init(IWorkbench workbench, IStructuredSelection inSelection) {
		// The workbench is not used; only the selection is kept.
		this.selection = inSelection;
	}
    
    /**
     * Returns the workbench selection that existed when the wizard was launched.
     * 
     * @return Returns the selection.
     */
    public ISelection getSelection() {
        return selection;
    }

    /**
     * Returns the default state of the project type setting from dialog 
     * settings based on a certain setting (e.g. LRF or GBOT).
     * 
     * @param setting
     *            Value to check (e.g. LRF or GBOT)
     * @param defaultState
     *            Default value
     * @return True if the state is checked otherwise false.
     */
    public static boolean getState(String setting, boolean defaultState) {
        // Creates the section on first use. A missing key returns defaultState, and any stored
        // text other than "true" reads as false.
        String value = null;
        IDialogSettings dialogSettings = NaturalIdePlugin.getDefault().getDialogSettings().getSection(NEWPROJECT_SECTION);
        if (dialogSettings == null) {
           dialogSettings = NaturalIdePlugin.getDefault().getDialogSettings().addNewSection(NEWPROJECT_SECTION);
        }
        value = dialogSettings.get(setting);
        if (value == null) {
            return defaultState;
        }
        return value.equals(VALUE_TRUE);
    }
    
    /**
     * Expects the section to exist already, which getState creates on its first call.
     */
    public static void setState(String setting, boolean value) {
        IDialogSettings dialogSettings = NaturalIdePlugin.getDefault().getDialogSettings().getSection(NEWPROJECT_SECTION);
        dialogSettings.put(setting, (value) ? VALUE_TRUE : VALUE_FALSE);
    }
    
    /**
     * Returns the default state of the project type setting from dialog 
     * settings.
     * 
     * @return True if the state is checked otherwise false.
     */
    public static boolean getLRFCreationState() {
    	
    	// With root folder support off, the type is always false. With it on and no section yet,
    	// it is true; once the section exists, for example created by setGroupByObjectTypeState, a
    	// missing LRF key reads as false.
    	if (!NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.root.folder.support")) //$NON-NLS-1$
    		return false;
    	
        IDialogSettings settings = null;
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        settings = main.getSection(SECTION_NAME);
        if  (settings != null) {
            return settings.getBoolean(LRF_CREATIONSTATE);
        } else {
            // set LRF as default
            return true;
        }
    }
    
    /**
     * Stores the project type (true = LRF, false = MR2) in the dialog settings.
     * 
     * @param state
     *            true = LRF, false = MR2
     */
    public static void setLRFCreationState(boolean state) {
    	
    	// Does nothing while root folder support is off, so the stored choice survives until the
    	// preference is switched on again.
    	if (!NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.root.folder.support")) //$NON-NLS-1$
    		return;
    	
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = null;
        settings = main.getSection(SECTION_NAME);
        if (settings == null) {
            settings = main.addNewSection(SECTION_NAME);
        }
        settings.put(LRF_CREATIONSTATE, state);
    }

    /**
     * Returns the default state of the 'group by Object Type' setting from dialog 
     * settings.
     * 
     * @return True if the state is checked otherwise false.
     */
    public static boolean getGroupByObjectTypeState() {
        // Both a missing section and a missing key give false.
        IDialogSettings settings = null;
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        settings = main.getSection(SECTION_NAME);
        if  (settings != null) {
            return settings.getBoolean(GBOT_STATE);
        } else {
            return false;
        }
    }
    
    /**
     * Stores the 'group by Object Type' setting (true or false) in the dialog settings.
     * 
     * @param state
     *            true = group by object type, false = do not group
     */
    public static void setGroupByObjectTypeState(boolean state) {
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = null;
        settings = main.getSection(SECTION_NAME);
        if (settings == null) {
            settings = main.addNewSection(SECTION_NAME);
        }
        settings.put(GBOT_STATE, state);
    }

    /**
     * Returns the lastly entered drive and folder entry from the wizard.
     * @return The lastly chosen folder.
     */
    public static String getExternalProjectLocation() {
        // Returns an empty string when no location has been stored, never null.
        String path = null;
        IDialogSettings settings = null;
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        settings = main.getSection(SECTION_NAME);
        if (settings != null) {
            path = settings.get(EPL_PATH);
        }
        return (path != null ? path : ""); //$NON-NLS-1$
    }
    
    /**
     * Stores a drive and folder path as last entry in the wizard.
     * @param path The selected folder path.
     */
    public static void setExternalProjectLocation(String path) {
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = null;
        settings = main.getSection(SECTION_NAME);
        if (settings == null) {
            settings = main.addNewSection(SECTION_NAME);
        }
        settings.put(EPL_PATH, path);
    }
    
    /**
     * @return Returns if the user can finish.
     */
    public boolean canFinish() {
        // Overrides the page-based check of Wizard: Finish is enabled only by this flag, which
        // starts false and is switched by setCanFinish.
        return canFinish;
    }
    /**
     * @param canFinish 
     *          The canFinish to set.
     */
    public void setCanFinish(boolean canFinish) {
        this.canFinish = canFinish;
    }

    /**
     * Forwarding getters to the pages; each is valid only after addPages has created its page.
     */
    public String getProjectName() {
        return page1.getProjectName();
    }
     
    public String getNdvEnvironment() {
        return page2.getNdvEnvironment();
    }

    public String getNdvHost() {
        return page2.getNdvHost();
    }

    /**
     * Returned as raw text; doFinishConnectionProperties turns text that is not a number into port
     * 0.
     */
    public String getNdvPort() {
        return page2.getNdvPort();
    }

    public String getNdvSessParm() {
        return page2.getNdvSessParm();
    }

    public String getNdvUserId() {
        return page2.getNdvUserId();
    }

    public String getNdvPassword() {
        return page2.getNdvPassword();
    }

    public boolean isSslActive() {
        return page2.isSslActive();
    }

    public boolean isNoSslAuthentication() {
        return page2.isNoSslAuthentication();
    }

    public boolean isOidcActive() {
        return page2.isOidcActive();
    }

    public PropertiesSteplibDataModel getSteplibDataModel() {
        return page3.getSteplibDataModel();
    }

    /**
     * Regional values from page4; the character fields come back as strings, and only their first
     * character is used.
     */
    public boolean getCpDefaultBlank() {
        return page4.getCpDefaultBlank();
    }

    public String getCf() {
        return page4.getCf();
    }

    public String getDc() {
        return page4.getDc();
    }

    public String getIa() {
        return page4.getIa();
    }

    public String getId() {
        return page4.getId();
    }

    public boolean getThsep() {
        return page4.getThsep();
    }

    public String getThsepch() {
        return page4.getThsepch();
    }

    public int getOrientation() {
        return page4.getOrientation();
    }

    /**
     * Page5 values come back as text and are parsed only when non-empty.
     */
    public String getLt() {
        return page5.getLt();
    }

    public String getSf() {
        return page5.getSf();
    }

    public String getPs() {
        return page5.getPs();
    }

    public String getLs() {
        return page5.getLs();
    }

    public String getDtform() {
        return page5.getDtform();
    }

    public String getMaxYear() {
        return page5.getMaxYear();
    }

    /**
     * Page6 options are already typed, so no parsing is needed.
     */
    public boolean getDbshort() {
        return page6.getDbshort();
    }

    public boolean getFs() {
        return page6.getFs();
    }

    public boolean getKcheck() {
        return page6.getKcheck();
    }

    public boolean getEcheck() {
        return page6.getEcheck();
    }

    public boolean getTqMark() {
        return page6.getTqMark();
    }

    public EParserMode getParserMode() {
        return page6.getParserMode();
    }

    public boolean getPcheck() {
        return page6.getPcheck();
    }

    public boolean getSm() {
        return page6.getSm();
    }

    public int getMaxprec() {
        return page6.getMaxprec();
    }

    /**
     * RTL page values; doFinishGeneralProperties reads them only when isRTL holds.
     */
    public boolean isVisualMode() {
		return pageRTL.isVisualMode();
	}

    public boolean isArabicShapeConversion() {
		return pageRTL.isArabicShapeConversion();
	}

    public boolean isArabicVisualLtr() {
		return pageRTL.isArabicVisualLtr();
	}
}
