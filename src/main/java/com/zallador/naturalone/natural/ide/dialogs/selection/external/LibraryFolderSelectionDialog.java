package com.zallador.naturalone.natural.ide.dialogs.selection.external;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.LibraryFolderSelectionDialogImpl;

import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Thin public type over LibraryFolderSelectionDialogImpl. Every member only calls the superclass,
 * so any change to how the dialog behaves belongs there.
 */
public class LibraryFolderSelectionDialog extends LibraryFolderSelectionDialogImpl {

    /**
     * <p>
     * Library Folder Selection Dialog Selection Type Codes
     * </p>
     * <p>
     * <b>{@value}</b> : 'Open'-Modus 
     * </p>
     */
    public static final int OPENDIALOG = 0;
    /**
     * <p>
     * Library Folder Selection Dialog Selection Type Codes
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
     * @param myInitialNaturalProject {@link INaturalProject} preselected <code>INaturalProject</code>-project
     * @param myInitialLibraryFolder {@link IFolder} preselected <code>IFolder</code>-Library-Folder
     * @param message {@link String} message
     */
    public LibraryFolderSelectionDialog(Shell parentShell,
            INaturalProject myInitialNaturalProject,
            IFolder myInitialLibraryFolder, String message) {
        // No selection type is given here, so the mode is left to the superclass.
        super(parentShell, myInitialNaturalProject, myInitialLibraryFolder,
                message);
    }

    /**
     * <p>
     * Creates a new Instance of this class.
     * </p>
     * @param mySelectionType type of the Construction
     * <p>Library Folder Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul> 
     * @param parentShell parent shell
     * @param myInitialNaturalProject {@link INaturalProject}
     * @param myInitialLibraryFolder {@link IFolder}
     * @param title {@link String}
     */
    public LibraryFolderSelectionDialog(int mySelectionType,
            Shell parentShell, INaturalProject myInitialNaturalProject, IFolder myInitialLibraryFolder, String title) {
        // mySelectionType is passed through unchecked. Only OPENDIALOG (0) and SAVEASDIALOG (1)
        // are defined on this class.
        super(mySelectionType, parentShell, myInitialNaturalProject, myInitialLibraryFolder, title);
    }

    /**
     * The override only calls the superclass, as do getResult and okPressed below.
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
