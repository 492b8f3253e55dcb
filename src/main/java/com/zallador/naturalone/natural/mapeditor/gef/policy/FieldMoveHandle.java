/*
 * Move handle whose drag on a field part starts a FieldMoveTracker, so the drag is clamped to the
 * viewport and cloned fields get selected; other owners keep the standard move tracker.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.mapeditor.gef.part.FieldPart;

import org.eclipse.draw2d.Locator;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.MoveHandle;

public class FieldMoveHandle extends MoveHandle {

	public FieldMoveHandle(GraphicalEditPart owner) {
		super(owner);
	}

	public FieldMoveHandle(GraphicalEditPart owner, Locator loc) {
		super(owner, loc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.handles.AbstractHandle#createDragTracker()
	 */
	protected DragTracker createDragTracker() {
		if (getOwner() instanceof FieldPart)
			return new FieldMoveTracker(getOwner());
		else
			return super.createDragTracker();
	}

}
