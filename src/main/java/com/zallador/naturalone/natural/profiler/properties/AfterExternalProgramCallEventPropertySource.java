package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IAfterExternalProgramCallEvent;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Implementation of the <code>IPropertySource</code> interface for the element
 * <code>IAfterExternalProgramCallEvent</code>.
 * 
 * @param <E>
 *            the type of {@link IAfterExternalProgramCallEvent} to adapt
 */
public class AfterExternalProgramCallEventPropertySource<E extends IAfterExternalProgramCallEvent>
		extends ExternalProgramCallEventPropertySource<E>
{
	protected static final String RESPONSE_CODE_CAPTION = "Response Code"; //$NON-NLS-1$
	protected static final String RESPONSE_CODE_DESCRIPTION = "Response code"; //$NON-NLS-1$

	/**
	 * Creates a new <code>AfterExternalProgramCallEventPropertySource</code>
	 * object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public AfterExternalProgramCallEventPropertySource(E element)
	{
		super(element);
	}

	/**
	 * Creates a new <code>AfterExternalProgramCallEventPropertySource</code>
	 * object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public AfterExternalProgramCallEventPropertySource(E element,
			boolean verbose)
	{
		super(element, verbose);
	}

	/*
	 * @see
	 * com.zallador.naturalone.natural.profiler.properties.NaturalEventPropertySource
	 * #getPropertyDescriptorList()
	 */
	protected List<IPropertyDescriptor> getPropertyDescriptorList()
	{
		// The single response-code descriptor is appended after the inherited ones. The returned
		// list must accept add().
		List<IPropertyDescriptor> propertyDescriptorList = super
				.getPropertyDescriptorList();
		PropertyDescriptor descriptor;

		// This id must match the literal checked in getPropertyValue.
		descriptor = new PropertyDescriptor(
				"RESPONSE_CODE", RESPONSE_CODE_CAPTION); //$NON-NLS-1$
		descriptor.setCategory("Response"); //$NON-NLS-1$
		descriptor.setDescription(RESPONSE_CODE_DESCRIPTION);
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
		// Only RESPONSE_CODE is handled here and all other ids go to the parent. A null id throws.
		if (id.equals("RESPONSE_CODE")) //$NON-NLS-1$
		{
			return String.valueOf(getElement().getResponseCode());
		}
		return super.getPropertyValue(id);
	}
}
