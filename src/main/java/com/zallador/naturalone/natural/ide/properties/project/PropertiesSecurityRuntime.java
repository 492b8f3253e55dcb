/*
 * Shows and edits one number for a library folder, the processing loop limit (LT), which is kept
 * in that library's runtime profile inside its project. setElement turns the element into a
 * folder, resolves the library and project, and calls loadCurrentProperties. That method finds the
 * library's profile, or inserts one, and caches its LT. createContents loads again and presets the
 * text field; the listeners accept only digits, and labelLtChanged sets isDialogChanged when the
 * text fits in an int. performOk writes a changed value into the parser properties and asks the
 * project profile to update its XML document.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesParserDataModel;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesSecurityRuntime extends PropertyPage implements
		IWorkbenchPropertyPage {

    /**
     * Both are set in setElement; a null project makes createContents show only the message and no
     * input field.
     */
    private INaturalProject naturalProject = null;
    private INaturalLibrary naturalLibrary = null;

    /**
     * Only labelLtChanged sets this to true, after a valid edit; performOk clears it, so a second
     * OK without a new edit writes nothing.
     */
    private boolean isDialogChanged = false;
    
    // limits
    private Text txtLt;
    private Label labelLt = null;
    private static final String LT_LABEL = "Processing l&oop limit number (LT):";

    /**
     * Stays null unless setElement fails; createContents passes it to setMessage in either branch.
     */
    private String errorMessage;
    private int errorMessageType = IMessageProvider.ERROR;

    /**
     * Cached by loadCurrentProperties; once the library profile is set, later calls skip the
     * lookup and only read lt again.
     */
    private INatsecRuntimeProfileProject currentProfileProject = null;
    private INatsecRuntimeProfileLibrary currentProfileLibrary = null;
    
    private PropertiesParserDataModel parserDataModel = null;
    
    /**
     * Read at load time and used only to preset the text field; edits go to the profile in
     * performOk, not here.
     */
    private long lt;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        if (isDialogChanged) {
            isDialogChanged = false;
            
            boolean updateProfile = false;
            
            // txtLt is null when createContents built no limit group because there is no project,
            // and then nothing is written.
            if (txtLt != null ) {
                // The text has already passed the digit and int checks in labelLtChanged, e.g.
                // "500" becomes 500L.
                long iLtNew = Long.valueOf(txtLt.getText ()).longValue();
                INaturalProjectParserProperties naturalParserProperties = currentProfileLibrary.getNaturalParserProperties();
                // Writes only on a real difference: stored 500 and typed 500 leaves updateProfile
                // false and the profile untouched.
                if (iLtNew != naturalParserProperties.getLt()) {
                    naturalParserProperties.setLt (iLtNew);
                    updateProfile = true;
                }
            }
            
            if (updateProfile ) {
                if (currentProfileProject == null) {
                    naturalProject.getNatsecRuntimeProfileProject();
                }
                else {
                    // Carries the in-memory LT change into the project's XML representation of the
                    // profile.
                    currentProfileProject.updateNatsecPropertiesInXmlDoc();
                }
            }
        }
        return true;
    }

    @Override
    protected void performApply() {
        super.performApply();
        // Apply stays disabled after applying until labelLtChanged accepts the next valid edit.
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.dialogs.PropertyPage#setElement(org.eclipse.core.runtime
     * .IAdaptable)
     */
    @Override
    public void setElement(IAdaptable element) {
        // Only folder elements are handled; for any other element both model fields stay null and
        // the page builds no input field.
        IFolder folder = element.getAdapter(IFolder.class);
        if (folder != null) {
            try {
                naturalLibrary = NaturalLibrary.create(folder);
                naturalProject = naturalLibrary.getNaturalProject();
                loadCurrentProperties (naturalLibrary);
            } catch (Exception e) {
                errorMessage = "No Natural properties available.";
            }
            // Covers a library that resolves without an exception but has no project.
            if (naturalProject == null) {
                errorMessage = "No Natural properties available.";
            }
        }
        super.setElement(element);
    }
    
    private void loadCurrentProperties (INaturalLibrary naturalLibrary) {
        if ( parserDataModel == null ) {
            parserDataModel = new PropertiesParserDataModel();
        }
        
        // The profile lookup runs once per page; naturalLibrary here is the parameter, which
        // shadows the field.
        if (currentProfileLibrary == null && naturalLibrary != null && naturalProject != null) {
            
            currentProfileProject = naturalProject.getNatsecRuntimeProfileProject();
            currentProfileLibrary = currentProfileProject.getLibraryProfile (naturalLibrary.getName());
            // A missing profile is inserted under the library name, so the page always has a
            // profile to read and write LT in.
            if (currentProfileLibrary == null) {
                currentProfileLibrary = currentProfileProject.insertNewLibraryProfile(naturalLibrary.getName());
            }
        }
        
        if ( currentProfileLibrary != null ) {
            lt = currentProfileLibrary.getNaturalParserProperties().getLt();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse
     * .swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // The page has no defaults, and Apply waits for a valid edit.
        getDefaultsButton().setVisible(false);
        getApplyButton().setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferencePage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // When the page is shown again after a valid edit, Apply comes back on and any error is
        // cleared.
        if (visible && isDialogChanged) {
            getApplyButton().setEnabled(true);
            setValid(true);
            updateStatus(null);
        }
        super.setVisible(visible);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
     * .swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        gridLayout.numColumns = 1;
        comp.setLayout(gridLayout);

        if (naturalProject == null) {
            setMessage(errorMessage, errorMessageType);
        } else {
            loadCurrentProperties (naturalLibrary);

            createContentsGroupLimit(comp);
            setMessage(errorMessage, errorMessageType);
        }

        PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90012");
        return comp;
    }
    
    
    /**
     * Create the group for the processing loop limit (LT).
     * 
     * @param comp
     *            the comp
     */
    private void createContentsGroupLimit(Composite comp) {
        Group groupLimit = new Group(comp, SWT.NONE);
        groupLimit.setText("Limits");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        groupLimit.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 9;
        gridLayout.marginHeight = 9;
        gridLayout.numColumns = 2;
        groupLimit.setLayout(gridLayout);

        labelLt = new Label(groupLimit, SWT.NONE);
        labelLt.setText (LT_LABEL);
        gd = new GridData(GridData.BEGINNING);
        labelLt.setLayoutData(gd);
        txtLt = new Text(groupLimit, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        txtLt.setLayoutData(gd);
        txtLt.setText (String.valueOf(lt));
        // Inserted text that is not 1 to 10 digits becomes empty, so pasting "12a" inserts
        // nothing; a deletion has empty text, fails the pattern, and is turned into the same empty
        // text, so it still goes through.
        txtLt.addVerifyListener(new VerifyListener() {
        	public void verifyText(VerifyEvent e) {
                if (!e.text.matches("[0-9]{1,10}"))
                    e.text = "";
        	} } );
        
        txtLt.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                labelLtChanged();
        } });
    }
    
    /**
     * Starts pessimistic, so every early return leaves Apply disabled and the page invalid. Ten
     * digits can pass the pattern and still overflow: "9999999999" makes parseInt throw and shows
     * the range error.
     */
    private void labelLtChanged () {
        getApplyButton().setEnabled(false);
        setValid(false);
        isDialogChanged = false;

        String tStr = txtLt.getText();

        if (tStr.length() > 0) {
            if (tStr.matches("[0-9]{1,10}")) {
                try {
                    Integer.parseInt(tStr);
                    setErrorMessage(null);
                } catch (NumberFormatException ex) {
                    setErrorMessage("Processing Loop Limit is not in range 0 - 2147483647");
                    return;
                }
            } else {
                setErrorMessage("Processing Loop Limit is not in range 0 - 2147483647");
                return;
            }
        } else {
            setErrorMessage("Processing Loop Limit is not in range 0 - 2147483647");
            return;
        }
        // Reached only for text that parses as a non-negative int.
        isDialogChanged = true;
        updateStatus(null);
        getApplyButton().setEnabled(true);
    }


    /**
     * Update status.
     * 
     * @param message
     *            the message
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setValid(message == null);
    }

}
