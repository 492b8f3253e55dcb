package com.zallador.naturalone.natural.mapeditor.gef.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

/**
 * Container figure. Its size is given in grid cells, and it has a 
 * pre-defined font.
 */
public class MapFigure extends Figure
{
	/**
	 * lineSize counts columns and pageSize counts lines. The pixel size of the figure is these
	 * counts times the grid spacing.
	 */
	private int lineSize;
	private int pageSize;
	private boolean mirrored;
	private boolean inversePrintMode;
	private Dimension gridSpacing;

	/**
	 * Creates a map figure with specified dimensions and font. The 
	 * size of the figure is calculated from the line size, the page size 
	 * and the grid spacing.
	 * 
	 * @param lineSize
	 * @param pageSize
	 * @param font 
	 * @param gridSpacing Dimension
	 */
	public MapFigure(int lineSize, int pageSize, 
			Font font, Dimension gridSpacing)
	{
		this.lineSize = lineSize;
		this.pageSize = pageSize;
		this.gridSpacing = gridSpacing;
		setFont(font);

		// With XYLayout, children are placed at the rectangles given as their constraints.
		XYLayout layout = new XYLayout();
		setLayoutManager(layout);
		updateBounds();
		
		setOpaque(true);
	}

	/**
	 * Recalculates the bounds from line and page size. 
	 */
	private void updateBounds()
	{
		// Example: lineSize 80, pageSize 24 and a grid of 8x16 give a 640x384 rectangle at the
		// origin.
		setBounds(
			new Rectangle(
					0, 
					0, 
					lineSize * gridSpacing.width, 
					pageSize * gridSpacing.height));
	}

	/**
	 * Returns the number of columns of a line.
	 * @return number of columns of a line
	 */
	public int getLineSize()
	{
		return lineSize;
	}
	
	/**
	 * Sets the number of columns of a line and recalculates the bounds.
	 * @param lineSize
	 */
	public void setLineSize(int lineSize)
	{
		// An unchanged value skips the bounds update.
		if (lineSize != this.lineSize)
		{
			this.lineSize = lineSize;
			updateBounds();
		}
	}
	
	/**
	 * Returns the number of lines.
	 * @return number of lines
	 */
	public int getPageSize()
	{
		return pageSize;
	}
	
	/**
	 * Sets the page size and recalculates the bounds.
	 * @param pageSize
	 */
	public void setPageSize(int pageSize)
	{
		if (pageSize != this.pageSize)
		{
			this.pageSize = pageSize;
			updateBounds();
		}
	}

	/**
	 * @return true for right-to-left map in edit mode
	 */
	@Override
	public boolean isMirrored()
	{
		// TextConstantFigure combines this flag with inversePrintMode: text runs right-to-left
		// only when exactly one of the two is set.
		return mirrored;
	}
	
	/**
	 * Set the mirrored flag for right-to-left maps in edit mode.
	 * @param mirrored
	 */
	public void setMirrored(boolean mirrored)
	{
		this.mirrored = mirrored;
	}

	/**
	 * @return true for right-to-left map in print mode
	 */
	public boolean isInversePrintMode()
	{
		return inversePrintMode;
	}
	
	/**
	 * Set the inverse print mode flag for right-to-left maps in print mode.
	 * @param inversePrintMode
	 */
	public void setInversePrintMode(boolean inversePrintMode)
	{
		this.inversePrintMode = inversePrintMode;
	}
	
	/**
	 * Returns the size (width and height) of one grid cell.
	 * @return grid size of a grid cell
	 */
	public Dimension getGridSpacing()
	{
		// The stored object itself is returned. The bounds are only recalculated when the line or
		// page size changes.
		return gridSpacing;
	}
}
