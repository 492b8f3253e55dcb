package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldAddCommand;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldCloneCommand;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldElementMoveCommand;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldSizeMoveCommand;
import com.zallador.naturalone.natural.mapeditor.gef.part.FieldPart;
import com.zallador.naturalone.natural.mapeditor.gef.part.MapPart;
import com.zallador.naturalone.natural.mapeditor.gef.part.PropertyAwarePart;
import com.zallador.naturalone.natural.mapeditor.model.Field;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Specialization of the GEF {@code XYLayoutEditPolicy}. Manipulations
 * on children of the {@link MapPart} are subject to extended interaction rules:
 * 
 * <p>
 * <b>Move (change constraint)</b>
 * See {@link #createChangeConstraintCommand(EditPart, Object)}.
 * 
 * <p>
 * <b>Add (and clone) child</b>
 * See {@link #getAddCommand(Request)} and {@link #getCreateCommand(CreateRequest)},
 * and  {@link #getCloneCommand(ChangeBoundsRequest)}
 * 
 */
public class MapXYLayoutEditPolicy extends XYLayoutEditPolicy {

	/**
	 * Only Rectangle constraints are handled. Fields get new bounds, field elements only their
	 * top-left point, and anything else gets null, which refuses the move.
	 */
	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		Object model = child.getModel();
		if (constraint instanceof Rectangle) {
			Rectangle bounds = (Rectangle)constraint;
			if (model instanceof IField)  {
				// The model must be a Field, not just any IField, or this cast throws.
				return new FieldSizeMoveCommand((Field) model, bounds);
			}else if(model instanceof FieldElement){
				Point point = new Point(bounds.x,bounds.y);
				return new FieldElementMoveCommand((FieldElement)model, point);
			}
		}
		return null;
	}

	/**
	 * Places a newly created field at the requested position and 
	 * returns the command adding it to the map.
	 */
	@Override
	protected Command getCreateCommand(final CreateRequest request) {
		Object newObject = request.getNewObject();
		
		if (newObject instanceof IField) {
			MapPart mapPart = MapEditPolicyUtils.getHost(this, MapPart.class);
			IMap map = (IMap) mapPart.getModel();
			IField field = (IField) newObject;
			
			// The pixel constraint becomes grid units: x gives the column, y the row and width the
			// number of columns.
			final Rectangle rect = (Rectangle) translateToModelConstraint(getConstraintFor(request));
			try {
				// Any value the setters reject cancels creation with null. Values set before the
				// failing call stay on the new object.
				field.setRow(rect.y);
				field.setCol(rect.x);
				// A click without dragging gives width 0, or -1 with the attribute placeholder
				// shown, so at least one column is enforced.
				field.setWidth(Math.max(rect.width, 1));
			}catch (MapModelInvalidInputException e) {
				return null;
			}	
			return new FieldAddCommand(map, field);
		}
		return null;
	}

	/**
	 * Creates a compound command cloning all requested fields; returns
	 * {@code null} if any requested part is not a field.
	 * 
	 * @see FieldCloneCommand
	 */
	protected Command getCloneCommand(final ChangeBoundsRequest request) {
		CompoundCommand clone = new CompoundCommand();
		@SuppressWarnings("unchecked")
		final List<GraphicalEditPart> children = (List<GraphicalEditPart>) request.getEditParts();
		// One part that is not a field refuses the whole clone. unwrap returns a single command as
		// itself and an empty compound as unexecutable.
		for (int i = 0; i < children.size(); i++) {
			GraphicalEditPart child = children.get(i);
			if (!(child instanceof FieldPart)) {
				return null;
			}
			final Field field = (Field) ((FieldPart) child).getModel();
			final Rectangle rect = (Rectangle) translateToModelConstraint(getConstraintFor(request, child));
			final Command c = new FieldCloneCommand(field, rect);
			clone.add(c);
		}
		return clone.unwrap();		
	}

	/**
	 * Rejects a create-child request whose location is not 
	 * inside the host figure's area.
	 * 
	 * Note: {@link MapContainerEditPolicy} has a deviant implementation 
	 * of this method.
	 * <p>
	 * {@link org.eclipse.gef.editparts.AbstractEditPart#getTargetEditPart(Request)}
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		if (REQ_CREATE.equals(request.getType()) && request instanceof CreateRequest) {
			CreateRequest req = (CreateRequest) request;
			Point loc = req.getLocation();
			
			PropertyAwarePart propPart= MapEditPolicyUtils.getHost(this, PropertyAwarePart.class);
			// Null means this policy offers no target. Locations inside the figure fall through to
			// the default lookup.
			Rectangle figBounds = propPart.getFigure().getBounds().getCopy();
			propPart.getFigure().translateToAbsolute(figBounds);
			if (!figBounds.contains(loc)) {
				return null;
			}		
		}
		return super.getTargetEditPart(request);		
	}
	
	/**
	 * Rows are 1-based. With a grid height of 16, y 0..15 gives row 1 and y 40 gives row 3.
	 * Truncating division also maps y -15..-1 to row 1.
	 */
	public int toRow(final int y) {
		return ((y / getGridSpacing().height)+1);
	}
	
	public int toColumn(final int x) {
		return ((x / getGridSpacing().width)+1);
	}

	/**
	 * This is the top pixel of a row: row 1 gives 0, and row 3 with height 16 gives 32.
	 */
	public int fromRow(final int row) {
		return ((row - 1) * getGridSpacing().height) ;
	}
	
	public int fromColumn(final int col) {
		return ((col - 1) * getGridSpacing().width);
	}
	
	/**
	 * Every row and column conversion relies on this viewer property. A zero spacing makes toRow
	 * and toColumn throw ArithmeticException.
	 */
	protected Dimension getGridSpacing() {
		final EditPartViewer viewer = MapEditPolicyUtils.getHost(this, MapPart.class).getViewer();
		return (Dimension) viewer.getProperty(SnapToGrid.PROPERTY_GRID_SPACING);
	}
	
	/**
	 * Returns true if the column shift mode is active.
	 * @return true if the column shift mode is active.
	 */
	protected boolean isColumnShift() {
		final Map map = (Map) MapEditPolicyUtils.getHost(this, MapPart.class).getModel();		
		IMapProfile mapProf = map.getProfile();
		return mapProf.isColumnShift();
	}
	
	/**
	 * Returns true if the attribute field placeholder is
	 * shown on graphical map editor. 
	 * 
	 * @return true if shown, false otherwise.
	 */
	protected boolean isAttributePlaceHolderShown() {
		final Map map = (Map) MapEditPolicyUtils.getHost(this, MapPart.class).getModel();
		IMapModel model = map.getModel();
		final EParserMode parserMode = model.getParserMode();
		final IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
		// The placeholder appears only in mainframe or platform-compatible parser mode, and only
		// when the preference is on.
		boolean showAttributePlaceHolder = 
				(parserMode == EParserMode.MAINFRAME_MODE || parserMode == EParserMode.PLATFORM_COMPATIBLE_MODE) 
				&& prefs.getBoolean("map.editor.mainframe.show.attribute.field.placeholder");
		return showAttributePlaceHolder;
	}
	
	/**
	 * Translates a given rectangle eq. {@code figureConstraint},  the coordinates 
	 * (pixel unit) belong to the graphical canvas (the drawn figure in the layer),
	 * into a rectangle mapped to the dimensions relative to the model.  
	 */
	protected Object translateToModelConstraint(Object figureConstraint) {
		final Rectangle rect = (Rectangle) figureConstraint;
		
		// Width and height are sizes, so the +1 from toColumn and toRow is subtracted again. With
		// a grid width of 8, 40 pixels give 5 columns.
		int rawCol = toColumn(rect.x);
		int rawWidth = toColumn(rect.width) - 1;
		
		// the shown attribute placeholder takes one column of the width
		if (isAttributePlaceHolderShown()) {
			// For example, 5 columns become 4.
			rawWidth--;
		}
		
		final int rawHeight = toRow(rect.height) - 1;
		// The result holds column, row, width and height in grid units. x and y are 1-based, and
		// callers read y as the row.
		return new Rectangle(rawCol,
							 toRow(rect.y),
							 rawWidth, 
							 rawHeight);
	}
	
	@Override
	protected Command getAddCommand(Request generic) {
		return super.getAddCommand(generic);
	}
	
	/** 
	 * Creates an edit policy to resize, move, and delete the child. 
	 * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#createChildEditPolicy(org.eclipse.gef.EditPart)
	 */
	@Override
	protected EditPolicy createChildEditPolicy(final EditPart child) {
		// Every child gets a FieldSelectionEditPolicy. Only PropertyAwarePart children restrict
		// resize directions; others keep the default.
		final ResizableEditPolicy resizePolicy = new FieldSelectionEditPolicy();	
		if (child instanceof PropertyAwarePart) {
			PropertyAwarePart part =  (PropertyAwarePart)child;	
			resizePolicy.setResizeDirections(part.getResizeDirections());
		}
		return resizePolicy;
	}
	
	
}
