/*
 * Holds the localized messages of the map model as public static String fields, which the static
 * initializer fills from the messages bundle through Eclipse NLS by matching each field name to a
 * property key. The fields stay non-final so NLS can assign them by reflection. The first access
 * to any field triggers class initialization, so callers always read loaded values. The private
 * constructor keeps the class from being instantiated.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings.
 */
public final class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved through this class's loader; NLS reads
     * messages.properties and locale variants such as messages_de.properties.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.mapeditor.model.messages";

    /**
     * Each field name must match a bundle key exactly, including case and spelling; NLS reports a
     * field with no matching key as a missing message, and a key with no matching field is never
     * assigned.
     */
    public static String ArrayElement_BuildOfIndexStringforArrayElementFailed;
    
    /**
     * Values are plain text as read from the bundle; any {0}-style placeholders stay literal until
     * a caller formats them.
     */
    public static String ArrayManager_ElementFactoryCannotReturnNull;
	

    /**
     * For box text constant.
     */
    public static String BoxTextConstant_InvalidBoxDefinition; 


	/**
     * For data field.
     */
    public static String DataField_BuildOfArrayIndexStringFailed;

    /**
     * Fields are grouped by the model class that reports the message, and the prefix before the
     * underscore is part of the key.
     */
    public static String DataField_InvalidSumOfLengthAndPrecison;

    public static String DataField_DefaultFieldLabelPrefix;

    public static String DataField_SimpleFieldLabelPrefix;

	public static String DataField_ExceptionDuringDynamicAttributesValidation;
    
    public static String DataField_ExceptionDuringEditMaskValidation;

    public static String DataField_FieldAlreadyPresentInLayoutMap;

    public static String DataField_FieldNameTooLong;

    public static String DataField_FieldOrDataDefinitionAlreadyPresent;

    public static String DataField_InvalidAlphanumericLengthForOutput;

    public static String DataField_InvalidControlVariable;

    public static String DataField_InvalidCvDims;

    public static String DataField_InvalidDateFormat;

    public static String DataField_InvalidDisplayLengthForOutput;

    public static String DataField_InvalidDynamicVariable;

    public static String DataField_InvalidEditMask;
    
    public static String DataField_InvalidFieldName;

    public static String DataField_InvalidFloatingPointLength;

    public static String DataField_InvalidFormat;

    /**
     * The lowercase letter after Invalid is part of the key, so the bundle entry must use the same
     * case.
     */
    public static String DataField_Invalidlength;

    public static String DataField_InvalidNumericLength;

    public static String DataField_InvalidPrecision;

    public static String DataField_InvalidPrintMode;

    public static String DataField_InvalidSystemVariableName;

    public static String DataField_InvalidVariableControlBlock;

    public static String DataField_PrecisionNotSupportedForType;

    /**
     * For data item.
     */
    public static String DataItem_BuildOfArrayDefinitionFailed;
    
    /**
     * Data item messages cover array definitions, formats and variable name length.
     */
    public static String DataItem_InvalidFormat;

    public static String DataItem_VariableNameTooLong;
    
    /**
     * For field.
     */
    public static String Field_InvalidColumn;
    
    /**
     * Field messages concern position and size checks on rows, columns, width and height.
     */
    public static String Field_InvalidDimensions;
    
    public static String Field_InvalidFieldWidth;
    
    public static String Field_InvalidHeight;
    
    public static String Field_InvalidRow;	

    public static String Field_InvalidWidth;

    public static String Field_MaxColumnExceeded;

    public static String Field_MaxRowExceeded;
    

    /**
     * For field array definition.
     */
    public static String FieldArrayDefinition_InvalidColumnSpacing;
    
    /**
     * Field array definition messages report invalid spacing, bounds, layout, occurrences and
     * start values.
     */
    public static String FieldArrayDefinition_InvalidDimension;
    
    public static String FieldArrayDefinition_InvalidGroupSpacing;
    
    public static String FieldArrayDefinition_InvalidLayout;
    
    public static String FieldArrayDefinition_InvalidLineSpacing;
    
    public static String FieldArrayDefinition_InvalidLowerBounds;
    
    public static String FieldArrayDefinition_InvalidOccurrences;
    
    public static String FieldArrayDefinition_InvalidStartValue;
    
    public static String FieldArrayDefinition_InvalidUpperBounds;

    /**
     * For field array manager.
     */
    public static String FieldArrayManager_ArrayTooLarge;
    
    /**
     * Field array manager messages cover both generation and patching of array definition lines,
     * along with grouping and bounds errors.
     */
    public static String FieldArrayManager_ErrorArrayDefinition;
    
    public static String FieldArrayManager_ErrorArrayHeight;
    
    public static String FieldArrayManager_ErrorColumnPosition;
    
    public static String FieldArrayManager_ErrorColumnSpacing;
    
    public static String FieldArrayManager_ErrorFieldElementHeight;
    
    public static String FieldArrayManager_ErrorFieldElementWidth;
    
    public static String FieldArrayManager_ErrorGenerationArrayDefinitionLine;
    
    public static String FieldArrayManager_ErrorGroupedDimension;
    
    public static String FieldArrayManager_ErrorGroupedOrientation;
    
    public static String FieldArrayManager_ErrorHorizontalBounds;
    
    public static String FieldArrayManager_ErrorLayout;
    
    public static String FieldArrayManager_ErrorLowerBounds;
    
    public static String FieldArrayManager_ErrorMoveArrayElement;
    
	public static String FieldArrayManager_ErrorPatchArrayDefinitionLine;
    
    public static String FieldArrayManager_ErrorRowChange;
    
    public static String FieldArrayManager_ErrorRowSpacing;
    
    public static String FieldArrayManager_ErrorVerticalBounds;
    
    public static String FieldArrayManager_GroupingOnlySupportedFor2D3D;

    public static String FieldArrayManager_InvalidArrayDefinitionLine;
    
    public static String FieldArrayManager_InvalidGroupingDimension;

    public static String FieldArrayManager_InvalidGroupingOrientation;

    public static String FieldArrayManager_InvalidHeight;

    public static String FieldArrayManager_InvalidLayout;
    
    public static String FieldArrayManager_InvalidParentType;
    
    public static String FieldArrayManager_InvalidWidth;

    /**
     * For field attributes.
     */
    public static String FieldAttributes_InvalidAlignment;

	/**
	 * Field attribute messages report invalid alignment, IO, length, mandatory, representation and
	 * translation settings.
	 */
	public static String FieldAttributes_InvalidIOCharacteristics;
    
    public static String FieldAttributes_InvalidLengthCharacteristics;
    
    public static String FieldAttributes_InvalidMandatoryCharacteristics;
    
    public static String FieldAttributes_InvalidRepresentation;
    
    public static String FieldAttributes_InvalidTranslation;
    
    /**
     * For hierarchy object.
     */
    public static String HierarchyObject_CannotRemoveEditedLayoutObject;
    
    /**
     * Hierarchy object messages guard removal of the root or of an edited layout object and report
     * identifier validation errors.
     */
    public static String HierarchyObject_CannotRemoveRootObject;
    
    public static String HierarchyObject_ExceptionDuringIdentifierValidation;
    
    /**
     * For map.
     */
    public static String Map_CannotReplaceExistingProfile;
    
    /**
     * Map messages include the conflicts between a layout map and its host map, each under its own
     * key.
     */
    public static String Map_ControlVariablesNotAllowed;
    
    public static String Map_DynamicLayoutNotPossibleForOutputMap;
    
    public static String Map_EmptyHelpParameter;
    
    public static String Map_ErrorNewDataField;
    
	public static String Map_ExceptionDuringObjectNameValidation;
    
	public static String Map_ExceptionDuringSourceValidation;

	public static String Map_InvalidHelpParameters;
    
    public static String Map_InvalidHelproutineName;
    
    public static String Map_InvalidLineSize;
    
    public static String Map_InvalidPageSize;
    
    public static String Map_KeyAlreadyUsed;
    
    public static String Map_LayoutMapAutoRulerankConflict;
    
    public static String Map_LayoutMapCannotBeHelpMap;
    
    public static String Map_LayoutMapCannotHaveLayoutMap;
    
    public static String Map_LayoutMapControlVariableconflict;
    
    public static String Map_LayoutMapDataConflictsWithHostMap;
    
    public static String Map_LayoutMapDecimalCharacterIncompatible;
    
    public static String Map_LayoutMapFieldRulesConflictWithHostMap;
    
    public static String Map_LayoutMapHelpParameterConflict;
    
    public static String Map_LayoutMapHelpRoutineConflict;
    
    public static String Map_LayoutMapOptionalCompleteConflict;
    
    public static String Map_LayoutMapOptionalPartialConflict;
    
    public static String Map_LayoutMapPFKeyRulesConflictWithHostMap;
    
    public static String Map_LayoutMapRequiredCompleteConflict;
    
    public static String Map_LayoutMapRequiredPartialConflict;

    public static String Map_LayoutNotPossibleForHelpMap;
    
    public static String Map_MapTooSmallForFields;

	public static String Map_ToDoEnterDataDefinitions;
    
    public static String Map_TooManyHelpParameters;
	
    /**
     * For map data section.
     */
    public static String MapDataSection_DataDefinitionInUse;
    
    /**
     * Not every key here names an error; some, such as this one and the label prefixes, supply
     * display text.
     */
    public static String MapDataSection_MapProperties;
    	
    /**
     * For map profile.
     */
    public static String MapProfile_ControlVariableTooLong;
    
    /**
     * Map profile messages cover name lengths, help routine settings, positions, sizes and
     * character settings.
     */
    public static String MapProfile_DefineNameForDynamicLayoutMap;
    
    public static String MapProfile_DeviceNameTooLong;
    
    public static String MapProfile_ErrorDuringChangeOfHelpRoutineOrHelpParameter;
    
    public static String MapProfile_ExceptionDuringObjectNameValidation;
    
    public static String MapProfile_HelproutineNameAndParametersTooLong;
    
    public static String MapProfile_InvalidControlVariable;
    
    public static String MapProfile_InvalidDecimalCharacter;
    
    public static String MapProfile_InvalidHelpColumnPosition;
    
    public static String MapProfile_InvalidHelpLinePosition;
    
    public static String MapProfile_InvalidLayoutName;
    
    public static String MapProfile_InvalidLineSize;
    
    public static String MapProfile_InvalidMapProfile;
    
    public static String MapProfile_InvalidMapVersion;
    
    public static String MapProfile_InvalidPageSize;
    
    public static String MapProfile_InvalidPrintMode;
    
    public static String MapProfile_InvalidRuleRank;
    
	public static String MapProfile_InvalidTextLabelFillerCharacter;

	public static String MapProfile_LayoutNameTooLong;
    
	public static String MapProfile_NoSpaceForfunctionKeys;
    
	/**
     * For property aware object.
     */
    public static String PropertyAwareObject_NoSourceAvailableForClass;

    /**
     * For rule.
     */
    public static String Rule_InvalidRank;

	/**
	 * Rule messages cover rank, type, name length and the labels used for rules.
	 */
	public static String Rule_InvalidRuleType;
    
    public static String Rule_NameTooLong;
        
	public static String Rule_RankAlreadyExists;
    
    public static String Rule_RuleForField;
    
	public static String Rule_RuleLabelPrefix;
    
    /**
     * For text constant.
     */
    public static String TextConstant_DefaultLabel;
    
	static {
	
        // initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	
	/**
	 * Constructor.
	 */
	private Messages() {
		// Do not instantiate
	}
	
}
