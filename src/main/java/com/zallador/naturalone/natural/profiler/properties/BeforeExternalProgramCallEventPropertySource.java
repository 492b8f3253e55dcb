package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IBeforeExternalProgramCallEvent;

/**
 * Implementation of the <code>IPropertySource</code> interface for the element
 * <code>IBeforeExternalProgramCallEvent</code>.
 * 
 * @param <E>
 *            the type of {@link IBeforeExternalProgramCallEvent} to adapt
 */
public class BeforeExternalProgramCallEventPropertySource<E extends IBeforeExternalProgramCallEvent>
		extends ExternalProgramCallEventPropertySource<E>
{
	/**
	 * Creates a new <code>BeforeExternalProgramCallEventPropertySource</code>
	 * object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public BeforeExternalProgramCallEventPropertySource(E element)
	{
		// This class adds no properties of its own. Everything comes from
		// ExternalProgramCallEventPropertySource.
		super(element);
	}

	/**
	 * Creates a new <code>BeforeExternalProgramCallEventPropertySource</code>
	 * object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public BeforeExternalProgramCallEventPropertySource(E element,
			boolean verbose)
	{
		// The verbose flag is passed through unchanged; this class never reads it.
		super(element, verbose);
	}
}
