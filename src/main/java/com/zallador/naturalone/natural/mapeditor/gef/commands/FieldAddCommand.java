/*
 * Undoable GEF command that adds a field to a map and removes it again on undo. A rejected add is
 * logged rather than thrown, so the command stack still treats execute as done.
 */
package com.zallador.naturalone.natural.mapeditor.gef.commands;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import org.eclipse.gef.commands.Command;

public class FieldAddCommand extends Command {

    private IMap map;

    private IField field;

    public FieldAddCommand(IMap map, IField field) {
        this.map = map;
        this.field = field;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        try {
            map.add(field);
        } catch (MapModelInvalidInputException e) {
            MapEditorLog.logException(e);
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        try {
            field.remove();
        } catch (MapModelInvalidOperationException e) {
            // Removing a field is not expected to fail here; the assert fires only with assertions
            // enabled, otherwise the exception is dropped.
            assert false;
        }
    }

}
