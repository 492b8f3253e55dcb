package com.zallador.naturalone.natural.ide.dialogs.selection.external;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.FolderSelectionDialogImpl;

import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Thin public type over FolderSelectionDialogImpl. Every member only calls the superclass, so
 * changes to how the dialog behaves belong in the superclass, not here.
 */
public class FolderSelectionDialog extends FolderSelectionDialogImpl {

    /**
     * {@value} init in 'Open' modus
     */
    public static final int OPENDIALOG = 0;
    /**
     * {@value} init in 'SaveAs' modus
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
    public FolderSelectionDialog(Shell parentShell,
            INaturalProject myInitialNaturalProject,
            IFolder myInitialLibraryFolder, String message) {
        super(parentShell, myInitialNaturalProject, myInitialLibraryFolder,
                message);
    }

    /**
     * @param mySelectionType type of selection
     * <p>Folder Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul> 
     * @param parentShell parent shell
     * @param myInitialNaturalProject {@link INaturalProject} initially selected <code>INaturalProject</code>-project 
     * @param myInitialLibraryFolder {@link IFolder} initially selected <code>IFolder</code>-Library folder
     * @param title {@link String} dialog title
     */
    public FolderSelectionDialog(int mySelectionType,
            Shell parentShell, INaturalProject myInitialNaturalProject, IFolder myInitialLibraryFolder, String title) {
        // mySelectionType is handed on as is, with no range check here. Callers should pass
        // OPENDIALOG or SAVEASDIALOG.
        super(mySelectionType, parentShell, myInitialNaturalProject, myInitialLibraryFolder, title);
    }

    /**
     * This override adds no behaviour. It keeps the method declared on this type, as do getResult
     * and okPressed below.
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
