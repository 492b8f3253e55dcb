package com.zallador.naturalone.natural.mapeditor.gef.policy;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;

/**
 * A line border that is painted with a configurable line style.
 */
public class StyledLineBorder extends LineBorder {

	/** The line style, by default {@code 1} (solid line). */
	int style = Graphics.LINE_SOLID;

	/**
	 * Style stays 1 and LineBorder's default color and width are used.
	 */
	public StyledLineBorder() {
		super();
	}
	
	/**
	 * Any int is accepted as style and passed to Graphics.setLineStyle unchanged at paint time.
	 */
	public StyledLineBorder(int style) {
		super();
		this.style = style;
	}

	public StyledLineBorder(int style, Color color, int width) {
		super(color, width);
		this.style = style;
	}
	
	/**
	 * Instantiate a new {@link StyledLineBorder} instance
	 * with the given style and given color.
	 * @param style the line style.
	 * @param color the line color.
	 */
	public StyledLineBorder(int style, Color color) {
		super(color );
		this.style = style;
	}

	/**
	 * Instantiate a new {@link StyledLineBorder} instance
	 * with the given style and line width.
	 * @param style the line style.
	 * @param width the line width in pixels.
	 */
	public StyledLineBorder(int style, int width) {
		super(width);
		this.style = style;
	}
	
	/**
	 * Paints the border for the given figure in the provided {@link Graphics},
	 * using the line style of this border.    
	 * <p>
	 * @see {@link org.eclipse.draw2d.Figure#paint(Graphics)}
	 */
	@Override
	public void paint(IFigure f, Graphics g, Insets insets) {
		// The style is applied to g before the inherited border painting runs.
		g.setLineStyle(getStyle());
		super.paint(f, g, insets);
	}
	
	/** 
	 * Getter of attribute <tt>int style</tt>
	 * @return the style
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * Setter of attribute <tt>int style</tt>
	 * @param style the style to set
	 */
	public void setStyle(int style) {
		// The new style takes effect at the next paint; no repaint is triggered here.
		this.style = style;
	}	
	
}
