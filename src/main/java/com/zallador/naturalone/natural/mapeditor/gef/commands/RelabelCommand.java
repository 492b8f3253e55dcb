/*
 * Command that replaces a text constant's label and keeps the previous one for undo; a null new
 * label makes execute skip the change and leaves nothing to undo.
 */
package com.zallador.naturalone.natural.mapeditor.gef.commands;

import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import org.eclipse.gef.commands.Command;

public class RelabelCommand extends Command {

    ITextConstant textConstant;

    String oldLabel, newLabel;

    public RelabelCommand(ITextConstant textConstant, String newLabel) {
        this.textConstant = textConstant;
        this.newLabel = newLabel;
    }

    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        if (newLabel != null) {
            oldLabel = textConstant.getLabel();
            textConstant.setLabel(newLabel);
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        if (oldLabel != null) {
            textConstant.setLabel(oldLabel);
        }
    }

}
