/*
 * Shows a property page for a Natural library folder that edits parser settings stored in that
 * library's Natural Security runtime profile. setElement resolves the folder to a library and its
 * project. loadCurrentProperties then finds or creates the library profile and copies its parser
 * properties into a PropertiesParserDataModel. createContents hands that model to a
 * NaturalParserGroup, whose listener records edits and drives the Apply button and page validity.
 * performOk, also reached through Apply, writes back each changed setting and asks the profile
 * project to update its XML document.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalParserGroup;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesParserDataModel;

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
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * This class represents the project Natural Security Parser Profiles property dialog in Natural project
 * explorer.
 */
public class PropertiesSecurityParser extends PropertyPage implements IWorkbenchPropertyPage
{
    /**
     * Both stay null when the element is not a folder or cannot be resolved, and createContents
     * then shows only the message.
     */
    private INaturalProject                 naturalProject                  = null;
    private INaturalLibrary                 naturalLibrary                  = null;
    /**
     * Holds the same text whether creating the library throws or yields no project, and is null
     * otherwise.
     */
    private String                          errorMessage;
    private int                             errorMessageType                = IMessageProvider.ERROR;
    /**
     * Set by the group's Modify events and cleared by performOk, so performOk writes nothing
     * unless an edit happened; setVisible also reads it to re-enable Apply.
     */
    private boolean                         isDialogChanged                 = false;
    private NaturalParserGroup              naturalParserGroup;
    /**
     * Holds the values shown and edited in the group; the listener replaces it with the group's
     * model on each Modify.
     */
    private PropertiesParserDataModel       parserDataModel                 = null;
    /**
     * Looked up once per page, because the null check in loadCurrentProperties keeps later calls
     * from repeating the lookup or inserting a second library profile.
     */
    private INatsecRuntimeProfileProject    currentProfileProject           = null;
    private INatsecRuntimeProfileLibrary    currentProfileLibrary           = null;

    @Override
    public boolean performOk()
    {
        // Each setting is compared with the stored value and set only when it differs, so
        // updateProfile is true only if FS, SM, LS, PS, SF or MAXPREC changed; for example a model
        // LS of 132 against a stored 80 sets LS to 132 and triggers the XML update.
        if (this.isDialogChanged)
        {
            // Cleared before writing so a second OK or Apply without new edits does nothing.
            this.isDialogChanged = false;
            boolean updateProfile = false;
            INaturalProjectParserProperties naturalParserProperties = this.currentProfileLibrary
                .getNaturalParserProperties();
            if (parserDataModel.isFs() != naturalParserProperties.isFsOn())
            {
                naturalParserProperties.setFs(parserDataModel.isFs());
                updateProfile = true;
            }
            if (parserDataModel.isSm() != naturalParserProperties.isStructuredMode())
            {
                naturalParserProperties.setSm(parserDataModel.isSm());
                updateProfile = true;
            }
            if (parserDataModel.getLs() != naturalParserProperties.getLs())
            {
                naturalParserProperties.setLs(parserDataModel.getLs());
                updateProfile = true;
            }
            if (parserDataModel.getPs() != naturalParserProperties.getPs())
            {
                naturalParserProperties.setPs(parserDataModel.getPs());
                updateProfile = true;
            }
            if (parserDataModel.getSf() != naturalParserProperties.getSf())
            {
                naturalParserProperties.setSf(parserDataModel.getSf());
                updateProfile = true;
            }
            if (parserDataModel.getMaxPrec() != naturalParserProperties.getMaxprec())
            {
                naturalParserProperties.setMaxprec(parserDataModel.getMaxPrec());
                updateProfile = true;
            }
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
        // PreferencePage.performApply calls performOk, so the changes are written first; Apply is
        // then disabled until the next edit and the container refreshes its buttons.
        super.performApply();
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
    }

    @Override
    public void setElement(final IAdaptable element)
    {
        // Only folders are handled; any other element leaves the project null, so createContents
        // shows a message instead of controls.
        IFolder folder = element.getAdapter(IFolder.class);
        if (folder != null)
        {
            try
            {
                this.naturalLibrary = NaturalLibrary.create(folder);
                this.naturalProject = this.naturalLibrary.getNaturalProject();
                this.loadCurrentProperties(this.naturalLibrary);
            }
            catch (Exception e)
            {
                // Any failure, including one inside loadCurrentProperties after the project was
                // found, becomes this message; in that case the project is set, so the controls
                // are still built and the message is shown with them.
                errorMessage = "No Natural properties available.";
            }
            // Covers a library that was created but has no project.
            if (this.naturalProject == null)
            {
                errorMessage = "No Natural properties available.";
            }
        }
        super.setElement(element);
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Returning to the page after an unsaved edit re-enables Apply and clears any error left
        // by key-level validation.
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
        // The page has no defaults handling, so Restore Defaults is hidden; Apply starts disabled
        // because nothing has changed yet.
        getDefaultsButton().setVisible(false);
        getApplyButton().setEnabled(false);
    }
    
    private void loadCurrentProperties(INaturalLibrary naturalLibrary)
    {
        // The model is created once and reused, so later calls refill the same instance.
        if (parserDataModel == null)
        {
            parserDataModel = new PropertiesParserDataModel();
        }
        
        // The profile lookup happens only on the first call; if the project has no profile for the
        // library name, a new one is inserted so reads and writes have a profile to use.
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
        // Copies the stored parser settings into the model; the second call from createContents
        // reloads the stored values over the model's earlier contents.
        if (this.currentProfileLibrary != null)
        {
            INaturalProjectParserProperties naturalParserProperties = this.currentProfileLibrary.getNaturalParserProperties();
            parserDataModel.setDbShort(naturalParserProperties.isDbshortOn());
            parserDataModel.setFs(naturalParserProperties.isFsOn());
            parserDataModel.setkCheck(naturalParserProperties.isKcheckOn());
            parserDataModel.setpCheck(naturalParserProperties.isPcheckOn());
            parserDataModel.seteCheck(naturalParserProperties.isEcheckOn());
            parserDataModel.setTqMark(naturalParserProperties.isTqMarkOn());
            parserDataModel.setSm(naturalParserProperties.isStructuredMode());
            parserDataModel.setParserMode(naturalParserProperties.getParserMode());
            parserDataModel.setLs(naturalParserProperties.getLs());
            parserDataModel.setPs(naturalParserProperties.getPs());
            parserDataModel.setSf(naturalParserProperties.getSf());
            parserDataModel.setMaxYear(naturalParserProperties.getMaxyear());
            parserDataModel.setMaxPrec(naturalParserProperties.getMaxprec());
        }
    }

    /**
     * Creates Natural Parser page contents
     * 
     * @param parent the parent of all the controls.
     * @return Control that contains all other controls
     */
    @Override
    protected Control createContents(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        // A negative top margin moves the group 4 pixels up.
        gridLayout.marginTop = -4;
        gridLayout.numColumns = 1;
        comp.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        comp.setLayoutData(gridData);

        // Without a project there is nothing to edit, so only the message is shown.
        if (naturalProject == null)
        {
            setMessage(errorMessage, errorMessageType);
        }
        else
        {
            // Reloaded here so the group starts from the stored profile values.
            loadCurrentProperties(naturalLibrary);
            naturalParserGroup = new NaturalParserGroup(comp, SWT.NONE, true);
            naturalParserGroup.setParserGroupDataModel(parserDataModel);
            naturalParserGroup.addModifyListener(new Listener()
            {
                @Override
                public void handleEvent(Event event)
                {
                    // An edit takes the group's current model, marks the page valid and changed,
                    // and enables Apply.
                    if (event.type == SWT.Modify)
                    {
                        parserDataModel = naturalParserGroup.getParserGroupDataModel();
                        updateStatus(null);
                        isDialogChanged = true;
                        getApplyButton().setEnabled(true);
                    }
                    if (event.type == SWT.KeyDown)
                    {// show the group's validation error
                    	// A null error from the group makes the page valid again, but Apply stays
                    	// disabled until the next Modify event.
                    	updateStatus(naturalParserGroup.getErrorMessage());
                        getApplyButton().setEnabled(false);
                    }
                }
            });
            // Shows the error from setElement, if any, even when the controls were built.
            setMessage(errorMessage, errorMessageType);
        }
        // Register context sensitive help
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // Attaches the page's context help ID to the page control.
        helpSystem.setHelp(getControl(), "com.zallador.naturalone.natural." + //$NON-NLS-1$
            "doc.core.90038"); //$NON-NLS-1$
        return comp;
    }

    private void updateStatus(final String message)
    {
        // A null message clears the error and makes the page valid; any text is shown as an error
        // and blocks OK.
        setErrorMessage(message);
        setValid(message == null);
    }
}
