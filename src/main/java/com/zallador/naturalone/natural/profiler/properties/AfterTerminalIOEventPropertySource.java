package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IAfterTerminalIOEvent;

/**
 * Implementation of the <code>IPropertySource</code> interface for the element
 * <code>IAfterTerminalIOEvent</code>.
 * 
 * @param <E>
 *            the type of {@link IAfterTerminalIOEvent} to adapt
 */
public class AfterTerminalIOEventPropertySource<E extends IAfterTerminalIOEvent>
		extends TerminalIOEventPropertySource<E>
{
	/**
	 * Creates a new <code>AfterTerminalIOEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public AfterTerminalIOEventPropertySource(E element)
	{
		// This class adds no properties of its own. Descriptors and values come entirely from
		// TerminalIOEventPropertySource.
		super(element);
	}

	/**
	 * Creates a new <code>AfterTerminalIOEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 * @param verbose
	 *            The verbose flag.
	 */
	public AfterTerminalIOEventPropertySource(E element, boolean verbose)
	{
		// The verbose flag is passed through unchanged; this class never reads it.
		super(element, verbose);
	}
}
