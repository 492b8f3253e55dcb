/*
 * Exposes the grouping settings of a field array in the property sheet. The grouped dimension is
 * edited as text. For arrays of three or more dimensions, a horizontal or vertical orientation is
 * also chosen from a combo box. getPropertyDescriptorList decides which of the two properties
 * appear, based on the array's dimension count, and attaches a validator that asks the model
 * before a dimension is accepted. getPropertyValue and setPropertyValue translate between the
 * sheet's strings and combo indexes and the model's integer and layout values, passing every other
 * id to the superclass.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.FieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class GroupingPropertySource extends PropertyAwareObjectPropertySource<FieldArrayManager> {

	protected static final String PROPERTY_DIMENSION = "grouping.01.dimension"; //$NON-NLS-1$
	protected static final String PROPERTY_ORIENTATION = "grouping.02.orientation"; //$NON-NLS-1$

	protected static final String DIMENSION_CAPTION  = Messages.GroupingPropertySource_DimensionCaption;
	protected static final String ORIENTATION_CAPTION  = Messages.GroupingPropertySource_OrientationCaption;
	protected static final String DIMENSION_DESCRIPTION  = Messages.GroupingPropertySource_DimensionDescription;
	protected static final String ORIENTATION_DESCRIPTION  = Messages.GroupingPropertySource_OrientationDescription;

	/**
	 * Parallel to groupOrientationValues: a label's combo index is the index into the values
	 * array, so both must keep the same order and length.
	 */
	static final String[] groupOrientationLabels = new String[] {
			Messages.GroupingPropertySource_Horizontal,
			Messages.GroupingPropertySource_Vertical};

	static final FieldArrayDefinition.ArrayLayout[] groupOrientationValues = new FieldArrayDefinition.ArrayLayout[] {
			FieldArrayDefinition.ArrayLayout.HORIZONTAL_GROUPED,
			FieldArrayDefinition.ArrayLayout.VERTICAL_GROUPED};

	/**
	 * @param element the actual IFieldArrayManager
	 */
	public GroupingPropertySource(IFieldArrayManager element) {
		// The element must be a FieldArrayManager at runtime; any other IFieldArrayManager fails
		// here with a ClassCastException.
		super((FieldArrayManager) element);
	}

	/**
	 * @see com.zallador.naturalone.natural.mapeditor.properties.PropertyAwareObjectPropertySource#getPropertyDescriptorList()
	 */
	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;

		// Without an element only the inherited descriptors are returned, since the dimension
		// count cannot be read.
		if (getElement() == null) {
			return propertyDescriptorList;
		}

		int dimensions = getElement().getDimensions();
		// A one-dimensional array gets no grouping properties; two dimensions add only the
		// dimension, and three or more also add the orientation.
		if (dimensions > 1) {
			descriptor = new MapTextPropertyDescriptor(PROPERTY_DIMENSION, DIMENSION_CAPTION);
			descriptor.setCategory(FieldPropertySource.ARRAY_CATEGORY);
			descriptor.setDescription(DIMENSION_DESCRIPTION);

			((MapTextPropertyDescriptor) descriptor).setValidator(new ICellEditorValidator() {
			@Override
			public String isValid(Object theValue) {
				// Input such as " 2 " is trimmed and parsed to 2 before the model checks it. A
				// model rejection returns the model's own message, while a non-number like "x"
				// fails in Integer.valueOf and returns the generic invalid-input text.
				try {
					getElement().validateGroupedDimension(Integer.valueOf(((String) theValue).trim()));
					return null;
				} catch (MapModelException e) {
					return e.getMessage();
				} catch (RuntimeException ex) {
					return PropertyAwareObjectPropertySource.invalidInputMessage(theValue);
				}
			}});
			propertyDescriptorList.add(descriptor);

			if (dimensions > 2) {
				descriptor = new MapComboBoxPropertyDescriptor(PROPERTY_ORIENTATION, ORIENTATION_CAPTION, groupOrientationLabels);
				descriptor.setCategory(FieldPropertySource.ARRAY_CATEGORY);
				descriptor.setDescription(ORIENTATION_DESCRIPTION);
				propertyDescriptorList.add(descriptor);
			}
		}

		return propertyDescriptorList;
	}

	/**
	 * special handling of dimension and orientation
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals(PROPERTY_DIMENSION)) {
			return Integer.toString(this.getElement().getGroupedDimension());
		} else if (id.equals(PROPERTY_ORIENTATION)) {
			// Combo index 0 means HORIZONTAL_GROUPED; any other layout is shown as index 1.
			return this.getElement().getGroupedOrientation() == groupOrientationValues[0] ?  0:1;
		} else {
			return super.getPropertyValue(id);
		}
	}

	/**
	 * special handling for dimension and orientation
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		try {
			if (id.equals(PROPERTY_DIMENSION)) {
				getElement().setGroupedDimension(Integer.valueOf(((String) value).trim()));
			} else if (id.equals(PROPERTY_ORIENTATION)) {
				// The combo hands back an Integer index, which picks the layout from the parallel
				// values array.
				getElement().setGroupedOrientation(groupOrientationValues[((Integer) value)]);
			} else {
				super.setPropertyValue(id, value);
			}
		} catch (RuntimeException e) {
			logException(e);
		} catch (MapModelException e1) {
			logException(e1);
		}
	}
}
