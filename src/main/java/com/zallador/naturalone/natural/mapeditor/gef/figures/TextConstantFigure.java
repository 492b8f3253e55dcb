/*
 * Paints a text constant's label, handling full-width spaces, underlining and right-to-left maps.
 * paintFigure takes the text direction from the enclosing MapFigure's mirrored and inverse print
 * flags. It then draws either through SWT TextLayout, when the preference asks for it, or through
 * plain Graphics calls. On the Graphics path, underlined text is always handed to
 * drawStringUnderlined.
 */
package com.zallador.naturalone.natural.mapeditor.gef.figures;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditor;
import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Text constant figure. Only displayed as simple text.
 */
public class TextConstantFigure extends FieldFigure
{
	// IDEOGRAPHIC_SPACE - full-width space
	private static final char IDEOGRAPHIC_SPACE = 0x3000;

	/**
	 * The preference is read on each paint, so changing useTextLayout takes effect at the next
	 * repaint.
	 */
	private MapPreferences prefs = MapPreferences.getInstance();

	// Bidirectional embedding control characters
	private static final char LRE = 0x202A; // LEFT TO RIGHT EMBEDDING
	/**
	 * Prefixed to the label on the Graphics path in inverse print mode, to set the embedding
	 * direction of the text.
	 */
	private static final char RLE = 0x202B; // RIGHT TO LEFT EMBEDDING

	private boolean underlined;

	/**
	 * Creates a default text constant with black foreground.
	 */
	public TextConstantFigure()
	{
		setForegroundColor(ColorConstants.black);
	}
	
	@Override
	protected void paintFigure(Graphics graphics)
	{
		super.paintFigure(graphics);

		Rectangle bounds = getInnerBounds();
		MapFigure parent = getMapFigure();
		
		// Without a parent MapFigure, all three flags are false and the text is drawn left to
		// right and left-aligned.
		boolean lIsMirrored 		= parent != null && parent.isMirrored();
		boolean lIsInversePrintMode = parent != null && parent.isInversePrintMode();
		// Right-to-left only when exactly one flag is set. Mirrored alone, or inverse print alone,
		// gives RTL. Both set gives LTR.
		boolean isRtlDirection 		= parent != null && lIsInversePrintMode != lIsMirrored;

		String label 	= getLabel();
		int labelX 		= bounds.x;
		int labelY 		= bounds.y;

		// Replace IDEOGRAPHIC_SPACE with 2 normal spaces.
		if (label.indexOf(IDEOGRAPHIC_SPACE) >= 0)
		{
			// Each full-width space becomes two ASCII spaces. For example, "A" + U+3000 + "B" is
			// drawn as "A  B".
			label = label.replace(String.valueOf(IDEOGRAPHIC_SPACE), "  "); //$NON-NLS-1$
		}

		// set foreground color
		if (getTextColor() != null)
		{
			graphics.setForegroundColor(getTextColor());
		}

		if (prefs.getUseTextLayout())
		{
			// Use TextLayout
			TextLayout textLayout = new TextLayout(null);
			textLayout.setFont(getFont());
			textLayout.setWidth(bounds.width);
			// Alignment follows only inverse print mode, while orientation follows the combined
			// direction computed above.
			textLayout.setAlignment(lIsInversePrintMode?SWT.RIGHT:SWT.LEFT);
			textLayout.setOrientation(isRtlDirection?SWT.RIGHT_TO_LEFT:SWT.LEFT_TO_RIGHT);
			textLayout.setText(label);
			TextStyle style = new TextStyle(getFont(), null, null);
			style.underline = isUnderlined();
			// TextLayout style ranges include their end index, so label.length() - 1 reaches the
			// last character.
			textLayout.setStyle(style, 0, label.length() - 1);
			graphics.drawTextLayout(textLayout, labelX, labelY);
			textLayout.dispose();
		}
		else
		{
			// Use Graphics
			if (!lIsInversePrintMode || !MapEditor.isRtlEnabled())
			{
				if (!isUnderlined())
				{
					graphics.drawString(label, labelX, labelY);
				}
				else
				{
					drawStringUnderlined(graphics);
				}
			}
			else // inverse print mode: right-align the text with an embedding mark
			{
				// Right-aligns by offsetting x with the spare width. For example, bounds 100 wide
				// and text 40 wide give labelX + 60.
				Dimension d = FigureUtilities.getStringExtents(label, getFont());
				if (!isUnderlined())
				{
					graphics.drawString(
							(isRtlDirection ? RLE + label : LRE
									+ label), labelX + (bounds.width - d.width), labelY);
				}
				else 
				{
					drawStringUnderlined(graphics);
				}
			}
		
		}
	}

	/**
	 * Recomputes the same direction flags. It lays out the label from getLabel, with no space
	 * replacement, across the full figure bounds rather than the inner bounds.
	 */
	private void drawStringUnderlined(Graphics graphics)
	{
	    Rectangle bounds = getBounds();
		MapFigure parent = getMapFigure();
		
		boolean lIsMirrored 		= parent != null && parent.isMirrored();
		boolean lIsInversePrintMode = parent != null && parent.isInversePrintMode();
		boolean isRtlDirection 		= parent != null && lIsInversePrintMode != lIsMirrored;

		// render with TextLayout API
	    TextLayout textLayout = new TextLayout(null);
	    textLayout.setFont(getFont());
	    textLayout.setWidth(bounds.width);
		textLayout.setAlignment(lIsInversePrintMode?SWT.RIGHT:SWT.LEFT);
		textLayout.setOrientation(isRtlDirection?SWT.RIGHT_TO_LEFT:SWT.LEFT_TO_RIGHT);
		textLayout.setText(getLabel());
		
		TextStyle style = new TextStyle(getFont(), null, null);
		style.underline = isUnderlined();
		textLayout.setStyle(style, 0, bounds.width);
		graphics.drawTextLayout(textLayout, bounds.x, bounds.y);
		// dispose
		textLayout.dispose();
	}

	/**
	 * @return the underlined
	 */
	public boolean isUnderlined()
	{
		return underlined;
	}

	/**
	 * @param underlined the underlined to set
	 */
	public void setUnderlined(boolean underlined)
	{
		// Repaints only when the flag actually changes.
		if (underlined != this.underlined)
		{
			this.underlined = underlined;
			repaint();
		}
	}
}
