package com.zallador.naturalone.natural.sourceeditor.misc;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * A color manager stores the mapping from RGB instances to actual color
 * instances.
 * 
 *
 */
public interface IColorManager extends ISharedTextColors
	{
	/**
	 *
	 * This method is identical to {@link ISharedTextColors#getColor(RGB)}.
	 *
	 * @param rgb the <code>RGB</code> to be mapped to a <code>Color</code>
	 * @return the <code>Color</code> instance associated with the
	 *         given <code>RGB</code>
	 */
	Color getColor(RGB rgb);
	}
