/*
 * Shows the termination return code, message ID and back-end program of a session termination
 * event in a "Session Termination" group of the Properties view. It extends
 * SessionEventPropertySource, which only forwards its constructors, so the inherited descriptors
 * and values come from DataCollectingEventPropertySource. getPropertyDescriptorList appends the
 * three descriptors. getPropertyValue resolves their ids and defers all others to the superclass.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.ISessionTerminationEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class SessionTerminationEventPropertySource<E extends ISessionTerminationEvent> extends
		SessionEventPropertySource<E> {

	protected static final String SESSION_TERMINATION_CATEGORY	= "Session Termination";

	protected static final String TERMINATION_RETURN_CODE_CAPTION	= "Termination Return Code";
	protected static final String MESSAGE_ID_CAPTION				= "Message ID";
	protected static final String BACK_END_PROGRAM_CAPTION			= "Back-End Program";

	protected static final String TERMINATION_RETURN_CODE_DESCRIPTION	= "Termination return code";
	protected static final String MESSAGE_ID_DESCRIPTION				= "Message ID";
	protected static final String BACK_END_PROGRAM_DESCRIPTION			= "Back-end program";
	
	/**
	 * Creates a new SessionTerminationEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public SessionTerminationEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new SessionTerminationEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public SessionTerminationEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// Inherited entries stay first, and the three below are appended in display order to the
		// list super returned.
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor("TERMINATION_RETURN_CODE", TERMINATION_RETURN_CODE_CAPTION);
		descriptor.setCategory(SESSION_TERMINATION_CATEGORY);
		descriptor.setDescription(TERMINATION_RETURN_CODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("MESSAGE_ID", MESSAGE_ID_CAPTION);
		descriptor.setCategory(SESSION_TERMINATION_CATEGORY);
		descriptor.setDescription(MESSAGE_ID_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("BACK_END_PROGRAM", BACK_END_PROGRAM_CAPTION);
		descriptor.setCategory(SESSION_TERMINATION_CATEGORY);
		descriptor.setDescription(BACK_END_PROGRAM_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Ids are matched with equals against the literals used for the descriptors, so both
		// spellings must agree. A null id throws NullPointerException.
		if (id.equals("TERMINATION_RETURN_CODE")) {
			// The return code goes through Integer.toString, so 0 shows as "0" and 8 as "8".
			return Integer.toString(getElement().getTerminationReturnCode());
		} else if (id.equals("MESSAGE_ID")) {
			return String.valueOf(getElement().getMessageID());
		} else if (id.equals("BACK_END_PROGRAM")) {
			return String.valueOf(getElement().getBackEndProgram());
		} else {
			return super.getPropertyValue(id);
		}
	}

}
