package com.zallador.naturalone.natural.mapeditor.gef.policy;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.ViewportAutoexposeHelper;

/**
 * This class is responsible for auto-scrolling the viewport when dragging at
 * the edges. The only change of interest of class 
 * {@link org.eclipse.gef.editparts.ViewportAutoexposeHelper} is method
 * {@link #step(Point)}, which computes its own scroll step value from the
 * time elapsed since the last step.
 */
public class MapViewportAutoexposeHelper extends ViewportAutoexposeHelper {
	/**
	 * The padding around the viewport when auto-scrolling in pixels;
	 * if {@code 0} the scrolling occurs immediately when passing the viewport border.
	 */
	private static final Insets DEFAULT_EXPOSE_THRESHOLD = new Insets(18);
	/**
	 * {@code >0} indicates when the last auto-exposal occurred.
	 */
	private long lastStepTime = 0;
	/**
	 * The area within the viewport that while crossing transfers the control to auto scrolling.
	 */
	private Insets threshold = DEFAULT_EXPOSE_THRESHOLD;

	/**
	 * Instantiate a new {@link MapViewportAutoexposeHelper} instance for the given {@link GraphicalEditPart}.
	 */
	public MapViewportAutoexposeHelper(GraphicalEditPart owner) {
		super(owner);
	}

	/**
	 * Called when the mouse is located in the scrollable area.
	 * If the mouse is near the edge, the Viewport is scrolled.
	 * @param where the viewer-relative location of the mouse
	 * @return <code>true</code> if this helper performed an auto-expose
	 */
	public boolean step(Point where) {
		
		// Get the viewport and its pixel bounded by the scroll bars.
		Viewport port = findViewport(owner);
		// SINGLETON is a shared static rectangle that is overwritten here, so it must not be kept
		// beyond this call.
		Rectangle rect = Rectangle.SINGLETON;
		port.getClientArea(rect);
		// Convert this area to absolute
		port.translateToParent(rect);
		// After both translations rect is in absolute coordinates, the same space as where.
		port.translateToAbsolute(rect);
		
		// Scrolling only happens in the 18-pixel band inside the client area's edge. crop changes
		// rect in place.
		if (!rect.contains(where) || rect.crop(threshold).contains(where)) {
			return false;
		}
		
		// If auto-exposure already occurred, compute the step
		// value based upon the time, otherwise set it to zero.
		
		int auto_exposure_step_size = 0;
		// The first call of a drag only records the time, so its step is zero and nothing scrolls
		// yet.
		if (this.lastStepTime == 0) {
			this.lastStepTime = System.currentTimeMillis();	
		}
		// difference in milliseconds
		long diff = System.currentTimeMillis() - lastStepTime;
		if (diff > 0) {
			// The step is one pixel per 3 ms elapsed. For example, 50 ms gives 16 pixels, and less
			// than 3 ms gives 0.
			auto_exposure_step_size = (int) diff / 3;
		}

		// This returns true without scrolling and keeps lastStepTime, so elapsed time adds up
		// until a step of at least one pixel is reached.
		if (auto_exposure_step_size == 0)
			return true;

		lastStepTime = System.currentTimeMillis();
		
		// Insets for the point to lie in
		rect.crop(threshold);
		// Determine in which direction the scroll should take place
		int region = rect.getPosition(where);
		
		// Offset the scroll
		Point loc = port.getViewLocation();
		// North or south, and east or west, exclude each other. One vertical and one horizontal
		// step can combine at a corner.
		if ((region & PositionConstants.SOUTH) != 0)
			loc.y += auto_exposure_step_size;
		else if ((region & PositionConstants.NORTH) != 0)
			loc.y -= auto_exposure_step_size;
		
		if ((region & PositionConstants.EAST) != 0)
			loc.x += auto_exposure_step_size;
		else if ((region & PositionConstants.WEST) != 0)
			loc.x -= auto_exposure_step_size;
		
		// Perform the actual scroll
		port.setViewLocation(loc);
		return true;
	}
	
}
