/*
 * Adds load library, program name and invocation type rows under the "Program" category for
 * program load events. Since it extends ProgramEventPropertySource directly, load events don't get
 * the program type, database ID and file number rows of execution events.
 * getPropertyDescriptorList appends the three descriptors to the inherited list. getPropertyValue
 * answers "LOAD_LIBRARY", "PROGRAM_NAME" and "INVOCATION_TYPE" and delegates any other key to the
 * superclass.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramLoadEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ProgramLoadEventPropertySource<E extends IProgramLoadEvent>
		extends ProgramEventPropertySource<E> {

	protected static final String LOAD_LIBRARY_CAPTION = "Load Library";
	protected static final String PROGRAM_NAME_CAPTION = "Program Name";
	protected static final String INVOCATION_TYPE_CAPTION = "Invocation Type";
	protected static final String LOAD_LIBRARY_DESCRIPTION = "Library of loaded program";
	protected static final String PROGRAM_NAME_DESCRIPTION = "Name of loaded program";
	protected static final String INVOCATION_TYPE_DESCRIPTION = "Invocation type";

	public ProgramLoadEventPropertySource(E element) {
		super(element);
	}

	public ProgramLoadEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// Rows are appended after the inherited ones, so the superclass rows stay in the sheet.
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;
		descriptor = new PropertyDescriptor("LOAD_LIBRARY", LOAD_LIBRARY_CAPTION);
		descriptor.setCategory(PROGRAM_CATEGORY);
		descriptor.setDescription(LOAD_LIBRARY_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		descriptor = new PropertyDescriptor("PROGRAM_NAME", PROGRAM_NAME_CAPTION);
		descriptor.setCategory(PROGRAM_CATEGORY);
		descriptor.setDescription(PROGRAM_NAME_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		descriptor = new PropertyDescriptor("INVOCATION_TYPE", INVOCATION_TYPE_CAPTION);
		descriptor.setCategory(PROGRAM_CATEGORY);
		descriptor.setDescription(INVOCATION_TYPE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals("LOAD_LIBRARY")) {
			// Library and program name are turned into display text with String.valueOf.
			return String.valueOf(getElement().getLoadLibrary());
		} else if (id.equals("PROGRAM_NAME")) {
			return String.valueOf(getElement().getProgramName());
		} else if (id.equals("INVOCATION_TYPE")) {
			// Invocation type is shown by its label, so getInvocationType() must not return null.
			return String.valueOf(getElement().getInvocationType().getLabel());
		}
		// Keys not matched above are resolved by the data-collecting event property source chain.
		return super.getPropertyValue(id);
	}

}
