/*
 * Supplies the localized strings for the report template editor's sections, pages and dialogs.
 * Each public static String field is filled from the messages bundle when the class loads, so
 * every caller reads plain fields such as Messages.OptionsSection_None with no lookup call. A
 * field's name must match its key in the properties file exactly; renaming a field without
 * renaming the key leaves that field without its translated text. Fields are grouped by a prefix
 * that names the screen part using them, for example OptionsSection_ keys feed the options combos
 * and ReportPage_HeaderReport titles the report form.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
	/**
	 * Base name of the properties bundle, resolved through the class loader next to this class;
	 * locale-specific variants of the same base name are picked up by NLS.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.gui.editors.messages"; //$NON-NLS-1$

    /**
     * Only the static fields are used, so no instance is ever needed.
     */
    private Messages() {
        // prevent instantiation
    }

    /**
     * Keys with the FilterSection_ prefix hold labels, section titles and validation texts for the
     * filter area of the report page.
     */
    public static String FilterSection_SectionFilter;

	public static String FilterSection_LabelMaximumResults;

	public static String FilterSection_LabelEndValue;

	public static String FilterSection_LabelStartValue;

	public static String FilterSection_LabelField;

	public static String FilterSection_StartValueGreater;

	public static String FilterSection_IfFieldSelected;

	public static String FilterSection_DefaultStartValueSet;

	public static String FilterSection_OnlyWhenStartvalueSet;

	public static String FilterSection_EndValueLess;

	public static String FilterSection_EndValueNotConsidered;

	public static String FilterSection_Remote;
	
	public static String FilterSection_Local;

	public static String GeneralInformationSection_LabelDescription;

	public static String GeneralInformationSection_LabelCreatedAt;

	public static String GeneralInformationSection_SectionTemplateInformation;
	
	/**
	 * The four OptionsSection_ option labels are the display texts that OptionsSection maps from
	 * the stored template values "None", "DDM defined", "User defined" and "User or DDM defined".
	 */
	public static String OptionsSection_None;

	public static String OptionsSection_LabelEditMask;
	
	public static String OptionsSection_LabelFieldHeader;

	public static String OptionsSection_SectionOptions;
	
	public static String OptionsSection_UserDefined;
	
	public static String OptionsSection_DDMDefined;
	
	public static String OptionsSection_UserOrDDMDefined;

	/**
	 * Used by ReportPage as the title of its scrolled form.
	 */
	public static String ReportPage_HeaderReport;

	public static String ServerActions_FeaturesNotSupported;

	/**
	 * Keys ending in 1 and 2 come in pairs and are separate bundle entries, each loaded on its
	 * own.
	 */
	public static String ServerActionsSection_ErrorUpload1;

	public static String ServerActionsSection_ErrorUpload2;

	public static String ServerActionsSection_LinkCreateReport;

	/**
	 * ServerActionsSection appends a colon to this text when it creates the hyperlink, so the
	 * translation should not end with one.
	 */
	public static String ServerActionsSection_LinkCalculateReport;
	
	public static String ServerActionsSection_LocalDDMNotMatching;

	public static String ServerActionsSection_NoDDMSelected;

	public static String ServerActionsSection_NoLocalDDMavailable;

	public static String ServerActionsSection_NoOutputFields;

	/**
	 * Shown instead of a count when ServerActionsSection.updateNumberOfResults receives a negative
	 * value.
	 */
	public static String ServerActionsSection_NumberNotAvailable;

	public static String ServerActionsSection_ResolveErrors;

	/**
	 * Initial text of the result label before any count has been requested.
	 */
	public static String ServerActionsSection_NumberNotRequested;

	/**
	 * Appended directly after the decimal count, so for 42 the label reads "42" followed by this
	 * text; any leading space must be part of the translation.
	 */
	public static String ServerActionsSection_NumberRecords;

	public static String ServerActionsSection_RequestNoExecution1;

	public static String ServerActionsSection_RequestNoExecution2;

	public static String ServerActionsSection_RequestReplaceRemoteDDM;

	public static String ServerActionsSection_RequestUploadDDM;

	public static String ServerActionsSection_SectionActions;
	
	public static String ServerInformationSection_DialogSelectDDM;

	public static String ServerInformationSection_ButtonBrowse;

	public static String ServerInformationSection_DefineValidpath;

	public static String ServerInformationSection_FileNotDDM;

	public static String ServerInformationSection_LabelDDMName;

	public static String ServerInformationSection_LabelHostName;

	public static String ServerInformationSection_LabelPortNumber;

	public static String ServerInformationSection_LinkDDM;

	public static String ServerInformationSection_SectionDDMServerInformation;

	public static String ServerInformationSection_TooltipOpenDDM;
	
	public static String ServerInformationSection_Remote;
	
	public static String ServerInformationSection_Local;

	/**
	 * TemplateEditor_ keys cover the editor's dialogs, tab names and error messages, including
	 * button captions for Cancel, Yes and No.
	 */
	public static String TemplateEditor_LocalDDMchanged;

	public static String TemplateEditor_TitleLocalDDMchanged;

	public static String TemplateEditor_ConfirmRequestApplyDDM;

	public static String TemplateEditor_TitleApplyDDM;

	public static String TemplateEditor_ErrorObjectException1;

	public static String TemplateEditor_ErrorObjectException2;

	public static String TemplateEditor_GeneralFields;

	public static String TemplateEditor_Local;

	public static String TemplateEditor_Remote;

	public static String TemplateEditor_TitleInvalidSaveAsPath;

	public static String TemplateEditor_InvalidSaveAsPath1;

	public static String TemplateEditor_InvalidSaveAsPath2;

	public static String TemplateEditor_Cancel;

	public static String TemplateEditor_Yes;

	public static String TemplateEditor_No;

	public static String TemplateEditor_ErrorParsingDDM1;

	public static String TemplateEditor_ErrorParsingDDM2;
	
	public static String TemplateEditor_LocalDDM;

	public static String TemplateEditor_TitleDDMError;
	
	public static String TemplateEditor_RemoteDDM;

	/**
	 * FieldTreeSection_ and FieldListSection_ keys label the field selection page, its context
	 * menu entries and its validation groups.
	 */
	public static String FieldTreeSection_ContextCollapseAll;

	public static String FieldTreeSection_ContextExpandAll;

	public static String FieldListSection_ContextReset;

	public static String FieldTreeSection_GroupErrors;

	public static String FieldTreeSection_GroupWarnings;

	public static String FieldTreeSection_SectionAvailableFields;

	public static String FieldTreeSection_SectionDescrAvailableFields;	

	public static String FieldPage_HeaderFields;
	
	public static String FieldTreeSection_LocalValidationError;

	public static String FieldTreeSection_RemoteValidationError;

	public static String FieldTreeSection_GeneralValidationError;

	public static String TemplateEditor_InvalidInput;

	public static String TemplateEditor_NaturalObjectMayNotNull;

	public static String TemplateEditor_NaturalObjectMustExist;

	public static String TemplatePage_TipHelp;

	public static String TemplatePage_TipCreateReport;

    /**
     * AdditionalFieldsSection_ keys title the section for extra local and remote fields.
     */
    public static String AdditionalFieldsSection_SectionAdditionalFields;
    
    public static String AdditionalFieldsSection_SectionDescrAdditionalFields;

    public static String AdditionalFieldsSection_AdditionalRemoteFields;

    public static String AdditionalFieldsSection_AdditionalLocalFields;

    public static String FieldListSection_SectionSelectedFields;

    public static String FieldListSection_SectionDescrSelectedFields;

    public static String TemplateEditor_FieldsTab;
    
    public static String TemplateEditor_ReportTab;
    
    public static String TemplateEditor_DataBase;
    
    public static String TemplateEditor_Connection;
    
    public static String TemplateEditor_ValidationSummary;    
    
    public static String TemplateEditor_ValidationMessages; 
    
    public static String TemplateEditor_General;

	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
