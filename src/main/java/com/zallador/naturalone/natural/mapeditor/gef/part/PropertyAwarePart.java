package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Edit part working with a property change listener. The part
 * registers itself as a property change listener with the model.
 * 
 */
public abstract class PropertyAwarePart extends AbstractGraphicalEditPart
	implements PropertyChangeListener
{
	/** The directions where resizing the model is allowed. */
	private int resizeDirections = -1;

	/**
	 * @return a new color object, that is configured with the D
	 * colors of the mainframe.
	 * @param color The color to convert to mainframe D color.
	 * @param intensified If the respective color should be highly intensified.
	 */
	public static Color mapColorDefinition(ColorDefinition.Color color,
	                                       boolean intensified)
	{
		// Intensified colors use component value 255, normal colors use 128.
		switch (color)
		{
			case CD_BLUE:
				return intensified ? new Color(null, 0, 0, 255) :
				                     new Color(null, 0, 0, 128);
			case CD_GREEN:
				return intensified ? new Color(null, 0, 255, 0) :
				                     new Color(null, 0, 128, 0);
			case CD_NEUTRAL:
				// Neutral is white whether or not it is intensified.
				return new Color(null, 255, 255, 255);
			case CD_PINK:
				return intensified ? new Color(null, 255, 0, 255) :
				                     new Color(null, 128, 0, 128);
			case CD_RED:
				return intensified ? new Color(null, 255, 0, 0) :
				                     new Color(null, 128, 0, 0);
			case CD_TURQUOISE:
				return intensified ? new Color(null, 0, 255, 255) :
				                     new Color(null, 0, 128, 128);
			case CD_YELLOW:
				return intensified ? new Color(null, 255, 255, 0) :
				                     new Color(null, 128, 128, 0);
			default:
				// Any other value is gray when intensified and black otherwise.
				return intensified ? new Color(null, 128, 128, 128) :
				                     new Color(null, 0, 0, 0);
		}
	}

	/**
	 * Activates the part by registering itself with the model
	 * as a property change listener.
	 * 
	 * @see EditPart#activate()
	 */
	public void activate()
	{
		super.activate();
		IPropertyAwareObject propertyAwareObject = (IPropertyAwareObject)getModel();
		propertyAwareObject.addPropertyChangeListener(this);
	}

	/**
	 * Deactivates the part by deregistering itself as a
	 * property change listener from the model.
	 * 
	 * @see EditPart#deactivate()
	 */
	public void deactivate()
	{
		super.deactivate();
		IPropertyAwareObject propertyAwareObject = (IPropertyAwareObject)getModel();
		propertyAwareObject.removePropertyChangeListener(this);
	}

	/**
	 * Forwards property change events of the model to the
	 * part's event handler.
	 * 
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 * @param evt property change event
	 */
	public final void propertyChange(final PropertyChangeEvent evt)
	{
		Display display = getViewer().getControl().getDisplay();
		// syncExec runs the handler on the display thread and blocks the caller until it finishes,
		// so handlers can update figures directly.
		display.syncExec(new Runnable()
		{
			public void run()
			{
				handlePropertyChange(evt);
			}
		});
	}

	/**
	 * Handles property change events of the model.
	 * Called in case of a synchronous model change.
	 * Note that this method must be overridden by subclasses as the default
	 * implementation does nothing.
	 * 
	 * @param evt property change event
	 */
	protected void handlePropertyChange(final PropertyChangeEvent evt)
	{}
	
	/**
	 * @return Returns the directions where resizing the model is allowed.
	 * I.e. the constants PositionConstants.EAST, WEST, NORTH, SOUTH.
	 */
	public int getResizeDirections()
	{
		// The default of -1 has every bit set, so every direction is allowed until
		// setResizeDirections is called.
		return resizeDirections;
	}
	
	/**
	 * Sets the directions where resizing the model is allowed.
	 * I.e. the constants PositionConstants.EAST, WEST, NORTH, SOUTH.
	 * Allowed strikes give by direction1 | direction2 ... computed by
	 * bit oring.
	 * 
	 * @param resizeDirections the directions.
	 */
	public void setResizeDirections(int resizeDirections)
	{
		this.resizeDirections = resizeDirections;
	}
	
	/**
	 * Determines, whether the figure is selectable.
	 */
	public boolean isSelectable()
	{
		return true;
	}
}
