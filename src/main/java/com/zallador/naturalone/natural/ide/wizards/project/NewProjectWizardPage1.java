/*
 * Builds the first page of the new-project wizard, where the user sets a project name, a location
 * and options for the library root folder and grouping by object type. createControl lays out a
 * three-column grid and hooks each widget to the base class's dialogChanged. It then fills the
 * location field, calls setControl to initialize the page, and leaves the page incomplete.
 * verifyPage checks the name and then the location, and the base class turns any thrown
 * NewProjectWizardException into the page message. A custom location is kept in NewProjectWizard's
 * static state, so it comes back when the default-location box is cleared again.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.wizards.Messages;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewProjectWizardPage1 extends NewProjectWizardPage
{
    private Text textName;

    private Button buttonLRFOn = null;
    private Button buttonGNOBOTon = null;
    private Button buttonUseDefaultLocation = null;
    private Text textLocation = null;
    private Label labelLocation = null;
    private Button buttonBrowseDefaultLocation = null;

    public NewProjectWizardPage1(final String title, final String description, final ImageDescriptor imageDescriptor)
    {
        super(title,description,imageDescriptor);
    }

    public void createControl(final Composite parent)
    {

        // Links the parent to the same help context that performHelp opens.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,getHelpId());

        Composite container=new Composite(parent,SWT.NULL);
        GridLayout layout=new GridLayout();
        layout.numColumns=3;
        layout.verticalSpacing=9;
        container.setLayout(layout);

        Label label=new Label(container,SWT.NULL);
        label.setText(Messages.NewProjectWizardPage1_Project);

        textName=new Text(container,SWT.BORDER|SWT.SINGLE);
        GridData gd=new GridData(GridData.FILL_HORIZONTAL);
        // The label takes one column and the name field spans the other two, filling the
        // three-column row.
        gd.horizontalSpan=2;
        textName.setLayoutData(gd);
        textName.addModifyListener(new DefaultModifyListener());

        buttonUseDefaultLocation = new Button(container,SWT.CHECK);
        buttonUseDefaultLocation.setText(Messages.NewProjectWizardPage1_UseDefaultLocation);
        buttonUseDefaultLocation.setToolTipText(Messages.NewProjectWizardPage1_UseDefaultLocationTooltip);
        buttonUseDefaultLocation.setSelection(true);
        buttonUseDefaultLocation.addSelectionListener(new DefaultSelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The location field is updated before super.widgetSelected validates, so the
                // check sees the new path.
                NewProjectWizardPage1.this.handleDefaultLocationSelected();
                super.widgetSelected(e);
            }
        });
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        buttonUseDefaultLocation.setLayoutData(gd);
        labelLocation = new Label(container,SWT.NULL);
        labelLocation.setText(Messages.NewProjectWizardPage1_Location);
        textLocation = new Text(container,SWT.BORDER|SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        textLocation.setLayoutData(gd);
        textLocation.addModifyListener(new DefaultModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // The typed path is stored before validation, so it is kept even when it is
                // invalid.
                NewProjectWizardPage1.this.handleLocationChange();
                super.modifyText(e);
            }
        });
        buttonBrowseDefaultLocation = new Button(container, SWT.PUSH);
        buttonBrowseDefaultLocation.setText(Messages.NewProjectWizardPage1_Browse);
        buttonBrowseDefaultLocation.addSelectionListener(new DefaultSelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                NewProjectWizardPage1.this.handleBrowseDefaultLocation();
                super.widgetSelected(e);
            }
        });
        gd = new GridData();
        gd.horizontalSpan = 1;
        buttonBrowseDefaultLocation.setLayoutData(gd);

        // Without this preference buttonLRFOn stays null, and getLRFButtonState then returns
        // false.
        if (NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.root.folder.support")) //$NON-NLS-1$
        {
            buttonLRFOn = new Button(container, SWT.CHECK);
            buttonLRFOn.setText(Messages.NewProjectWizardPage1_CreateLibraryRootFolder);
            buttonLRFOn.setSelection(NewProjectWizard.getLRFCreationState());
            buttonLRFOn.addSelectionListener(new DefaultSelectionListener());
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            buttonLRFOn.setLayoutData(gd);
        }

        buttonGNOBOTon = new Button(container, SWT.CHECK);
        buttonGNOBOTon.setText(Messages.NewProjectWizardPage1_GroupByType);
        buttonGNOBOTon.setToolTipText(Messages.NewProjectWizardPage1_GroupByTypeTooltip);
        // The grouping option starts from the stored preference but is not written back to it
        // here.
        buttonGNOBOTon.setSelection(
                NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.group.by.object.type")); //$NON-NLS-1$
        buttonGNOBOTon.addSelectionListener(new DefaultSelectionListener());
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan=2;
        buttonGNOBOTon.setLayoutData(gd);
        
        // Runs before setControl, so the page is not yet initialized and the modify events from
        // setText skip verifyPage.
        handleDefaultLocationSelected();

        setControl(container);
        // Replaces the true set by setControl, so the page stays incomplete until an edit passes
        // verifyPage.
        setPageComplete(false);
    }

    protected void handleLocationChange()
    {
        // Only a custom location is remembered; the workspace root is never stored as the external
        // location.
        if (!buttonUseDefaultLocation.getSelection())
        {
            String location = getLocation();
            if (location != null)
            {
                NewProjectWizard.setExternalProjectLocation(location);
            }
        }
    }

    protected void handleBrowseDefaultLocation()
    {
        DirectoryDialog dd = new DirectoryDialog(getShell(), SWT.OPEN);
        dd.setText(Messages.NewProjectWizardPage1_SelectFolderTitle);
        // The directory dialog opens at the path currently in the field.
        dd.setFilterPath(getLocation());
        dd.setMessage(Messages.NewProjectWizardPage1_SelectFolderMessage);
        String dir = dd.open();
        if (dir != null)
        {
            // setText fires the modify listener, which stores and validates the chosen folder.
            textLocation.setText(dir);
        }
    }

    protected void handleDefaultLocationSelected()
    {
        labelLocation.setEnabled(!buttonUseDefaultLocation.getSelection());
        textLocation.setEnabled(!buttonUseDefaultLocation.getSelection());
        // The default shows the workspace root; otherwise the last external location is restored,
        // or the workspace root when none was stored.
        if (buttonUseDefaultLocation.getSelection())
        {
            textLocation.setText(getDefaultLocation());
        }
        else
        {
            String externalProjectLocation = NewProjectWizard.getExternalProjectLocation();
            textLocation.setText(externalProjectLocation.isEmpty() ? getDefaultLocation() : externalProjectLocation);
        }
        buttonBrowseDefaultLocation.setEnabled(!buttonUseDefaultLocation.getSelection());
    }

    protected String getDefaultLocation()
    {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
    }

    @Override
    protected void verifyPage()
    {
        verifyName(getProjectName());
        verifyLocation(getLocation());
        super.verifyPage();
    }

    private void verifyName(String projectName)
    {
        // An empty name is a prompt of type NONE rather than an error, but the page still stays
        // incomplete.
        if (projectName.isEmpty())
        {
            throw new NewProjectWizardException(Messages.NewProjectWizardPage1_EnterProjectName,IMessageProvider.NONE);
        }
        IWorkspace workspace=ResourcesPlugin.getWorkspace();
        IStatus nameStatus=workspace.validateName(projectName,IResource.PROJECT);
        if (!nameStatus.isOK())
        {
            throw new NewProjectWizardException(nameStatus.getMessage());
        }
        IWorkspaceRoot workspaceRoot=workspace.getRoot();
        IProject[] projects=workspaceRoot.getProjects();
        for (IProject project : projects)
        {
            // Names are compared ignoring case, so "Foo" is rejected when a project named "foo"
            // exists.
            if (projectName.equalsIgnoreCase(project.getName()))
            {
                throw new NewProjectWizardException(Messages.NewProjectWizardPage1_ProjectAlreadyExists);
            }
        }
    }

    private void verifyLocation(String location)
    {
        if (location.isEmpty())
        {
            throw new NewProjectWizardException(Messages.NewProjectWizardPage1_EnterLocation,IMessageProvider.NONE);
        }
        // The location must be an existing directory; a path to a file, or to nothing, fails.
        if (!(new File(location)).isDirectory())
        {
            throw new NewProjectWizardException(Messages.NewProjectWizardPage1_LocationNotDirectory);
        }
    }

    public String getProjectName()
    {
        return textName.getText();
    }

    public void setProjectName(String projectName)
    {
        textName.setText(projectName);
    }

    public boolean getLRFButtonState()
    {
        // Both checkbox states return false before createControl has built the buttons.
        return buttonLRFOn == null ? false : buttonLRFOn.getSelection();
    }

    public boolean getGNOBOTButtonState()
    {
        return buttonGNOBOTon == null ? false : buttonGNOBOTon.getSelection();
    }

    public boolean isDefaultLocation()
    {
        return buttonUseDefaultLocation.getSelection();
    }

    public URI getLocationURI()
    {
        // Returns null for the default location, letting the workspace place the project.
        URI uri = null;
        if (!isDefaultLocation())
        {
            // For example, location "/data" and name "P1" give "/data/P1".
            String locationPath = getLocation() + File.separator + textName.getText();
            File file = new File(locationPath);
            if (file != null)
            {
                // Creates that project folder as a side effect; File.mkdir creates only the last
                // path element.
                file.mkdir();
                uri = file.toURI();
            }
        }
        return uri;
    }

    @Override
    protected void setFocus()
    {
        // Selecting the whole name first lets typing replace it.
        textName.selectAll();
        textName.setFocus();
    }

    private String getLocation()
    {
        // Every location read on this page, including validation and the browse dialog's start
        // path, goes through this call.
        return CxValidations.getValidatedFilePath(textLocation.getText());
    }
}
