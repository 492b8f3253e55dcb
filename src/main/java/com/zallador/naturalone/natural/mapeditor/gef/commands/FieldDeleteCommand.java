/*
 * Command that removes a field and remembers the map it belonged to, so undo can add the same
 * field back.
 */
package com.zallador.naturalone.natural.mapeditor.gef.commands;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import org.eclipse.gef.commands.Command;

public class FieldDeleteCommand extends Command {

    private IMap map;

    private IField field;

    public FieldDeleteCommand(IField field) {
        this.field = field;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        // The map is looked up while the field is still attached; if none is found, undo adds
        // nothing.
        map = field.find(IMap.class);

        try {
            field.remove();
        } catch (MapModelInvalidOperationException e) {
            assert false;
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        try {
            if (map != null) {
                map.add(field);
            }
        } catch (MapModelInvalidInputException e) {
            // A rejected re-add is logged, leaving the field out of the map.
            MapEditorLog.logException(e);
        }
    }

}
