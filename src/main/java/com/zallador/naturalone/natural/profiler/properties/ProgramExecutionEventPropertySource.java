/*
 * Abstract base for program start and termination sheets that adds program type, database ID and
 * file number rows under the "Program" category. getPropertyDescriptorList appends the three
 * descriptors after the inherited ones. getPropertyValue matches the same three keys and delegates
 * any other key upward. Both concrete subclasses add nothing, so they show exactly these rows plus
 * the inherited ones.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramExecutionEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public abstract class ProgramExecutionEventPropertySource<E extends IProgramExecutionEvent>
		extends ProgramEventPropertySource<E> {

	protected static final String PROGRAM_TYPE_CAPTION = "Program Type";
	protected static final String DATABASE_ID_CAPTION = "Database ID";
	protected static final String FILE_NUMBER_CAPTION = "File Number";
	protected static final String PROGRAM_TYPE_DESCRIPTION = "Program type";
	protected static final String DATABASE_ID_DESCRIPTION = "Database ID";
	protected static final String FILE_NUMBER_DESCRIPTION = "File number";

	public ProgramExecutionEventPropertySource(E element) {
		super(element);
	}

	public ProgramExecutionEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// The inherited rows come first and these three are appended, so the superclass rows stay
		// in the sheet.
		List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
		PropertyDescriptor descriptor;
		descriptor = new PropertyDescriptor("PROGRAM_TYPE", PROGRAM_TYPE_CAPTION);
		descriptor.setCategory(PROGRAM_CATEGORY);
		descriptor.setDescription(PROGRAM_TYPE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		descriptor = new PropertyDescriptor("DATABASE_ID", DATABASE_ID_CAPTION);
		descriptor.setCategory(PROGRAM_CATEGORY);
		descriptor.setDescription(DATABASE_ID_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		descriptor = new PropertyDescriptor("FILE_NUMBER", FILE_NUMBER_CAPTION);
		descriptor.setCategory(PROGRAM_CATEGORY);
		descriptor.setDescription(FILE_NUMBER_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// The id must not be null, since equals is called on it.
		if (id.equals("PROGRAM_TYPE")) {
			// Program type is shown by its label, so getProgramType() must not return null.
			return String.valueOf(getElement().getProgramType().getLabel());
		} else if (id.equals("DATABASE_ID")) {
			// Database ID and file number are shown as decimal text, for example 12 becomes "12".
			return Integer.toString(getElement().getDatabaseID());
		} else if (id.equals("FILE_NUMBER")) {
			return Integer.toString(getElement().getFileNumber());
		}
		return super.getPropertyValue(id);
	}

}
