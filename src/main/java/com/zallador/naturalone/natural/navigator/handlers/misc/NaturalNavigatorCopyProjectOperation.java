/*
 * Copies a project with the platform's project copy operation, which asks for the new name.
 */
package com.zallador.naturalone.natural.navigator.handlers.misc;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyProjectOperation;

/**
 * Copies a project pasted or dropped into the Natural navigator; the copy asks for its name.
 */
public class NaturalNavigatorCopyProjectOperation extends CopyProjectOperation {

    /**
     * The shell parents the dialogs the copy shows.
     */
    public NaturalNavigatorCopyProjectOperation(Shell shell) {
        super(shell);
    }
}
