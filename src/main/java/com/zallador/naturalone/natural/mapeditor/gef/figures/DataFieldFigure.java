/*
 * Draws a data field as its label in angle brackets on a line-bordered box. For example, the label
 * NAME paints as <NAME>. The no-argument constructor uses black text on white.
 */
package com.zallador.naturalone.natural.mapeditor.gef.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Data field figure. Displayed as &lt;text&gt;.
 */
public class DataFieldFigure extends FieldFigure
{
	/**
	 * Creates a default data field figure with black text on white 
	 * background.
	 */
	public DataFieldFigure()
	{
		this(ColorConstants.white, ColorConstants.black);
	}

	public DataFieldFigure(Color bgColor, Color fgColor)
	{
		setBackgroundColor(bgColor);
		setForegroundColor(fgColor);
		setBorder(new LineBorder());
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		super.paintFigure(graphics);
		// Inner bounds start one grid cell further right when the attribute placeholder is shown,
		// so the text does not cover it.
		Rectangle bounds = getInnerBounds();
		// A null text color leaves the graphics' current foreground color in place.
		if (getTextColor() != null)
		{
			graphics.setForegroundColor(getTextColor());
		}
		graphics.drawString(
			String.format(
				"<%s>",
				getLabel()
				),
			bounds.x, bounds.y);
	}
}
