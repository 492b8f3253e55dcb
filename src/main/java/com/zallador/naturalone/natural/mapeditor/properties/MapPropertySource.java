/*
 * Exposes a Natural map and its profile settings to the Eclipse property sheet. It declares which
 * properties appear, turns model values into what the cell editors show, and writes edited values
 * back into the model. getPropertyDescriptorList starts from the descriptors of the
 * hierarchy-object superclass and appends the map descriptors, some of them only when conditions
 * read at call time hold: the connection type and flags in the profile. Text properties travel as
 * strings; combo-box properties travel as integer indexes, with booleans as 0 or 1 and print mode
 * and label filler as positions in a fixed character string. getPropertyValue and setPropertyValue
 * dispatch on the same ids and must keep the same encodings, and any id not handled here goes on
 * to the superclass.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This class implements the property source for map elements.
 */
public class MapPropertySource extends com.zallador.naturalone.natural.mapeditor.properties.HierarchyObjectPropertySource<Map> {
	/** This property identifier identifies the "linesize" property. */
	protected static final String PROPERTY_LINESIZE = "map.linesize";
	/** This property identifier identifies the "pagesize" property. */
	protected static final String PROPERTY_PAGESIZE = "map.pagesize";
	/** This property identifier identifies the "visualmode" property. */
	protected static final String PROPERTY_VISUALMODE = "map.visualmode";
	/** This property identifier identifies the "standardkeys" property. */
	protected static final String PROPERTY_STANDARDKEYS = "map.standardkeys";
	/** This property identifier identifies the "uppercase" property. */
	protected static final String PROPERTY_UPPERCASE = "map.uppercase";
	/** This property identifier identifies the "fieldsensitive" property. */
	protected static final String PROPERTY_FIELDSENSITIVE = "map.fieldsensitive";
	/** This property identifier identifies the "zeroprinting" property. */
	protected static final String PROPERTY_ZEROPRINTING = "map.zeroprinting";
	/** This property identifier identifies the "rightjustified" property. */
	protected static final String PROPERTY_RIGHTJUSTIFIED = "map.rightjustified";
	/** This property identifier identifies the "manualskip" property. */
	protected static final String PROPERTY_MANUALSKIP = "map.manualskip";
	/** This property identifier identifies the "writestatement" property. */
	protected static final String PROPERTY_WRITESTATEMENT = "map.writestatement";
	/** This property identifier identifies the "columnshift" property. */
	protected static final String PROPERTY_COLUMNSHIFT = "map.columnshift";
	/** This property identifier identifies the "controlvar" property. */
	protected static final String PROPERTY_CONTROLVAR = "map.controlvar";
	/** This property identifier identifies the "helpmap" property. */
	protected static final String PROPERTY_HELPMAP = "map.helpmap";
	/** This property identifier identifies the "helpfielddefault" property. */
	protected static final String PROPERTY_HELPFIELDDEFAULT = "map.helpfielddefault";
	/** This property identifier identifies the "optionalpartial" property. */
	protected static final String PROPERTY_OPTIONALPARTIAL = "map.optionalpartial";
	/** This property identifier identifies the "optionalcomplete" property. */
	protected static final String PROPERTY_OPTIONALCOMPLETE = "map.optionalcomplete";
	/** This property identifier identifies the "requiredpartial" property. */
	protected static final String PROPERTY_REQUIREDPARTIAL = "map.requiredpartial";
	/** This property identifier identifies the "requiredcomplete" property. */
	protected static final String PROPERTY_REQUIREDCOMPLETE = "map.requiredcomplete";
	/** This property identifier identifies the "autorulerank" property. */
	protected static final String PROPERTY_AUTORULERANK = "map.autorulerank";
	/** This property identifier identifies the "layoutname" property. */
	protected static final String PROPERTY_LAYOUTNAME = "map.layoutname";
	/** This property identifier identifies the "dynamiclayout" property. */
	protected static final String PROPERTY_DYNAMICLAYOUT = "map.dynamiclayout";
	/** This property identifier identifies the "decimalchar" property. */
	protected static final String PROPERTY_DECIMALCHAR = "map.decimalchar";
	/** This property identifier identifies the "labelfiller" property. */
	protected static final String PROPERTY_LABELFILLER = "map.labelfiller";
	/** The category for filler characters. */
	protected static final String FILLERCHARACTER_CATEGORY =
			Messages.MapPropertySource_FillerCharactersCategory;
	/** The category for layout name and dynamic layout. */
	protected static final String LAYOUT_CATEGORY = Messages.MapPropertySource_LayoutCategory;
	/** The caption of the "linesize" property. */
	protected static final String LINESIZE_CAPTION = Messages.MapPropertySource_LineSizeCaption;
	/** The caption of the "pagesize" property. */
	protected static final String PAGESIZE_CAPTION = Messages.MapPropertySource_PageSizeCaption;
	/** The caption of the "visualmode" property. */
	protected static final String VISUALMODE_CAPTION = Messages.MapPropertySource_VisualModeCaption;
	/** The caption of the "standardkeys" property. */
	protected static final String STANDARDKEYS_CAPTION = Messages.MapPropertySource_StandardKeysCaption;
	/** The caption of the "uppercase" property. */
	protected static final String UPPERCASE_CAPTION = Messages.MapPropertySource_UpperCaseCaption;
	/** The caption of the "fieldsensitive" property. */
	protected static final String FIELDSENSITIVE_CAPTION = Messages.MapPropertySource_FieldSensitiveCaption;
	/** The caption of the "zeroprinting" property. */
	protected static final String ZEROPRINTING_CAPTION = Messages.MapPropertySource_ZeroPrintingCaption;
	/** The caption of the "rightjustified" property. */
	protected static final String RIGHTJUSTIFIED_CAPTION = Messages.MapPropertySource_RightJustifiedCaption;
	/** The caption of the "manualskip" property. */
	protected static final String MANUALSKIP_CAPTION = Messages.MapPropertySource_ManualSkipCaption;
	/** The caption of the "writestatement" property. */
	protected static final String WRITESTATEMENT_CAPTION = Messages.MapPropertySource_WriteStatementCaption;
	/** The caption of the "columnshift" property. */
	protected static final String COLUMNSHIFT_CAPTION = Messages.MapPropertySource_ColumnShiftCaption;
	/** The caption of the "controlvar" property. */
	protected static final String CONTROLVAR_CAPTION = Messages.MapPropertySource_ControlVariableCaption;
	/** The caption of the "helpmap" property. */
	protected static final String HELPMAP_CAPTION = Messages.MapPropertySource_HelpMapCaption;
	/** The caption of the "helpfielddefault" property. */
	protected static final String HELPFIELDDEFAULT_CAPTION = Messages.MapPropertySource_HelpFieldDefaultCaption;
	/** The caption of the "optionalpartial" property. */
	protected static final String OPTIONALPARTIAL_CAPTION =
			Messages.MapPropertySource_OptionalPartialCaption;
	/** The caption of the "optionalcomplete" property. */
	protected static final String OPTIONALCOMPLETE_CAPTION =
			Messages.MapPropertySource_OptionalCompleteCaption;
	/** The caption of the "requiredpartial" property. */
	protected static final String REQUIREDPARTIAL_CAPTION =
			Messages.MapPropertySource_RequiredPartialCaption;
	/** The caption of the "requiredcomplete" property. */
	protected static final String REQUIREDCOMPLETE_CAPTION =
			Messages.MapPropertySource_RequiredCompleteCaption;
	/** The caption of the "labelfiller" property. */
	protected static final String LABELFILLER_CAPTION = Messages.MapPropertySource_LabelFillerCaption;
	/** The caption of the "autorulerank" property. */
	protected static final String AUTORULERANK_CAPTION = Messages.MapPropertySource_AutoRuleRankCaption;
	/** The caption of the "layoutname" property. */
	protected static final String LAYOUTNAME_CAPTION = Messages.MapPropertySource_LayoutNameCaption;
	/** The caption of the "dynamiclayout" property. */
	protected static final String DYNAMICLAYOUT_CAPTION =
			Messages.MapPropertySource_DynamicLayoutCaption;
	/** The caption of the "decimalchar" property. */
	protected static final String DECIMALCHAR_CAPTION =
			Messages.MapPropertySource_DecimalCharacterCaption;
	/** The description of the "linesize" property. */
	protected static final String LINESIZE_DESCRIPTION =
			Messages.MapPropertySource_LineSizeDescription;
	/** The description of the "pagesize" property. */
	protected static final String PAGESIZE_DESCRIPTION =
			Messages.MapPropertySource_PageSizeDescription;
	/** The description of the "visualmode" property. */
	protected static final String VISUALMODE_DESCRIPTION =
			Messages.MapPropertySource_VisualModeDescription;
	/** The description of the "standardkeys" property. */
	protected static final String STANDARDKEYS_DESCRIPTION =
			Messages.MapPropertySource_StandardKeysDescription;
	/** The description of the "uppercase" property. */
	protected static final String UPPERCASE_DESCRIPTION =
			Messages.MapPropertySource_UpperCaseDescription;
	/** The description of the "fieldsensitive" property. */
	protected static final String FIELDSENSITIVE_DESCRIPTION =
			Messages.MapPropertySource_FieldSensitiveDescription;
	/** The description of the "zeroprinting" property. */
	protected static final String ZEROPRINTING_DESCRIPTION =
			Messages.MapPropertySource_ZeroPrintingDescription;
	/** The description of the "rightjustify" property. */
	protected static final String RIGHTJUSTIFIED_DESCRIPTION =
			Messages.MapPropertySource_RightJustifyDescription;
	/** The description of the "manualskip" property. */
	protected static final String MANUALSKIP_DESCRIPTION =
			Messages.MapPropertySource_ManualSkipDescription;
	/** The description of the "writestatement" property. */
	protected static final String WRITESTATEMENT_DESCRIPTION =
			Messages.MapPropertySource_WriteStatementDescription;
	/** The description of the "columnshift" property. */
	protected static final String COLUMNSHIFT_DESCRIPTION =
			Messages.MapPropertySource_ColumnShiftDescription;
	/** The description of the "controlvar" property. */
	protected static final String CONTROLVAR_DESCRIPTION =
			Messages.MapPropertySource_ControlVariableDescription;
	/** The description of the "helpmap" property. */
	protected static final String HELPMAP_DESCRIPTION = Messages.MapPropertySource_HelpMapDescription;
	/** The description of the "helpfielddefault" property. */
	protected static final String HELPFIELDDEFAULT_DESCRIPTION =
			Messages.MapPropertySource_HelpFieldDefaultDescription;
	/** The description of the "optionalpartial" property. */
	protected static final String OPTIONALPARTIAL_DESCRIPTION =
			Messages.MapPropertySource_OptionalPartialDescription;
	/** The description of the "optionalcomplete" property. */
	protected static final String OPTIONALCOMPLETE_DESCRIPTION =
			Messages.MapPropertySource_OptionalCompleteDescription;
	/** The description of the "requiredpartial" property. */
	protected static final String REQUIREDPARTIAL_DESCRIPTION =
			Messages.MapPropertySource_RequiredPartialDescription;
	/** The description of the "requiredcomplete" property. */
	protected static final String REQUIREDCOMPLETE_DESCRIPTION =
			Messages.MapPropertySource_RequiredCompleteDescription;
	/** The description of the "autorulerank" property. */
	protected static final String AUTORULERANK_DESCRIPTION =
			Messages.MapPropertySource_AutoRuleRankDescription;
	/** The description of the "layoutname" property. */
	protected static final String LAYOUTNAME_DESCRIPTION =
			Messages.MapPropertySource_LayoutNameDescription;
	/** The description of the "dynamicLayout" property. */
	protected static final String DYNAMICLAYOUT_DESCRIPTION =
			Messages.MapPropertySource_DynamicLayoutDescription;
	/** The description of the "decimalchar" property. */
	protected static final String DECIMALCHAR_DESCRIPTION =
			Messages.MapPropertySource_DecimalCharacterDescription;
	/** The description of the "labelfiller" property. */
	protected static final String LABELFILLER_DESCRIPTION =
			Messages.MapPropertySource_LabelFillerDescription;
	/** The enumeration captions of the label filler property. */
	private static final String[] labelFillerLabels = { Messages.MapPropertySource_Blank,
			Messages.MapPropertySource_Period, Messages.MapPropertySource_Underscore };
	/** The values of the label filler property. */
	private static final String labelFillerValues = " ._";
	
	/**
	 * @return the labelfillerlabels
	 */
	public static String[] getLabelfillerlabels() {
		// Entries are index-aligned with the characters of getLabelfillervalues: the label at
		// position 1 stands for the character at position 1 of that string.
		return labelFillerLabels;
	}

	/**
	 * @return the labelfillervalues
	 */
	public static String getLabelfillervalues() {
		// Each character is the model value for the combo index at the same position: index 0 is a
		// blank, 1 a period and 2 an underscore, one per entry of the label array.
		return labelFillerValues;
	}

	/**
	 * Constructs a new map property source.
	 * @param map
	 *        The map element. 
	 */
	public MapPropertySource(final Map map) {
		// The map is held by the superclass and read back through getElement. Every validator and
		// accessor below calls getElement().getProfile() at the moment it runs, so each one sees
		// the current profile rather than one captured when the property source was built.
		super(map);
	}

	/**
	 * Builds the descriptor list anew on each call, so descriptors that depend on profile flags
	 * follow the current model state. Descriptors are appended in a fixed order, and the category
	 * set on each one groups it in the property sheet.
	 */
	@Override
    public List<IPropertyDescriptor> getPropertyDescriptorList() {
		// The superclass list is extended in place and returned at the end, so the
		// hierarchy-object descriptors come before the map ones.
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor propertyDescriptor;
		// Line size is a free-text field. Its validator converts the text to an integer and leaves
		// the range check to the map's own rule.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_LINESIZE, LINESIZE_CAPTION);
		propertyDescriptor.setCategory(SIZE_CATEGORY);
		propertyDescriptor.setDescription(LINESIZE_DESCRIPTION);
		// A null return accepts the entry, and any string returned is shown as the error. For
		// example, " 80 " is trimmed and parsed to 80 before the model checks it, while "8x" makes
		// Integer.valueOf throw NumberFormatException, which the second handler turns into the
		// generic invalid-input message.
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					// The parse is repeated in setPropertyValue, because only the text, not this
					// Integer, is passed on once the entry is accepted.
					getElement().validateLineSize(Integer.valueOf(((String) value).trim()));
				} catch (MapModelException mapModelException) {
					// A broken model rule carries its own message, which is shown unchanged.
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					// Catches parse failures and a value that is not a String
					// (ClassCastException), as well as any other unchecked failure raised by the
					// model call.
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Page size follows the same pattern as line size but is checked by the map's page-size
		// rule.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_PAGESIZE, PAGESIZE_CAPTION);
		propertyDescriptor.setCategory(SIZE_CATEGORY);
		propertyDescriptor.setDescription(PAGESIZE_DESCRIPTION);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					getElement().validatePageSize(Integer.valueOf(((String) value).trim()));
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Boolean options use a combo box over booleanStatusLabels. getPropertyValue gives 1 for
		// true and 0 for false, so the label at index 0 stands for false and the one at index 1
		// for true.
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_STANDARDKEYS,
				STANDARDKEYS_CAPTION, booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(STANDARDKEYS_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_UPPERCASE, UPPERCASE_CAPTION,
				booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(UPPERCASE_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		// Field sensitivity is listed only when the connection type is not MAINFRAME. For
		// mainframe connections it is absent from the sheet, although getPropertyValue and
		// setPropertyValue still handle its id.
		if (getConnectionType() != ENaturalProjectConnectionType.MAINFRAME) {
			propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_FIELDSENSITIVE,
					FIELDSENSITIVE_CAPTION, booleanStatusLabels);
			propertyDescriptor.setCategory(GENERAL_CATEGORY);
			propertyDescriptor.setDescription(FIELDSENSITIVE_DESCRIPTION);
			propertyDescriptorList.add(propertyDescriptor);
		}
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_ZEROPRINTING,
				ZEROPRINTING_CAPTION, booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(ZEROPRINTING_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_RIGHTJUSTIFIED,
				RIGHTJUSTIFIED_CAPTION, booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(RIGHTJUSTIFIED_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_MANUALSKIP, MANUALSKIP_CAPTION,
				booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(MANUALSKIP_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_WRITESTATEMENT,
				WRITESTATEMENT_CAPTION, booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(WRITESTATEMENT_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_COLUMNSHIFT,
				COLUMNSHIFT_CAPTION, booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(COLUMNSHIFT_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);

		// The print mode id is written as a literal string that is matched again in
		// getPropertyValue and setPropertyValue, so all three places must keep the same spelling.
		// Its combo index is a position in " CIN".
		propertyDescriptor = new MapComboBoxPropertyDescriptor("hierarchyobject.printmode", PRINT_MODE_CAPTION,
				printModeLabels);
		propertyDescriptor.setCategory(APPEARANCE_CATEGORY);
		propertyDescriptor.setDescription(PRINT_MODE_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		// The control variable is typed in upper case and limited by the editor to
		// MapProfile.MAX_CONTROL_VAR characters, then checked by the profile.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_CONTROLVAR, CONTROLVAR_CAPTION);
		propertyDescriptor.setCategory(APPEARANCE_CATEGORY);
		propertyDescriptor.setDescription(CONTROLVAR_DESCRIPTION);
		((MapTextPropertyDescriptor) propertyDescriptor).setUpperCase(true);
		((MapTextPropertyDescriptor) propertyDescriptor).setTextLimit(MapProfile.MAX_CONTROL_VAR);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					// The text is trimmed here as it is in setPropertyValue, so the value that is
					// validated is the value that gets stored.
					getElement().getProfile().validateControlVar(((String) value).trim());
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Label filler is picked from three fixed labels, and setPropertyValue maps the chosen
		// index to a character through labelFillerValues.
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_LABELFILLER, LABELFILLER_CAPTION,
				labelFillerLabels);
		propertyDescriptor.setCategory(FILLERCHARACTER_CATEGORY);
		propertyDescriptor.setDescription(LABELFILLER_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		// The four filler-character fields share one shape: a text limit of one character and a
		// validator that checks the single character entered.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_OPTIONALPARTIAL,
				OPTIONALPARTIAL_CAPTION);
		propertyDescriptor.setCategory(FILLERCHARACTER_CATEGORY);
		propertyDescriptor.setDescription(OPTIONALPARTIAL_DESCRIPTION);
		((MapTextPropertyDescriptor) propertyDescriptor).setTextLimit(1);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					// Empty text counts as a blank, so clearing the field validates and stores '
					// '; otherwise only the first character is used, with no trimming.
					// setPropertyValue applies the same rule.
					getElement().getProfile().validateOptionalPartial(
							((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Same single-character handling as the optional partial filler, checked by the profile's
		// optional-complete rule.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_OPTIONALCOMPLETE,
				OPTIONALCOMPLETE_CAPTION);
		propertyDescriptor.setCategory(FILLERCHARACTER_CATEGORY);
		propertyDescriptor.setDescription(OPTIONALCOMPLETE_DESCRIPTION);
		((MapTextPropertyDescriptor) propertyDescriptor).setTextLimit(1);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					getElement().getProfile().validateOptionalComplete(
							((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Same single-character handling, checked by the profile's required-partial rule.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_REQUIREDPARTIAL,
				REQUIREDPARTIAL_CAPTION);
		propertyDescriptor.setCategory(FILLERCHARACTER_CATEGORY);
		propertyDescriptor.setDescription(REQUIREDPARTIAL_DESCRIPTION);
		((MapTextPropertyDescriptor) propertyDescriptor).setTextLimit(1);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					getElement().getProfile().validateRequiredPartial(
							((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Same single-character handling, checked by the profile's required-complete rule.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_REQUIREDCOMPLETE,
				REQUIREDCOMPLETE_CAPTION);
		propertyDescriptor.setCategory(FILLERCHARACTER_CATEGORY);
		propertyDescriptor.setDescription(REQUIREDCOMPLETE_DESCRIPTION);
		((MapTextPropertyDescriptor) propertyDescriptor).setTextLimit(1);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					getElement().getProfile().validateRequiredComplete(
							((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);

		// Decimal character uses a plain PropertyDescriptor, which creates no cell editor, so it
		// is shown but cannot be edited in the sheet. setPropertyValue has no branch for its id
		// and would pass it to the superclass.
		propertyDescriptor = new PropertyDescriptor(PROPERTY_DECIMALCHAR, DECIMALCHAR_CAPTION);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(DECIMALCHAR_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		// Auto rule rank is a numeric text field, and the profile decides whether a rank is
		// acceptable.
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_AUTORULERANK, AUTORULERANK_CAPTION);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(AUTORULERANK_DESCRIPTION);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String errorMessage = null;
				try {
					// Any text that Integer.valueOf cannot parse is reported through
					// invalidInputMessage, and the profile's rule is never reached.
					getElement().getProfile().validateAutoRuleRank(Integer.valueOf((String) value));
				} catch (MapModelException mapModelException) {
					errorMessage = mapModelException.getMessage();
				} catch (RuntimeException runtimeException) {
					errorMessage = invalidInputMessage(value);
				}
				return errorMessage;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);
		// Layout properties are listed only while the profile's help-text flag is off. The layout
		// name is upper-cased, limited to MapProfile.MAX_LAYOUT_NAME characters, trimmed and
		// validated by the profile.
		if (!getElement().getProfile().isHelpText()) {
			propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_LAYOUTNAME, LAYOUTNAME_CAPTION);
			propertyDescriptor.setCategory(LAYOUT_CATEGORY);
			propertyDescriptor.setDescription(LAYOUTNAME_DESCRIPTION);
			((MapTextPropertyDescriptor) propertyDescriptor).setUpperCase(true);
			((MapTextPropertyDescriptor) propertyDescriptor).setTextLimit(MapProfile.MAX_LAYOUT_NAME);
			propertyDescriptor.setValidator(new ICellEditorValidator() {
				public String isValid(final Object value) {
					String errorMessage = null;
					try {
						getElement().getProfile().validateLayoutName(((String) value).trim());
					} catch (MapModelException mapModelException) {
						errorMessage = mapModelException.getMessage();
					} catch (RuntimeException runtimeException) {
						errorMessage = invalidInputMessage(value);
					}
					return errorMessage;
				}
			});
			propertyDescriptorList.add(propertyDescriptor);
			// Dynamic layout also needs the write-statement flag to be off, so it appears only
			// when both flags are off.
			if (!getElement().getProfile().isWriteStatement()) {
				propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_DYNAMICLAYOUT,
						DYNAMICLAYOUT_CAPTION, booleanStatusLabels);
				propertyDescriptor.setCategory(LAYOUT_CATEGORY);
				propertyDescriptor.setDescription(DYNAMICLAYOUT_DESCRIPTION);
				propertyDescriptorList.add(propertyDescriptor);
			}
		}
		// The help-map switch is always listed. Its current value decides which of the two help
		// groups below is added on the next rebuild of the list.
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_HELPMAP, HELPMAP_CAPTION,
				booleanStatusLabels);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(HELPMAP_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		// With the help-text flag on, row and column position fields are added and checked against
		// the profile's help line and column rules. With it off and write statement also off, the
		// help routine group is added instead. With help text off and write statement on, neither
		// group appears.
		if (getElement().getProfile().isHelpText()) {
			propertyDescriptor = new MapTextPropertyDescriptor("hierarchyobject.01.row", ROW_CAPTION);
			propertyDescriptor.setCategory(POSITION_CATEGORY);
			propertyDescriptor.setDescription(ROW_DESCRIPTION);
			// Row text is trimmed and parsed before the profile's help-line rule checks it;
			// non-numeric text gets the generic invalid-input message.
			propertyDescriptor.setValidator(new ICellEditorValidator() {
				public String isValid(final Object value) {
					String errorMessage = null;
					try {
						getElement().getProfile().validateHelpLine(Integer.valueOf(((String) value).trim()));
					} catch (MapModelException mapModelException) {
						errorMessage = mapModelException.getMessage();
					} catch (RuntimeException runtimeException) {
						errorMessage = invalidInputMessage(value);
					}
					return errorMessage;
				}
			});
			propertyDescriptorList.add(propertyDescriptor);
			propertyDescriptor = new MapTextPropertyDescriptor("hierarchyobject.02.col", COLUMN_CAPTION);
			propertyDescriptor.setCategory(POSITION_CATEGORY);
			propertyDescriptor.setDescription(COLUMN_DESCRIPTION);
			// Column text gets the same trim-and-parse handling and is checked by the profile's
			// help-column rule.
			propertyDescriptor.setValidator(new ICellEditorValidator() {
				public String isValid(final Object value) {
					String errorMessage = null;
					try {
						getElement().getProfile().validateHelpColumn(Integer.valueOf(((String) value).trim()));
					} catch (MapModelException mapModelException) {
						errorMessage = mapModelException.getMessage();
					} catch (RuntimeException runtimeException) {
						errorMessage = invalidInputMessage(value);
					}
					return errorMessage;
				}
			});
			propertyDescriptorList.add(propertyDescriptor);
		} else if (!getElement().getProfile().isWriteStatement()) {
			// The help routine name is upper-cased in the editor, then trimmed before both
			// validation and storage.
			propertyDescriptor = new MapTextPropertyDescriptor("hierarchyobject.01.helproutine", HELPROUTINE_CAPTION);
			propertyDescriptor.setCategory(HELP_CATEGORY);
			propertyDescriptor.setDescription(HELPROUTINE_DESCRIPTION);
			((MapTextPropertyDescriptor) propertyDescriptor).setUpperCase(true);
			propertyDescriptor.setValidator(new ICellEditorValidator() {
				public String isValid(final Object value) {
					String errorMessage = null;
					try {
						getElement().getProfile().validateHelpRoutine(((String) value).trim());
					} catch (MapModelException mapModelException) {
						errorMessage = mapModelException.getMessage();
					} catch (RuntimeException runtimeException) {
						errorMessage = invalidInputMessage(value);
					}
					return errorMessage;
				}
			});
			propertyDescriptorList.add(propertyDescriptor);
			// Help parameters and the help-field-default switch are listed only when the stored
			// help routine is non-null and not empty.
			String helpRoutine = getElement().getProfile().getHelpRoutine();
			if (helpRoutine != null && helpRoutine.length() > 0) {
				propertyDescriptor = new MapTextPropertyDescriptor("hierarchyobject.02.helpparameters",
						HELPPARAMETERS_CAPTION);
				propertyDescriptor.setCategory(HELP_CATEGORY);
				propertyDescriptor.setDescription(HELPPARAMETERS_DESCRIPTION);
				((MapTextPropertyDescriptor) propertyDescriptor).setUpperCase(true);
				// Parameters are trimmed and then validated by the profile. setPropertyValue trims
				// them the same way before storing.
				propertyDescriptor.setValidator(new ICellEditorValidator() {
					public String isValid(final Object value) {
						String errorMessage = null;
						try {
							getElement().getProfile().validateHelpParameters(((String) value).trim());
						} catch (MapModelException mapModelException) {
							errorMessage = mapModelException.getMessage();
						} catch (RuntimeException runtimeException) {
							errorMessage = invalidInputMessage(value);
						}
						return errorMessage;
					}
				});
				propertyDescriptorList.add(propertyDescriptor);
				// The help-field-default switch uses the same 0/1 boolean encoding as the other
				// combo options.
				propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_HELPFIELDDEFAULT,
						HELPFIELDDEFAULT_CAPTION, booleanStatusLabels);
				propertyDescriptor.setCategory(HELP_CATEGORY);
				propertyDescriptor.setDescription(HELPFIELDDEFAULT_DESCRIPTION);
				propertyDescriptorList.add(propertyDescriptor);
			}
		}
		// Visual mode is read and written on the map itself rather than on its profile, and it is
		// grouped under the RTL category.
		propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_VISUALMODE, VISUALMODE_CAPTION,
				booleanStatusLabels);
		propertyDescriptor.setCategory(RTL_CATEGORY);
		propertyDescriptor.setDescription(VISUALMODE_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);
		return propertyDescriptorList;
	}

	/**
	 * Returns what each cell editor expects: a String for text properties and an Integer index for
	 * combo properties. id must not be null, because id.equals is called on it. Ids are tested in
	 * the written order, and the first match returns.
	 */
	@Override
    public Object getPropertyValue(final Object id) {
		if (id.equals(PROPERTY_LINESIZE)) {
			// Numbers become text for the text editors; for example, a line size of 80 is returned
			// as "80".
			return Integer.valueOf(getElement().getLineSize()).toString();
		}
		if (id.equals(PROPERTY_PAGESIZE)) {
			return Integer.valueOf(getElement().getPageSize()).toString();
		}
		if (id.equals("hierarchyobject.printmode")) {
			// The print mode character is looked up in " CIN": a blank gives 0, 'C' gives 1, 'N'
			// gives 3, and a character not in the string gives -1.
			return " CIN".indexOf(getElement().getProfile().getPrintMode());
		}
		if (id.equals(PROPERTY_VISUALMODE)) {
			// Booleans are returned as 1 for true and 0 for false, matching the (Integer) value >
			// 0 test in setPropertyValue.
			return getElement().isVisualMode() ? 1 : 0;
		}
		if (id.equals(PROPERTY_STANDARDKEYS)) {
			return getElement().getProfile().isStandardKeys() ? 1 : 0;
		}
		if (id.equals(PROPERTY_UPPERCASE)) {
			return getElement().getProfile().isUpperCase() ? 1 : 0;
		}
		if (id.equals(PROPERTY_FIELDSENSITIVE)) {
			return getElement().getProfile().isFieldSensitive() ? 1 : 0;
		}
		if (id.equals(PROPERTY_ZEROPRINTING)) {
			return getElement().getProfile().isZeroPrinting() ? 1 : 0;
		}
		if (id.equals(PROPERTY_RIGHTJUSTIFIED)) {
			return getElement().getProfile().isRightJustified() ? 1 : 0;
		}
		if (id.equals(PROPERTY_MANUALSKIP)) {
			return getElement().getProfile().isManualSkip() ? 1 : 0;
		}
		if (id.equals(PROPERTY_WRITESTATEMENT)) {
			return getElement().getProfile().isWriteStatement() ? 1 : 0;
		}
		if (id.equals(PROPERTY_COLUMNSHIFT)) {
			return getElement().getProfile().isColumnShift() ? 1 : 0;
		}
		if (id.equals(PROPERTY_CONTROLVAR)) {
			// The control variable goes through String.valueOf so that the text editor receives a
			// String.
			return String.valueOf(getElement().getProfile().getControlVar());
		}
		if (id.equals(PROPERTY_HELPMAP)) {
			return getElement().getProfile().isHelpText() ? 1 : 0;
		}
		if (id.equals("hierarchyobject.01.row")) {
			// Help line and column are returned as decimal text, in the same form their validators
			// parse.
			return Integer.valueOf(getElement().getProfile().getHelpLine()).toString();
		}
		if (id.equals("hierarchyobject.02.col")) {
			return Integer.valueOf(getElement().getProfile().getHelpColumn()).toString();
		}
		if (id.equals("hierarchyobject.01.helproutine")) {
			return String.valueOf(getElement().getProfile().getHelpRoutine());
		}
		if (id.equals("hierarchyobject.02.helpparameters")) {
			return String.valueOf(getElement().getProfile().getHelpParameters());
		}
		if (id.equals(PROPERTY_HELPFIELDDEFAULT)) {
			return getElement().getProfile().isHelpDefault() ? 1 : 0;
		}
		if (id.equals(PROPERTY_LABELFILLER)) {
			// A '.' filler yields index 1 and so selects the second label; setPropertyValue
			// reverses this with charAt.
			return labelFillerValues.indexOf(getElement().getProfile().getLabelFiller());
		}
		if (id.equals(PROPERTY_OPTIONALPARTIAL)) {
			// Filler characters are shown as one-character strings, so a blank filler appears as a
			// single space.
			return Character.toString(getElement().getProfile().getOptionalPartial());
		}
		if (id.equals(PROPERTY_OPTIONALCOMPLETE)) {
			return Character.toString(getElement().getProfile().getOptionalComplete());
		}
		if (id.equals(PROPERTY_REQUIREDPARTIAL)) {
			return Character.toString(getElement().getProfile().getRequiredPartial());
		}
		if (id.equals(PROPERTY_REQUIREDCOMPLETE)) {
			return Character.toString(getElement().getProfile().getRequiredComplete());
		}
		if (id.equals(PROPERTY_AUTORULERANK)) {
			// The rank is returned as decimal text, matching the parse done by its validator and
			// its setter.
			return Integer.valueOf(getElement().getProfile().getAutoRuleRank()).toString();
		}
		if (id.equals(PROPERTY_LAYOUTNAME)) {
			return String.valueOf(getElement().getProfile().getLayoutName());
		}
		if (id.equals(PROPERTY_DYNAMICLAYOUT)) {
			return getElement().getProfile().isDynamicLayout() ? 1 : 0;
		}
		if (id.equals(PROPERTY_DECIMALCHAR)) {
			return Character.toString(getElement().getProfile().getDecimalCharacter());
		}
		// Superclass ids, and any id not matched above, are answered by the superclass.
		return super.getPropertyValue(id);
	}

	/**
	 * Writes an edited value back. For combo ids the value is the Integer index; for text ids it
	 * is the String. RuntimeException and MapModelException are logged here instead of being
	 * thrown, so neither reaches the caller.
	 */
	@Override
    public void setPropertyValue(final Object id, final Object value) {
		try {
			if (id.equals(PROPERTY_LINESIZE)) {
				// The trimmed text is parsed again; a NumberFormatException from this parse is
				// caught by the RuntimeException handler and logged.
				getElement().setLineSize(Integer.valueOf(((String) value).trim()));
			} else if (id.equals(PROPERTY_PAGESIZE)) {
				getElement().setPageSize(Integer.valueOf(((String) value).trim()));
			} else if (id.equals("hierarchyobject.printmode")) {
				// Index 2 stores 'I'. Only indexes 0 to 3 are in range; any other index makes
				// charAt throw StringIndexOutOfBoundsException, which is logged.
				getElement().getProfile().setPrintMode(" CIN".charAt((Integer) value));
			} else if (id.equals(PROPERTY_VISUALMODE)) {
				// Any positive index means true, so index 1 turns visual mode on and index 0 turns
				// it off.
				getElement().setVisualMode((Integer) value > 0);
			} else if (id.equals(PROPERTY_STANDARDKEYS)) {
				getElement().getProfile().setStandardKeys((Integer) value > 0);
			} else if (id.equals(PROPERTY_UPPERCASE)) {
				getElement().getProfile().setUpperCase((Integer) value > 0);
			} else if (id.equals(PROPERTY_FIELDSENSITIVE)) {
				getElement().getProfile().setFieldSensitive((Integer) value > 0);
			} else if (id.equals(PROPERTY_ZEROPRINTING)) {
				getElement().getProfile().setZeroPrinting((Integer) value > 0);
			} else if (id.equals(PROPERTY_RIGHTJUSTIFIED)) {
				getElement().getProfile().setRightJustified((Integer) value > 0);
			} else if (id.equals(PROPERTY_MANUALSKIP)) {
				getElement().getProfile().setManualSkip((Integer) value > 0);
			} else if (id.equals(PROPERTY_WRITESTATEMENT)) {
				getElement().getProfile().setWriteStatement((Integer) value > 0);
			} else if (id.equals(PROPERTY_COLUMNSHIFT)) {
				getElement().getProfile().setColumnShift((Integer) value > 0);
			} else if (id.equals(PROPERTY_CONTROLVAR)) {
				getElement().getProfile().setControlVar(((String) value).trim());
			} else if (id.equals(PROPERTY_HELPMAP)) {
				// Changing the help-map flag changes which help descriptors
				// getPropertyDescriptorList builds on its next call.
				getElement().getProfile().setHelpText((Integer) value > 0);
			} else if (id.equals("hierarchyobject.01.row")) {
				// Row and column text is trimmed and parsed to an int before it is stored.
				getElement().getProfile().setHelpLine(Integer.valueOf(((String) value).trim()));
			} else if (id.equals("hierarchyobject.02.col")) {
				getElement().getProfile().setHelpColumn(Integer.valueOf(((String) value).trim()));
			} else if (id.equals("hierarchyobject.01.helproutine")) {
				getElement().getProfile().setHelpRoutine(((String) value).trim());
			} else if (id.equals("hierarchyobject.02.helpparameters")) {
				getElement().getProfile().setHelpParameters(((String) value).trim());
			} else if (id.equals(PROPERTY_HELPFIELDDEFAULT)) {
				getElement().getProfile().setHelpDefault((Integer) value > 0);
			} else if (id.equals(PROPERTY_LABELFILLER)) {
				// Index 0 stores a blank, 1 a period and 2 an underscore; an index outside 0 to 2
				// throws and is logged.
				getElement().getProfile().setLabelFiller(labelFillerValues.charAt((Integer) value));
			} else if (id.equals(PROPERTY_OPTIONALPARTIAL)) {
				// The first character is stored without trimming, so a typed blank is kept as a
				// blank filler, and empty text also stores a blank.
				getElement().getProfile()
						.setOptionalPartial(((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
			} else if (id.equals(PROPERTY_OPTIONALCOMPLETE)) {
				getElement().getProfile()
						.setOptionalComplete(
								((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
			} else if (id.equals(PROPERTY_REQUIREDPARTIAL)) {
				getElement().getProfile()
						.setRequiredPartial(((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
			} else if (id.equals(PROPERTY_REQUIREDCOMPLETE)) {
				getElement().getProfile()
						.setRequiredComplete(
								((String) value).length() > 0 ? ((String) value).charAt(0) : ' ');
			} else if (id.equals(PROPERTY_AUTORULERANK)) {
				// Unlike its validator, this branch trims the text before parsing it.
				getElement().getProfile().setAutoRuleRank(Integer.valueOf(((String) value).trim()));
			} else if (id.equals(PROPERTY_LAYOUTNAME)) {
				// The layout name is trimmed before it is stored, matching the trim done by its
				// validator.
				getElement().getProfile().setLayoutName(((String) value).trim());
			} else if (id.equals(PROPERTY_DYNAMICLAYOUT)) {
				getElement().getProfile().setDynamicLayout((Integer) value > 0);
			} else {
				// Ids not handled here go to the superclass inside the same try, so failures there
				// are logged the same way.
				super.setPropertyValue(id, value);
			}
		} catch (RuntimeException runtimeException) {
			// Logs unchecked failures such as NumberFormatException, ClassCastException or an
			// out-of-range index.
			logException(runtimeException);
		} catch (MapModelException mapModelException) {
			// MapModelException is not a RuntimeException, so this second handler catches the
			// model rule violations thrown by the setters.
			logException(mapModelException);
		}
	}
}
