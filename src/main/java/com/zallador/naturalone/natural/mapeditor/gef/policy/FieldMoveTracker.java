/*
 * Drives dragging of fields and field elements in the map editor. It clamps the pointer to the
 * visible viewport. It also keeps the snap helper of the target that is being left during a drag,
 * so snapPoint can snap the move delta with it. Element parts are always treated as moves and are
 * not reselected when their field is already selected. After a command runs, fields created by
 * clone commands become the new selection.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldCloneCommand;
import com.zallador.naturalone.natural.mapeditor.gef.part.FieldElementPart;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * An extension of DragEditPartsTracker to take care of cloneable elements.
 */
public class FieldMoveTracker extends DragEditPartsTracker {

	/**
	 * Snap helper adapted from the previous target; null until a target is left during a drag, and
	 * cleared on deactivate.
	 */
	private SnapToHelper snapToHelper;

	/**
	 * Constructor for FieldMoveTracker.
	 * 
	 * @param sourceEditPart
	 */
	public FieldMoveTracker(EditPart sourceEditPart) {
		super(sourceEditPart);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.tools.TargetingTool#getLocation()
	 */
	@Override
	protected Point getLocation() {
		Point location = super.getLocation();

		// Moving field is restricted to the viewport bounds
		EditPartViewer viewer = getSourceEditPart().getViewer();
		if (viewer.getControl() instanceof FigureCanvas) {
			FigureCanvas figureCanvas = (FigureCanvas) viewer.getControl();
			Rectangle bounds = figureCanvas.getViewport().getBounds();

			// Clamped to the last pixel inside the viewport: bounds with x 0 and width 500 keep x
			// between 0 and 499.
			location.x = Math.min(Math.max(location.x, bounds.x), bounds.x + bounds.width - 1);
			location.y = Math.min(Math.max(location.y, bounds.y), bounds.y + bounds.height - 1);
		}

		return location;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.tools.TargetingTool#setTargetEditPart(org.eclipse.gef.EditPart)
	 */
	@Override
	protected void setTargetEditPart(EditPart editpart) {
		if (getTargetEditPart() != null) {
			// The outgoing target's helper is captured only while parts are being dragged; the
			// adapter may return null, which turns snapping off.
			if (getOperationSet().size() > 0) {
				EditPart targetEditPart = getTargetEditPart();
				Object object = targetEditPart.getAdapter(SnapToHelper.class);

				snapToHelper = (SnapToHelper) object;
			}
		}
		super.setTargetEditPart(editpart);
	}

	@Override
	public void deactivate() {
		snapToHelper = null;
		super.deactivate();
	}

	/**
	 * Snaps the move delta of the request with the snap helper of the previous
	 * target edit part.
	 * 
	 * @param request
	 *            the <em>original</em> move request
	 */
	protected void snapPoint(ChangeBoundsRequest request) {
		Point moveDelta = request.getMoveDelta();
		if (snapToHelper != null) {
			IFigure figure = ((GraphicalEditPart) getSourceEditPart()).getFigure();
			// Copied before conversion to absolute coordinates, so the figure's own bounds stay
			// untouched.
			Rectangle bounds = figure.getBounds().getCopy();
			figure.translateToAbsolute(bounds);

			PrecisionRectangle baseRect = new PrecisionRectangle(bounds);
			baseRect.translate(moveDelta);
			PrecisionPoint preciseMoveDelta = new PrecisionPoint(moveDelta);
			// The rectangle is already shifted by the delta; the helper corrects preciseMoveDelta,
			// which then replaces the request's delta.
			snapToHelper.snapPoint(request, PositionConstants.HORIZONTAL | PositionConstants.VERTICAL,
					new PrecisionRectangle[] { baseRect }, preciseMoveDelta);
			request.setMoveDelta(preciseMoveDelta);
		}
	}

	@Override
	protected void performConditionalSelection() {
		final EditPart sourceEditPart = getSourceEditPart();
		if (sourceEditPart instanceof FieldElementPart) {
			final EditPart fieldPart = ((FieldElementPart) sourceEditPart).getFieldPart();
			// Keeps the existing field selection instead of selecting only the element under the
			// pointer.
			if (fieldPart != null && fieldPart.getSelected() != EditPart.SELECTED_NONE) {
				return;
			}
		}
		super.performConditionalSelection();
	}

	protected boolean isMove() {
		// Element drags always count as moves, whatever the base class would decide.
		if (getSourceEditPart() instanceof FieldElementPart) {
			return true;
		}
		return super.isMove();
	}

	protected void postExecute(List<?> commands) {
		final List<IField> fields = new ArrayList<IField>();

		// Only clone commands with a non-null field contribute; an empty list leaves the selection
		// unchanged.
		for (Object command : commands) {
			if (command instanceof FieldCloneCommand) {
				FieldCloneCommand cloneCmd = (FieldCloneCommand) command;
				IField field = cloneCmd.getField();
				if (field != null) {
					fields.add(field);
				}
			}
		}

		if (!fields.isEmpty()) {
			getCurrentViewer().setSelection(new StructuredSelection(fields));
		}
	}

	@Override
	protected void executeCommand(Command command) {
		// The command runs first, so the cloned fields exist before they are selected; a compound
		// command is searched only one level deep.
		super.executeCommand(command);
		if (command instanceof CompoundCommand) {
			postExecute(((CompoundCommand) command).getCommands());
		} else {
			final List<Command> commands = new ArrayList<Command>();
			commands.add(command);
			postExecute(commands);
		}
	}
}
