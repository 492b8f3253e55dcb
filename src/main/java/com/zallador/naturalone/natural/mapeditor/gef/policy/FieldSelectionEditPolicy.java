/*
 * Builds selection handles for field parts: one move handle plus resize handles around the figure.
 * Side handles appear only for resize directions that are allowed. The four corner handles always
 * appear, but a corner whose direction is not allowed becomes a move grip. Handles are kept in a
 * list that is rebuilt on each call and exposed by getHandles. With Alt pressed, selecting a field
 * element is redirected to its whole field.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.mapeditor.gef.part.FieldElementPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.handles.AbstractHandle;
import org.eclipse.gef.handles.MoveHandle;
import org.eclipse.gef.requests.SelectionRequest;

/**
 * This class is used to provide fine-grained sizing handles on a field. It
 * allows users to edit the size/position of a field.
 */
public class FieldSelectionEditPolicy extends ResizableEditPolicy {

	/**
	 * Reused list that createSelectionHandles clears and refills, so getHandles returns the latest
	 * set.
	 */
	private List<AbstractHandle> handles = new ArrayList<AbstractHandle>();

	protected MoveHandle createMoveHandle() {
		return new FieldMoveHandle(MapEditPolicyUtils.getHost(this, GraphicalEditPart.class));
	}

	protected FieldDragHandle createResizeHandle(int handle, boolean isResizable) {
		return new FieldDragHandle(MapEditPolicyUtils.getHost(this, GraphicalEditPart.class),
				handle, isResizable);
	}

	protected void addResizeHandle(int resizeDirection) {
		// This variant always creates a resizable handle.
		handles.add(createResizeHandle(resizeDirection, true));
	}

	protected void addResizeHandle(int resizeDirection, boolean isResizable) {
		handles.add(createResizeHandle(resizeDirection, isResizable));
	}

	protected void addMoveHandle() {
		IFigure figure = getHostFigure();
		MoveHandle handle = createMoveHandle();

		// Invisible figures get a styled border
		if (figure != null && !figure.isVisible())
			handle.setBorder(new StyledLineBorder(Graphics.LINE_DASH));

		handles.add(handle);
	}

	private boolean isResizable(int direction) {
		// True only when every bit of direction is allowed, so a corner such as SOUTH_EAST needs
		// both SOUTH and EAST.
		return ((getResizeDirections() & direction) == direction);
	}

	protected List createSelectionHandles() {
		// Clearing first stops handles from piling up when the selection is shown again.
		handles.clear();

		int direction;

		addMoveHandle();
		if (isResizable(PositionConstants.EAST))
			addResizeHandle(PositionConstants.EAST);

		// Corners are added even when not resizable; FieldDragHandle then moves the field instead.
		direction = PositionConstants.SOUTH_EAST;
		addResizeHandle(direction, isResizable(direction));

		if (isResizable(PositionConstants.SOUTH))
			addResizeHandle(PositionConstants.SOUTH);

		direction = PositionConstants.SOUTH_WEST;
		addResizeHandle(direction, isResizable(direction));

		if (isResizable(PositionConstants.WEST))
			addResizeHandle(PositionConstants.WEST);

		direction = PositionConstants.NORTH_WEST;
		addResizeHandle(direction, isResizable(direction));

		if (isResizable(PositionConstants.NORTH))
			addResizeHandle(PositionConstants.NORTH);

		direction = PositionConstants.NORTH_EAST;
		addResizeHandle(direction, isResizable(direction));

		return handles;
	}

	public List<AbstractHandle> getHandles() {
		return handles;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#getTargetEditPart(org.eclipse.gef.Request)
	 */
	public EditPart getTargetEditPart(Request request) {
		// With the Alt key pressed, a field element is selected via its field part
		if (RequestConstants.REQ_SELECTION == request.getType() && request instanceof SelectionRequest
				&& ((SelectionRequest) request).isAltKeyPressed()) {

			EditPart editPart = MapEditPolicyUtils.getHost(this, EditPart.class);
			// Any other host falls through to the default target.
			if (editPart instanceof FieldElementPart) 
				return ((FieldElementPart) editPart).getFieldPart();
		}
		return super.getTargetEditPart(request);
	}
}
