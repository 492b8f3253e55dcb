/*
 * Describes the profiler model itself in the properties view by adding an "Initial User ID" row
 * under "Session Info" to the rows of the model-object property source. The descriptor list and
 * the value lookup share the key "INIT_USER_ID", and any other key is handed to the superclass.
 * ProfilerPropertySourceFactory also uses this class for session descriptors, after taking the
 * profiler model out of the descriptor.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ProfilerModelPropertySource<E extends IProfilerModel> extends ModelObjectPropertySource<E> {

	protected static final String INIT_USER_ID_CAPTION = "Initial User ID";
	protected static final String INIT_USER_ID_DESCRIPTION = "User ID under which the Natural session is running";
	/**
	 * Rows that share a category name are grouped together in the properties view when categories
	 * are shown.
	 */
	protected static final String SESSION_INFO_CATEGORY = "Session Info";

	public ProfilerModelPropertySource(E element) {
		super(element);
	}

	public ProfilerModelPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;
		descriptor = new PropertyDescriptor("INIT_USER_ID", INIT_USER_ID_CAPTION);
		descriptor.setCategory(SESSION_INFO_CATEGORY);
		descriptor.setDescription(INIT_USER_ID_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals("INIT_USER_ID")) {
			// Converts the initial user ID to text for display.
			return String.valueOf(getElement().getInitUserID());
		}
		return super.getPropertyValue(id);
	}

}
