/*
 * Holds the localized display strings for the map editor's property sheet: captions, descriptions,
 * category names and value labels that property sources put into their descriptors. When the class
 * is first used, the static initializer has NLS load the messages bundle. NLS then gives each
 * public static String field the text of the key with the same name. Other classes read the fields
 * directly or copy them into their own static final constants, as
 * PropertyAwareObjectPropertySource and RulePropertySource do, so the text is fixed once those
 * classes are initialized.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to use its reflective loader; the class is final and has no behavior beyond the
 * static fields and their initialization.
 */
public final class Messages extends NLS
{
    /**
     * Base name of the properties bundle: a messages.properties file in this package plus locale
     * variants such as messages_de.properties. NLS reads the most specific file for the default
     * locale first and falls back to the less specific ones for keys it lacks. If the bundle is
     * moved or renamed, this string must change with it; otherwise every field below gets NLS's
     * missing-message text.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.mapeditor.properties.messages";

    /**
     * Private so that no instances are made; all access goes through the static fields.
     */
    private Messages()
    {
    }

    /**
     * NLS assigns each public static String field reflectively from the bundle key spelled exactly
     * like the field name, case included. The fields must stay public, static and non-final for
     * that assignment to happen. A field without a matching key is not left null but set to NLS's
     * missing-message text, so a renamed field or key shows up in the property sheet as that text
     * rather than as a crash.
     */
    public static String FieldPropertySource_None;
    public static String FieldPropertySource_Default;
    /**
     * In the shown property sources, fields ending in Caption become a descriptor's display name
     * and fields ending in Description its description text. Fields without either suffix, such as
     * the rule type names, serve as combo box labels.
     */
    public static String FieldPropertySource_SpacingCaption;
    public static String FieldPropertySource_SpacingDescription;
    public static String FieldPropertySource_LayoutCaption;
    public static String FieldPropertySource_LaoutDescription;
    public static String FieldPropertySource_EditMaskCaption;
    public static String FieldPropertySource_EditMaskDescription;
    public static String FieldPropertySource_MandatoryInputCaption;
    public static String FieldPropertySource_MandatoryInputDescription;    
    public static String FieldPropertySource_GroupingCaption;
    public static String FieldPropertySource_GroupingDescription;
    public static String FieldPropertySource_WrappedCaption;
    public static String FieldPropertySource_WrappedDescription;
    public static String FieldPropertySource_IOcharacteristicsCaption;
    public static String FieldPropertySource_IOCharacteristicsDescription;
    public static String FieldPropertySource_InputLengthCaption;
    public static String FieldPropertySource_InputLengthDescription;
    public static String FieldPropertySource_ColorDefinitionCaption;
    public static String FieldPropertySource_ColorDefinitionDescription;
    public static String FieldPropertySource_DynamicAttributesCaption;
    public static String FieldPropertySource_DynamicAttributesDescription;
    public static String FieldPropertySource_LeftJustified;
    public static String FieldPropertySource_RightJustified;
    public static String FieldPropertySource_InputOnly;
    public static String FieldPropertySource_InputOptional;
    public static String FieldPropertySource_InputMandatory;
    public static String FieldPropertySource_OutputOnly;
    public static String FieldPropertySource_OutputAndInput;
    public static String FieldPropertySource_Fixed;
    public static String FieldPropertySource_Dynamic;
    public static String FieldPropertySource_Neutral;
    public static String FieldPropertySource_Blue;
    public static String FieldPropertySource_Yellow;
    public static String FieldPropertySource_Pink;
    public static String FieldPropertySource_Green;
    public static String FieldPropertySource_Turqoise;
    public static String FieldPropertySource_Red;
    public static String FieldPropertySource_ReverseVideo;
    public static String FieldPropertySource_Underlined;
    public static String FieldPropertySource_Intensified;
    public static String FieldPropertySource_Blinking;
    public static String FieldPropertySource_Italic;
    public static String FieldPropertySource_NonDisplay;
    public static String FieldPropertySource_AlignmentCaption;
    public static String FieldPropertySource_AlignmentDescription;
    public static String FieldPropertySource_DisplayLengthCaption;
    public static String FieldPropertySource_DisplayLengthDescription;
    public static String FieldPropertySource_NumericLengthCaption;
    public static String FieldPropertySource_NumericLengthDescription;
    public static String FieldPropertySource_FloatLengthCaption;
    public static String FieldPropertySource_FloatLengthDescription;
    public static String FieldPropertySource_AlphanumericLengthCaption;
    public static String FieldPropertySource_AlphanumericLengthDescription;
    public static String FieldPropertySource_RepresentationCaption;
    public static String FieldPropertySource_RepresentationDescription;
    public static String FieldPropertySource_FillerCharacterCaption;
    public static String FieldPropertySource_FillerCharacterDescription;    
    public static String FieldPropertySource_DimensionsCaption;
    public static String FieldPropertySource_DimensionsDescription;    
    public static String FieldPropertySource_CasingCaption;
    public static String FieldPropertySource_CasingDescription;    
    public static String FieldPropertySource_DimensionCaption;
    public static String FieldPropertySource_DimensionDescription;    
    public static String FieldPropertySource_ControlVariableCaption;
    public static String FieldPropertySource_ControlVariableDescription;
    public static String FieldPropertySource_SignPositionCaption;
    public static String FieldPropertySource_SignPositionDescription;    
    public static String FieldPropertySource_DateFormatCaption;
    public static String FieldPropertySource_DateFormatDescription;
    public static String FieldPropertySource_ZeroPrintingCaption;
    public static String FieldPropertySource_ZeroprintDescription;
    
    public static String HierarchyObjectPropertySource_Warning;
    public static String HierarchyObjectPropertySource_Error;
    public static String HierarchyObjectPropertySource_CriticalError;
    public static String HierarchyObjectPropertySource_None;    
    public static String HierarchyObjectPropertySource_IncorrectDecimalFormat;
    public static String HierarchyObjectPropertySource_NoHardcopy;
    public static String HierarchyObjectPropertySource_InverseDirection; 
    public static String HierarchyObjectPropertySource_ColumnCaption;
    public static String HierarchyObjectPropertySource_ColumnDescription;
    public static String HierarchyObjectPropertySource_RowCaption;
    public static String HierarchyObjectPropertySource_RowDescription;
    public static String HierarchyObjectPropertySource_ModifiedCaption;
    public static String HierarchyObjectPropertySource_ModifiedDescription;
    public static String HierarchyObjectPropertySource_ChildErrorStatusCaption;
    public static String HierarchyObjectPropertySource_ChildErrorStatusDescription;
    public static String HierarchyObjectPropertySource_ErrorStatusCaption;
    public static String HierarchyObjectPropertySource_ErrorStatusDescription;
    public static String HierarchyObjectPropertySource_WidthCaption;
    public static String HierarchyObjectPropertySource_WidthDescription;
    public static String HierarchyObjectPropertySource_HeightCaption;
    public static String HierarchyObjectPropertySource_HeightDescription;
    public static String HierarchyObjectPropertySource_PrintModeCaption;
    public static String HierarchyObjectPropertySource_PrintModeDescription;
    public static String HierarchyObjectPropertySource_HelproutineNameCaption;
    public static String HierarchyObjectPropertySource_HelproutineNameDescription;
    public static String HierarchyObjectPropertySource_HelpParametersCaption;
    public static String HierarchyObjectPropertySource_HelpParametersDescription;
    public static String HierarchyObjectPropertySource_AlternateCharacterSet;
    /**
     * Entries ending in Category, here and in the other groups, are passed to setCategory by the
     * shown property sources. The property sheet groups descriptors by this category text, so two
     * categories whose translations are the same text appear as one group.
     */
    public static String HierarchyObjectPropertySource_AppearanceCategory;
    public static String HierarchyObjectPropertySource_PositionCategory;
    public static String HierarchyObjectPropertySource_SizeCategory;
    public static String HierarchyObjectPropertySource_StatusCategory;
    public static String HierarchyObjectPropertySource_HelpCategory;
    public static String HierarchyObjectPropertySource_RTLSupportCategory;
    
    /**
     * Its text is used as the property id of the hash property in
     * PropertyAwareObjectPropertySource and is compared with equals in getPropertyValue. Both the
     * descriptor and the lookup read the same constant, so any translation works as long as it
     * does not equal another property id such as rule.rank.
     */
    public static String PropertyAwareObjectPropertySource_0;
    /**
     * Used as the category of the hash descriptor and of all three rule descriptors in
     * RulePropertySource.
     */
    public static String PropertyAwareObjectPropertySource_GeneralCategory;
    public static String PropertyAwareObjectPropertySource_HashCaption;
    public static String PropertyAwareObjectPropertySource_HashDescription;
    /**
     * Order matters where these are combined: booleanStatusLabels is {False, True} and
     * onOffStatusLabels is {Off, On}, so index 0 stands for the false or off state and index 1 for
     * true or on.
     */
    public static String PropertyAwareObjectPropertySource_True;
    public static String PropertyAwareObjectPropertySource_False;
    public static String PropertyAwareObjectPropertySource_On;
    public static String PropertyAwareObjectPropertySource_Off;
    /**
     * Used as a String.format pattern with the rejected input as its single argument. If the
     * pattern holds a %s, a rule rank entered as abc yields a message containing abc. The
     * translation must be a valid Formatter pattern, since a lone percent sign that forms no
     * specifier makes String.format throw.
     */
    public static String PropertyAwareObjectPropertySource_InvalidInputValue;    
   
    /**
     * RulePropertySource reads these caption and description pairs into its rank, type and name
     * descriptors.
     */
    public static String RulePropertySource_RankCaption;
    public static String RulePropertySource_RankDescription;
    public static String RulePropertySource_TypeCaption;
    public static String RulePropertySource_TypeDescription;
    public static String RulePropertySource_NameCaption;
    public static String RulePropertySource_NameDescription;
    /**
     * RulePropertySource puts these three labels into typeLabels in this order, matching
     * typeValues INLINE_RULE, FREE_RULE and AUTOMATIC_RULE. A selected combo index is translated
     * through that position, so each label must describe the value at the same index.
     */
    public static String RulePropertySource_InlineRule;
    public static String RulePropertySource_FreeRule;
    public static String RulePropertySource_AutomaticRule;
    public static String RulePropertySource_PFKeyRule;
    
    public static String DataFieldPropertySource_VariableCategory;
    public static String DataFieldPropertySource_Integer;
    public static String DataFieldPropertySource_Float;
    public static String DataFieldPropertySource_Alpha;
    public static String DataFieldPropertySource_Numeric;
    public static String DataFieldPropertySource_Packed;
    public static String DataFieldPropertySource_Date;
    public static String DataFieldPropertySource_Time;
    public static String DataFieldPropertySource_Logical;
    public static String DataFieldPropertySource_Binary;
    public static String DataFieldPropertySource_Unicode;
    public static String DataFieldPropertySource_UserDefined;
    public static String DataFieldPropertySource_Undefined;
    public static String DataFieldPropertySource_DataArea;
    public static String DataFieldPropertySource_ViewField;
    public static String DataFieldPropertySource_SystemVariable;
    public static String DataFieldPropertySource_NameCaption;
    public static String DataFieldPropertySource_NameDescription;
    public static String DataFieldPropertySource_FieldTypeCaption;
    public static String DataFieldPropertySource_FieldTypeDescription;
    public static String DataFieldPropertySource_LengthCaption;
    public static String DataFieldPropertySource_LengthDescription;
    public static String DataFieldPropertySource_FormatCaption;
    public static String DataFieldPropertySource_FormatDescription;
    
    public static String DimensionPropertySource_UpperBoundCaption;
    public static String DimensionPropertySource_UpperBoundDescription;
    public static String DimensionPropertySource_StartIndexCaption;
    public static String DimensionPropertySource_StartIndexDescription;
    public static String DimensionPropertySource_OccurrencesCaption;
    public static String DimensionPropertySource_OccurrencesDescription;
    
    public static String ControlVariablePropertySource_NameCaption;
    public static String ControlVariablePropertySource_NameDescription;
    public static String ControlVariablePropertySource_DimensionsCaption;
    public static String ControlVariablePropertySource_DimensionsDescription;
    
    public static String GroupingPropertySource_DimensionCaption;
    public static String GroupingPropertySource_DimensionDescription;
    public static String GroupingPropertySource_OrientationCaption;
    public static String GroupingPropertySource_OrientationDescription;
    public static String GroupingPropertySource_Horizontal;
    public static String GroupingPropertySource_Vertical;
    
    public static String SpacingPropertySource_ColumnSpacingCaption;
    public static String SpacingPropertySource_HorizontalSpacingDescription;
    public static String SpacingPropertySource_LineSpacingCaption;
    public static String SpacingPropertySource_LineSpacingDescription;
    public static String SpacingPropertySource_GroupSpacingCaption;
    public static String SpacingPropertySource_GroupSpacingDescription;
    
    public static String MapPropertySource_PageSizeCaption;
    public static String MapPropertySource_PageSizeDescription;
    public static String MapPropertySource_LineSizeCaption;
    public static String MapPropertySource_LineSizeDescription;
    public static String MapPropertySource_LayoutCategory;
    public static String MapPropertySource_LayoutNameCaption;
    public static String MapPropertySource_LayoutNameDescription;
    public static String MapPropertySource_ColumnShiftCaption;
    public static String MapPropertySource_ColumnShiftDescription;
    public static String MapPropertySource_DynamicLayoutCaption;
    public static String MapPropertySource_DynamicLayoutDescription;
    public static String MapPropertySource_DecimalCharacterCaption;
    public static String MapPropertySource_DecimalCharacterDescription;
    public static String MapPropertySource_VisualModeCaption;
    public static String MapPropertySource_VisualModeDescription;
    public static String MapPropertySource_ControlVariableCaption;
    public static String MapPropertySource_ControlVariableDescription;
    public static String MapPropertySource_FieldSensitiveCaption;
    public static String MapPropertySource_FieldSensitiveDescription;
    public static String MapPropertySource_AutoRuleRankCaption;
    public static String MapPropertySource_AutoRuleRankDescription;
    public static String MapPropertySource_WriteStatementCaption;
    public static String MapPropertySource_WriteStatementDescription;
    public static String MapPropertySource_HelpMapCaption;
    public static String MapPropertySource_HelpMapDescription;
    public static String MapPropertySource_HelpFieldDefaultCaption;
    public static String MapPropertySource_HelpFieldDefaultDescription;
    public static String MapPropertySource_OptionalCompleteCaption;
    public static String MapPropertySource_OptionalCompleteDescription;
    public static String MapPropertySource_ZeroPrintingCaption;
    public static String MapPropertySource_ZeroPrintingDescription;
    public static String MapPropertySource_RequiredCompleteCaption;
    public static String MapPropertySource_RequiredCompleteDescription;
    public static String MapPropertySource_OptionalPartialCaption;
    public static String MapPropertySource_OptionalPartialDescription;
    public static String MapPropertySource_RequiredPartialCaption;
    public static String MapPropertySource_RequiredPartialDescription;
    public static String MapPropertySource_LabelFillerCaption;
    public static String MapPropertySource_LabelFillerDescription;
    public static String MapPropertySource_ManualSkipCaption;
    public static String MapPropertySource_ManualSkipDescription;
    public static String MapPropertySource_UpperCaseCaption;
    public static String MapPropertySource_UpperCaseDescription;
    public static String MapPropertySource_RightJustifiedCaption;
    public static String MapPropertySource_RightJustifyDescription;
    public static String MapPropertySource_StandardKeysCaption;
    public static String MapPropertySource_StandardKeysDescription;
    public static String MapPropertySource_FillerCharactersCategory;
    public static String MapPropertySource_Period;
    public static String MapPropertySource_Underscore;
    public static String MapPropertySource_Blank;
    
    public static String ArrayManagerPropertySource_CountCaption;
    public static String ArrayManagerPropertySource_CountDescription;
    
    public static String ArrayElementPropertySource_IndexCaption;
    public static String ArrayElementPropertySource_IndexDescription;
    
    /**
     * More FieldPropertySource_ entries follow the other groups here; their place in the class has
     * no effect, because NLS matches fields to keys by name, not by position.
     */
    public static String FieldPropertySource_ArrayCategory;
    public static String FieldPropertySource_AttributeDefinitionCategory;
    public static String FieldPropertySource_LeadingZeros;
    public static String FieldPropertySource_MixedCase;
    public static String FieldPropertySource_UpperCase;
    public static String FieldPropertySource_Short;
    public static String FieldPropertySource_Internal;
    public static String FieldPropertySource_Long;
    public static String FieldPropertySource_Variable;
    
    
    public static String FieldPropertySource_Horizontal;
    public static String FieldPropertySource_Vertical;
    
    public static String TextConstantPropertySource_LabelCaption;
    public static String TextConstantPropertySource_LabelDescription;
    
    /**
     * Runs once, when the class is first initialized. The static final constants in other classes
     * trigger this as soon as they read a field. Java finishes this initialization before such a
     * read returns, so readers never see the fields before NLS has filled them.
     */
    static
    {
        // Messages.class tells NLS whose static fields to fill from the bundle named by
        // BUNDLE_NAME.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
   
}
