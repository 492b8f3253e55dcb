/*
 * Extends the property sheet entries of an array manager with one read-only count.
 * getPropertyDescriptorList appends the count descriptor to the list the superclass builds, and
 * getPropertyValue answers for the same id while handing every other id back to the superclass.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is the <strong>PropertySource</strong> for ArrayManager implementations.
 * 
 * 
 */
public class ArrayManagerPropertySource<E extends ArrayManager<?>> extends
		HierarchyObjectPropertySource<E> {

	protected static final String PROPERTY_COUNT = "arraymanager.count"; //$NON-NLS-1$

	protected static final String COUNT_CAPTION = Messages.ArrayManagerPropertySource_CountCaption;

	protected static final String COUNT_DESCRIPTION = Messages.ArrayManagerPropertySource_CountDescription;

	/**
	 * Creates a new <strong>ArrayManagerPropertySource</strong>.
	 * 
	 * @param arrayManager
	 *            The supported ArrayManager implementation.
	 */
	public ArrayManagerPropertySource(final E arrayManager) {
		super(arrayManager);
	}

	/* Overwritten method */
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		final List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		// A plain PropertyDescriptor supplies no cell editor, so the count can be viewed but not
		// edited, and no setPropertyValue branch exists for it.
		PropertyDescriptor propertyDescriptor = new PropertyDescriptor(
				PROPERTY_COUNT, COUNT_CAPTION);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(COUNT_DESCRIPTION);
		propertyDescriptorList.add(propertyDescriptor);

		return propertyDescriptorList;
	}

	/* Overwritten method */
	public Object getPropertyValue(final Object propertyName) {
		if (propertyName.equals(PROPERTY_COUNT)) {
			// The count is the current size of the managed element list as a decimal string, for
			// example "3" for three elements, read anew on each call.
			return Integer.toString(this.getElement().getElements().size());
		}

		return super.getPropertyValue(propertyName);
	}
}
