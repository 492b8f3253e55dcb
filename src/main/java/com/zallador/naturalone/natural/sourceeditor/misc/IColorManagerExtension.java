package com.zallador.naturalone.natural.sourceeditor.misc;

import org.eclipse.swt.graphics.RGB;

/**
 * Extension interface for {@link IColorManager}.
 * Clients bind an <code>RGB</code> value to a key and may remove that
 * binding again with <code>unbindColor(String)</code>.
 * 
 *
 */
public interface IColorManagerExtension
	{
	/**
	 * Binds the <code>RGB</code> value to the given key.
	 * 
	 * @param key the key the color is bound to
	 * @param rgb the <code>RGB</code> of the color to be bound
	 */
	void bindColor(String key, RGB rgb);
	
	/**
	 * Removes the binding of the given key.
	 *
	 * @param key the key of the color to be unbound
	 */
	void unbindColor(String key);
	}
