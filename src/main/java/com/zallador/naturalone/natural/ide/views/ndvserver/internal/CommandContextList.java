package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.paltransactions.external.EReadOption;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * The Class CommandContextList.
 * 
 */
public class CommandContextList extends CommandContextSource {

    /**
     * Instantiates a new command context list.
     * 
     * @param shell the shell
     */
    public CommandContextList(Shell shell) {
        super(shell);
    }
    
    /**
     * Instantiates a new command context list.
     * 
     * @param isSubCommand
     *            true if sub command
     * @param shell the shell
     */
    public CommandContextList(Shell shell, boolean isSubCommand) {
        // The sub command flag is passed unchanged to the source context.
        super(shell, isSubCommand);
    }
    
    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextSource#isReadOnly()
     */
    @Override
    protected boolean isReadOnly() {
        // Listing is always read-only, whichever constructor was used.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextSource#getReadOption()
     */
    @Override
    protected Set<EReadOption> getReadOption() {
        // Type 8 reads with LISTDDM, every other type with LIST. Exactly one option is returned.
        Set<EReadOption> options = null;
        if (getType() == 8) {
            options = EnumSet.of(EReadOption.LISTDDM);
        }
        else {
            options = EnumSet.of(EReadOption.LIST);
        }
        return options;
    }   
}
