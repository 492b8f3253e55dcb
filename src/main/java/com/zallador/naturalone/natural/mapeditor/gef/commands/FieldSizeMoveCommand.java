package com.zallador.naturalone.natural.mapeditor.gef.commands;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Changes a field's bounds. Undo applies the old bounds through the same ordered move.
 */
public class FieldSizeMoveCommand extends Command {

    private IField field;

    private Rectangle oldRect;

    private Rectangle newRect;

    public FieldSizeMoveCommand(IField field, Rectangle rect) {
        this.field = field;
        newRect = rect;
    }

    /**
     * The order depends on direction. Going from x=10 to x=20 sets the width before the column,
     * while going from 20 to 10 sets the column first. A null fromRect takes the column-first
     * order.
     */
    private void move(Rectangle fromRect, Rectangle toRect) throws MapModelInvalidInputException {

        // Moving anchor from left to right, enlarge to the right - first set the size, then move
        if(fromRect != null && toRect.x > fromRect.x) {
            field.setWidth(toRect.width);
            field.setCol(toRect.x);
        }
        // Moving anchor from right to left, shrink to the left - first move, then set the size
        else {
            field.setCol(toRect.x);
            field.setWidth(toRect.width);
        }
        
        // Moving anchor from top to bottom, enlarge to the bottom - first set the size, then move
        if(fromRect != null && toRect.y > fromRect.y) {
            field.setHeight(toRect.height);
            field.setRow(toRect.y);
        }
        // Moving anchor from bottom to top, shrink upward - first move, then set the size
        else {
            field.setRow(toRect.y);
            field.setHeight(toRect.height);
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        if (newRect != null) {
            // Snapshot of the current bounds for undo.
            oldRect = new Rectangle(field.getCol(), field.getRow(), field.getWidth(), field.getHeight());
            try {
                move(oldRect, newRect);
            } catch (MapModelInvalidInputException e) {
                // A partly applied change is rolled back to the snapshot.
                undo();
            }
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        if (oldRect != null) {
            try {
                // Passing newRect as the origin reverses the direction, so the ordering matches
                // the way back.
                move(newRect, oldRect);
            } catch (MapModelInvalidInputException e) {
            }
        }
    }

}
