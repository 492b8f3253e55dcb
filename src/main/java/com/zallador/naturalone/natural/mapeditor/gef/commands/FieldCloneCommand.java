/*
 * Command that duplicates a field by cloning it, gives the copy the rectangle's position and size,
 * and adds it to the original's map; getField returns the copy. A null rectangle makes execute do
 * nothing, and when the original has no enclosing map the copy is built but never added. If the
 * map rejects the copy, undo removes it again.
 */
package com.zallador.naturalone.natural.mapeditor.gef.commands;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class FieldCloneCommand extends Command {

    private IField field;

    private IField baseField;

    private Rectangle rect;

    public FieldCloneCommand(IField baseField, Rectangle rect) {
        this.baseField = baseField;
        this.rect = rect;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        if (rect != null) {
            try {
                // The clone goes through IHierarchyObject, so the base field must implement that
                // interface.
                field = (IField)((IHierarchyObject)baseField).clone();
                IMap map = baseField.find(IMap.class);
                if (map != null) {

                    // Rectangle x maps to column and y to row; Rectangle(10, 3, 20, 1) puts the
                    // copy at column 10, row 3, 20 wide and 1 high, all set before the add.
                    field.setCol(rect.x);
                    field.setRow(rect.y);
                    field.setWidth(rect.width);
                    field.setHeight(rect.height);

                    map.add(field);
                }
            } catch (MapModelInvalidInputException e) {
                undo();
            }

        }

    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        try {
            // Undo works on the copy stored by execute.
            field.remove();
        } catch (MapModelInvalidOperationException e) {
            assert false;
        }
    }

    /**
     * @return the field
     */
    public IField getField() {
        return field;
    }

}
