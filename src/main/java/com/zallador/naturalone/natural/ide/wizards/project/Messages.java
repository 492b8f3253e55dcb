/*
 * Loads localized strings into public static String fields through Eclipse's NLS mechanism. When
 * the class is first initialized, the static block passes the bundle base name and this class to
 * NLS. NLS reads the properties bundle and gives each field the value stored under the key with
 * the same name. Other code then reads the fields directly as constants, with no method calls or
 * instances involved.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS follows the Eclipse convention for message classes. The class adds no behaviour of
 * its own beyond the fields it exposes.
 */
public class Messages extends NLS
{
    /**
     * NLS treats this as a base name and looks for messages.properties in this package, preferring
     * a locale-specific variant such as messages_xx.properties when one matches the current
     * locale. Moving or renaming that file means updating this value in step.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.wizards.project.messages"; //$NON-NLS-1$

    /**
     * Each field stays non-final and unassigned in source because NLS sets it by reflection, and
     * adding final would block that assignment. A field's name is its lookup key, so renaming a
     * field here needs the same rename in every properties file of the bundle.
     */
    public static String              GroupBidiLanguageSettings_RTL_ArabicVisualLtr;
    public static String              GroupBidiLanguageSettings_RTL_ArabicVisualLtrTooltip;
    public static String              GroupBidiLanguageSettings_RTL_Conversions;
    public static String              GroupBidiLanguageSettings_RTL_ConvertArabicShapes;
    public static String              GroupBidiLanguageSettings_RTL_ConvertArabicShapesTooltip;
    public static String              GroupBidiLanguageSettings_RTL_LogicalOrder;
    public static String              GroupBidiLanguageSettings_RTL_LogicalOrderTooltip;
    public static String              GroupBidiLanguageSettings_RTL_VisualLTROrder;
    public static String              GroupBidiLanguageSettings_RTL_VisualLTROrderTooltip;
    public static String              GroupBidiLanguageSettings_RTL_VisualRTLOrder;
    public static String              GroupBidiLanguageSettings_RTL_VisualRTLOrderTooltip;
    public static String              GroupBidiLanguageSettings_RTL_VisualSettings;

    /**
     * If the bundle has no entry for a field, NLS does not leave it null. It fills the field with
     * a placeholder message naming the missing key, so a missing entry shows up as visible text
     * rather than as an exception.
     */
    public static String              GroupLayoutOrientation_GroupTooltip;
    public static String              GroupLayoutOrientation_InheritFromEnvironment;
    public static String              GroupLayoutOrientation_InheritFromEnvironmentTooltip;
    public static String              GroupLayoutOrientation_LayoutOrientation;
    public static String              GroupLayoutOrientation_LeftToRight;
    public static String              GroupLayoutOrientation_LeftToRightTooltip;
    public static String              GroupLayoutOrientation_RightToLeft;
    public static String              GroupLayoutOrientation_RightToLeftTooltip;

    /**
     * NLS matches fields by name alone, so the order of fields and groups has no effect on
     * loading. The blank lines only keep keys with a shared prefix together.
     */
    public static String              NewProjectWizardPage2_StartUp;
    public static String              NewProjectWizardPage2_Security;
    public static String              NewProjectWizardPage2_SessionParameters;
    public static String              NewProjectWizardPage2_UserID;
    public static String              NewProjectWizardPage2_Password;
    public static String              NewProjectWizardPage2_EnterHostName;
    public static String              NewProjectWizardPage2_EnterPortNumber;
    public static String              NewProjectWizardPage2_InvalidPortNumber;
    public static String              NewProjectWizardPage2_EnterUserID;
    public static String              NewProjectWizardPage2_OpenIdCNotConfigured;
    public static String              NewProjectWizardPage2_UseLocalRuntime;
    public static String              NewProjectWizardPage2_UseNaturalServer;
    public static String              NewProjectWizardPage2_NaturalServerConnection;
    public static String              NewProjectWizardPage2_HostName;
    public static String              NewProjectWizardPage2_PortNumber;

    public static String              NewProjectWizardPage4_IdNotSpecialChar;
    public static String              NewProjectWizardPage4_IdNotSpecified;
    public static String              NewProjectWizardPage4_NewSourceEncoding;
    public static String              NewProjectWizardPage4_Blank;
    public static String              NewProjectWizardPage4_ProjectDefault;
    public static String              NewProjectWizardPage4_CharacterAssignments;
    public static String              NewProjectWizardPage4_SetTerminalCommandChar;
    public static String              NewProjectWizardPage4_TerminalCommandCharacter;
    public static String              NewProjectWizardPage4_DecimalCharacter;
    public static String              NewProjectWizardPage4_InputAssignCharacter;
    public static String              NewProjectWizardPage4_InputDelimiterCharacter;
    public static String              NewProjectWizardPage4_DynamicThousandsSeparator;
    public static String              NewProjectWizardPage4_IaNotSpecialChar;
    public static String              NewProjectWizardPage4_ThousandsSeparatorCharacter;
    public static String              NewProjectWizardPage4_LayoutOrientation;
    public static String              NewProjectWizardPage4_InheritFromEnvironment;
    public static String              NewProjectWizardPage4_LeftToRight;
    public static String              NewProjectWizardPage4_RightToLeft;
    public static String              NewProjectWizardPage4_ParametersMustBeDistinct;
    public static String              NewProjectWizardPage4_IaNotSpecified;
    public static String              NewProjectWizardPage4_DcNotSpecialChar;
    public static String              NewProjectWizardPage4_DcNotSpecified;
    public static String              NewProjectWizardPage4_CfNotSpecialChar;
    public static String              NewProjectWizardPage4_CfNotSpecified;
    public static String              NewProjectWizardPage4_ThSepChNotSpecified;

    /**
     * A bundle entry whose key matches no field is never assigned anywhere. Deleting a field here
     * therefore leaves its entry sitting unused in the properties files until it is removed there
     * too.
     */
    public static String              NewProjectWizardPage5_InvalidSpacingFactor;
    public static String              NewProjectWizardPage5_InvalidLineSize;
    public static String              NewProjectWizardPage5_SpacingFactor;
    public static String              NewProjectWizardPage5_ParserLimits;
    public static String              NewProjectWizardPage5_LoopLimit;
    public static String              NewProjectWizardPage5_InvalidPageSize;
    public static String              NewProjectWizardPage5_InvalidLoopLimit;
    public static String              NewProjectWizardPage5_DateRepresentation;
    public static String              NewProjectWizardPage5_DateFormat;
    public static String              NewProjectWizardPage5_MaximumYear;
    public static String              NewProjectWizardPage5_ParserReportParameters;
    public static String              NewProjectWizardPage5_LineSize;
    public static String              NewProjectWizardPage5_PageSize;

    public static String              NewProjectWizardPage6_ParserOptions;
    public static String              NewProjectWizardPage6_DbShortNames;
    public static String              NewProjectWizardPage6_LengthFormatSpecification;
    public static String              NewProjectWizardPage6_KeywordChecking;
    public static String              NewProjectWizardPage6_PCheck;
    public static String              NewProjectWizardPage6_ECheck;
    public static String              NewProjectWizardPage6_TqMark;
    public static String              NewProjectWizardPage6_StructuredMode;
    public static String              NewProjectWizardPage6_MaxPrec;
    public static String              NewProjectWizardPage6_ParserMode;
    public static String              NewProjectWizardPage6_InvalidMaxPrec;

    /**
     * Runs once, when the class is first initialized, so every field is populated before any
     * outside code can read it. Nothing else in the class triggers a reload, and a change of
     * default locale after this point does not refresh the values.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private and empty because the class is used only through its static fields. Blocking
     * instantiation keeps callers from creating objects that would hold no state of their own.
     */
    private Messages()
    {
    }
}
