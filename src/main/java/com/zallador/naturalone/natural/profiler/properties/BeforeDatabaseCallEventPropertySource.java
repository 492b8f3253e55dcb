package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IBeforeDatabaseCallEvent;

/**
 * Implementation of the <code>IPropertySource</code> interface for the element
 * <code>IBeforeDatabaseCallEvent</code>.
 * 
 * @param <E>
 *            the type of {@link IBeforeDatabaseCallEvent} to adapt
 */
public class BeforeDatabaseCallEventPropertySource<E extends IBeforeDatabaseCallEvent>
		extends DatabaseCallEventPropertySource<E>
{
	/**
	 * Creates a new <code>BeforeDatabaseCallEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public BeforeDatabaseCallEventPropertySource(E element)
	{
		// This class adds no properties of its own. Everything comes from
		// DatabaseCallEventPropertySource.
		super(element);
	}

	/**
	 * Creates a new <code>BeforeDatabaseCallEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 * @param verbose
	 *            The verbose flag.
	 */
	public BeforeDatabaseCallEventPropertySource(E element, boolean verbose)
	{
		// The verbose flag is passed through unchanged; this class never reads it.
		super(element, verbose);
	}
}
