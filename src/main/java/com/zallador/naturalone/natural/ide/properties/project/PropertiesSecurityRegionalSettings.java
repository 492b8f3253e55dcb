/*
 * Shows a property page for a Natural library folder that edits character assignments (CF with its
 * on/off flag, DC, IA and ID) kept in the library's Natural Security runtime profile. setElement
 * resolves the folder to a library, its project and the project's parser properties.
 * loadCurrentProperties finds or creates the library profile and builds a
 * PropertiesCharacterAssignmentsDataModel from it. createContents places a
 * NaturalCharacterAssignmentsGroup on a single tab, loads the model into it, and listens for edits
 * to track changes, validity and the Apply button. performOk writes each changed character back to
 * the profile and has the profile project update its XML document.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalCharacterAssignmentsGroup;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesCharacterAssignmentsDataModel;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * This class represents the project Natural Security Regional Settings property dialog in Natural project
 * explorer.
 */
public class PropertiesSecurityRegionalSettings extends PropertyPage implements IWorkbenchPropertyPage
{
    /**
     * Both remain null if the element is not a folder or resolution fails, and createContents then
     * shows only the message.
     */
    private INaturalProject                     naturalProject                  = null;
    private INaturalLibrary                     naturalLibrary                  = null;
    /**
     * Project-level parser properties; loadCurrentProperties only checks them for null, while the
     * values it copies come from the library profile.
     */
    private INaturalProjectParserProperties     currentParserProperties         = null;
    private String                              errorMessage;
    private int                                 errorMessageType                = IMessageProvider.ERROR;
    /**
     * Set on each Modify event and cleared by performOk, so performOk writes only after an edit.
     */
    private boolean                             isDialogChanged                 = false;
    private NaturalCharacterAssignmentsGroup    naturalCharacterAssignmentsGroup;
    /**
     * Holds each character as a string; performOk writes back the first character of each.
     */
    private PropertiesCharacterAssignmentsDataModel characterAssignmentsDataModel;
    /**
     * Looked up once per page, because the null check in loadCurrentProperties prevents repeated
     * lookups or a second inserted profile.
     */
    private INatsecRuntimeProfileProject        currentProfileProject           = null;
    private INatsecRuntimeProfileLibrary        currentProfileLibrary           = null;    

    @Override
    public boolean performOk()
    {
        if (this.isDialogChanged)
        {
            // Cleared first so a later OK or Apply without new edits writes nothing.
            this.isDialogChanged = false;
            boolean updateProfile = false;
            INaturalProjectParserProperties naturalParserProperties = this.currentProfileLibrary
                .getNaturalParserProperties();
            // The model value is a string while the stored value is a char, so the char is turned
            // into a string for comparison; for example a model CF of "," against a stored '.'
            // gives ",".equals(".") false, so CF is set to ','.
            if (!characterAssignmentsDataModel.getCf().equals(Character.toString(naturalParserProperties.getCf())))
            {
                naturalParserProperties.setCf(characterAssignmentsDataModel.getCf().charAt(0));
                updateProfile = true;
            }
            // The CF on/off flag is compared separately from the character itself, so either can
            // change alone.
            if (characterAssignmentsDataModel.isCfOn() != naturalParserProperties.isCfOn())
            {
                naturalParserProperties.setCfOn(characterAssignmentsDataModel.isCfOn());
                updateProfile = true;
            }
            if (!characterAssignmentsDataModel.getDc().equals(Character.toString(naturalParserProperties.getDc())))
            {
                naturalParserProperties.setDc(characterAssignmentsDataModel.getDc().charAt(0));
                updateProfile = true;
            }
            if (!characterAssignmentsDataModel.getIa().equals(Character.toString(naturalParserProperties.getIa())))
            {
                naturalParserProperties.setIa(characterAssignmentsDataModel.getIa().charAt(0));
                updateProfile = true;
            }
            if (!characterAssignmentsDataModel.getId().equals(Character.toString(naturalParserProperties.getId())))
            {
                naturalParserProperties.setId(characterAssignmentsDataModel.getId().charAt(0));
                updateProfile = true;
            }
            // The XML document is updated only when at least one character or the CF flag
            // differed.
            if (updateProfile)
            {
                if (this.currentProfileProject == null)
                {
                    this.naturalProject.getNatsecRuntimeProfileProject();
                }
                else
                {
                    // Persists the values now held in the library profile into the project's XML
                    // document.
                    this.currentProfileProject.updateNatsecPropertiesInXmlDoc();
                }
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    @Override
    protected void performApply()
    {
        // performOk runs inside super.performApply; Apply is then disabled until the next edit and
        // the container refreshes its buttons.
        super.performApply();
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
    }

    @Override
    public void setElement(final IAdaptable element)
    {
        // Non-folder elements leave every resolved field null, so the page shows a message instead
        // of controls.
        IFolder folder = element.getAdapter(IFolder.class);
        if (folder != null)
        {
            try
            {
                this.naturalLibrary = NaturalLibrary.create(folder);
                this.naturalProject = this.naturalLibrary.getNaturalProject();
                // Read before loadCurrentProperties because that method fills the model only when
                // these properties are present.
                this.currentParserProperties = this.naturalProject.getNaturalParserProperties();
                this.loadCurrentProperties(this.naturalLibrary);
            }
            catch (Exception e)
            {
                // Any failure in this chain becomes this message; if it happens after the project
                // is set, the controls are still built and the message appears with them.
                errorMessage = "No Natural properties available.";
            }
            if (this.naturalProject == null)
            {
                // Also covers a library that was created without a project.
                errorMessage = "No Natural properties available.";
            }
        }
        super.setElement(element);
    }
    
    private void loadCurrentProperties(INaturalLibrary naturalLibrary)
    {
        // The first call looks up the profile for the library name and inserts a new one when the
        // project has none, so later reads and writes have a profile to use.
        if (this.currentProfileLibrary == null 
            && naturalLibrary != null
            && naturalProject != null)
        {
            this.currentProfileProject = this.naturalProject.getNatsecRuntimeProfileProject();
            this.currentProfileLibrary = this.currentProfileProject.getLibraryProfile(naturalLibrary.getName());
            if (this.currentProfileLibrary == null)
            {
                this.currentProfileLibrary = this.currentProfileProject.insertNewLibraryProfile(naturalLibrary.getName());
            }
        }
        if (this.currentProfileLibrary != null)
        {
            // A fresh model is built on each call, discarding earlier values; if the project-level
            // properties are null, it keeps its initial values.
            characterAssignmentsDataModel = new PropertiesCharacterAssignmentsDataModel();
            if (currentParserProperties != null)
            {
                INaturalProjectParserProperties naturalParserProperties = this.currentProfileLibrary
                    .getNaturalParserProperties();
                characterAssignmentsDataModel.setCfOn(naturalParserProperties.isCfOn());
                characterAssignmentsDataModel.setCf(naturalParserProperties.getCf());
                characterAssignmentsDataModel.setDc(naturalParserProperties.getDc());
                characterAssignmentsDataModel.setIa(naturalParserProperties.getIa());
                characterAssignmentsDataModel.setId(naturalParserProperties.getId());
            }
            // The group is null during the call from setElement; createContents creates the group
            // before calling again, so the new model reaches it.
            if (naturalCharacterAssignmentsGroup != null)
            {
                naturalCharacterAssignmentsGroup.setCharacterAssignmentsDataModel(characterAssignmentsDataModel);
            }
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Coming back to the page after an unsaved edit re-enables Apply and clears any error from
        // key-level validation.
        if (visible && isDialogChanged)
        {
            getApplyButton().setEnabled(true);
            this.setValid(true);
            this.updateStatus(null);
        }
        super.setVisible(visible);
    }

    @Override
    public void createControl(Composite parent)
    {
        super.createControl(parent);
        // Defaults are not supported, so that button is hidden; Apply starts disabled until an
        // edit.
        getDefaultsButton().setVisible(false);
        getApplyButton().setEnabled(false);
    }

    /**
     * Creates Natural Regional Settings page contents
     * 
     * @param parent the parent of all the controls.
     * @return Control that contains all other controls
     */
    @Override
    protected Control createContents(final Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 1;
        gridLayout.marginLeft = 0;
        gridLayout.marginTop = 0;
        gridLayout.numColumns = 1;
        comp.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        comp.setLayoutData(gridData);

        if (naturalProject == null)
        {
            setMessage(errorMessage, errorMessageType);
        }
        else
        {
            // The settings sit on one tab of a tab folder that fills the page.
            TabFolder tabFolder = new TabFolder(comp, SWT.NONE);
            gridData = new GridData(GridData.FILL_BOTH);
            tabFolder.setLayoutData(gridData);

            Composite compositeCharacterAssignments = new Composite(tabFolder, SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.verticalSpacing = 9;
            compositeCharacterAssignments.setLayout(gridLayout);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            compositeCharacterAssignments.setLayoutData(gridData);
            naturalCharacterAssignmentsGroup = new NaturalCharacterAssignmentsGroup(compositeCharacterAssignments,
                SWT.NONE, true);
            // Must follow creation of the group so that loadCurrentProperties can pass the fresh
            // model to it.
            loadCurrentProperties(naturalLibrary);            
            naturalCharacterAssignmentsGroup.addModifyListener(new Listener()
            {
                @Override
                public void handleEvent(Event event)
                {
                    if (event.type == SWT.Modify)
                    {
                        // On an edit the page adopts the group's model, clears the error, marks
                        // the page changed and enables Apply.
                        characterAssignmentsDataModel = naturalCharacterAssignmentsGroup
                            .getCharacterAssignmentsDataModel();
                        updateStatus(null);
                        isDialogChanged = true;
                        getApplyButton().setEnabled(true);
                    }
                    if (event.type == SWT.KeyDown)
                    {// show the group's validation error
                        // A null error from the group makes the page valid again, yet Apply stays
                        // off until the next Modify event.
                        updateStatus(naturalCharacterAssignmentsGroup.getErrorMessage());
                        getApplyButton().setEnabled(false);
                    }
                }
            });

            TabItem tabItemCharacterAssignments = new TabItem(tabFolder, SWT.NONE);
            tabItemCharacterAssignments.setText("Character Assignments");
            tabItemCharacterAssignments.setControl(compositeCharacterAssignments);
            // Shows any message left by setElement alongside the controls.
            setMessage(errorMessage, errorMessageType);
        }
        // Register context sensitive help
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // Registers the page's context help ID on the page control.
        helpSystem.setHelp(getControl(), "com.zallador.naturalone.natural." + //$NON-NLS-1$
            "doc.core.90008"); //$NON-NLS-1$
        return comp;
    }

    private void updateStatus(final String message)
    {
        // Null clears the error and validates the page; any text becomes the error and blocks OK.
        setErrorMessage(message);
        setValid(message == null);
    }
}
