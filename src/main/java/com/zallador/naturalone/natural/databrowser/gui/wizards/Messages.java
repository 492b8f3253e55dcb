/*
 * Holds the localized texts for the data browser wizards. When the class first loads, NLS fills
 * each public static String field from the properties bundle named by BUNDLE_NAME, matching keys
 * to field names. Callers then read the fields as plain strings.
 */
package com.zallador.naturalone.natural.databrowser.gui.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * The natural language support for the data browser wizards.
 * 
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME =
		"com.zallador.naturalone.natural.databrowser.gui.wizards.messages"; //$NON-NLS-1$
	/**
	 * Callers join the three ErrorCreationFailed texts around object type descriptions and names,
	 * so each one must read as a sentence fragment.
	 */
	public static String NewDataBrowserTemplateWizard_ErrorCreationFailed1;
	public static String NewDataBrowserTemplateWizard_ErrorCreationFailed2;
	public static String NewDataBrowserTemplateWizard_ErrorCreationFailed3;
	public static String NewDataBrowserTemplateWizard_MessageCreateTemplate;
	public static String NewDataBrowserTemplateWizard_MonitorCreating;
	public static String NewDataBrowserTemplateWizard_TextCreateTemplate;
	public static String NewDataBrowserTemplateWizard_TitleNewTemplate;
	public static String NewDataBrowserTemplateWizard_MonitorOpeningObject;
	public static String NewDataBrowserTemplateWizard_TitleError;

	public static String NewDataBrowserWizardFirstPage_ButtonBrowseLibrary;
	public static String NewDataBrowserWizardFirstPage_ButtonBrowseObject;
	public static String NewDataBrowserWizardFirstPage_LabelLibrary;
	public static String NewDataBrowserWizardFirstPage_LabelObject;
	public static String NewDataBrowserWizardFirstPage_LabelObjectType;
	public static String NewDataBrowserWizardFirstPage_LabelProject;
	public static String NewDataBrowserWizardFirstPage_LabelTemplate;
	public static String NewDataBrowserWizardFirstPage_MessageLibraryCreation;
	public static String NewDataBrowserWizardFirstPage_MessageLibraryRequired;
	public static String NewDataBrowserWizardFirstPage_MessageObjectRequired;
	public static String NewDataBrowserWizardFirstPage_MessageSelectValidObject;
	public static String NewDataBrowserWizardFirstPage_MessageSpecifyTemplate;
	public static String NewDataBrowserWizardFirstPage_MessageTemplateExists;
	public static String NewDataBrowserWizardFirstPage_TitleSelectLibrary;
	public static String NewDataBrowserWizardFirstPage_TitleSelectObject;

	static {
		// Runs once, when the class loads and before any field is read. Keys are bound to fields
		// by name, so renaming a field also needs its key renamed.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
