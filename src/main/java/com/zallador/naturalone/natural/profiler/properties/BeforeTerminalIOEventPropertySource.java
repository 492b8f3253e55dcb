package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IBeforeTerminalIOEvent;

/**
 * Implementation of the <code>IPropertySource</code> interface for the element
 * <code>IBeforeTerminalIOEvent</code>.
 * 
 * @param <E>
 *            the type of {@link IBeforeTerminalIOEvent} to adapt
 */
public class BeforeTerminalIOEventPropertySource<E extends IBeforeTerminalIOEvent>
		extends TerminalIOEventPropertySource<E>
{
	/**
	 * Creates a new <code>BeforeTerminalIOEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 */
	public BeforeTerminalIOEventPropertySource(E element)
	{
		// This class adds no properties of its own. Everything comes from
		// TerminalIOEventPropertySource.
		super(element);
	}

	/**
	 * Creates a new <code>BeforeTerminalIOEventPropertySource</code> object.
	 * 
	 * @param element
	 *            The adapted element.
	 * @param verbose
	 *            The verbose flag.
	 */
	public BeforeTerminalIOEventPropertySource(E element, boolean verbose)
	{
		// The verbose flag is passed through unchanged; this class never reads it.
		super(element, verbose);
	}
}
