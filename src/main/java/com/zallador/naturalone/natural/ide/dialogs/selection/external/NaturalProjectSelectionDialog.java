package com.zallador.naturalone.natural.ide.dialogs.selection.external;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.NaturalProjectSelectionDialogImpl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Thin public type over NaturalProjectSelectionDialogImpl. Each member only calls the superclass.
 */
public class NaturalProjectSelectionDialog extends NaturalProjectSelectionDialogImpl {

    /**
     * <p>
     * Natural Project Selection Dialog Selection Type Codes
     * </p>
     * <p>
     * <b>{@value}</b> : 'Open'-Modus 
     * </p>
     */
    public static final int OPENDIALOG = 0;
    /**
     * <p>
     * Natural Project Selection Dialog Selection Type Codes
     * </p>
     * <p>
     * <b>{@value}</b> : 'Save As ...'-Modus 
     * </p>
     */
    public static final int SAVEASDIALOG = 1;

    /**
     * <p>
     * returns a new instance of this Dialog
     * </p>
     * @param parentShell parent shell
     * @param myInitialNaturalProject {@link NaturalProject} preselected <code>NaturalProject</code>-project 
     * @param message {@link String} message
     */
    public NaturalProjectSelectionDialog(Shell parentShell,
            NaturalProject myInitialNaturalProject, String message) {
        // This form takes the concrete NaturalProject, not INaturalProject. A caller holding only
        // an INaturalProject must use the constructor with a selection type.
        super(parentShell, myInitialNaturalProject, message);
    }

    /**
     * <p>
     * Creates a new Instance of this class.
     * </p>
     * @param mySelectionType type of the Construction
     * <p>Natural Project Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul> 
     * @param parentShell parent shell
     * @param myInitialNaturalProject {@link INaturalProject} preselected <code>INaturalProject</code>-project 
     * @param title {@link String} dialog title 
     */
    public NaturalProjectSelectionDialog(int mySelectionType,
            Shell parentShell, INaturalProject myInitialNaturalProject, String title) {
        // mySelectionType is passed on unchecked. Use OPENDIALOG (0) or SAVEASDIALOG (1).
        super(mySelectionType, parentShell, myInitialNaturalProject, title);
    }

    /**
     * The override adds nothing, as do getResult and okPressed below.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        return super.createDialogArea(parent);
    }

    @Override
    public Object[] getResult() {
        return super.getResult();
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }
}
