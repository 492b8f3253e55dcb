package com.zallador.naturalone.natural.ide.dialogs.selection.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.NaturalLibrarySelectionDialogImpl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>The NaturalLibrarySelectionDialog can be used to select an related {@link INaturalLibrary Natural-Library} of
 * an specific {@link INaturalProject}.<br>
 * The {@link INaturalProject Natural-Project} can be preset with the constructor parameter.
 * </p>
 */
public class NaturalLibrarySelectionDialog extends NaturalLibrarySelectionDialogImpl {

    /**
     * <p>
     * Library Selection Dialog Selection Type Codes
     * </p>
     * <p>
     * <b>{@value}</b> : 'Open'-Modus 
     * </p>
     */
    public static final int OPENDIALOG = 0;
    /**
     * <p>
     * Library Selection Dialog Selection Type Codes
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
     * @param parentShell
     *           parent shell
     * @param myInitialNaturalProject
     *           {@link INaturalProject} preselected <code>INaturalProject</code>-project
     * @param myInitialNaturalLibrary
     *           {@link INaturalLibrary} preselected <code>INaturalLibrary</code>
     * @param message
     *           {@link String} message
     */
    public NaturalLibrarySelectionDialog(Shell parentShell,
            INaturalProject myInitialNaturalProject,
            INaturalLibrary myInitialNaturalLibrary, String message) {
        // No selection type is given here, so which mode the dialog opens in is decided by the
        // superclass.
        super(parentShell, myInitialNaturalProject, myInitialNaturalLibrary,
                message);
    }

    /**
     * <p>
     * Creates a new instance of this kind of Dialog.
     * </p>
     * @param mySelectionType type of the Construction
     * <p>Library Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul>
     * @param parentShell
     *           parent shell
     * @param myInitialNaturalProject
     *           {@link INaturalProject}
     * @param myInitialNaturalLibrary
     *           {@link INaturalLibrary}
     * @param title
     *           {@link String} title
     */
    public NaturalLibrarySelectionDialog(int mySelectionType,
            Shell parentShell, INaturalProject myInitialNaturalProject,
            INaturalLibrary myInitialNaturalLibrary, String title) {
        // mySelectionType is handed on unchecked. Only OPENDIALOG (0) and SAVEASDIALOG (1) are
        // defined here, and other values reach the superclass as they are.
        super(mySelectionType, parentShell, myInitialNaturalProject,
                myInitialNaturalLibrary, title);
    }

    /**
     * The override adds no behaviour. It keeps createDialogArea declared on this type, as
     * getResult and okPressed below do.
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
