/*
 * Adds the subtype and data of a user-defined event to the Properties view, after the entries from
 * DataCollectingEventPropertySource. getPropertyDescriptorList appends the two descriptors, and
 * getPropertyValue turns the matching ids into text, passing other ids to the superclass.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IUserDefinedEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class UserDefinedEventPropertySource<E extends IUserDefinedEvent> extends
		DataCollectingEventPropertySource<E> {

	protected static final String SUBTYPE_CAPTION		= "Subtype";
	protected static final String USER_DATA_CAPTION		= "User Data";

	protected static final String SUBTYPE_DESCRIPTION	= "User-defined event subtype";
	protected static final String USER_DATA_DESCRIPTION	= "User-defined event data";
	
	/**
	 * Creates a new UserDefinedEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public UserDefinedEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new UserDefinedEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public UserDefinedEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor descriptor;

		// The categories are string literals, not constants: Subtype is grouped under "General"
		// and User Data under "Data". Renaming either heading means editing these lines.
		descriptor = new PropertyDescriptor("SUBTYPE", SUBTYPE_CAPTION);
		descriptor.setCategory("General");
		descriptor.setDescription(SUBTYPE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);
		
		descriptor = new PropertyDescriptor("USER_DATA", USER_DATA_CAPTION);
		descriptor.setCategory("Data");
		descriptor.setDescription(USER_DATA_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Ids must match the descriptor literals exactly. A null id throws NullPointerException,
		// and any other id goes to super.getPropertyValue.
		if (id.equals("SUBTYPE")) {
			return String.valueOf(getElement().getSubtype());
		} else if (id.equals("USER_DATA")) {
			return String.valueOf(getElement().getUserData());
		} else {
			return super.getPropertyValue(id);
		}
	}

}
