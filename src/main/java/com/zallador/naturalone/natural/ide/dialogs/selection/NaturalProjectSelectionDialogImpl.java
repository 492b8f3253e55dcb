/*
 * Shows a dialog for choosing one Natural project, in either an open form or a save-as form, built
 * around a NaturalSelectionGroup that lists the projects. A single listener given to the group
 * handles two events. On a selection it records the chosen project, and when nothing usable is
 * picked it shows an error and disables OK. On a double click it acts as OK when OK is enabled.
 * The save-as form adds a read-only, upper-casing name field that mirrors the selection and
 * revalidates on every change. getResult and okPressed read the group, so createDialogArea must
 * have run first.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Pops up a dialog to prompt the user for a project. 
 */
public class NaturalProjectSelectionDialogImpl extends SelectionDialog
{

    /**
    * Type to display this dialog as an open project dialog.
    */
    public static final int OPENDIALOG = 0;
    /**
    * Type to display this dialog as a save as project dialog.
    */
    public static final int SAVEASDIALOG = 1;
    /**
     * Project tree built in createDialogArea; the listener, folderNameModifyListener, getResult
     * and okPressed all read the current selection from it.
     */
    private NaturalSelectionGroup group;
    private INaturalProject initialNaturalProject;
    /**
     * True only for the save-as form; it is handed to the group when the group is built.
     */
    private boolean allowNewContainerName = false;
    private Label statusMessage;
    /**
     * Created only for the save-as form, so it stays null in open dialogs and every use checks for
     * that first.
     */
    private Text currentProjectName = null;
    private int selectionType;
    /**
     * Last project accepted by the selection listener or okPressed; null when the selection has no
     * underlying project.
     */
    private INaturalProject naturalProject;

    /**
    * Creates an open project dialog.
    * This closes on OK and returns a list of selected Natural projects.
    * @param parentShell org.eclipse.swt.widgets.Shell
    * @param myInitialNaturalProject com.zallador.naturalone.natural.common.project.external.NaturalProject
    * @param message title to be displayed
    */
    public NaturalProjectSelectionDialogImpl(Shell parentShell, NaturalProject myInitialNaturalProject,
            String message)
    {
        // Always the open form; the caller's message becomes the title, or the default open title
        // if it is null.
        this(OPENDIALOG, parentShell, myInitialNaturalProject, message);
    }

    /**
     * Creates a dialog.
     * This closes on OK and returns a list of selected Natural projects.
     * @param mySelectionType one of OPENDIALOG or SAVEASDIALOG
     * @param parentShell org.eclipse.swt.widgets.Shell
     * @param myInitialNaturalProject the initially selected Natural project
     * @param title title to be displayed
     */
    public NaturalProjectSelectionDialogImpl(int mySelectionType, Shell parentShell,
            INaturalProject myInitialNaturalProject, String title)
    {
        super(parentShell);
        // A default title is set first and then replaced below, so the dialog ends with either the
        // given title or the type-specific default.
        setTitle(Messages.NaturalProjectSelectionDialog_0);
        this.initialNaturalProject = myInitialNaturalProject;
        this.selectionType = mySelectionType;
        // Any value other than SAVEASDIALOG is handled as an open dialog: no new container names,
        // the open title and no name field.
        if (this.selectionType == NaturalProjectSelectionDialogImpl.SAVEASDIALOG)
        {
            this.allowNewContainerName = true;
        }
        else
        {
            this.allowNewContainerName = false;
        }

        if (title != null)
        {
            setTitle(title);
        }
        else
        {
            if (this.selectionType == NaturalProjectSelectionDialogImpl.SAVEASDIALOG)
            {
                setTitle(Messages.NaturalProjectSelectionDialog_1);
            }
            else
            {
                setTitle(Messages.NaturalProjectSelectionDialog_2);
            }
        }
        // Keeps the inherited style bits and adds resizing.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /* (non-Javadoc)
    * Method declared on Dialog.
     */
    protected Control createDialogArea(Composite parent)
    {
        // page group
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        // One listener serves the group for both selection and double-click events, so it branches
        // on the event type.
        Listener listener = new Listener()
        {
            public void handleEvent(Event event)
            {
                if (event.type == SWT.Selection)
                {
                    String errorMsg = null;
                    // A selection counts only if the group returns a project that also has an
                    // underlying project; otherwise the name field is cleared and the stored
                    // project reset.
                    if ((group != null) && (group.getSelectedNaturalProject() != null) && (group.getSelectedNaturalProject().getProject() != null))
                    {
                        if (currentProjectName != null && group.getSelectedNaturalProject().getName() != null)
                        {
                            currentProjectName.setText(group.getSelectedNaturalProject().getName());
                        }
                        naturalProject = group.getSelectedNaturalProject();
                    }
                    else
                    {
                        if (currentProjectName != null)
                        {
                            currentProjectName.setText("");
                        }
                        naturalProject = null;
                    }

                    if (naturalProject == null)
                    {
                        errorMsg = Messages.NaturalProjectSelectionDialog_5;
                    }

                    // The null checks let this run whether or not the status label and OK button
                    // exist yet; JFace builds the button bar only after the dialog area.
                    if (statusMessage != null)
                    {
                        if (errorMsg != null && !errorMsg.equals("")) //$NON-NLS-1$
                        {
                            statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
                            statusMessage.setText(errorMsg);
                            statusMessage.setToolTipText(errorMsg);
                            if (getOkButton() != null)
                                getOkButton().setEnabled(false);
                        }
                        else
                        {
                            statusMessage.setText(""); //$NON-NLS-1$
                            statusMessage.setToolTipText(""); //$NON-NLS-1$
                            if (getOkButton() != null)
                                getOkButton().setEnabled(true);
                        }
                    }
                }
                else if (event.type == SWT.MouseDoubleClick)
                {
                    // A double click confirms only when the last selection left OK enabled, so an
                    // invalid pick cannot close the dialog this way.
                    if ((getOkButton() != null) && (getOkButton().isEnabled()))
                    {
                        okPressed();
                    }
                }
            }
        };

        // Passes the dialog type, the shared listener and whether new container names are allowed;
        // the remaining arguments are fixed.
        group = new NaturalSelectionGroup(
                this.selectionType,
                dialogArea,
                listener,
                null,
                1, allowNewContainerName, getMessage(), null, null);

        if (this.selectionType == NaturalProjectSelectionDialogImpl.SAVEASDIALOG)
        {
            // Only for Save As dialog 
            Composite saveArea = new Composite(dialogArea, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.makeColumnsEqualWidth = true;
            saveArea.setLayout(layout);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.grabExcessHorizontalSpace = true;
            saveArea.setLayoutData(data);

            layout.numColumns = 1;
            layout.verticalSpacing = 9;

            Label label = new Label(saveArea, SWT.NONE);
            label.setFont(parent.getFont());
            label.setText(Messages.NaturalProjectSelectionDialog_9);

            // The user cannot edit this field; the code fills it, and the verify listener
            // upper-cases every inserted text, so a project named myProj shows as MYPROJ.
            currentProjectName = new Text(saveArea, SWT.SINGLE | SWT.BORDER);
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.grabExcessHorizontalSpace = true;
            currentProjectName.setEditable(false);
            currentProjectName.setLayoutData(data);
            currentProjectName.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    // Every text change, including those made by the selection listener,
                    // revalidates against the current selection.
                    folderNameModifyListener();
                }
            });
            currentProjectName.addVerifyListener(new VerifyListener()
            {
                public void verifyText(VerifyEvent e)
                {
                    e.text = e.text.toUpperCase();
                }
            });
        }

        // Created after the optional save-as area, so it sits at the bottom of the dialog area.
        statusMessage = new Label(dialogArea, SWT.NONE);
        statusMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        statusMessage.setFont(parent.getFont());

        // The initial selection is applied last, once the name field and status label exist.
        if (this.initialNaturalProject != null)
        {
            group.setSelectedNaturalProject(this.initialNaturalProject);
        }
        return dialogArea;
    }

    /**
     * Handles the text modification events from
     * a change in text when a SAVEASDIALOG dialog.
     */
    private void folderNameModifyListener()
    {
        String errorMsg = null;
        if (group.getSelectedNaturalProject() != null && group.getSelectedNaturalProject().getProject() != null)
        {
            // The comparison ignores case because the verify listener upper-cases the text; an
            // exact comparison of MYPROJ with myProj would reset the text on each modify event,
            // and each reset would call this handler again.
            if (!currentProjectName.getText().equalsIgnoreCase(group.getSelectedNaturalProject().getName()))
            {
                currentProjectName.setText(group.getSelectedNaturalProject().getName());
            }
        }
        else
        {
            // No valid selection: show the save-as error and disable OK.
            errorMsg = Messages.NaturalProjectSelectionDialog_10;
        }

        if (statusMessage != null)
        {
            if (errorMsg != null && !errorMsg.equals("")) //$NON-NLS-1$
            {
                statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
                statusMessage.setText(errorMsg);
                statusMessage.setToolTipText(errorMsg);
                if (getOkButton() != null)
                    getOkButton().setEnabled(false);
            }
            else
            {
                statusMessage.setText("");
                statusMessage.setToolTipText(""); //$NON-NLS-1$
                if (getOkButton() != null)
                    getOkButton().setEnabled(true);
            }
        }
    }

    /**
     * Returns this dialog's selection.
     * @return the array of selected Natural projects
     * to be opened or saved
     */
    public Object[] getResult()
    {
        // Always returns a one-element array holding the group's current selection, which is null
        // when nothing is selected.
        ArrayList<Object> arrayList = new ArrayList<Object>();

        arrayList.add(group.getSelectedNaturalProject());

        return arrayList.toArray();
    }

    /**
     * Called when the OK button is pressed.
     * @see Dialog#okPressed()
     */
    protected void okPressed()
    {
        // Re-reads the selection rather than trusting the field, so OK closes the dialog only when
        // the group has a project at that moment; otherwise the error is shown and OK stays
        // disabled until a valid selection re-enables it.
        String errorMsg = Messages.NaturalProjectSelectionDialog_14;
        if (group.getSelectedNaturalProject() != null)
        {
            naturalProject = group.getSelectedNaturalProject();
        }
        else
        {
            errorMsg = Messages.NaturalProjectSelectionDialog_15;
            naturalProject = null;
        }
        if (naturalProject != null)
            // close dialog
            super.okPressed();
        else
        {
            statusMessage.setForeground(JFaceColors.getErrorText(statusMessage.getDisplay()));
            statusMessage.setText(errorMsg);
            statusMessage.setToolTipText(errorMsg);
            if (getOkButton() != null)
                getOkButton().setEnabled(false);
        }
    }
}
