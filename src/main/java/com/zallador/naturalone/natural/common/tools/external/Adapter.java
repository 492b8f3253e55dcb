package com.zallador.naturalone.natural.common.tools.external;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Adapter offers a simpler way to achieve an external function without the construction of another
 * object.
 * @see IAdaptable
 */
public class Adapter
{
	/**
	 * @param object the reference to the object
	 * @param adapterType using <code>IAdaptable.getAdapter(Class)</code>
	 * @return returns true when the IAdapter.getAdapter(Class) will be not null without 
	 *              any calculation
	 */
	static public boolean isAdapterAvailable(Object object, Class adapterType)
	{
		// A null object fails the instanceof test, so null gives false instead of throwing.
		if ((object instanceof IAdaptable) == false)
			return false;
		IAdaptable adaptable = ((IAdaptable) object);
		// The adapter is actually requested here, so any work the object's getAdapter does is
		// performed to answer.
		return (adaptable.getAdapter(adapterType) != null);		
	}

	/**
	 * @param object the reference to the object
	 * @param adapterType using <code>IAdaptable.getAdapter(Class)</code>
	 * @return adapted version of object or null
	 * @see IAdaptable#getAdapter(Class)
	 */
	static public Object getAdapter(Object object, Class adapterType)
	{
		// A null or non-adaptable object gives null, the same as an adapter that is not available.
		if ((object instanceof IAdaptable) == false)
			return null;
		IAdaptable adaptable = ((IAdaptable) object);
		return adaptable.getAdapter(adapterType);
	}
}
