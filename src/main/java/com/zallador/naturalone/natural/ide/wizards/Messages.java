/*
 * Holds the localized UI strings for the wizards in this package. The static initializer has
 * Eclipse NLS fill each public static String field from the properties bundle named by
 * BUNDLE_NAME, matching each key to a field of the same name. Wizard classes such as
 * NewLibraryWizard then read the fields directly for window titles, page texts, task names and
 * dialog messages. The private constructor means the class is only ever used through its static
 * fields.
 */
package com.zallador.naturalone.natural.ide.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the bundle, resolved like a resource bundle: messages.properties in this
     * package, plus any locale-specific variants beside it.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.wizards.messages"; //$NON-NLS-1$

    // from IdeNewWizardFirstPage
	
	
	public static String IdeNewWizardFirstPage_2;
    public static String IdeNewWizardFirstPage_3;
    public static String IdeNewWizardFirstPage_4;
    public static String IdeNewWizardFirstPage_5;
    public static String IdeNewWizardFirstPage_6;
    public static String IdeNewWizardFirstPage_7;
    public static String IdeNewWizardFirstPage_8;
    public static String IdeNewWizardFirstPage_9;

    /**
     * Texts for the new-project wizard, named after what they describe rather than numbered.
     */
    public static String NewProjectWizard_CreateNaturalProject;
    public static String NewProjectWizard_ModifyBidirectionalSettings;
    public static String NewProjectWizard_ModifyConnectionSettings;
    public static String NewProjectWizard_ModifyEnvironmentSettings;
    public static String NewProjectWizard_ModifyParserOptions;
    public static String NewProjectWizard_ModifyParserSettings;
    public static String NewProjectWizard_ModifyRegionalSettings;
    public static String NewProjectWizard_NewNaturalProject;
    public static String NewProjectWizard_NewProjectWizard;
    public static String NewProjectWizard_WizardCreatesNaturalProject;

    public static String IdeNewWizardFirstPage_12;
	public static String NewProjectWizardPage1_ProjectAlreadyExists;
	
	public static String IdeNewWizardFirstPage_17;
	public static String IdeNewWizardFirstPage_18;
	
	public static String IdeNewWizardFirstPage_19;

	public static String NewProjectWizardPage1_EnterProjectName;
	
    public static String IdeNewWizardFirstPage_21;
    public static String IdeNewWizardFirstPage_22;
    public static String IdeNewWizardFirstPage_23;
    public static String IdeNewWizardFirstPage_24;
    public static String IdeNewWizardFirstPage_25;
    public static String IdeNewWizardFirstPage_26;
    public static String IdeNewWizardFirstPage_27;
    public static String IdeNewWizardFirstPage_28;
    public static String IdeNewWizardFirstPage_29;
    public static String IdeNewWizardFirstPage_30;
    public static String IdeNewWizardFirstPage_31;

	public static String NewProjectWizardPage1_SelectFolderTitle;
	public static String NewProjectWizardPage1_SelectFolderMessage;
	public static String NewProjectWizardPage1_EnterLocation;
	public static String NewProjectWizardPage1_LocationNotDirectory;
	public static String NewProjectWizardPage1_Browse;
	public static String NewProjectWizardPage1_CreateLibraryRootFolder;
	public static String NewProjectWizardPage1_GroupByType;
	public static String NewProjectWizardPage1_GroupByTypeTooltip;
	public static String NewProjectWizardPage1_Location;
	public static String NewProjectWizardPage1_Project;
	public static String NewProjectWizardPage1_UseDefaultLocation;
	public static String NewProjectWizardPage1_UseDefaultLocationTooltip;

	/**
	 * NewLibraryWizard uses _0 as its window title and the title of its error popups, _1 for the
	 * finish-failure dialog, _2 as the task-name prefix, _3 as the log text, and _4 to _7 for the
	 * question asked after a failed connect.
	 */
	public static String NewLibraryWizard_0;
	public static String NewLibraryWizard_1;
	public static String NewLibraryWizard_2;
	public static String NewLibraryWizard_3;
	public static String NewLibraryWizard_4;
	public static String NewLibraryWizard_5;
	public static String NewLibraryWizard_6;
	public static String NewLibraryWizard_7;

	/**
	 * Listed in string order, so for example _2 comes after _19; the order has no effect on
	 * loading.
	 */
	public static String SaveAsObjectWizard_10;
	public static String SaveAsObjectWizard_11;
	public static String SaveAsObjectWizard_12;
	public static String SaveAsObjectWizard_13;
	public static String SaveAsObjectWizard_14;
	public static String SaveAsObjectWizard_15;
	public static String SaveAsObjectWizard_16;
	public static String SaveAsObjectWizard_17;
	public static String SaveAsObjectWizard_18;
	public static String SaveAsObjectWizard_19;
	public static String SaveAsObjectWizard_2;
	public static String SaveAsObjectWizard_20;
	public static String SaveAsObjectWizard_21;
	public static String SaveAsObjectWizard_22;
	public static String SaveAsObjectWizard_23;
	public static String SaveAsObjectWizard_24;
	public static String SaveAsObjectWizard_25;
	public static String SaveAsObjectWizard_26;
	public static String SaveAsObjectWizard_27;
	public static String SaveAsObjectWizard_28;
	public static String SaveAsObjectWizard_29;
	public static String SaveAsObjectWizard_3;
	public static String SaveAsObjectWizard_30;
	public static String SaveAsObjectWizard_31;
	public static String SaveAsObjectWizard_32;
	public static String SaveAsObjectWizard_33;
	public static String SaveAsObjectWizard_4;
	public static String SaveAsObjectWizard_5;
	public static String SaveAsObjectWizard_6;
	public static String SaveAsObjectWizard_7;
	public static String SaveAsObjectWizard_8;
	public static String SaveAsObjectWizard_9;

    static {
		// Runs on first use of the class, so every field is filled before any wizard reads it;
		// renaming a field without renaming its key in the bundle breaks the link between them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
    
    private Messages() {
        // Do not instantiate
    }
}
