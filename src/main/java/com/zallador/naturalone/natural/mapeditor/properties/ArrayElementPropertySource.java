package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayElement;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is the <strong>PropertySource</strong> for Descriptor
 * implementations which are no {@link ContainerAdapter Container}s, but
 * {@link IArrayElement ArrayElement}s.
 * 
 */
public class ArrayElementPropertySource<E extends IArrayElement> extends
		HierarchyObjectPropertySource<E> {

	protected static final String PROPERTY_INDEX = "arrayelement.index"; //$NON-NLS-1$

	protected static final String INDEX_CAPTION = Messages.ArrayElementPropertySource_IndexCaption;

	protected static final String INDEX_DESCRIPTION = Messages.ArrayElementPropertySource_IndexDescription;

	/**
	 * Creates a new <strong>ArrayElementPropertySource</strong>.
	 * 
	 * @param arrayElement
	 *            The supported Descriptor implementation which has to be an
	 *            {@link IArrayElement ArrayElement}.
	 */
	public ArrayElementPropertySource(final E arrayElement) {
		super(arrayElement);
	}

	/* Overwritten method */
	public List<IPropertyDescriptor> getPropertyDescriptorList() {
		final List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor propertyDescriptor = new PropertyDescriptor(
				PROPERTY_INDEX, INDEX_CAPTION);
		propertyDescriptor.setCategory(GENERAL_CATEGORY);
		propertyDescriptor.setDescription(INDEX_DESCRIPTION);
		// A plain PropertyDescriptor has no cell editor, so the index row is read-only and no
		// setPropertyValue override is needed.
		propertyDescriptorList.add(propertyDescriptor);

		return propertyDescriptorList;
	}

	/* Overwritten method */
	public Object getPropertyValue(final Object propertyName) {
		// Only the index id is answered here; every other id falls through to the superclass, so a
		// subclass adding ids must test them before delegating.
		if (propertyName.equals(PROPERTY_INDEX)) {
			// The index shown is the element's own toString() text; String.valueOf turns a null
			// result into "null" instead of failing.
			return String.valueOf(this.getElement().toString());
		}

		return super.getPropertyValue(propertyName);
	}
}
