/*
 * Adapts an after-database-call event for the Eclipse Properties view by adding three entries in a
 * "Response" category to the inherited database-call descriptors: response code, error subcode and
 * Adabas command time. getPropertyDescriptorList and getPropertyValue share the string ids
 * "RESPONSE_CODE", "ERROR_SUBCODE" and "ADABAS_COMMAND_TIME". Values for these ids are read from
 * the wrapped event and formatted as decimal strings, and every other id is handed to the
 * superclass.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IAfterDatabaseCallEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Implementation of the <code>IPropertySource</code> interface for the element
 * <code>IAfterDatabaseCallEvent</code>.
 * 
 * @param <E>
 *            the type of {@link IAfterDatabaseCallEvent} to adapt
 */
public class AfterDatabaseCallEventPropertySource<E extends IAfterDatabaseCallEvent>
		extends DatabaseCallEventPropertySource<E>
{
	/**
	 * Captions are the display names given to each PropertyDescriptor, and the descriptions below
	 * are set on the same descriptors.
	 */
	protected static final String RESPONSE_CODE_CAPTION = "Response Code"; //$NON-NLS-1$
	protected static final String ERROR_SUBCODE_CAPTION = "Error Subcode"; //$NON-NLS-1$
	protected static final String ADABAS_COMMAND_TIME_CAPTION = "Adabas Command Time"; //$NON-NLS-1$

	protected static final String RESPONSE_CODE_DESCRIPTION = "Response code"; //$NON-NLS-1$
	protected static final String ERROR_SUBCODE_DESCRIPTION = "Error subcode"; //$NON-NLS-1$
	protected static final String ADABAS_COMMAND_TIME_DESCRIPTION = "Duration of Adabas command"; //$NON-NLS-1$

	/**
	 * Creates a new <code>AfterDatabaseCallEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public AfterDatabaseCallEventPropertySource(E element)
	{
		super(element);
	}

	/**
	 * Creates a new <code>AfterDatabaseCallEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public AfterDatabaseCallEventPropertySource(E element, boolean verbose)
	{
		// The verbose flag goes unchanged to the superclass; this class never reads it itself.
		super(element, verbose);
	}

	/*
	 * @see
	 * com.zallador.naturalone.natural.profiler.properties.NaturalEventPropertySource
	 * #getPropertyDescriptorList()
	 */
	protected List<IPropertyDescriptor> getPropertyDescriptorList()
	{
		// Starts from the superclass's list, so inherited properties come first and these three
		// are appended to that same returned list.
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();
		PropertyDescriptor descriptor;

		// This id string must match the literal tested in getPropertyValue, otherwise the lookup
		// falls through to the superclass.
		descriptor = new PropertyDescriptor(
				"RESPONSE_CODE", RESPONSE_CODE_CAPTION); //$NON-NLS-1$
		descriptor.setCategory("Response"); //$NON-NLS-1$
		descriptor.setDescription(RESPONSE_CODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor(
				"ERROR_SUBCODE", ERROR_SUBCODE_CAPTION); //$NON-NLS-1$
		descriptor.setCategory("Response"); //$NON-NLS-1$
		descriptor.setDescription(ERROR_SUBCODE_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		descriptor = new PropertyDescriptor(
				"ADABAS_COMMAND_TIME", ADABAS_COMMAND_TIME_CAPTION); //$NON-NLS-1$
		descriptor.setCategory("Response"); //$NON-NLS-1$
		descriptor.setDescription(ADABAS_COMMAND_TIME_DESCRIPTION);
		propertyDescriptorList.add(descriptor);

		return propertyDescriptorList;
	}

	/*
	 * @see
	 * com.zallador.naturalone.natural.profiler.properties.NaturalEventPropertySource
	 * #getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id)
	{
		// Ids are compared with equals on id itself, so a null id throws NullPointerException
		// here.
		if (id.equals("RESPONSE_CODE")) //$NON-NLS-1$
		{
			return Integer.toString(getElement().getResponseCode());
		}
		if (id.equals("ERROR_SUBCODE")) //$NON-NLS-1$
		{
			return Integer.toString(getElement().getErrorSubcode());
		}
		if (id.equals("ADABAS_COMMAND_TIME")) //$NON-NLS-1$
		{
			// Command time is a long, hence Long.toString; for example, 1500 becomes "1500".
			return Long.toString(getElement().getAdabasCommandTime());
		}
		// Ids not matched above, including every inherited property, are resolved by the
		// superclass.
		return super.getPropertyValue(id);
	}
}
