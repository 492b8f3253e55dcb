/*
 * Builds the Eclipse property-sheet rows for one data field on a map and writes sheet edits back
 * to that field. getPropertyDescriptorList adds to the inherited list, and which rows appear, and
 * whether each is read-only, text or a combo, depends on the field's type and format, the
 * enclosing map's profile and whether a help routine is set. getPropertyValue turns each model
 * value into what its row expects: a combo index for editable choices, a label string for
 * read-only rows, or text. setPropertyValue maps edits back through the same parallel label/value
 * tables and logs failures instead of throwing them. Each call to getPropertyDescriptorList reads
 * the field's current state, so a later call after a format or type change returns a different set
 * of rows.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.DataField.DataFieldType;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.rules.base.internal.ESystemVariable;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The PropertySource (in the DesignPattern sense) for DataFields.
 * 
 */
public class DataFieldPropertySource extends FieldPropertySource<DataField> {
	/**
	 * These ids are the keys compared in getPropertyValue and setPropertyValue. The other rows use
	 * literal id strings repeated in all three methods, so renaming an id means changing every
	 * occurrence, or the row silently falls through to the superclass.
	 */
	protected static final String PROPERTY_NAME = "field.01.name"; //$NON-NLS-1$
	protected static final String PROPERTY_FORMAT = "field.02.format"; //$NON-NLS-1$
	protected static final String PROPERTY_LENGTH = "field.03.length"; //$NON-NLS-1$
	protected static final String PROPERTY_FIELDTYPE = "datafield.04.fieldtype"; //$NON-NLS-1$

	protected static final String VARIABLE_CATEGORY = Messages.DataFieldPropertySource_VariableCategory;
	protected static final String NAME_CAPTION = Messages.DataFieldPropertySource_NameCaption;
	protected static final String FORMAT_CAPTION = Messages.DataFieldPropertySource_FormatCaption;
	protected static final String LENGTH_CAPTION = Messages.DataFieldPropertySource_LengthCaption;
	protected static final String TYPE_CAPTION = Messages.DataFieldPropertySource_FieldTypeCaption;

	protected static final String NAME_DESCRIPTION = Messages.DataFieldPropertySource_NameDescription;
	protected static final String FORMAT_DESCRIPTION = Messages.DataFieldPropertySource_FormatDescription;
	protected static final String LENGTH_DESCRIPTION = Messages.DataFieldPropertySource_LengthDescription;
	protected static final String FIELDTYPE_DESCRIPTION = Messages.DataFieldPropertySource_FieldTypeDescription;

	/**
	 * formatLabels and formatValues are parallel arrays of ten entries: the combo reports the
	 * position of the chosen label, and that position indexes formatValues. For example, index 4
	 * (the Integer label) selects FORMAT_I. Reordering one array without the other changes which
	 * format an edit stores.
	 */
	static final String[] formatLabels = { Messages.DataFieldPropertySource_Alpha, Messages.DataFieldPropertySource_Binary,
			Messages.DataFieldPropertySource_Date, Messages.DataFieldPropertySource_Float, Messages.DataFieldPropertySource_Integer,
			Messages.DataFieldPropertySource_Logical, Messages.DataFieldPropertySource_Numeric, Messages.DataFieldPropertySource_Packed,
			Messages.DataFieldPropertySource_Time, Messages.DataFieldPropertySource_Unicode };
	/**
	 * Parallel to typeValues, five entries. The type row is read-only, so these labels are only
	 * looked up for display and never turned back into a type.
	 */
	static final String[] typeLabels = { Messages.DataFieldPropertySource_UserDefined, Messages.DataFieldPropertySource_DataArea,
			Messages.DataFieldPropertySource_ViewField, Messages.DataFieldPropertySource_SystemVariable, Messages.DataFieldPropertySource_Undefined };

	static final EFormat[] formatValues = { DataField.FORMAT_A, DataField.FORMAT_B, DataField.FORMAT_D, DataField.FORMAT_F,
			DataField.FORMAT_I, DataField.FORMAT_L, DataField.FORMAT_N, DataField.FORMAT_P, DataField.FORMAT_T, DataField.FORMAT_U };
	static final DataFieldType[] typeValues = { DataFieldType.USER_DEFINED, DataFieldType.DATA_AREA, DataFieldType.VIEW,
			DataFieldType.SYSTEM, DataFieldType.UNDEFINED };

	public DataFieldPropertySource(DataField field) {
		super(field);
	}

	/**
	 * Starts from the superclass list and appends rows in a fixed order. The type/format/length
	 * rows are always added, format-specific length and numeric-option rows are added by format,
	 * I/O attribute rows are added by map profile, and help parameters are added only when a help
	 * routine exists. Validators call the field's validate methods and return the exception
	 * message as the error text; returning null accepts the value, as the ICellEditorValidator
	 * contract requires.
	 */
	@Override
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;

		// Read once and used for several decisions: SYSTEM and VIEW fields get read-only format
		// and length rows, and VIEW fields also get a read-only name.
		DataFieldType fieldType = getElement().getType();

		// A plain PropertyDescriptor has no cell editor, so the field type is shown but cannot be
		// edited here.
		descriptor = new PropertyDescriptor(PROPERTY_FIELDTYPE, TYPE_CAPTION);
		descriptor.setCategory(VARIABLE_CATEGORY);
		descriptor.setDescription(FIELDTYPE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		// Names are forced to upper case and cut at DataField.MAX_NAME_LENGTH characters while
		// typing; a VIEW field's name cannot be edited.
		descriptor = new MapTextPropertyDescriptor(PROPERTY_NAME, NAME_CAPTION);
		descriptor.setCategory(VARIABLE_CATEGORY);
		descriptor.setDescription(NAME_DESCRIPTION);
		((MapTextPropertyDescriptor) descriptor).setUpperCase(true);
		((MapTextPropertyDescriptor) descriptor).setTextLimit(DataField.MAX_NAME_LENGTH);
		((MapTextPropertyDescriptor) descriptor).setReadonly(fieldType == DataFieldType.VIEW);
		// The validator trims the input exactly as setPropertyValue does before setName, so the
		// string validated is the one that would be stored.
		descriptor.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				try {
					getElement().validateName(((String) value).trim());
				} catch (MapModelException e) {
					return e.getMessage();
				}
				return null;
			}
		});
		propertyDescriptorList.add(descriptor);

		// The descriptor kind chosen here must agree with getPropertyValue, which returns a label
		// string for SYSTEM and VIEW fields and a combo index otherwise.
		if (fieldType == DataFieldType.SYSTEM || fieldType == DataFieldType.VIEW) {
			descriptor = new PropertyDescriptor(PROPERTY_FORMAT, FORMAT_CAPTION);
		} else {
			descriptor = new MapComboBoxPropertyDescriptor(PROPERTY_FORMAT, FORMAT_CAPTION, formatLabels);
		}
		descriptor.setCategory(VARIABLE_CATEGORY);
		descriptor.setDescription(FORMAT_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		EFormat format = getElement().getFormat();

		// Formats D, L and T get no length row at all. Every other format gets one, read-only for
		// SYSTEM and VIEW fields.
		if (format != DataField.FORMAT_D && format != DataField.FORMAT_L && format != DataField.FORMAT_T) {
			if (fieldType == DataFieldType.SYSTEM || fieldType == DataFieldType.VIEW) {
				descriptor = new PropertyDescriptor(PROPERTY_LENGTH, LENGTH_CAPTION);
			} else {
				descriptor = new MapTextPropertyDescriptor(PROPERTY_LENGTH, LENGTH_CAPTION);
				// The text is split by splitDecimalInput into a length and an optional second
				// part; when only one part comes back the precision checked is 0. Any
				// RuntimeException from parsing or casting becomes the generic invalid-input
				// message instead of escaping the editor.
				descriptor.setValidator(new ICellEditorValidator() {
					public String isValid(Object value) {
						try {
							int[] lengths = splitDecimalInput((String) value);
							getElement().validateLength(lengths[0], lengths.length > 1 ? lengths[1] : 0);
						} catch (MapModelException e) {
							return e.getMessage();
						} catch (RuntimeException e) {
							return invalidInputMessage(value);
						}
						return null;
					}
				});
			}
			descriptor.setCategory(VARIABLE_CATEGORY);
			descriptor.setDescription(LENGTH_DESCRIPTION);
			propertyDescriptorList.add(descriptor);
		}

		// Alpha length and display length are offered only for formats A and U.
		if (format == DataField.FORMAT_A || format == DataField.FORMAT_U) {
			descriptor = new MapTextPropertyDescriptor("field.alphalength", ALPHA_LENGTH_CAPTION); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(ALPHA_LENGTH_DESCRIPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					try {
						// Integer.valueOf throws NumberFormatException on empty or non-numeric
						// text, which the RuntimeException branch turns into the invalid-input
						// message.
						getElement().validateAl(Integer.valueOf(((String) value).trim()));
					} catch (MapModelException e) {
						return e.getMessage();
					} catch (RuntimeException e) {
						return invalidInputMessage(value);
					}
					return null;
				}
			});
			propertyDescriptorList.add(descriptor);

			descriptor = new MapTextPropertyDescriptor("field.displaylength", DISPLAY_LENGTH_CAPTION); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(DISPLAY_LENGTH_DESCRIPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					try {
						getElement().validateDl(Integer.valueOf(((String) value).trim()));
					} catch (MapModelException e) {
						return e.getMessage();
					} catch (RuntimeException e) {
						return invalidInputMessage(value);
					}
					return null;
				}
			});
			propertyDescriptorList.add(descriptor);
		}

		// Numeric length, which accepts an optional decimal part like the length row, is offered
		// for formats B, I, N and P.
		if (format == DataField.FORMAT_B || format == DataField.FORMAT_I || format == DataField.FORMAT_N || format == DataField.FORMAT_P) {
			descriptor = new MapTextPropertyDescriptor("field.numericlength", NUMERIC_LENGTH_CAPTION); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(NUMERIC_LENGTH_DESCRIPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					try {
						int[] lengths = splitDecimalInput((String) value);
						getElement().validateNl(lengths[0], lengths.length > 1 ? lengths[1] : 0);
					} catch (MapModelException e) {
						return e.getMessage();
					} catch (RuntimeException e) {
						return invalidInputMessage(value);
					}
					return null;
				}
			});
			propertyDescriptorList.add(descriptor);
		}

		// Float length is offered only for format F.
		if (format == DataField.FORMAT_F) {
			descriptor = new MapTextPropertyDescriptor("field.floatlength", FLOAT_LENGTH_CAPTION); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(FLOAT_LENGTH_DESCRIPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					try {
						getElement().validateFl(Integer.valueOf(((String) value).trim()));
					} catch (MapModelException e) {
						return e.getMessage();
					} catch (RuntimeException e) {
						return invalidInputMessage(value);
					}
					return null;
				}
			});
			propertyDescriptorList.add(descriptor);
		}

		// Sign position and zero print are on/off combos for formats F, I, N and P;
		// setPropertyValue treats any index above 0 as on.
		if (format == DataField.FORMAT_F || format == DataField.FORMAT_I || format == DataField.FORMAT_N || format == DataField.FORMAT_P) {
			descriptor = new MapComboBoxPropertyDescriptor("field.signposition", SIGN_POSITION_CAPTION, onOffStatusLabels); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(SIGN_POSITION_DESCRIPTION);
			propertyDescriptorList.add(descriptor);

			descriptor = new MapComboBoxPropertyDescriptor("field.zeroprint", ZERO_PRINT_CAPTION, onOffStatusLabels); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(ZERO_PRINT_DESCRIPTION);
			propertyDescriptorList.add(descriptor);
		}

		// Date format is offered only for format D.
		if (format == DataField.FORMAT_D) {
			descriptor = new MapComboBoxPropertyDescriptor("field.dateformat", DATE_FORMAT_CAPTION, dateFormatLabels); //$NON-NLS-1$
			descriptor.setCategory(GENERAL_CATEGORY);
			descriptor.setDescription(DATE_FORMAT_DESCRIPTION);
			propertyDescriptorList.add(descriptor);
		}

		descriptor = new MapComboBoxPropertyDescriptor("hierarchyobject.printmode", PRINT_MODE_CAPTION, printModeLabels); //$NON-NLS-1$
		descriptor.setCategory(APPEARANCE_CATEGORY);
		descriptor.setDescription(PRINT_MODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new MapComboBoxPropertyDescriptor("field.representation", REPRESENTATION_CAPTION, representationLabels); //$NON-NLS-1$
		descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
		descriptor.setDescription(REPRESENTATION_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new MapComboBoxPropertyDescriptor("field.alignment", ALIGNMENT_CAPTION, alignmentLabels); //$NON-NLS-1$
		descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
		descriptor.setDescription(ALIGNMENT_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		// The I/O rows depend on the map that contains this field. Without a containing map, or
		// without a profile, or when the profile reports isWriteStatement, none of the four I/O
		// rows are added.
		IMap map = getElement().find(IMap.class);
		if (map != null) {
			IMapProfile profile = map.getProfile();

			if (profile != null && !profile.isWriteStatement()) {
				// A SYSTEM field whose name resolves to a non-modifiable system variable gets a
				// read-only I/O row. An unknown system variable, or a modifiable one, keeps the
				// combo.
				if (fieldType == DataFieldType.SYSTEM && Map.findSystemVariable(getElement().getName()) != null
						&& !Map.findSystemVariable(getElement().getName()).isModifiable()) {
					descriptor = new PropertyDescriptor("field.iocharacteristics", IO_CHARACTERISTICS_CAPTION); //$NON-NLS-1$
				} else {
					descriptor = new MapComboBoxPropertyDescriptor("field.iocharacteristics", IO_CHARACTERISTICS_CAPTION, ioCharacteristicsLabels); //$NON-NLS-1$
				}
				descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
				descriptor.setDescription(IO_CHARACTERISTICS_DESCRIPTION);
				propertyDescriptorList.add(descriptor);

				// Mandatory input, input length and filler character only apply when the I/O
				// characteristic is not 'O'. The filler text is limited to one character to match
				// setPropertyValue, which keeps only the first character.
				if (getElement().getAttributes().getIoCharacteristics() != 'O') {
					descriptor = new MapComboBoxPropertyDescriptor("field.mandatoryinput", MANDATORY_INPUT_CAPTION, mandatoryInputLabels); //$NON-NLS-1$
					descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
					descriptor.setDescription(MANDATORY_INPUT_DESCRIPTION);
					propertyDescriptorList.add(descriptor);

					descriptor = new MapComboBoxPropertyDescriptor("field.inputlength", INPUT_LENGTH_CAPTION, inputLengthLabels); //$NON-NLS-1$
					descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
					descriptor.setDescription(INPUT_LENGTH_DESCRIPTION);
					propertyDescriptorList.add(descriptor);

					descriptor = new MapTextPropertyDescriptor("field.fillerchar", FILLER_CHAR_CAPTION); //$NON-NLS-1$
					descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
					descriptor.setDescription(FILLER_CHAR_DESCRIPTION);
					((MapTextPropertyDescriptor) descriptor).setTextLimit(1);
					propertyDescriptorList.add(descriptor);
				}
			}
		}

		descriptor = new MapComboBoxPropertyDescriptor("field.casing", CASING_CAPTION, casingLabels); //$NON-NLS-1$
		descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
		descriptor.setDescription(CASING_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new MapComboBoxPropertyDescriptor("field.colordefinition", COLOR_DEFINITION_CAPTION, colorDefinitionLabels); //$NON-NLS-1$
		descriptor.setCategory(APPEARANCE_CATEGORY);
		descriptor.setDescription(COLOR_DEFINITION_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		// Read-only descriptor whose value from getPropertyValue is a
		// ControlVariablePropertySource object rather than text.
		descriptor = new PropertyDescriptor("field.controlvar", CONTROL_VAR_CAPTION); //$NON-NLS-1$
		descriptor.setCategory(GENERAL_CATEGORY);
		descriptor.setDescription(CONTROL_VAR_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new MapTextPropertyDescriptor("field.dynamicatt", DYNAMIC_ATT_CAPTION); //$NON-NLS-1$
		descriptor.setCategory(GENERAL_CATEGORY);
		descriptor.setDescription(DYNAMIC_ATT_DESCRIPTION);
		((MapTextPropertyDescriptor) descriptor).setUpperCase(true);
		// Like the name row, the validator trims before validating, matching the trimmed value
		// setDy receives.
		descriptor.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				try {
					getElement().validateDy(((String) value).trim());
				} catch (MapModelException e) {
					return e.getMessage();
				}
				return null;
			}
		});
		propertyDescriptorList.add(descriptor);

		descriptor = new MapTextPropertyDescriptor("field.editmask", EDIT_MASK_CAPTION); //$NON-NLS-1$
		descriptor.setCategory(GENERAL_CATEGORY);
		descriptor.setDescription(EDIT_MASK_DESCRIPTION);
		descriptor.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				try {
					getElement().validateEm(((String) value).trim());
				} catch (MapModelException e) {
					return e.getMessage();
				}
				return null;
			}
		});
		propertyDescriptorList.add(descriptor);

		descriptor = new MapTextPropertyDescriptor("hierarchyobject.01.helproutine", HELPROUTINE_CAPTION); //$NON-NLS-1$
		descriptor.setCategory(HELP_CATEGORY);
		descriptor.setDescription(HELPROUTINE_DESCRIPTION);
		((MapTextPropertyDescriptor) descriptor).setUpperCase(true);
		descriptor.setValidator(new ICellEditorValidator() {
			public String isValid(Object value) {
				try {
					getElement().validateHelpRoutine(((String) value).trim());
				} catch (MapModelException e) {
					return e.getMessage();
				}
				return null;
			}
		});
		propertyDescriptorList.add(descriptor);

		// The help-parameters row appears only when the help routine is non-null and non-empty, so
		// it is absent until a routine has been set and the list is requested again.
		String helpRoutine = getElement().getHelpRoutine();
		if (helpRoutine != null && helpRoutine.length() > 0) {
			descriptor = new MapTextPropertyDescriptor("hierarchyobject.02.helpparameters", HELPPARAMETERS_CAPTION); //$NON-NLS-1$
			descriptor.setCategory(HELP_CATEGORY);
			descriptor.setDescription(HELPPARAMETERS_DESCRIPTION);
			((MapTextPropertyDescriptor) descriptor).setUpperCase(true);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					try {
						getElement().validateHelpParameters(((String) value).trim());
					} catch (MapModelException e) {
						return e.getMessage();
					}
					return null;
				}
			});
			propertyDescriptorList.add(descriptor);
		}

		return propertyDescriptorList;
	}

	/**
	 * Get the property value object that will be returned in the property sheet.
	 * 
	 * @param id
	 *            the property id
	 * @return Object the property value as seen by the property sheet
	 */
	@Override
	public Object getPropertyValue(Object id) {
		// Property ids are compared in turn; anything not handled here, including a lookup that
		// finds no matching table entry, ends at super.getPropertyValue(id).
		if (id.equals(PROPERTY_NAME)) {
			return String.valueOf(getElement().getName());
		}
		if (id.equals(PROPERTY_FIELDTYPE)) {
			// Returns the label at the position of the field's type in typeValues. If the type is
			// missing from the table, the loop ends without returning and the superclass is asked.
			DataFieldType type = getElement().getType();
			for (int i = 0; i < typeValues.length; ++i) {
				if (typeValues[i] == type) {
					return String.valueOf(typeLabels[i]);
				}
			}
		} else if (id.equals(PROPERTY_FORMAT)) {
			// Finds the format's position first, then decides the shape: a SYSTEM or VIEW field
			// gets the label text for its read-only row, and any other field gets the Integer
			// index for its combo.
			EFormat format = getElement().getFormat();
			for (int i = 0; i < formatValues.length; ++i) {
				if (formatValues[i] == format) {
					DataFieldType fieldType = getElement().getType();
					if (fieldType == DataFieldType.SYSTEM || fieldType == DataFieldType.VIEW) {
						return String.valueOf(formatLabels[i]);
					} else {
						return i;
					}
				}
			}
		} else if (id.equals(PROPERTY_LENGTH)) {
			// Example: length 7 with precision 2 and decimal character ',' gives "7,2"; precision
			// 0 gives just "7".
			String s = Integer.toString(getElement().getLength());
			if (getElement().getPrecision() > 0) {
				s += Character.toString(getElement().getDecimalCharacter()) + Integer.toString(getElement().getPrecision());
			}
			return s;
		} else if (id.equals("field.alphalength")) { //$NON-NLS-1$
			return Integer.toString(getElement().getAl());
		} else if (id.equals("field.numericlength")) { //$NON-NLS-1$
			// Built the same way as the length text, from the numeric length and its decimal
			// places.
			String s = Integer.toString(getElement().getNl());
			if (getElement().getNl_dp() > 0) {
				s += Character.toString(getElement().getDecimalCharacter()) + Integer.toString(getElement().getNl_dp());
			}
			return s;
		} else if (id.equals("field.floatlength")) { //$NON-NLS-1$
			return Integer.toString(getElement().getFl());
		} else if (id.equals("field.displaylength")) { //$NON-NLS-1$
			return Integer.toString(getElement().getDl());
		} else if (id.equals("field.signposition")) { //$NON-NLS-1$
			// Booleans become combo indexes 1 and 0, the inverse of the index > 0 test in
			// setPropertyValue.
			return getElement().isSg() ? 1 : 0;
		} else if (id.equals("field.zeroprint")) { //$NON-NLS-1$
			return getElement().isZp() ? 1 : 0;
		} else if (id.equals("field.dateformat")) { //$NON-NLS-1$
			// Returns the index of the field's date-format character in dateFormatValues; an
			// unmatched character falls through to the superclass.
			char format = getElement().getDf();
			for (int i = 0; i < dateFormatValues.length; ++i) {
				if (dateFormatValues[i] == format) {
					return i;
				}
			}
		} else if (id.equals("hierarchyobject.printmode")) { //$NON-NLS-1$
			// the combo index is the position of the print mode character in " CIN"
			return " CIN".indexOf(getElement().getPm()); //$NON-NLS-1$
		} else if (id.equals("field.representation")) { //$NON-NLS-1$
			char representation = getElement().getAttributes().getRepresentation();
			for (int i = 0; i < representationValues.length; ++i) {
				if (representationValues[i] == representation) {
					return i;
				}
			}
		} else if (id.equals("field.alignment")) { //$NON-NLS-1$
			char alignment = getElement().getAttributes().getAlignment();
			for (int i = 0; i < alignmentValues.length; ++i) {
				if (alignmentValues[i] == alignment) {
					return i;
				}
			}
		} else if (id.equals("field.iocharacteristics")) { //$NON-NLS-1$
			// The row was made read-only for a non-modifiable system variable, so in that case the
			// label of the 'O' entry is returned as text instead of the current index. For any
			// other field, the index of the current characteristic is returned.
			char characteristics = getElement().getAttributes().getIoCharacteristics();
			for (int i = 0; i < ioCharacteristicsValues.length; ++i) {
				if (ioCharacteristicsValues[i] == characteristics) {
					DataFieldType fieldType = getElement().getType();
					if (fieldType != DataFieldType.SYSTEM) {
						return i;
					} else {
						ESystemVariable systemVariable = Map.findSystemVariable(getElement().getName());
						if (systemVariable == null || systemVariable.isModifiable()) {
							return i;
						} else {
							for (int k = 0; k < ioCharacteristicsValues.length; ++k) {
								if (ioCharacteristicsValues[k] == 'O') {
									return String.valueOf(ioCharacteristicsLabels[k]);
								}
							}
						}
					}
				}
			}
		} else if (id.equals("field.mandatoryinput")) { //$NON-NLS-1$
			char mandatory = getElement().getAttributes().getMandatory();
			for (int i = 0; i < mandatoryInputValues.length; ++i) {
				if (mandatoryInputValues[i] == mandatory) {
					return i;
				}
			}
		} else if (id.equals("field.inputlength")) { //$NON-NLS-1$
			char length = getElement().getAttributes().getLengthCharacteristics();
			for (int i = 0; i < inputLengthValues.length; ++i) {
				if (inputLengthValues[i] == length) {
					return i;
				}
			}
		} else if (id.equals("field.casing")) { //$NON-NLS-1$
			char casing = getElement().getAttributes().getUpperLowerCase();
			for (int i = 0; i < casingValues.length; ++i) {
				if (casingValues[i] == casing) {
					return i;
				}
			}
		} else if (id.equals("field.fillerchar")) { //$NON-NLS-1$
			char filler = getElement().getAttributes().getFiller();
			// A filler of '\0' is shown as an empty string, and setPropertyValue maps an empty
			// string back to '\0', so an unset filler round-trips.
			return filler != '\0' ? Character.toString(filler) : ""; //$NON-NLS-1$
		} else if (id.equals("field.colordefinition")) { //$NON-NLS-1$
			// The colour is read through getCd().getCd() and returned as its index in
			// colorDefinitionValues.
			ColorDefinition.Color color = getElement().getCd().getCd();
			for (int i = 0; i < colorDefinitionValues.length; ++i) {
				if (colorDefinitionValues[i] == color) {
					return i;
				}
			}
		} else if (id.equals("field.controlvar")) { //$NON-NLS-1$
			// A new ControlVariablePropertySource over the same field is created on each request.
			return new ControlVariablePropertySource(getElement());
		} else if (id.equals("field.dynamicatt")) { //$NON-NLS-1$
			return String.valueOf(getElement().getDy());
		} else if (id.equals("field.editmask")) { //$NON-NLS-1$
			return String.valueOf(getElement().getEm());
		} else if (id.equals("hierarchyobject.01.helproutine")) { //$NON-NLS-1$
			return String.valueOf(getElement().getHelpRoutine());
		} else if (id.equals("hierarchyobject.02.helpparameters")) { //$NON-NLS-1$
			return String.valueOf(getElement().getHelpParameters());
		}
		return super.getPropertyValue(id);
	}

	/**
	 * Combo rows arrive as Integer indexes into the same value tables used for display, and most
	 * text rows are trimmed before being stored. Ids not handled here go to the superclass inside
	 * the same try. Any RuntimeException (bad cast, bad number, index out of range) or
	 * MapModelException is logged and the edit is dropped without a rethrow.
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		try {
			if (id.equals(PROPERTY_NAME)) {
				getElement().setName(((String) value).trim());
			} else if (id.equals(PROPERTY_FORMAT)) {
				// The combo index selects from formatValues in the same order as formatLabels. An
				// out-of-range index throws, and the edit is logged and ignored.
				getElement().setFormat(formatValues[((Integer) value).intValue()]);
			} else if (id.equals(PROPERTY_LENGTH)) {
				int[] lengths = splitDecimalInput((String) value);
				// One part sets the length with precision 0; two parts set length and precision
				// together.
				getElement().setLength(lengths[0], lengths.length > 1 ? lengths[1] : 0);
			} else if (id.equals("field.alphalength")) { //$NON-NLS-1$
				getElement().setAl(Integer.valueOf(((String) value).trim()));
			} else if (id.equals("field.numericlength")) { //$NON-NLS-1$
				int[] lengths = splitDecimalInput((String) value);
				getElement().setNl(lengths[0], lengths.length > 1 ? lengths[1] : 0);
			} else if (id.equals("field.floatlength")) { //$NON-NLS-1$
				getElement().setFl(Integer.valueOf(((String) value).trim()));
			} else if (id.equals("field.displaylength")) { //$NON-NLS-1$
				getElement().setDl(Integer.valueOf(((String) value).trim()));
			} else if (id.equals("field.signposition")) { //$NON-NLS-1$
				// Any index above 0 means on; index 0 means off.
				getElement().setSg(((Integer) value).intValue() > 0);
			} else if (id.equals("field.zeroprint")) { //$NON-NLS-1$
				getElement().setZp(((Integer) value).intValue() > 0);
			} else if (id.equals("field.dateformat")) { //$NON-NLS-1$
				getElement().setDf(dateFormatValues[((Integer) value).intValue()]);
			} else if (id.equals("hierarchyobject.printmode")) { //$NON-NLS-1$
				// The index picks a character from " CIN": index 0 stores a space and index 2
				// stores 'I'. This mirrors the indexOf used when the value is read.
				getElement().setPm(" CIN".charAt(((Integer) value).intValue())); //$NON-NLS-1$
			} else if (id.equals("field.representation")) { //$NON-NLS-1$
				getElement().getAttributes().setRepresentation(representationValues[((Integer) value).intValue()]);
			} else if (id.equals("field.alignment")) { //$NON-NLS-1$
				getElement().getAttributes().setAlignment(alignmentValues[((Integer) value).intValue()]);
			} else if (id.equals("field.iocharacteristics")) { //$NON-NLS-1$
				// The index comes from the combo, which exists only when the row is editable.
				getElement().getAttributes().setIoCharacteristics(ioCharacteristicsValues[((Integer) value).intValue()]);
			} else if (id.equals("field.mandatoryinput")) { //$NON-NLS-1$
				getElement().getAttributes().setMandatory(mandatoryInputValues[((Integer) value).intValue()]);
			} else if (id.equals("field.inputlength")) { //$NON-NLS-1$
				getElement().getAttributes().setLengthCharacteristics(inputLengthValues[((Integer) value).intValue()]);
			} else if (id.equals("field.casing")) { //$NON-NLS-1$
				getElement().getAttributes().setUpperLowerCase(casingValues[((Integer) value).intValue()]);
			} else if (id.equals("field.fillerchar")) { //$NON-NLS-1$
				// The filler is not trimmed, so a single space is stored as the filler. Only the
				// first character is kept, and empty text clears it to '\0'.
				getElement().getAttributes().setFiller(((String) value).length() > 0 ? ((String) value).charAt(0) : '\0');
			} else if (id.equals("field.colordefinition")) { //$NON-NLS-1$
				getElement().getCd().setCd(colorDefinitionValues[((Integer) value).intValue()]);
			} else if (id.equals("field.dynamicatt")) { //$NON-NLS-1$
				getElement().setDy(((String) value).trim());
			} else if (id.equals("field.editmask")) { //$NON-NLS-1$
				getElement().setEm(((String) value).trim());
			} else if (id.equals("hierarchyobject.01.helproutine")) { //$NON-NLS-1$
				getElement().setHelpRoutine(((String) value).trim());
			} else if (id.equals("hierarchyobject.02.helpparameters")) { //$NON-NLS-1$
				getElement().setHelpParameters(((String) value).trim());
			} else {
				super.setPropertyValue(id, value);
			}
		} catch (RuntimeException e) {
			logException(e);
		} catch (MapModelException e) {
			logException(e);
		}
	}

}
