/*
 * Supplies the property-sheet view of a map hierarchy object, adding a read-only status section
 * with the error status, the modified flag and, only in decorator test mode, the child error
 * status. getPropertyDescriptorList and getPropertyValue both consult the shared preferences
 * instance. The test-mode setting therefore decides both which rows appear and whether the error
 * status already folds in the children's status. Status values become display strings by indexing
 * label arrays with enum ordinals or booleans. Package-level helpers give subclasses the project's
 * connection type and a parser for decimal input split at the element's own decimal character.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class HierarchyObjectPropertySource<E extends IHierarchyObject> extends PropertyAwareObjectPropertySource<E> {

	protected static final String PROPERTY_MODIFIED = "hierarchyobject.01.modified"; //$NON-NLS-1$
	protected static final String PROPERTY_ERROR_STATUS = "hierarchyobject.02.errorstatus"; //$NON-NLS-1$
	protected static final String PROPERTY_CHILD_ERROR_STATUS = "hierarchyobject.03.childerrorstatus"; //$NON-NLS-1$
	protected static final String PROPERTY_PRINT_MODE = "hierarchyobject.printmode"; //$NON-NLS-1$
	protected static final String PROPERTY_ROW = "hierarchyobject.01.row"; //$NON-NLS-1$
	protected static final String PROPERTY_COLUMN = "hierarchyobject.02.col"; //$NON-NLS-1$
	protected static final String PROPERTY_WIDTH = "hierarchyobject.01.width"; //$NON-NLS-1$
	protected static final String PROPERTY_HEIGHT = "hierarchyobject.02.height"; //$NON-NLS-1$
	protected static final String PROPERTY_HELPROUTINE = "hierarchyobject.01.helproutine"; //$NON-NLS-1$
	protected static final String PROPERTY_HELPPARAMETERS = "hierarchyobject.02.helpparameters"; //$NON-NLS-1$

	protected static final String APPEARANCE_CATEGORY = Messages.HierarchyObjectPropertySource_AppearanceCategory;
	protected static final String POSITION_CATEGORY = Messages.HierarchyObjectPropertySource_PositionCategory;
	protected static final String SIZE_CATEGORY = Messages.HierarchyObjectPropertySource_SizeCategory;
	protected static final String STATUS_CATEGORY = Messages.HierarchyObjectPropertySource_StatusCategory;
	protected static final String RTL_CATEGORY = Messages.HierarchyObjectPropertySource_RTLSupportCategory;
	protected static final String HELP_CATEGORY = Messages.HierarchyObjectPropertySource_HelpCategory;

	protected static final String MODIFIED_CAPTION = Messages.HierarchyObjectPropertySource_ModifiedCaption;
	protected static final String ERROR_STATUS_CAPTION = Messages.HierarchyObjectPropertySource_ErrorStatusCaption;
	protected static final String CHILD_ERROR_STATUS_CAPTION = Messages.HierarchyObjectPropertySource_ChildErrorStatusCaption;
	protected static final String PRINT_MODE_CAPTION = Messages.HierarchyObjectPropertySource_PrintModeCaption;
	protected static final String ROW_CAPTION = Messages.HierarchyObjectPropertySource_RowCaption;
	protected static final String COLUMN_CAPTION = Messages.HierarchyObjectPropertySource_ColumnCaption;
	protected static final String WIDTH_CAPTION = Messages.HierarchyObjectPropertySource_WidthCaption;
	protected static final String HEIGHT_CAPTION = Messages.HierarchyObjectPropertySource_HeightCaption;
	protected static final String HELPROUTINE_CAPTION = Messages.HierarchyObjectPropertySource_HelproutineNameCaption;
	protected static final String HELPPARAMETERS_CAPTION = Messages.HierarchyObjectPropertySource_HelpParametersCaption;

	protected static final String MODIFIED_DESCRIPTION = Messages.HierarchyObjectPropertySource_ModifiedDescription;
	protected static final String ERROR_STATUS_DESCRIPTION = Messages.HierarchyObjectPropertySource_ErrorStatusDescription;
	protected static final String CHILD_ERROR_STATUS_DESCRIPTION = Messages.HierarchyObjectPropertySource_ChildErrorStatusDescription;
	protected static final String PRINT_MODE_DESCRIPTION = Messages.HierarchyObjectPropertySource_PrintModeDescription;
	protected static final String ROW_DESCRIPTION = Messages.HierarchyObjectPropertySource_RowDescription;
	protected static final String COLUMN_DESCRIPTION = Messages.HierarchyObjectPropertySource_ColumnDescription;
	protected static final String WIDTH_DESCRIPTION = Messages.HierarchyObjectPropertySource_WidthDescription;
	protected static final String HEIGHT_DESCRIPTION = Messages.HierarchyObjectPropertySource_HeightDescription;
	protected static final String HELPROUTINE_DESCRIPTION = Messages.HierarchyObjectPropertySource_HelproutineNameDescription;
	protected static final String HELPPARAMETERS_DESCRIPTION = Messages.HierarchyObjectPropertySource_HelpParametersDescription;

	/**
	 * Indexed by EErrorStatus ordinal in getPropertyValue, so the order here must follow the
	 * enum's declaration order.
	 */
	static final String[] errorStatusLabels = new String[] {
		Messages.HierarchyObjectPropertySource_None,
		Messages.HierarchyObjectPropertySource_Warning,
		Messages.HierarchyObjectPropertySource_Error,
		Messages.HierarchyObjectPropertySource_CriticalError};

	static final String[] printModeLabels = new String[] {
		Messages.HierarchyObjectPropertySource_None,
		Messages.HierarchyObjectPropertySource_AlternateCharacterSet,
		Messages.HierarchyObjectPropertySource_InverseDirection,
		Messages.HierarchyObjectPropertySource_NoHardcopy};

	/**
	 * Kept in the same order as errorStatusLabels, so index i of one corresponds to index i of the
	 * other.
	 */
	static final EErrorStatus[] errorStatusValues = new EErrorStatus[] {
		EErrorStatus.NOERROR,
		EErrorStatus.WARNING,
		EErrorStatus.ERROR,
		EErrorStatus.CRITICAL};

	static final String printModeValues = " CIN"; //$NON-NLS-1$

	protected static final char DEFAULT_FILLER = ' ';

	/**
	 * The test-mode flag is read from here on every call rather than cached, so a change takes
	 * effect the next time descriptors or values are requested.
	 */
	private MapPreferences prefs = MapPreferences.getInstance();

	/**
	 * @param element the actual Hierarchy Model Object
	 */
	public HierarchyObjectPropertySource(E element) {
		super(element);
	}

	/**
	 * handling of read only values:
	 * ERRORSTATUS, CHILDERRORSTATUS, MODIFIED
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals(PROPERTY_ERROR_STATUS)) {
			EErrorStatus status = this.getElement().getErrorStatus();

			// Outside test mode the child row is hidden, so the shown status is the maximum of the
			// element's own and its children's status as EErrorStatus.max defines it. In test mode
			// only the element's own status is shown here.
			if (!this.prefs.getDecoratorTestMode()) {
				status = EErrorStatus.max(status, this.getElement().getChildErrorStatus());
			}

			// An ordinal beyond 3 would throw ArrayIndexOutOfBoundsException, since only four
			// labels exist.
			return String.valueOf(errorStatusLabels[status.ordinal()]);
		} else if (id.equals(PROPERTY_CHILD_ERROR_STATUS)) {
			return String.valueOf(errorStatusLabels[this.getElement().getChildErrorStatus().ordinal()]);
		} else if (id.equals(PROPERTY_MODIFIED)) {
			// booleanStatusLabels comes from the superclass; index 1 is used for a modified
			// element and 0 otherwise.
			return String.valueOf(booleanStatusLabels[this.getElement().isModified() ? 1:0]);
		} else {
			return super.getPropertyValue(id);
		}
	}

	/**
	 * default implementation for general Elements
	 * @see com.zallador.naturalone.natural.mapeditor.properties.PropertyAwareObjectPropertySource#getPropertyDescriptorList()
	 */
	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;

		// These are plain PropertyDescriptors, which create no cell editor, so the status rows
		// cannot be edited in the sheet.
		descriptor = new PropertyDescriptor(PROPERTY_ERROR_STATUS, ERROR_STATUS_CAPTION);
		descriptor.setCategory(STATUS_CATEGORY);
		descriptor.setDescription(ERROR_STATUS_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		// Added only in test mode, matching getPropertyValue, which otherwise merges the child
		// status into the error status row.
		if (this.prefs.getDecoratorTestMode()) {
			descriptor = new PropertyDescriptor(PROPERTY_CHILD_ERROR_STATUS, CHILD_ERROR_STATUS_CAPTION);
			descriptor.setCategory(STATUS_CATEGORY);
			descriptor.setDescription(CHILD_ERROR_STATUS_DESCRIPTION);
			propertyDescriptorList.add(descriptor);
		}
		descriptor = new PropertyDescriptor(PROPERTY_MODIFIED, MODIFIED_CAPTION);
		descriptor.setCategory(STATUS_CATEGORY);
		descriptor.setDescription(MODIFIED_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	/**
	 * @return NaturalProjectConnectionType
	 */
	ENaturalProjectConnectionType getConnectionType() {
		IHierarchyObject model = this.getElement();

		// Each link in the chain from the element's NATURAL_OBJECT tag to the project's connection
		// properties may be missing. Any null along the way yields _UNKNOWN instead of an
		// exception.
		if (model != null) {
			// The tag value is cast to NaturalObject; a tag holding another type would throw
			// ClassCastException.
			NaturalObject naturalObject = ((NaturalObject)model.findTag("NATURAL_OBJECT")); //$NON-NLS-1$
			if (naturalObject != null) {
				INaturalProject naturalProject = naturalObject.getNaturalProject();
				if (naturalProject != null) {
					NaturalProjectConnectionProperties connectionProperties = naturalProject.getConnectionProperties();
					if (connectionProperties != null) {
						return connectionProperties.getConnectionType();
					}
				}
			}
		}

		return ENaturalProjectConnectionType._UNKNOWN;
	}

	/**
	 *
	 * @param value
	 * @return integer array of 1 or 2 elements
	 * @throws NumberFormatException
	 */
	int[] splitDecimalInput(String value) throws NumberFormatException {
		char dc = this.getElement().getDecimalCharacter();
		// The decimal character gets a backslash in front so that a regex metacharacter such as
		// '.' is matched literally. With '.' as the decimal character, "12.5" gives [12, 5] and
		// "7" gives [7]. String.split drops trailing empty parts, so "12." gives [12].
		String[] components = value.trim().split("\\" + dc); //$NON-NLS-1$
		// A second decimal character, as in "1.2.3", gives three parts and is rejected. Blank
		// input yields one empty part, which Integer.valueOf then rejects.
		if (components.length >= 1 && components.length <= 2) {
			int[] result = new int[components.length];
			for (int i = 0; i < components.length; i++) {
				// Parts are not trimmed individually, so "12 .5" fails here on "12 " with a
				// NumberFormatException.
				result[i] = Integer.valueOf(components[i]);
			}
			return result;
		} else {
			throw new NumberFormatException(Messages.HierarchyObjectPropertySource_IncorrectDecimalFormat);
		}
	}
}
