/*
 * Command context that adds no behaviour: execute only forwards to the base class, and only
 * classes in this package can create it.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;

import org.eclipse.swt.widgets.Shell;

/**
 * The Class CommandContextExecute.
 * 
 */
public class CommandContextExecute extends AbstractCommandContext {

    /**
     * Instantiates a new command context execute.
     * 
     * @param shell the shell
     */
    CommandContextExecute(Shell shell) {
        super(shell);
    }
    
    @Override
    public void execute(IPalTypeObject palTypeObject) throws CommandException {
        // Overriding only widens the protected base method to public; the behaviour stays the base
        // class's.
        super.execute(palTypeObject);
    }
}
