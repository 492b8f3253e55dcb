/*
 * Base edit part for map fields. A field may be governed by an array manager: the field's own
 * figure is then hidden, its resize directions change, and size, colour and name changes are
 * passed on to the sibling element parts. It listens to the array manager while active and rewires
 * that listener when the manager is replaced or removed as a child. Property events are dispatched
 * by name to refresh handlers before the hierarchy handling in super.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.mapeditor.gef.policy.FieldMoveTracker;
import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.Field;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;

public abstract class FieldPart extends MapEntityPart implements ILocatablePart {
	
    @Override
	public void activate() {
    	// Only arrayed fields have a manager, so the listener is added conditionally.
    	final FieldArrayManager field = getArrayManager();
		if (field != null)
			field.addPropertyChangeListener(this);
		super.activate();
	}

	@Override
	public void deactivate() {
		final FieldArrayManager field = getArrayManager();
		if (field != null)
			field.removePropertyChangeListener(this);
		super.deactivate();
	}

    @Override
	public int getResizeDirections() {
        // With an array manager the result is -1, which has every bit set, in place of the
        // directions set by the subclass.
        if(getArrayManager() != null)
            return -1;
        return super.getResizeDirections();
    }

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		// a field managed by an array is hidden; its elements are shown instead
		getFigure().setVisible(getArrayManager() == null);
	}

    @Override
    protected char getRepresentation() {
    	// Fields carry no representation by default; subclasses read it from their attributes.
    	return ' ';
    }
    
	protected void refreshSelection() {
        // Only a resizable drag policy is updated; any other policy is left alone.
        EditPolicy ep = getEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE);
        if(ep instanceof ResizableEditPolicy policy) {
            policy.setResizeDirections(getResizeDirections());
            // The current selection state is saved so it can be restored exactly, e.g. primary
            // selection stays primary.
            int size = getSelected();
            if (size != 0){
            	// reselect so the handles reflect the new resize directions
            	setSelected(0);
            	setSelected(size); 
            } 
        }

    }
    
     protected void refreshElements() {
        // Plain fields have no element parts, so nothing is refreshed for them.
        if(getArrayManager() != null) {
            for(Object o : getParent().getChildren()) {
                if(o instanceof FieldElementPart) {
                    FieldElement fe = (FieldElement) ((FieldElementPart) o).getModel();
                    // Identity compare picks out only the elements of this field among all the
                    // sibling parts.
                    if(fe.getField() == getModel()) {
                        ((FieldElementPart) o).refresh();
                    }
                }
            }
        }
    }
    
    @Override
	protected void handlePropertyChange(PropertyChangeEvent evt) {
    	final String prop = evt.getPropertyName();
    	// Size, colour, representation and name changes also refresh the element parts; row and
    	// column changes only move this part.
    	if ("COLUMN".equals(prop))
    		handleColumnChange(evt);
    	else if ("ROW".equals(prop))
    		handleRowChange(evt);
    	else if ("WIDTH".equals(prop))
    		handleWidthChange(evt);
    	else if ("HEIGHT".equals(prop))
    		handleHeightChange(evt);
    	else if ("COLORDEFINITION".equals(prop))
    		handleColorDefinitionChange(evt);
    	else if ("AD_REPRESENTATION".equals(prop))
    		handleRepresentationChange(evt);
    	else if ("NAME".equals(prop))
    		handleNameChange(evt);
    	super.handlePropertyChange(evt);
    }
    
    /**
     * Width and height changes must reach the elements because they take their size from the array
     * manager.
     */
    protected void handleWidthChange(PropertyChangeEvent evt) {
    	refreshVisuals();
    	refreshElements();
	}

	protected void handleHeightChange(PropertyChangeEvent evt) {
    	refreshVisuals();
    	refreshElements();
	}

	protected void handleColorDefinitionChange(PropertyChangeEvent evt) {
    	refreshVisuals();
    	refreshElements();
	}

	protected void handleRepresentationChange(PropertyChangeEvent evt) {
    	refreshVisuals();
    	refreshElements();
	}
	protected void handleNameChange(PropertyChangeEvent evt) {
    	refreshVisuals();
    	refreshElements();
	}

	@Override
    protected void handleChildChange(PropertyChangeEvent evt) {
    	// When an array manager is removed, the listener is dropped, the parent is refreshed to
    	// rebuild sibling parts, and visibility and resize handles are updated, since the field is
    	// shown again.
    	if(evt.getOldValue() instanceof ArrayManager) {
    		((FieldArrayManager)evt.getOldValue()).removePropertyChangeListener(this);
    		getParent().refresh();
    		refreshVisuals();
    		refreshSelection();
    	}
    	// When a manager is added, the same steps run in reverse: listen to it, rebuild siblings,
    	// hide the field's figure and refresh its handles.
    	if(evt.getNewValue() instanceof ArrayManager) {
    		((FieldArrayManager)evt.getNewValue()).addPropertyChangeListener(this);
    		getParent().refresh();
    		refreshVisuals();
    		refreshSelection();
    	}
    	// Changes raised by the manager itself (such as its elements) only need the sibling
    	// element parts rebuilt.
    	if(evt.getSource() instanceof ArrayManager) {
    		getParent().refresh();
    	}
        // Super clears the removed child's dirty mark and refreshes children synchronously.
        super.handleChildChange(evt);
    }
	
	@Override
	public FieldArrayManager getArrayManager() {
		return (FieldArrayManager) ((IField)getModel()).getArrayManager();
	}

    @Override
    protected IFigure createFigure() {
    	// Concrete subclasses supply the figure.
    	return null;
    }
    
    @Override
	public DragTracker getDragTracker(Request request) {
		return new FieldMoveTracker(this);
	}

	@Override
	public int getCol() {
		Field f = (Field) getModel();
		return f.getCol();
	}
	
	@Override
	public int getRow() {
		Field f = (Field) getModel();
		return f.getRow();
	}
	
	@Override
	public int getWidth() {
		// A field's own size comes from the field model, unlike elements, which use the array
		// manager.
		IField f = (IField) getModel();
		return f.getWidth();
	}
	
	@Override
	public int getHeight() {
		IField f = (IField) getModel();
		return f.getHeight();
	}
}
