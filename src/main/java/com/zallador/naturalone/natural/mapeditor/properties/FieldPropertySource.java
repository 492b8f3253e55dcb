/*
 * Supplies the property-sheet rows for a map field and converts between the field model and the
 * values the sheet edits. getPropertyDescriptorList builds descriptors for position, size and, for
 * fields that support arrays, array settings. getPropertyValue turns each id into a display
 * string, a combo index or a nested source object. setPropertyValue parses edits and writes them
 * back to the field or its array manager. All three methods key on the same id strings, and the
 * label and value arrays are parallel tables in which a combo index picks the model value at the
 * same position.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.IArraySupport;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Providing a property source which represents the properties and their
 * attributes of a field.
 */
public abstract class FieldPropertySource<E extends IField> extends
		HierarchyObjectPropertySource<E> {

	/**
	 * Id for the number of array dimensions; it also begins with PROPERTY_DIMENSION, which is why
	 * getPropertyValue must test it by equality before the prefix test.
	 */
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_DIMENSIONS = "field.dimensions";
	/**
	 * Prefix for per-dimension ids: the dimension number is appended, giving "field.dimension1",
	 * "field.dimension2" and so on, and getPropertyValue parses that suffix back into an int.
	 */
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_DIMENSION = "field.dimension";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_LAYOUT = "field.layout";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_GROUPING = "field.grouping";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_SPACING = "field.spacing";
	/**
	 * Id whose value travels as an int, 1 for wrapped and 0 for not wrapped;
	 * getPropertyDescriptorList adds no row for it here.
	 */
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_WRAPPED = "field.wrapped";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_REPRESENTATION = "field.representation";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_ALIGNMENT = "field.alignment";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_IO_CHARACTERISTICS = "field.iocharacteristics";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_MANDATORY_INPUT = "field.mandatoryinput";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_INPUT_LENGTH = "field.inputlength";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_CASING = "field.casing";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_FILLER_CHAR = "field.fillerchar";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_COLOR_DEFINITION = "field.colordefinition";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_ALPHA_LENGTH = "field.alphalength";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_NUMERIC_LENGTH = "field.numericlength";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_FLOAT_LENGTH = "field.floatlength";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_DISPLAY_LENGTH = "field.displaylength";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_SIGN_POSITION = "field.signposition";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_DATE_FORMAT = "field.dateformat";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_CONTROL_VAR = "field.controlvar";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_DYNAMIC_ATT = "field.dynamicatt";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_EDIT_MASK = "field.editmask";
	@SuppressWarnings("hiding")
	protected static final String PROPERTY_ZERO_PRINT = "field.zeroprint";

	@SuppressWarnings("hiding")
	protected static final String ARRAY_CATEGORY = Messages.FieldPropertySource_ArrayCategory;
	@SuppressWarnings("hiding")
	protected static final String ATTRIBUTE_DEFINITION_CATEGORY = Messages.FieldPropertySource_AttributeDefinitionCategory;

	@SuppressWarnings("hiding")
	protected static final String DIMENSIONS_CAPTION = Messages.FieldPropertySource_DimensionsCaption;
	/**
	 * DIMENSION_CAPTION and DIMENSION_DESCRIPTION are passed to String.format with the dimension
	 * number, so their message texts must hold a format specifier that accepts an int.
	 */
	@SuppressWarnings("hiding")
	protected static final String DIMENSION_CAPTION = Messages.FieldPropertySource_DimensionCaption;
	@SuppressWarnings("hiding")
	protected static final String LAYOUT_CAPTION = Messages.FieldPropertySource_LayoutCaption;
	@SuppressWarnings("hiding")
	protected static final String GROUPING_CAPTION = Messages.FieldPropertySource_GroupingCaption;
	@SuppressWarnings("hiding")
	protected static final String SPACING_CAPTION = Messages.FieldPropertySource_SpacingCaption;
	@SuppressWarnings("hiding")
	protected static final String WRAPPED_CAPTION = Messages.FieldPropertySource_WrappedCaption;

	@SuppressWarnings("hiding")
	protected static final String REPRESENTATION_CAPTION = Messages.FieldPropertySource_RepresentationCaption;
	@SuppressWarnings("hiding")
	protected static final String ALIGNMENT_CAPTION = Messages.FieldPropertySource_AlignmentCaption;
	@SuppressWarnings("hiding")
	protected static final String IO_CHARACTERISTICS_CAPTION = Messages.FieldPropertySource_IOcharacteristicsCaption;
	@SuppressWarnings("hiding")
	protected static final String MANDATORY_INPUT_CAPTION = Messages.FieldPropertySource_MandatoryInputCaption;
	@SuppressWarnings("hiding")
	protected static final String INPUT_LENGTH_CAPTION = Messages.FieldPropertySource_InputLengthCaption;
	@SuppressWarnings("hiding")
	protected static final String CASING_CAPTION = Messages.FieldPropertySource_CasingCaption;
	@SuppressWarnings("hiding")
	protected static final String FILLER_CHAR_CAPTION = Messages.FieldPropertySource_FillerCharacterCaption;
	@SuppressWarnings("hiding")
	protected static final String COLOR_DEFINITION_CAPTION = Messages.FieldPropertySource_ColorDefinitionCaption;
	@SuppressWarnings("hiding")
	protected static final String ALPHA_LENGTH_CAPTION = Messages.FieldPropertySource_AlphanumericLengthCaption;
	@SuppressWarnings("hiding")
	protected static final String NUMERIC_LENGTH_CAPTION = Messages.FieldPropertySource_NumericLengthCaption;
	@SuppressWarnings("hiding")
	protected static final String FLOAT_LENGTH_CAPTION = Messages.FieldPropertySource_FloatLengthCaption;
	@SuppressWarnings("hiding")
	protected static final String DISPLAY_LENGTH_CAPTION = Messages.FieldPropertySource_DisplayLengthCaption;
	@SuppressWarnings("hiding")
	protected static final String SIGN_POSITION_CAPTION = Messages.FieldPropertySource_SignPositionCaption;
	@SuppressWarnings("hiding")
	protected static final String DATE_FORMAT_CAPTION = Messages.FieldPropertySource_DateFormatCaption;
	@SuppressWarnings("hiding")
	protected static final String CONTROL_VAR_CAPTION = Messages.FieldPropertySource_ControlVariableCaption;
	@SuppressWarnings("hiding")
	protected static final String DYNAMIC_ATT_CAPTION = Messages.FieldPropertySource_DynamicAttributesCaption;
	@SuppressWarnings("hiding")
	protected static final String EDIT_MASK_CAPTION = Messages.FieldPropertySource_EditMaskCaption;
	@SuppressWarnings("hiding")
	protected static final String ZERO_PRINT_CAPTION = Messages.FieldPropertySource_ZeroPrintingCaption;

	@SuppressWarnings("hiding")
	protected static final String DIMENSIONS_DESCRIPTION = Messages.FieldPropertySource_DimensionsDescription;
	@SuppressWarnings("hiding")
	protected static final String DIMENSION_DESCRIPTION = Messages.FieldPropertySource_DimensionDescription;
	@SuppressWarnings("hiding")
	protected static final String LAYOUT_DESCRIPTION = Messages.FieldPropertySource_LaoutDescription;
	@SuppressWarnings("hiding")
	protected static final String GROUPING_DESCRIPTION = Messages.FieldPropertySource_GroupingDescription;
	@SuppressWarnings("hiding")
	protected static final String SPACING_DESCRIPTION = Messages.FieldPropertySource_SpacingDescription;
	@SuppressWarnings("hiding")
	protected static final String WRAPPED_DESCRIPTION = Messages.FieldPropertySource_WrappedDescription;

	@SuppressWarnings("hiding")
	protected static final String REPRESENTATION_DESCRIPTION = Messages.FieldPropertySource_RepresentationDescription;
	@SuppressWarnings("hiding")
	protected static final String ALIGNMENT_DESCRIPTION = Messages.FieldPropertySource_AlignmentDescription;
	@SuppressWarnings("hiding")
	protected static final String IO_CHARACTERISTICS_DESCRIPTION = Messages.FieldPropertySource_IOCharacteristicsDescription;
	@SuppressWarnings("hiding")
	protected static final String MANDATORY_INPUT_DESCRIPTION = Messages.FieldPropertySource_MandatoryInputDescription;
	@SuppressWarnings("hiding")
	protected static final String INPUT_LENGTH_DESCRIPTION = Messages.FieldPropertySource_InputLengthDescription;
	@SuppressWarnings("hiding")
	protected static final String CASING_DESCRIPTION = Messages.FieldPropertySource_CasingDescription;
	@SuppressWarnings("hiding")
	protected static final String FILLER_CHAR_DESCRIPTION = Messages.FieldPropertySource_FillerCharacterDescription;
	@SuppressWarnings("hiding")
	protected static final String COLOR_DEFINITION_DESCRIPTION = Messages.FieldPropertySource_ColorDefinitionDescription;
	@SuppressWarnings("hiding")
	protected static final String ALPHA_LENGTH_DESCRIPTION = Messages.FieldPropertySource_AlphanumericLengthDescription;
	@SuppressWarnings("hiding")
	protected static final String NUMERIC_LENGTH_DESCRIPTION = Messages.FieldPropertySource_NumericLengthDescription;
	@SuppressWarnings("hiding")
	protected static final String FLOAT_LENGTH_DESCRIPTION = Messages.FieldPropertySource_FloatLengthDescription;
	@SuppressWarnings("hiding")
	protected static final String DISPLAY_LENGTH_DESCRIPTION = Messages.FieldPropertySource_DisplayLengthDescription;
	@SuppressWarnings("hiding")
	protected static final String SIGN_POSITION_DESCRIPTION = Messages.FieldPropertySource_SignPositionDescription;
	@SuppressWarnings("hiding")
	protected static final String DATE_FORMAT_DESCRIPTION = Messages.FieldPropertySource_DateFormatDescription;
	@SuppressWarnings("hiding")
	protected static final String CONTROL_VAR_DESCRIPTION = Messages.FieldPropertySource_ControlVariableDescription;
	@SuppressWarnings("hiding")
	protected static final String DYNAMIC_ATT_DESCRIPTION = Messages.FieldPropertySource_DynamicAttributesDescription;
	@SuppressWarnings("hiding")
	protected static final String EDIT_MASK_DESCRIPTION = Messages.FieldPropertySource_EditMaskDescription;
	@SuppressWarnings("hiding")
	protected static final String ZERO_PRINT_DESCRIPTION = Messages.FieldPropertySource_ZeroprintDescription;

	/**
	 * Labels for the layout combo box; index 0 must stay horizontal and index 1 vertical, because
	 * getPropertyValue returns 0 only for HORIZONTAL and setPropertyValue looks the chosen index
	 * up in fieldLayoutValues.
	 */
	static final String[] fieldLayoutLabels = new String[] {
			Messages.FieldPropertySource_Horizontal,
			Messages.FieldPropertySource_Vertical };
	/**
	 * Pairs by index with representationValues, so Intensified at index 3 maps to 'I' and Dynamic
	 * at index 7 maps to 'Y'; reordering one array without the other changes which attribute
	 * character a label stands for.
	 */
	static final String[] representationLabels = new String[] {
			Messages.FieldPropertySource_Default,
			Messages.FieldPropertySource_Blinking,
			Messages.FieldPropertySource_Italic,
			Messages.FieldPropertySource_Intensified,
			Messages.FieldPropertySource_NonDisplay,
			Messages.FieldPropertySource_Underlined,
			Messages.FieldPropertySource_ReverseVideo,
			Messages.FieldPropertySource_Dynamic };
	/**
	 * Pairs by index with alignmentValues: None at index 0 maps to a blank character and Leading
	 * zeros at index 3 maps to 'Z'.
	 */
	static final String[] alignmentLabels = new String[] {
			Messages.FieldPropertySource_None,
			Messages.FieldPropertySource_LeftJustified,
			Messages.FieldPropertySource_RightJustified,
			Messages.FieldPropertySource_LeadingZeros };
	/**
	 * Pairs by index with ioCharacteristicsValues: Input only maps to 'A', Output and input to
	 * 'M', Output only to 'O'.
	 */
	static final String[] ioCharacteristicsLabels = new String[] {
			Messages.FieldPropertySource_InputOnly,
			Messages.FieldPropertySource_OutputAndInput,
			Messages.FieldPropertySource_OutputOnly };
	static final String[] mandatoryInputLabels = new String[] {
			Messages.FieldPropertySource_InputMandatory,
			Messages.FieldPropertySource_InputOptional };
	static final String[] inputLengthLabels = new String[] {
			Messages.FieldPropertySource_Fixed,
			Messages.FieldPropertySource_Variable };
	/**
	 * Pairs by index with casingValues, where the Default label maps to a blank character rather
	 * than a letter.
	 */
	static final String[] casingLabels = new String[] {
			Messages.FieldPropertySource_Default,
			Messages.FieldPropertySource_UpperCase,
			Messages.FieldPropertySource_MixedCase };
	/**
	 * Pairs by index with dateFormatValues: Default is blank, Short is 'S', Internal is 'I', Long
	 * is 'L'.
	 */
	static final String[] dateFormatLabels = new String[] {
			Messages.FieldPropertySource_Default,
			Messages.FieldPropertySource_Short,
			Messages.FieldPropertySource_Internal,
			Messages.FieldPropertySource_Long };
	/**
	 * Eight labels matching the eight constants in colorDefinitionValues by position, so Turquoise
	 * at index 6 maps to CD_TURQUOISE.
	 */
	static final String[] colorDefinitionLabels = new String[] {
			Messages.FieldPropertySource_Default,
			Messages.FieldPropertySource_Blue,
			Messages.FieldPropertySource_Green,
			Messages.FieldPropertySource_Neutral,
			Messages.FieldPropertySource_Pink,
			Messages.FieldPropertySource_Red,
			Messages.FieldPropertySource_Turqoise,
			Messages.FieldPropertySource_Yellow };

	/**
	 * Model values behind fieldLayoutLabels; the two arrays must keep the same length and order,
	 * since a combo index from one is used directly as an index into the other.
	 */
	static final FieldArrayDefinition.ArrayLayout[] fieldLayoutValues = new FieldArrayDefinition.ArrayLayout[] {
			FieldArrayDefinition.ArrayLayout.HORIZONTAL,
			FieldArrayDefinition.ArrayLayout.VERTICAL };
	/**
	 * Attribute characters paired by index with representationLabels; both arrays hold eight
	 * entries, and a label index beyond this array's length would fail the lookup.
	 */
	static final char[] representationValues = new char[] { 'D', 'B', 'C', 'I',
			'N', 'U', 'V', 'Y' };
	static final char[] alignmentValues = new char[] { ' ', 'L', 'R', 'Z' };
	static final char[] ioCharacteristicsValues = new char[] { 'A', 'M', 'O' };
	static final char[] mandatoryInputValues = new char[] { 'E', 'F' };
	static final char[] inputLengthValues = new char[] { 'G', 'H' };
	static final char[] casingValues = new char[] { ' ', 'T', 'W' };
	static final char[] dateFormatValues = new char[] { ' ', 'S', 'I', 'L' };
	static final ColorDefinition.Color[] colorDefinitionValues = new ColorDefinition.Color[] {
			ColorDefinition.Color.CD_DEFAULT, ColorDefinition.Color.CD_BLUE,
			ColorDefinition.Color.CD_GREEN, ColorDefinition.Color.CD_NEUTRAL,
			ColorDefinition.Color.CD_PINK, ColorDefinition.Color.CD_RED,
			ColorDefinition.Color.CD_TURQUOISE,
			ColorDefinition.Color.CD_YELLOW };

	public FieldPropertySource(E field) {
		super(field);
	}

	/**
	 * Starts from the superclass list and appends the field rows; the order of the add calls is
	 * the order the rows appear in the list handed to the sheet.
	 */
	@Override
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		// The element is read once here to decide which width and height descriptors to build; the
		// validators call getElement again each time they run.
		IField field = (IField)getElement();
		List<IPropertyDescriptor> list = super.getPropertyDescriptorList();
		// A single variable is reused for every descriptor, so each one is fully configured and
		// added before the next block overwrites it.
		PropertyDescriptor descriptor = null;

		descriptor = new MapTextPropertyDescriptor("hierarchyobject.01.row", ROW_CAPTION);
		descriptor.setCategory(POSITION_CATEGORY);
		descriptor.setDescription(ROW_DESCRIPTION);
		// Returns null to accept the text and a message to reject it, per the ICellEditorValidator
		// contract. " 12 " is trimmed and parsed to 12 and then checked by validateRow; "abc"
		// makes Integer.valueOf throw NumberFormatException, caught as RuntimeException and
		// reported through invalidInputMessage; a number the model refuses reports the
		// MapModelException message.
		descriptor.setValidator(new ICellEditorValidator() {
			public String isValid(Object object) {
				try {
					IField element = (IField)getElement();
					element.validateRow(Integer.valueOf(((String) object).trim()));
					return null;
				}
				catch (MapModelException exception) {
					return exception.getMessage();
				}
				catch (RuntimeException exception) {
					return invalidInputMessage(object);
				}
			}
		});
		list.add(descriptor);

		descriptor = new MapTextPropertyDescriptor("hierarchyobject.02.col", COLUMN_CAPTION);
		descriptor.setCategory(POSITION_CATEGORY);
		descriptor.setDescription(COLUMN_DESCRIPTION);
		// Column text is checked the same way as the row: trimmed, parsed, then passed to
		// validateCol, with parse failures and model rejections turned into messages.
		descriptor.setValidator(new ICellEditorValidator() {
			public String isValid(Object object) {
				try {
					IField element = (IField)getElement();
					element.validateCol(Integer.valueOf(((String) object)
							.trim()));
					return null;
				}
				catch (MapModelException exception) {
					return exception.getMessage();
				}
				catch (RuntimeException exception) {
					return invalidInputMessage(object);
				}
			}
		});
		list.add(descriptor);

		// the width is only editable if the field allows different widths
		if (field.getMaxWidth() != field.getMinWidth()) {
			descriptor = new MapTextPropertyDescriptor("hierarchyobject.01.width", WIDTH_CAPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object object) {
					try {
						IField element = (IField)getElement();
						element.validateWidth(Integer.valueOf(((String) object)
								.trim()));
						return null;
					}
					catch (MapModelException exception) {
						return exception.getMessage();
					}
					catch (RuntimeException exception) {
						return invalidInputMessage(object);
					}
				}
			});
		}
		else {
			// A plain PropertyDescriptor supplies no cell editor, so a fixed width is shown but
			// cannot be edited; it keeps the same id so getPropertyValue still returns the width
			// for it.
			descriptor = new PropertyDescriptor("hierarchyobject.01.width", WIDTH_CAPTION);
		}
		// Category and description are set after the branch so that both the editable and the
		// display-only width descriptor receive them.
		descriptor.setCategory(SIZE_CATEGORY);
		descriptor.setDescription(WIDTH_DESCRIPTION);
		list.add(descriptor);

		// Unlike width, a fixed height adds no row at all, so when the minimum equals the maximum
		// the height is neither shown nor editable.
		if (field.getMaxHeight() != field.getMinHeight()) {
			descriptor = new MapTextPropertyDescriptor("hierarchyobject.02.height", HEIGHT_CAPTION);
			descriptor.setCategory(SIZE_CATEGORY);
			descriptor.setDescription(HEIGHT_DESCRIPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object object) {
					try {
						IField element = (IField)getElement();
						element.validateHeight(Integer.valueOf(((String) object)
								.trim()));
						return null;
					}
					catch (MapModelException exception) {
						return exception.getMessage();
					}
					catch (RuntimeException exception) {
						return invalidInputMessage(object);
					}
				}
			});
			list.add(descriptor);
		}

		// Array rows are offered only for elements implementing IArraySupport; the dimension-count
		// row is added even when the array manager is null, while the per-dimension, layout,
		// grouping and spacing rows need a manager.
		if (getElement() instanceof IArraySupport) {
			IFieldArrayManager manager = ((IField)getElement())
					.getArrayManager();
			descriptor = new MapTextPropertyDescriptor(PROPERTY_DIMENSIONS, DIMENSIONS_CAPTION);
			descriptor.setCategory(ARRAY_CATEGORY);
			descriptor.setDescription(DIMENSIONS_DESCRIPTION);
			descriptor.setValidator(new ICellEditorValidator() {
				public String isValid(Object object) {
					try {
						IField element = (IField)getElement();
						element.validateDimensions(Integer
								.valueOf(((String) object).trim()));
						return null;
					}
					catch (MapModelException exception) {
						return exception.getMessage();
					}
					catch (RuntimeException exception) {
						return invalidInputMessage(object);
					}
				}
			});
			list.add(descriptor);

			if (manager != null) {
				// at least two dimension entries are always listed
				for (int i = 1; i <= Math.max(manager.getDimensions(), 2); i++) {
					// The id appends i to the prefix and the caption formats i into its text; with
					// 0 or 1 dimensions two rows numbered 1 and 2 appear, with 3 dimensions three
					// rows. These descriptors have no editor, so the rows are display-only.
					descriptor = new PropertyDescriptor(PROPERTY_DIMENSION + i,
							String.format(DIMENSION_CAPTION, i));
					descriptor.setCategory(ARRAY_CATEGORY);
					descriptor
							.setDescription(String.format(DIMENSION_DESCRIPTION, i));
					list.add(descriptor);
				}

				// The combo descriptor exchanges Integer indices into fieldLayoutLabels, which
				// getPropertyValue and setPropertyValue translate through fieldLayoutValues.
				descriptor = new MapComboBoxPropertyDescriptor(PROPERTY_LAYOUT,
						LAYOUT_CAPTION, fieldLayoutLabels);
				descriptor.setCategory(ARRAY_CATEGORY);
				descriptor.setDescription(LAYOUT_DESCRIPTION);
				list.add(descriptor);

				// Grouping is listed only for two or more dimensions, so a one-dimensional array
				// shows two dimension rows but no grouping row.
				if (manager.getDimensions() > 1) {
					descriptor = new PropertyDescriptor(PROPERTY_GROUPING, GROUPING_CAPTION);
					descriptor.setCategory(ARRAY_CATEGORY);
					descriptor.setDescription(GROUPING_DESCRIPTION);
					list.add(descriptor);
				}

				descriptor = new PropertyDescriptor(PROPERTY_SPACING, SPACING_CAPTION);
				descriptor.setCategory(ARRAY_CATEGORY);
				descriptor.setDescription(SPACING_DESCRIPTION);
				list.add(descriptor);
			}
		}

		return list;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Position and size are returned as decimal strings because their descriptors edit text;
		// setPropertyValue trims and parses the same strings back.
		if (id.equals("hierarchyobject.01.row")) {
			return Integer.toString(((IField)getElement()).getRow());
		}
		else if (id.equals("hierarchyobject.02.col")) {
			return Integer.toString(((IField)getElement()).getCol());
		}
		else if (id.equals("hierarchyobject.01.width")) {
			return Integer.toString(((IField)getElement()).getWidth());
		}
		else if (id.equals("hierarchyobject.02.height")) {
			return Integer.toString(((IField)getElement()).getHeight());
		}
		else if (id.equals(PROPERTY_DIMENSIONS)) {
			return Integer.toString(((IField)getElement())
					.getDimensions());
		}
		else if (((String) id).startsWith(PROPERTY_DIMENSION)) {
			// Reached only after the equality test for PROPERTY_DIMENSIONS, because
			// "field.dimensions" also starts with the prefix and its suffix "s" would make
			// parseInt throw. For "field.dimension2" the suffix is "2", and a
			// DimensionPropertySource for dimension 2 is returned, built on the array manager cast
			// to ArrayManager.
			int dimension = Integer.parseInt(((String) id)
					.substring(PROPERTY_DIMENSION.length()));
			return new DimensionPropertySource((ArrayManager) ((IField)getElement())
					.getArrayManager(), dimension);
		}
		else if (id.equals(PROPERTY_LAYOUT)) {
			// Returns the combo index: 0 when the layout is HORIZONTAL and 1 for any other layout.
			return ((IField)getElement()).getArrayManager()
					.getLayout() == fieldLayoutValues[0] ? 0 : 1;
		}
		else if (id.equals(PROPERTY_GROUPING)) {
			// Grouping and spacing are returned as their own source objects built on the array
			// manager rather than as plain values; setPropertyValue has no branch for these ids
			// and passes them to the superclass.
			return new GroupingPropertySource(((IField)getElement())
					.getArrayManager());
		}
		else if (id.equals(PROPERTY_SPACING)) {
			return new SpacingPropertySource(((IField)getElement())
					.getArrayManager());
		}
		else if (id.equals(PROPERTY_WRAPPED)) {
			// Encodes the wrapped flag as 1 or 0; setPropertyValue treats any value above 0 as
			// true, so 2 would also set it.
			return ((IField)getElement()).getArrayManager()
					.isWrapped() ? 1 : 0;
		}

		// Every id not matched above, including the attribute ids declared in this class, is
		// passed to the superclass.
		return super.getPropertyValue(id);
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		try {
			// Text values are trimmed and parsed with Integer.valueOf before reaching the setters,
			// so text that bypasses a validator still fails here with NumberFormatException.
			// Layout values arrive as Integer combo indices and are mapped through
			// fieldLayoutValues, so index 1 sets VERTICAL.
			if (id.equals("hierarchyobject.01.row")) {
				((IField)getElement()).setRow(Integer.valueOf(((String) value).trim()));
			}
			else if (id.equals("hierarchyobject.02.col")) {
				((IField)getElement()).setCol(Integer.valueOf(((String) value).trim()));
			}
			else if (id.equals("hierarchyobject.01.width")) {
				((IField)getElement()).setWidth(Integer.valueOf(((String) value).trim()));
			}
			else if (id.equals("hierarchyobject.02.height")) {
				((IField)getElement()).setHeight(Integer.valueOf(((String) value).trim()));
			}
			else if (id.equals(PROPERTY_DIMENSIONS)) {
				((IField)getElement())
						.setDimensions(Integer.valueOf(((String) value).trim()));
			}
			else if (id.equals(PROPERTY_LAYOUT)) {
				((IField)getElement()).getArrayManager().setLayout(
						fieldLayoutValues[((Integer) value).intValue()]);
			}
			else if (id.equals(PROPERTY_WRAPPED)) {
				((IField)getElement()).getArrayManager().setWrapped(
						((Integer) value).intValue() > 0 ? true : false);
			}
			else {
				// Unmatched ids, including the per-dimension, grouping and spacing ids, are handed
				// to the superclass unchanged.
				super.setPropertyValue(id, value);
			}
		}
		catch (RuntimeException exception) {
			// Parse errors, failed casts and out-of-range combo indices are logged and not
			// rethrown, so the caller sees a normal return; when parsing fails the setter is never
			// called and the field keeps its old value.
			logException(exception);
		}
		catch (MapModelException exception) {
			// Rejections thrown by the model setters are logged the same way instead of being
			// propagated to the property sheet.
			logException(exception);
		}
	}
}
