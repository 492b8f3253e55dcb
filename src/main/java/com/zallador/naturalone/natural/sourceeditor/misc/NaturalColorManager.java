package com.zallador.naturalone.natural.sourceeditor.misc;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * This is a default implementation of the color manager
 * <code>IColorManager</code>.
 * 
 *
 */
public class NaturalColorManager implements IColorManager, IColorManagerExtension
	{

	private final Map<RGB, Color> colorTable = new HashMap<RGB, Color>();
	private final Map<String, RGB> keyTable = new HashMap<String, RGB>();

	/**
	 * Constructor to create an instance of a color manager
	 */
	public NaturalColorManager(boolean autoDisposeOnDisplayDispose)
		{
		if (autoDisposeOnDisplayDispose && Display.getCurrent() != null)
			{
			Display.getCurrent().disposeExec(this::dispose);
			}
		}

	/**
	 * Gets a color according to the given RGB value. The color is created once and kept until
	 * the manager is disposed.
	 *
	 * @param rgb Color value
	 * @return the color, <code>null</code> for a <code>null</code> RGB
	 */
	@Override
	public Color getColor(RGB rgb)
		{
		if (rgb == null)
			{
			return null;
			}
		return colorTable.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
		}
	
	/**
	 * Disposes this color manager and the colors it created.
	 */
	public void dispose()
		{
		for (Color color : colorTable.values())
			{
			color.dispose();
			}
		colorTable.clear();
		}

	/**
	 * @see com.zallador.naturalone.natural.sourceeditor.misc.IColorManagerExtension#bindColor(java.lang.String, org.eclipse.swt.graphics.RGB)
	 */
	public void bindColor(String key, RGB rgb)
		{
		keyTable.put(key, rgb);
		}


	/**
	 * @see com.zallador.naturalone.natural.sourceeditor.misc.IColorManagerExtension#unbindColor(java.lang.String)
	 */
	public void unbindColor(String key)
		{
		keyTable.remove(key);
		}
	

	/**
	 * Method provides a color for the given key, bound with <code>bindColor</code>.
	 */
	public Color getColor(String key)
		{
		return getColor(keyTable.get(key));
		}
	}
