/*
 * Selection handle for field figures that resizes in its own direction or, when not resizable,
 * acts as a move grip with an all-directions cursor and a gray fill. The resizable flag picks the
 * drag tracker, the cursor and the fill color, and setResizable keeps all three in step.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.handles.ResizeHandle;
import org.eclipse.swt.graphics.Color;

/**
 * A drag handle for the field figures.
 */

public class FieldDragHandle extends ResizeHandle {

	/**
	 * Kept so the cursor can be recomputed whenever the resizable flag changes.
	 */
	private int resizeDirection;
	private boolean resizable = true;

	public FieldDragHandle(GraphicalEditPart owner, int direction) {
		this(owner, direction, true);
	}

	public FieldDragHandle(GraphicalEditPart owner, int direction, boolean sizable) {
		super(owner, direction);
		resizeDirection = direction;
		resizable = sizable;
		// Called only after both fields are set, because the cursor depends on both of them.
		updateCursor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.handles.AbstractHandle#createDragTracker()
	 */
	protected DragTracker createDragTracker() {
		// A non-resizable handle drags the whole field instead of resizing it.
		if (!isResizable())
			return new FieldMoveTracker(getOwner());

		return super.createDragTracker();
	}

	public int getResizeDirection() {
		return resizeDirection;
	}

	public boolean isResizable() {
		return resizable;
	}

	private void updateCursor() {
		setCursor(isResizable() ? Cursors.getDirectionalCursor(getResizeDirection(),
				getOwner().getFigure().isMirrored()) : SharedCursors.SIZEALL);
	}

	public void setResizable(boolean sizable) {
		if (sizable != resizable) {
			// Dropping the cached tracker makes the next drag call createDragTracker again, so the
			// new flag picks move or resize.
			setDragTracker(null);
			resizable = sizable;
			updateCursor();
			revalidate();
		}
	}

	/**
	 * Returns the color to be used for filling the handle's rectangle. Extenders
	 * may override.
	 * 
	 * @return the fill color
	 */
	protected Color getFillColor() {
		return isPrimary() ? isResizable() ? ColorConstants.black : ColorConstants.gray
				: ColorConstants.white;
	}

}
