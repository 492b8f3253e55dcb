/*
 * Loads localized user-interface strings into public static fields that dialogs, wizard pages and
 * wizards in this package read directly. When the class is first initialized, the static block
 * calls NLS.initializeMessages with BUNDLE_NAME. Eclipse's NLS then loads the matching properties
 * resources, trying locale-specific variants before the base file. It assigns each public static
 * String field the value whose key equals the field's name exactly. Callers therefore need no
 * lookup call: they read a field, such as Messages.NdvViewMovePage_SourceToMove.
 */
package com.zallador.naturalone.natural.ide.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, given in dot notation and resolved on the classpath
	 * relative to this package. NLS adds the locale suffix and the ".properties" extension itself.
	 * Renaming or moving the bundle means changing this constant. Otherwise NLS finds no keys, and
	 * every field receives a placeholder text in place of a real message.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.dialogs.messages"; //$NON-NLS-1$

	/**
	 * Strings for the dialog that defines named filters and their patterns. The field name is the
	 * lookup key, so renaming a field also requires renaming its key in every properties file. A
	 * key that is not found leaves the field holding a placeholder text rather than null.
	 */
	public static String NdvViewFilterDialog_Add;
	public static String NdvViewFilterDialog_AddPattern;
	public static String NdvViewFilterDialog_AddFilterPattern;
	public static String NdvViewFilterDialog_AddNewFilter;
	public static String NdvViewFilterDialog_DefineFilters;
	public static String NdvViewFilterDialog_DeleteFilter;
	public static String NdvViewFilterDialog_Edit;
	public static String NdvViewFilterDialog_EditFilter;
	public static String NdvViewFilterDialog_EditPattern;
	public static String NdvViewFilterDialog_FILTER_ALREADY_EXISTS;
	public static String NdvViewFilterDialog_FilterContainsInvalidChar;
	public static String NdvViewFilterDialog_FilterIsUsedInNaturalServerView;
	public static String NdvViewFilterDialog_FilterName;
	public static String NdvViewFilterDialog_FiltersForNaturalServerView;
	public static String NdvViewFilterDialog_ModifyFilter;
	public static String NdvViewFilterDialog_PatternContainsInvalidChar;
	public static String NdvViewFilterDialog_Pattern;
	public static String NdvViewFilterDialog_PatternForSelectedFilter;
	public static String NdvViewFilterDialog_PatternToolTip;
	public static String NdvViewFilterDialog_Remove;
	public static String NdvViewFilterDialog_RemovePattern;

	/**
	 * Strings for the move wizard and its page. NdvViewMovePage passes the six Formatter entries
	 * to String.format. Each pattern must consume the arguments supplied there: EnvSysfile gets 2,
	 * EnvSysfileLib gets 3, and EnvSysfileObjType, EnvSysfileLibType and EnvSysfileLibErrorMsg get
	 * 4 each. EnvSysfileLibObjType gets 5. A pattern with more placeholders than that count throws
	 * MissingFormatArgumentException when a label is built, while surplus arguments are silently
	 * ignored.
	 */
	public static String NdvViewMovePage_0;
	public static String NdvViewMovePage_1;
	public static String NdvViewMovePage_FormatterEnvSysfileLibObjType;
	public static String NdvViewMovePage_FormatterEnvSysfileLibErrorMsg;
	public static String NdvViewMovePage_FormatterEnvSysfile;
	public static String NdvViewMovePage_FormatterEnvSysfileLib;
	public static String NdvViewMovePage_FormatterEnvSysfileLibType;
	public static String NdvViewMovePage_FormatterEnvSysfileObjType;
	public static String NdvViewMovePage_MoveAndSourceDestinationMustDiffer;
	public static String NdvViewMovePage_NoValidMoveDestinationSelected;
	public static String NdvViewMovePage_SelectDestination;
	public static String NdvViewMovePage_SourceToMove;
	public static String NdvViewMoveWizard_MoveObjects;

	/**
	 * Strings for the dialog that assigns filters to selected nodes, followed by server-timeout
	 * and SQL-login messages. NLS binds each one by name alone.
	 */
	public static String NdvViewSetFilterDialog_DeselectAll;
	public static String NdvViewSetFilterDialog_FilterPattern;
	public static String NdvViewSetFilterDialog_Filters;
	public static String NdvViewSetFilterDialog_SelectAll;
	public static String NdvViewSetFilterDialog_SetFilterForSelectedNodes;
	public static String NdvViewSetFilterDialog_SetFilters;
	public static String ServerTimeout_NaturalServerTimeout;
	public static String ServerTimeout_NaturalServerTimeoutOccurred;
	public static String SqlLogin_InvalidPWD;
	public static String SqlLogin_InvalidUID;


	/**
	 * Strings for the unlock wizard and its pages. Binding is by name, so the mixed order of these
	 * declarations has no effect on which text a field receives.
	 */
	public static String UnlockCommandWizard_Error_AsteriskNotation;
	public static String UnlockCommandWizard_Error_ExistingDBID;
	public static String UnlockCommandPage_Group_NaturalObjects;
	public static String UnlockCommandPage_Description_Password;
	public static String UnlockCommandPage_Description_LockedBy;
	public static String UnlockCommandPage_Description_LockedOn;
	public static String UnlockCommandPage_Description_Calendar;
	public static String UnlockCommandWizard_Error_ExistingFNR;
	public static String UnlockCommandPage_Description_Library;
	public static String UnlockCommandPage_Tooltip_Library;
	public static String UnlockCommandPage_Tooltip_DBID;
	public static String UnlockCommandPage_Tooltip_FNR;
	public static String UnlockCommandPage_Tooltip_Password;
	public static String UnlockCommandPage_Description_Cipher;
	public static String UnlockCommandPage_Tooltip_Cipher;
	public static String UnlockCommandPage_Tooltip_ObjectName;
	public static String UnlockCommandPage_Tooltip_ObjectType;
	public static String UnlockCommandPage_Group_Additionals;
	public static String UnlockCommandPage_Tooltip_Lockedby;
	public static String UnlockCommandPage_Description_Date;
	public static String UnlockCommandPage_Tooltip_Date;
	public static String UnlockCommandPage_Tooltip_Calendar;
	public static String UnlockCommandPage_Description_Time;
	public static String UnlockCommandPage_Tooltip_Time;

	public static String UnlockCommandPage_Error_DBID_Range;
	public static String UnlockCommandPage_Error_DBID_Valid;
	public static String UnlockCommandPage_Error_FNR_Range;
	public static String UnlockCommandPage_Error_FNR_Valid;
	public static String UnlockCommandWizard_Title_UnlockObjects;
	public static String UnlockCommandWizard_Error_ExactLibraryName;
	public static String UnlockCommandPageCalendar_Group_SpecifyDate;
	public static String UnlockCommandPage_Description_ObjectName;
	public static String UnlockCommandPage_Description_ObjectType;
	public static String UnlockCommandPageCalendar_Title_DateOfLocking;
	public static String UnlockCommandPage_Message_SpecifyTheParameters;
	public static String UnlockCommandPage_Title_ObtainLockedObjects;
	
	public static String BuildSequenceControl_BuildSequenceText;
	
	/**
	 * Strings for the license details dialog, grouped by the dialog section that uses them:
	 * product, customer, developer settings, license and the remaining groups.
	 */
	public static String LicenseDetailsDialog_Title;

	public static String LicenseDetailsDialog_ProductGroupTitle;
	public static String LicenseDetailsDialog_ProductGroupProductCodeLabel;
	public static String LicenseDetailsDialog_ProductGroupProductNameLabel;
	public static String LicenseDetailsDialog_ProductGroupProductVersionLabel;
	public static String LicenseDetailsDialog_ProductGroupProductOSLabel;
	public static String LicenseDetailsDialog_ProductGroupExpirationDateLabel;
	public static String LicenseDetailsDialog_ProductGroupUsageLabel;
	
	public static String LicenseDetailsDialog_CustomerGroupTitle;
	public static String LicenseDetailsDialog_CustomerGroupCustomerNameLabel;
	public static String LicenseDetailsDialog_CustomerGroupCustomerIDLabel;
	public static String LicenseDetailsDialog_CustomerGroupCustomerSerialNumberLabel;
	public static String LicenseDetailsDialog_CustomerGroupCustomerContractDetailsLabel;
	public static String LicenseDetailsDialog_CustomerGroupCustomerContractPosNumberLabel;
	public static String LicenseDetailsDialog_CustomerGroupCustomerDetailsLabel;
	
	public static String LicenseDetailsDialog_DeveloperSettingsGroupTitle;
	public static String LicenseDetailsDialog_DeveloperSettingsGroupModeLabel;
	
	public static String LicenseDetailsDialog_LicenseGroupTitle;
	public static String LicenseDetailsDialog_LicenseGroupPricingUnitLabel;
	public static String LicenseDetailsDialog_LicenseGroupPricingQuantityLabel;
	public static String LicenseDetailsDialog_LicenseGroupTypeOfInstallationLabel;
	public static String LicenseDetailsDialog_LicenseGroupLicenseTypeLabel;
	
	public static String LicenseDetailsDialog_EntireXGroupTitle;
	public static String LicenseDetailsDialog_EntireXGroupBrokerLabel;
	public static String LicenseDetailsDialog_EntireXGroupPSFLabel;
	
	/**
	 * Status, confirmation and error texts for the license dialog. They are bound the same way as
	 * labels, so each key must exist in the bundle.
	 */
	public static String LicenseDetailsDialog_Message_Unlimited;
	public static String LicenseDetailsDialog_Message_RestartDesigner;
	public static String LicenseDetailsDialog_Message_LicenseStatusCurrent;
	public static String LicenseDetailsDialog_Message_LicenseStatusNew;
	public static String LicenseDetailsDialog_Message_Confirmation;
	public static String LicenseDetailsDialog_Message_Error_InvalidFileExtension;
	public static String LicenseDetailsDialog_Message_Error_InvalidLicenseFile;
	public static String LicenseDetailsDialog_Message_Error_BackupFailed;
	public static String LicenseDetailsDialog_Message_Error_ReplaceFailed;
	
	public static String LicenseDetailsDialog_Label_BrowseLicenseFile;
	public static String LicenseDetailsDialog_Property_LastUsedFolder;
	public static String LicenseDetailsDialog_Tooltip_BrowseLicenseFile;
	
	public static String LicenseDetailsDialog_Format_BackupDateString;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated. All of its state lives in the static fields
	 * that NLS fills.
	 */
	private Messages() {
	}
}
