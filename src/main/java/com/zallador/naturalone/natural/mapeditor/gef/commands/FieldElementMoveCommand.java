/*
 * Command that moves a field element to a new column and row, recording the old position on
 * execute. Point x is the column and y the row; moving an element at (5, 2) to Point(8, 4) stores
 * (5, 2), and if setting row 4 is rejected, undo puts it back at column 5, row 2.
 */
package com.zallador.naturalone.natural.mapeditor.gef.commands;

import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class FieldElementMoveCommand extends Command {

    private IFieldElement element;

    private Point oldPos;

    private Point newPos;

    public FieldElementMoveCommand(IFieldElement element, Point pos) {
        this.element = element;
        newPos = pos;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        if (newPos != null) {
            oldPos = new Point(element.getCol(), element.getRow());
            try {
                element.setCol(newPos.x);
                element.setRow(newPos.y);
            } catch (MapModelInvalidInputException e) {
                undo();
            }
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        // Before execute has recorded a position, undo does nothing; rejections while restoring
        // are ignored.
        if (oldPos != null) {
            try {
                element.setCol(oldPos.x);
                element.setRow(oldPos.y);
            } catch (MapModelInvalidInputException e) {
            }
        }
    }

}
