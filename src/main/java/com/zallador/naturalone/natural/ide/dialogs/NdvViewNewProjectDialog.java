package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.wizards.project.NewProjectWizard;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * The class {@code NdvViewNewProjectDialog} used as a dialog window displays
 * fields for a new project input.
 */
public class NdvViewNewProjectDialog extends SelectionDialog
{
    private String projectName = null;
    private Button buttonGBOTOn = null;
    private Button buttonLRFOn = null;
    private Button okButton;
    private Text projectNameText;
    private Label message;

    /**
     * Creates a new instance of {@link NdvViewNewProjectDialog}.
     * 
     * @param parentShell
     * @param title
     * @param aProjectName
     *            The Name of the Natural Project
     * 
     */
    public NdvViewNewProjectDialog(final Shell parentShell,
            final String title, final String aProjectName)
    {

        super(parentShell);
        this.setTitle(title);
        setProjectName(aProjectName);
    }

    /**
     * Creates the dialog's contents
     * 
     * @param parent
     *            the dialog window
     * @return the dialog control
     */
    @Override
    protected Control createDialogArea(final Composite parent)
    {
        final Composite composite = (Composite) super.createDialogArea(parent);

        createMessageArea(composite);

        final Composite fieldGroup = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        fieldGroup.setLayout(layout);
        fieldGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        fieldGroup.setFont(parent.getFont());

        final Label label = new Label(fieldGroup, SWT.WRAP);
        label.setText("&Project name:");
        GridData data = new GridData();
        label.setLayoutData(data);
        label.setFont(parent.getFont());

        projectNameText = new Text(fieldGroup, SWT.SINGLE | SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        // The label has not been laid out yet, so its width is normally 0 and the hint comes to
        // 300 horizontal DLUs.
        data.widthHint = convertHorizontalDLUsToPixels(300 - label.getSize().x);
        projectNameText.setLayoutData(data);
        // Each edit validates again, so the message label and the OK button always match the
        // current text.
        projectNameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(final ModifyEvent e)
            {
                validateInput();
            }
        });

        // arranges "library root" flag, but only when this option is enabled
        if (NaturalPreferenceContext.getPreferenceStore().getBoolean(
                "natural.root.folder.support"))
        {
            this.buttonLRFOn = new Button(fieldGroup, SWT.CHECK);
            this.buttonLRFOn
                    .setText(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizardPage1_CreateLibraryRootFolder);
            // The initial state comes from the state NewProjectWizard keeps; okPressed writes the
            // user's choice back there.
            this.buttonLRFOn.setSelection(NewProjectWizard
                    .getLRFCreationState());
            this.buttonLRFOn.addSelectionListener(new SelectionListener()
            {
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }

                public void widgetSelected(SelectionEvent e)
                {
                }
            });
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 2;
            this.buttonLRFOn.setLayoutData(data);
        }

        // arranges "Group by type" flag
        this.buttonGBOTOn = new Button(fieldGroup, SWT.CHECK);
        this.buttonGBOTOn
                .setText(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizardPage1_GroupByType);
        this.buttonGBOTOn
                .setToolTipText(com.zallador.naturalone.natural.ide.wizards.Messages.NewProjectWizardPage1_GroupByTypeTooltip);
        // The initial state is read from the preference store, but okPressed saves the choice to
        // NewProjectWizard, not to the preference.
        this.buttonGBOTOn.setSelection(NaturalPreferenceContext
                .getPreferenceStore().getBoolean(
                        "natural.group.by.object.type"));
        this.buttonGBOTOn.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
            }
        });
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        this.buttonGBOTOn.setLayoutData(data);

        // Filling the text here can trigger validation before the OK button exists, which is why
        // setErrorMessage checks okButton for null.
        initializeControls();

        applyDialogFont(composite);

        return composite;
    }

    /**
     * Creates and returns the SWT control for the customized message area.
     * 
     * This method may be overridden by subclasses.
     * 
     * @param composite
     *            the parent composite
     * @return the message label
     */
    @Override
    protected Label createMessageArea(final Composite composite)
    {
        message = new Label(composite, SWT.WRAP);
        message.setText(this.getMessage());
        final GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = convertWidthInCharsToPixels(55);
        message.setLayoutData(gd);
        applyDialogFont(message);
        return message;
    }

    /**
     * Add buttons to the dialog's button bar.
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent)
    {
        okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
        // This runs after createDialogArea, when the OK button exists, so any validation triggered
        // by setting the text can update its enabled state.
        projectNameText.setFocus();
        if (projectName != null)
        {
            projectNameText.setText(projectName);
            projectNameText.selectAll();
        }
        else
        {
            validateInput();
        }
    }

    private void initializeControls()
    {
        if (this.projectName != null)
        {
            // set the current value to project name
            projectNameText.setText(this.getProjectName());
            projectNameText.setSelection(0, this.getProjectName().length());
        }
    }

    /**
     * Performs the validation of the project name's input. Stores valid input
     * for further processing.
     * 
     */
    protected void validateInput()
    {
        String pName = null;
        final String currentText = projectNameText.getText();
        // The message is cleared first, so the later getMessage() == null checks mean that no
        // earlier check has failed.
        setErrorMessage(null);
        if (currentText == null || currentText.length() == 0)
        {
            setErrorMessage(IdeMessages.ProjectUtilities_ProjectNameMustNotBeEmpty);
            return;
        }
        // validates the text as a project name
        final IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(
                currentText, IResource.PROJECT);
        if (!nameStatus.isOK())
        {
            setErrorMessage(nameStatus.getMessage());
            return;
        }
        try
        {
            // Names are compared ignoring case, so "Demo" clashes with an existing project "demo".
            // The first match decides the message.
            final IProject projects[] = ResourcesPlugin.getWorkspace().getRoot()
                    .getProjects();
            for (final IProject current : projects)
            {
                pName = current.getName();
                // compares ignoring character case
                if (pName.compareToIgnoreCase(currentText) == 0)
                {
                    // name match
                    if (current.isOpen()
                            && current
                                    .hasNature("com.zallador.naturalone.natural.ide.naturalNature"))
                    {
                        setErrorMessage(String.format(
                                IdeMessages.ProjectUtilities_NaturalProjectAlreadyExists,
                                currentText));

                    }
                    else
                    {
                        setErrorMessage(String.format(
                                IdeMessages.ProjectUtilities_ProjectAlreadyExists,
                                currentText));
                    }
                    break;
                }
            }
            // checks if there is a folder with actual name contained in the
            // Eclipse workspace
            if (getMessage() == null)
            {
                final IWorkspaceRoot workspaceRoot = ResourcesPlugin
                        .getWorkspace().getRoot();
                // if the workspace has no location, don't perform this check
                if (workspaceRoot.getLocation() != null)
                {
                    // is a folder with given name already present on disk?
                    final IPath projectFullPath = workspaceRoot.getLocation()
                            .append(currentText);
                    if (projectFullPath != null)
                    {
                        final File projectDirectory = projectFullPath.toFile();
                        if (projectDirectory.exists())
                        {
                            setErrorMessage(String.format(
                                    IdeMessages.ProjectUtilities_NaturalProjectFilesOnDisk,
                                    currentText));
                        }
                    }
                }
            }
            if (getMessage() == null)
            {
                // The name is stored only when every check passes. While the field holds invalid
                // text, getProjectName keeps returning the last valid name or the constructor
                // value.
                setProjectName(currentText);
            }
        }
        catch (final CoreException e)
        {
            // hasNature can throw; the error is only logged, and any message already set stays in
            // place.
            NaturalLog.logError(e);
        }
    }

    /**
     * Sets the {@link #message} of this validation result and updates its label
     * out of the {@link #message} text.
     * 
     * @param errorMessage
     *            the {@link #message}
     */
    private void setErrorMessage(final String errorMessage)
    {
        // The text is kept through setMessage as well, because validateInput uses getMessage() as
        // its "has an error" flag.
        setMessage(errorMessage);
        if (errorMessage != null)
        {
            message.setText(errorMessage);
        }
        else
        {
            message.setText("");
        }
        if (okButton != null)
        {
            // OK is enabled exactly when there is no error message.
            okButton.setEnabled(errorMessage == null);
        }
    }

    /**
     * Sets the {@link #projectName}.
     * 
     */
    private void setProjectName(final String projectName)
    {
        this.projectName = projectName;
    }

    /**
     * Returns the project name parameter set via the constructor or entered by
     * the user.
     * 
     * @return returns the project name parameter set via the constructor or
     *         entered by the user.
     */
    public String getProjectName()
    {
        return projectName;
    }

    /**
     * Notifies that the OK button of this dialog has been pressed.
     */
    @Override
    protected void okPressed()
    {
        // The library root checkbox exists only when root folder support is enabled; otherwise the
        // stored state is left unchanged.
        if (this.buttonLRFOn != null)
        {
            NewProjectWizard.setLRFCreationState(this.buttonLRFOn
                    .getSelection());
        }
        if (this.buttonGBOTOn != null)
        {
            NewProjectWizard.setGroupByObjectTypeState(this.buttonGBOTOn
                    .getSelection());
        }
        // The checkbox states are saved before the dialog closes and its widgets are disposed.
        super.okPressed();
    }
}
