/*
 * Lets a property sheet show and edit the control variable name of a DataField and, for arrayed
 * fields, its dimensions. Descriptors are built on each call, and each editable one carries a
 * validator that passes the trimmed text to the DataField's matching validate method and shows its
 * MapModelException message. setPropertyValue then writes the same trimmed text through the
 * matching setter. Ids not handled here fall through to the superclass.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is the <strong>PropertySource</strong> for the control variable.
 * 
 * 
 */
public class ControlVariablePropertySource extends
		PropertyAwareObjectPropertySource<DataField> {

	protected static final String PROPERTY_NAME = "controlvar.01.name"; //$NON-NLS-1$

	protected static final String PROPERTY_DIMENSIONS = "controlvar.02.dimensions"; //$NON-NLS-1$

	protected static final String NAME_CAPTION = Messages.ControlVariablePropertySource_NameCaption;

	protected static final String DIMENSIONS_CAPTION = Messages.ControlVariablePropertySource_DimensionsCaption;

	protected static final String NAME_DESCRIPTION = Messages.ControlVariablePropertySource_NameDescription;

	protected static final String DIMENSIONS_DESCRIPTION = Messages.ControlVariablePropertySource_DimensionsDescription;

	/**
	 * Creates a new <strong>ControlVariablePropertySource</strong>.
	 * 
	 * @param controlVar
	 *            The {@link DataField DataField} containing the control
	 *            variable.
	 */
	public ControlVariablePropertySource(final DataField controlVar) {
		super(controlVar);
	}

	/* Overwritten method */
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		// The superclass list must be mutable, since both entries below are appended to it.
		final List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		MapTextPropertyDescriptor propertyDescriptor = null;
		propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_NAME,
				NAME_CAPTION);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(NAME_DESCRIPTION);
		propertyDescriptor.setUpperCase(true);
		propertyDescriptor.setTextLimit(65);
		// Under the JFace validator contract a null result accepts the text, and any non-null
		// string is the error shown in the cell editor.
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String message = null;

				try {
					getElement().validateCv(((String) value).trim());

				} catch (MapModelException e) {
					message = e.getMessage();
				}

				return message;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);

		// The dimensions entry appears only when the field has an array manager and a non-empty
		// control variable name; for a name of "" or null only the name entry is listed.
		if (this.getElement().getArrayManager() != null) {
			final String cv = getElement().getCv();
			if (cv != null && cv.length() > 0) {
				propertyDescriptor = new MapTextPropertyDescriptor(
						PROPERTY_DIMENSIONS, DIMENSIONS_CAPTION);
				propertyDescriptor.setCategory(GENERAL_CATEGORY);
				propertyDescriptor.setDescription(DIMENSIONS_DESCRIPTION);
				propertyDescriptor.setValidator(new ICellEditorValidator() {
					public String isValid(final Object value) {
						String message = null;
						try {
							// Text such as "x" makes Integer.valueOf throw NumberFormatException,
							// which the RuntimeException branch turns into the invalid-input
							// message instead of a model message.
							getElement().validateCvDimensions(
									Integer.valueOf(((String) value).trim()));
						} catch (MapModelException e) {
							message = e.getMessage();
						} catch (RuntimeException e) {
							message = invalidInputMessage(value);
						}

						return message;
					}
				});
				propertyDescriptorList.add(propertyDescriptor);
			}
		}

		return propertyDescriptorList;
	}

	/* Overwritten method */
	public Object getPropertyValue(final Object propertyName) {
		if (propertyName.equals(PROPERTY_NAME)) {
			// String.valueOf turns a null name into the text "null".
			return String.valueOf(getElement().getCv());
		} else if (propertyName.equals(PROPERTY_DIMENSIONS)) {

			return Integer.toString(getElement().getCvDimensions());
		} else {
			return super.getPropertyValue(propertyName);
		}
	}

	/* Overwritten method */
	public void setPropertyValue(final Object propertyName, final Object value) {
		try {
			if (propertyName.equals(PROPERTY_NAME)) {
				getElement().setCv(((String) value).trim());
			} else if (propertyName.equals(PROPERTY_DIMENSIONS)) {
				getElement().setCvDimensions(
						Integer.valueOf(((String) value).trim()));
			} else {
				super.setPropertyValue(propertyName, value);
			}
		} catch (RuntimeException e) {
			this.logException(e);

		} catch (MapModelException e) {
			this.logException(e);
		}
	}
}
