package com.zallador.naturalone.natural.mapeditor.gef.figures;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract base figure for map fields. Has a label, a text color and an 
 * optional attribute placeholder.
 */
public abstract class FieldFigure extends Figure
{
	/**
	 * Starts empty, so painting before setLabel draws no text.
	 */
	private String label = ""; //$NON-NLS-1$
	private Color textColor = null;
	private boolean reverseVideo;
	private boolean showAttributePlaceHolder = false;
	/**
	 * Default gray used as the placeholder background.
	 */
	private RGB attributePlaceholderRgb = new RGB(0xA6,0xA6,0xA6);
	private String attributePlaceholderChar = " "; // 1-space //$NON-NLS-1$

	/**
	 * Creates a field figure whose text color is the foreground color.
	 */
	public FieldFigure()
	{
		setOpaque(true);
		// Taken once here; a later setForegroundColor does not change the text color.
		setTextColor(getForegroundColor());
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Sets the text of the label and repaints.
	 * @param label
	 */
	public void setLabel(String label)
	{
		this.label = label;
		repaint();
	}
	
	/**
	 * Returns textColor of this FieldFigure.
	 * @return textColor
	 */
	public Color getTextColor()
	{
		return textColor;
	}

	/**
	 * Set textColor of this FieldFigure.
	 * @param textColor
	 */
	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
		repaint();
	}

	/**
	 * Walks up the ancestors to the nearest MapFigure and returns null if there is none. The
	 * placeholder code dereferences the result, so the placeholder may only be shown on a figure
	 * placed under a MapFigure.
	 */
	protected MapFigure getMapFigure()
	{
		IFigure parent = getParent();
		while (parent != null)
		{
			if (parent instanceof MapFigure)
			{
				return (MapFigure) parent;
			}
			parent = parent.getParent();
		}
		
		return null;
	}

	@Override
	public void setFont(Font f)
	{
		super.setFont(f);
		repaint();
	}

	/**
	 * @return true if this FieldFigure is in reverse video mode
	 */
	public boolean isReverseVideo()
	{
		return reverseVideo;
	}

	/**
	 * Sets reverse video mode for this FieldFigure. The text color will 
	 * be set as background color and vice-versa.
	 * @param reverseVideo
	 */
	public void setReverseVideo(boolean reverseVideo)
	{
		// Swapping only on an actual change keeps repeated calls with the same value from swapping
		// the colors back.
		if (this.reverseVideo != reverseVideo)
		{
			this.reverseVideo = reverseVideo;

			Color bgColor = getBackgroundColor();
			// The background and text colors trade places, so turning the mode off again restores
			// the original pair.
			setBackgroundColor(getTextColor() != null ? getTextColor() : getForegroundColor());		// old text color
			setTextColor(bgColor);					// old bgColor
			repaint();
		}
	}

	/**
	 * @return true, if the attribute placeholder is shown, default is false
	 */
	public boolean isShowAttributePlaceHolder()
	{
		return showAttributePlaceHolder;
	}
	
	/**
	 * Set the flag to show the attribute placeholder. 
	 * @param showAttributeField, true means to show the attribute placeholder
	 */
	public void setShowAttributePlaceHolder(boolean showAttributeField)
	{
		this.showAttributePlaceHolder = showAttributeField;
	}

	/**
	 * @return RGB value of attribute placeholder, gray as default
	 */
	public RGB getAttributePlaceholderRgb()
	{
		return attributePlaceholderRgb;
	}

	/**
	 * Set RGB for the attribute placeholder
	 * @param attributePlaceholderRgb
	 */
	public void setAttributePlaceholderRgb(RGB attributePlaceholderRgb)
	{
		// Null is ignored and the previous color is kept.
		if (attributePlaceholderRgb != null)
		{
			this.attributePlaceholderRgb = attributePlaceholderRgb;
		}
	}

	/**
	 * @return the String to be displayed in attribute placeholder
	 */
	public String getAttributePlaceholderChar()
	{
		return attributePlaceholderChar;
	}

	/**
	 * Set the String to be displayed in attribute placeholder
	 * @param attributePlaceholderChar
	 */
	public void setAttributePlaceholderChar(String attributePlaceholderChar)
	{
		// Null is ignored. An empty string becomes a single space, so the placeholder always has
		// one character to center.
		if (attributePlaceholderChar != null)
		{
			if (attributePlaceholderChar.isEmpty())
			{
				this.attributePlaceholderChar = " "; // 1-space //$NON-NLS-1$
			}
			else 
			{
				this.attributePlaceholderChar = attributePlaceholderChar;
			}
		}
	}

	/**
	 * Returns inner bounds of label fields. If the attribute placeholder is 
	 * shown, the bounds are shifted right and narrowed by one grid cell width.
	 * @return bounds of this FieldFigure
	 */
	protected Rectangle getInnerBounds()
	{
		// Works on a copy so that shifting it leaves the figure's own bounds unchanged.
		Rectangle bounds = new Rectangle(getBounds());

		// Example: bounds x=0, width=80 and grid width 8 give x=8, width=72.
		if (isShowAttributePlaceHolder())
		{
			int placeHolderWidth = getMapFigure().getGridSpacing().width;
			bounds.x += placeHolderWidth;
			bounds.width -= placeHolderWidth;
		}
		
		return bounds;
	}

	@Override
	protected void paintBorder(Graphics graphics)
	{
        Border border = getBorder();
        if (border != null)
        {
    		// The border's left edge starts one grid cell in, which keeps the placeholder cell
    		// outside the border.
    		int leftInset = 0;
    		if (isShowAttributePlaceHolder())
    		{
    			leftInset = getMapFigure().getGridSpacing().width;
    		}
    		
        	border.paint(this, graphics, 
        			new Insets(
        					0, 
        					leftInset, 
        					0, 
        					0));
        }
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		super.paintFigure(graphics);

		if (isShowAttributePlaceHolder())
		{
			Rectangle bounds = getBounds();
			int placeHolderWidth = getMapFigure().getGridSpacing().width;
			// The current font name is used to fetch its bold variant from the JFace font
			// registry.
			String fontName = graphics.getFont().getFontData()[0].getName();

			TextLayout layout = new TextLayout(null);
			Display display = Display.getCurrent();
			Color layoutColor = new Color(display, getAttributePlaceholderRgb());
			TextStyle style = new TextStyle(getFont(), getForegroundColor(), layoutColor);
			layout.setWidth(placeHolderWidth);
			layout.setText(getAttributePlaceholderChar());
			layout.setStyle(style, 0, placeHolderWidth);
			layout.setAlignment(SWT.CENTER);
			layout.setFont(JFaceResources.getFontRegistry().getBold(fontName));
			graphics.drawTextLayout(layout, bounds.x, bounds.y);
			// TextLayout holds native resources, so it is disposed after every draw.
			layout.dispose();
		}
	}
}
