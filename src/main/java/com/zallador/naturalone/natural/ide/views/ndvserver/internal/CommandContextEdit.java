/*
 * Reads an object's source for editing through CommandContextSource, changing only the read
 * option.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.paltransactions.external.EReadOption;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * The Class CommandContextEdit.
 * 
 */
public class CommandContextEdit extends CommandContextSource {

    /**
     * Instantiates a new command context edit.
     * 
     * @param shell
     *            the shell
     */
    public CommandContextEdit(Shell shell) {
        super(shell);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextSource#getReadOption()
     */
    @Override
    protected Set<EReadOption> getReadOption() {
        Set<EReadOption> options = null;
        // Type code 8 is read with EDITDDM; every other type uses EDIT.
        if (getType() == 8) {
            options = EnumSet.of(EReadOption.EDITDDM);
        } else {
            options = EnumSet.of(EReadOption.EDIT);
        }
        return options;
    }
}
