/*
 * Adds read-only width and height entries in the size category after the inherited count entry of
 * a field array manager. getPropertyValue answers both ids before deferring to the superclass.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is the <strong>PropertySource</strong> for FieldArrayManager
 * implementations.
 * 
 * 
 */
public class FieldArrayManagerPropertySource extends
		ArrayManagerPropertySource<FieldArrayManager> {

	/**
	 * Creates a new <strong>FieldArrayManagerPropertySource</strong>.
	 * 
	 * @param fieldArrayManager
	 *            The supported FieldArrayManager implementation.
	 */
	public FieldArrayManagerPropertySource(
			final IFieldArrayManager fieldArrayManager) {
		// The constructor accepts the interface but casts it, so an IFieldArrayManager that is not
		// a FieldArrayManager fails with ClassCastException on construction.
		super((FieldArrayManager) fieldArrayManager);
	}

	/* Overwritten method */
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		final List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		// The ids are literal strings repeated in getPropertyValue and must stay identical there;
		// plain PropertyDescriptors give no cell editor, so neither value can be edited.
		PropertyDescriptor propertyDescriptor = new PropertyDescriptor(
				"hierarchyobject.01.width", WIDTH_CAPTION); //$NON-NLS-1$
		propertyDescriptor.setCategory(SIZE_CATEGORY);
		propertyDescriptor.setDescription(WIDTH_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);

		propertyDescriptor = new PropertyDescriptor("hierarchyobject.02.height", //$NON-NLS-1$
				HEIGHT_CAPTION);
		propertyDescriptor.setCategory(SIZE_CATEGORY);
		propertyDescriptor.setDescription(HEIGHT_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);

		return propertyDescriptorList;
	}

	/* Overwritten method */
	public Object getPropertyValue(final Object propertyName) {
		if (propertyName.equals("hierarchyobject.01.width")) { //$NON-NLS-1$
			// Width and height are read from the manager on each call and returned as decimal
			// strings.
			return Integer.toString(this.getElement().getWidth());
		} else if (propertyName.equals("hierarchyobject.02.height")) { //$NON-NLS-1$
			return Integer.toString(this.getElement().getHeight());
		}

		return super.getPropertyValue(propertyName);
	}
}
