/*
 * Adds a runtime error event's error number, external abend code and error transaction program to
 * the Properties view under an "Error Info" heading. getPropertyDescriptorList appends the three
 * descriptors after those of DataCollectingEventPropertySource. getPropertyValue maps the same
 * three id strings to text and passes every other id to the superclass. Unlike the RPC and
 * terminal I/O sources, the class is concrete and can be created directly for any
 * IRuntimeErrorEvent.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IRuntimeErrorEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class RuntimeErrorEventPropertySource<E extends IRuntimeErrorEvent> extends
		DataCollectingEventPropertySource<E> {

	protected static final String ERROR_INFO_CATEGORY	= "Error Info";

	protected static final String ERROR_NUMBER_CAPTION			= "Error Number";
	protected static final String EXTERNAL_ABEND_CODE_CAPTION	= "External Abend Code";
	protected static final String ERROR_TRANSACTION_PROGRAM_CAPTION	=
			"Error Transaction Program";

	protected static final String ERROR_NUMBER_DESCRIPTION				= "Error number";
	protected static final String EXTERNAL_ABEND_CODE_DESCRIPTION		= "External abend code";
	protected static final String ERROR_TRANSACTION_PROGRAM_DESCRIPTION	= "Error transaction program";
	
	/**
	 * Creates a new RuntimeErrorEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public RuntimeErrorEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new RuntimeErrorEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public RuntimeErrorEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

	@Override
	protected List<IPropertyDescriptor> getPropertyDescriptorList() {
		// Super runs first, so the inherited entries come before the Error Info group, whose three
		// entries follow in the order added below.
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();

		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor("ERROR_NUMBER", ERROR_NUMBER_CAPTION);
		descriptor.setCategory(ERROR_INFO_CATEGORY);
		descriptor.setDescription(ERROR_NUMBER_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("EXTERNAL_ABEND_CODE", EXTERNAL_ABEND_CODE_CAPTION);
		descriptor.setCategory(ERROR_INFO_CATEGORY);
		descriptor.setDescription(EXTERNAL_ABEND_CODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor("ERROR_TRANSACTION_PROGRAM", ERROR_TRANSACTION_PROGRAM_CAPTION);
		descriptor.setCategory(ERROR_INFO_CATEGORY);
		descriptor.setDescription(ERROR_TRANSACTION_PROGRAM_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// The id literals here must match those given to the descriptors, or the lookup goes to
		// the superclass instead. A null id throws NullPointerException from equals.
		if (id.equals("ERROR_NUMBER")) {
			// The error number goes through Integer.toString, so 1234 shows as "1234".
			return Integer.toString(getElement().getErrorNumber());
		} else if (id.equals("EXTERNAL_ABEND_CODE")) {
			return String.valueOf(getElement().getExternalAbendCode());
		} else if (id.equals("ERROR_TRANSACTION_PROGRAM")) {
			return String.valueOf(getElement().getErrorTransactionProgram());
		} else {
			return super.getPropertyValue(id);
		}
	}

}
