/*
 * Edit part for one element of an arrayed field. Its model is a field element whose parent is a
 * field array manager, whose parent in turn is the owning field. Position comes from the element,
 * size from the array manager, and the figure type from the owning field's kind.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.mapeditor.gef.figures.DataFieldFigure;
import com.zallador.naturalone.natural.mapeditor.gef.figures.TextConstantFigure;
import com.zallador.naturalone.natural.mapeditor.gef.policy.FieldMoveTracker;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;

public class FieldElementPart extends MapEntityPart implements ILocatablePart {
    public FieldElementPart() {
        super();
        // array elements are not resizable
        setResizeDirections(PositionConstants.NONE);
    }

    @Override
    protected IFigure createFigure() {
    	// Walks element → array manager → field to decide which figure to build.
    	FieldArrayManager field = getArrayManager();
        IField f = (IField) field.getParent();
        
        if(f instanceof IDataField) 
            return new DataFieldFigure(translateColor(ColorConstants.white), translateColor(ColorConstants.black));
        else if(f instanceof ITextConstant) 
            return new TextConstantFigure();
        
        // Fields that are neither data fields nor text constants get no figure.
        return null;
    }
    
	@Override
	public FieldArrayManager getArrayManager() {
		// The element's hierarchy parent is taken to be a field array manager.
		return (FieldArrayManager) ((IHierarchyObject)getModel()).getParent();
	}
    
    protected IField getField() {
    	FieldArrayManager fam = getArrayManager();
    	return (IField) fam.getParent();
    }

	@Override
	protected char getRepresentation() {
		// Representation is read from the owning field's attributes, not from the element.
		return ((IDataField) getField()).getAttributes().getRepresentation();
	}
	
	@Override
	protected void handlePropertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Only position changes are handled here; other names go on to the hierarchy handling in
		// super.
		if ("COLUMN".equals(prop))
			handleColumnChange(evt);
		else if ("ROW".equals(prop))
			handleRowChange(evt);
		
		super.handlePropertyChange(evt);
	}
	
	@Override
	public DragTracker getDragTracker(Request request) {
		return new FieldMoveTracker(this);
	}

	@Override
	public int getCol() {
		FieldElement fe = (FieldElement) getModel();
		return fe.getCol();
	}
	
	@Override
	public int getRow() {
		FieldElement fe = (FieldElement) getModel();
		return fe.getRow();
	}
	
	@Override
	public int getWidth() {
		// Every element of one array takes its size from the shared array manager, so all elements
		// are the same size.
		IFieldArrayManager fam = getArrayManager();
		return fam.getWidth();
	}
	
	@Override
	public int getHeight() {
		IFieldArrayManager fam = getArrayManager();
		return fam.getHeight();
	}
	
	public FieldPart getFieldPart() {
		IField f = getField();
		// Linear search of the sibling parts for the one whose model is this element's field,
		// compared by identity; returns null when no such sibling exists.
		for (Object o : getParent().getChildren()) {
			if (((EditPart)o).getModel() == f)
				return (FieldPart) o;
		}
		return null;
	}
}
