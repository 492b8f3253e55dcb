/*
 * Adds editable row and column entries in the position category to the index entry inherited for
 * array elements of a field. Each entry's validator parses the trimmed text and asks the
 * FieldElement to check it, and setPropertyValue writes the same parsed number through setRow or
 * setCol. Other ids go to the superclass.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is the <strong>PropertySource</strong> for field descriptor
 * implementations which are no {@link ContainerAdapter Container}s.
 * 
 * 
 */
public class FieldElementPropertySource extends ArrayElementPropertySource<FieldElement> {

	/**
	 * Creates a new <strong>FieldElementPropertySource</strong>.
	 * 
	 * @param fieldElement
	 *            The supported Descriptor implementation which has to be an
	 *            {@link IFieldElement FieldElement}.
	 */
	public FieldElementPropertySource(final FieldElement fieldElement) {
		super(fieldElement);
	}

	/* Overwritten method */
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		final List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor propertyDescriptor;
		// The row and column ids are literal strings repeated in getPropertyValue and
		// setPropertyValue; all three must match, or reads and edits fall through to the
		// superclass.
		propertyDescriptor = new MapTextPropertyDescriptor("hierarchyobject.01.row", //$NON-NLS-1$
				ROW_CAPTION);
		propertyDescriptor.setCategory(POSITION_CATEGORY);
		propertyDescriptor.setDescription(ROW_DESCRIPTION);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String message = null;
				try {
					// " 5 " is trimmed and parsed to 5 before validateRow sees it; "five" throws
					// NumberFormatException and gets the invalid-input message, while a
					// MapModelException contributes its own text.
					getElement().validateRow(Integer.valueOf(((String) value).trim()));
				} catch (MapModelException e) {
					message = e.getMessage();
				} catch (RuntimeException e) {
					message = invalidInputMessage(value);
				}

				return message;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);

		propertyDescriptor = new MapTextPropertyDescriptor("hierarchyobject.02.col", //$NON-NLS-1$
				COLUMN_CAPTION);
		propertyDescriptor.setCategory(POSITION_CATEGORY);
		propertyDescriptor.setDescription(COLUMN_DESCRIPTION);
		propertyDescriptor.setValidator(new ICellEditorValidator() {
			public String isValid(final Object value) {
				String message = null;
				try {
					// The same checks as the row validator, applied to the column through
					// validateCol.
					getElement().validateCol(Integer.valueOf(((String) value).trim()));
				} catch (MapModelException e) {
					message = e.getMessage();
				} catch (RuntimeException e) {
					message = invalidInputMessage(value);
				}

				return message;
			}
		});
		propertyDescriptorList.add(propertyDescriptor);

		return propertyDescriptorList;
	}

	/* Overwritten method */
	public Object getPropertyValue(final Object propertyName) {
		if (propertyName.equals("hierarchyobject.01.row")) { //$NON-NLS-1$
			// Row and column are read fresh from the element and returned as decimal strings, the
			// same text form the validators and setters parse back.
			return Integer.toString(this.getElement().getRow());
		} else if (propertyName.equals("hierarchyobject.02.col")) { //$NON-NLS-1$
			return Integer.toString(this.getElement().getCol());
		}

		return super.getPropertyValue(propertyName);
	}

	/* Overwritten method */
	public void setPropertyValue(final Object propertyName, final Object value) {
		try {
			if (propertyName.equals("hierarchyobject.01.row")) { //$NON-NLS-1$
				// Parsing happens before setRow or setCol is called, so unparseable text never
				// reaches the model.
				this.getElement().setRow(Integer.valueOf(((String) value).trim()));
			} else if (propertyName.equals("hierarchyobject.02.col")) { //$NON-NLS-1$
				this.getElement().setCol(Integer.valueOf(((String) value).trim()));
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
