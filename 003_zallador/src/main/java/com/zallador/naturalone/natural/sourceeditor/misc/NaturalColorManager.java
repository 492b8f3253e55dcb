package com.zallador.naturalone.natural.sourceeditor.misc;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * This is a default implementation of the color manager
 * <code>IColorManager</code>.
 * 
 *
 */
public class NaturalColorManager implements IColorManager, IColorManagerExtension
	{

	/**
	 * Constructor to create an instance of a color manager
	 */
	public NaturalColorManager(boolean autoDisposeOnDisplayDispose)
		{

		}

	/**
	 * Gets a color according to the given RGB value.
	 * This implementation provides no color.
	 *
	 * @param rgb Color value
	 * @return always <code>null</code>
	 */
	@Override
	public Color getColor(RGB rgb)
		{
		// Every RGB maps to null, so callers must handle a missing color, typically by falling
		// back to the widget default.
		return null;
		}
	
	/**
	 * Disposes this color manager; this implementation holds no resources.
	 */
	public void dispose()
		{

		}

	/**
	 * @see com.zallador.naturalone.natural.sourceeditor.misc.IColorManagerExtension#bindColor(java.lang.String, org.eclipse.swt.graphics.RGB)
	 */
	public void bindColor(String key, RGB rgb)
		{

		}


	/**
	 * @see com.zallador.naturalone.natural.sourceeditor.misc.IColorManagerExtension#unbindColor(java.lang.String)
	 */
	public void unbindColor(String key)
		{

		}
	

	/**
	 * Method provides a color for the given key; this implementation provides none.
	 */
	public Color getColor(String key)
		{
		// Keys bound with bindColor() are not kept, so every key yields null.
		return null;
		}
	}
