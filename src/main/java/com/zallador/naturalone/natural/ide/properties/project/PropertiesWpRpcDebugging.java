/*
 * Adds a "Client ID" group to a project's property page. The combo picks "unique", where the
 * project generates the ID, or "custom", where the user types it. setElement resolves the project,
 * and createGroupClientId ends with updateClientID, which sets the combo and text from the
 * project's attach properties. Typing in custom mode sets clientidchanged through
 * useUserClientIDChanged; performOk runs check and then save, which stores the upper-cased custom
 * ID and marks it active. Switching to unique and performDefaults write to the attach properties
 * at once, without waiting for OK. isSwitchToCustom links the combo listener to the modify
 * listener.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesWpRpcDebugging extends PropertyPage implements IWorkbenchPropertyPage {
    /**
     * Shown in the field when there is no project.
     */
    private static final String UNKNOWN_CLIENT_ID = "(unknown)";
    private INaturalProject naturalProject;
    /**
     * Changed only through setDialogChanged, and only once the Apply button exists; setVisible
     * reads it.
     */
    private boolean dialogChanged = false;
    /**
     * Set by user edits in custom mode; save writes the custom ID only while this is true.
     */
    private boolean clientidchanged = false;

    private Text textClientId;
    /**
     * Tells the modify listener that the next text change comes from the combo listener filling in
     * the stored ID, not from the user.
     */
    private boolean isSwitchToCustom;

    private Combo comboClientIdGenerationType;
    private Label labelClientId;
    /**
     * Order matters: all code treats selection index 1 as custom and 0 as unique.
     */
    private String[] comboItems = { "unique", // index 0 
            "custom" };

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse.swt .widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // Apply is enabled from the start, before any edit.
        getApplyButton().setEnabled(true);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse .swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {

        createGroupClientId(parent);
        createGroupGrapVertical(parent);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90046");

        // The group and the filler are laid out directly in parent, and parent is returned as the
        // page contents.
        return parent;
    }

    /**
     * Creates the group grab vertical.
     * @param parent the parent
     */
    private void createGroupGrapVertical(Composite parent) {
        // Holds no widgets; it grabs the remaining vertical space below the Client ID group.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);

        GridData data = new GridData(GridData.GRAB_VERTICAL);
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.BEGINNING;

        composite.setLayoutData(data);
    }

    /**
     * Creates the group for the client id.
     * @param parent the parent
     */
    private void createGroupClientId(Composite parent) {
        Group groupClientId = new Group(parent, SWT.NONE);
        groupClientId.setText("Client ID");
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 4;
        gridLayout.makeColumnsEqualWidth = false;

        groupClientId.setLayout(gridLayout);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupClientId.setLayoutData(gridData);

        Label label = new Label(groupClientId, SWT.NONE);
        label.setText("&Generation type:"); 

        comboClientIdGenerationType = new Combo(groupClientId, SWT.DROP_DOWN | SWT.READ_ONLY);
        comboClientIdGenerationType.setItems(comboItems);

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        comboClientIdGenerationType.setLayoutData(gridData);

        labelClientId = new Label(groupClientId, SWT.NONE);
        labelClientId.setText("Str&ing:"); //$NON-NLS-1$

        textClientId = new Text(groupClientId, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 310;
        textClientId.setLayoutData(gridData);
        // The combo has no selection yet (index -1), so the field starts read-only; updateClientID
        // at the end sets the real state.
        textClientId.setEditable(comboClientIdGenerationType.getSelectionIndex() == 1);
        
        // the client id allows up to 64 characters
        textClientId.setTextLimit(64);
        
        textClientId.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // Every insertion is upper-cased, so typing "abc" shows "ABC".
                e.text=e.text.toUpperCase();

                // Blank text inserted at position 0 is dropped, so the field cannot start with a
                // space; "A B" keeps its inner space.
                if (e.start == 0 && e.text.trim().length() == 0) { // blank input at the start of the field..
                    e.text="";                                     // ..is dropped
                }
            } } );

        textClientId.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // ignore if user defined clientid is not configured
                if ( comboClientIdGenerationType.getSelectionIndex() == 1 ) {
                    // a switch to 'custom' that leaves the field empty does not count as a change
                    if ( isSwitchToCustom && textClientId.getText().length() == 0 ){
                        // The flag stays true only when this change is the combo's fill-in that
                        // left the field empty; every other change counts as a user edit.
                        isSwitchToCustom = true;
                    }
                    else {
                        isSwitchToCustom = false;
                    }

                    // Passes false for that empty fill-in; a fill-in with a non-empty stored ID
                    // still passes true and counts as a change.
                    useUserClientIDChanged(!isSwitchToCustom);
                    // Cleared so that later keystrokes always count as edits.
                    isSwitchToCustom = false;
                }
            } });

        comboClientIdGenerationType.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                isSwitchToCustom = false;
                if(comboClientIdGenerationType.getSelectionIndex()!=1){
                    textClientId.setEditable(false);
                    // Leaving custom mode clears any "Please specify" error from check.
                    updateStatus(null);
                }
                else {
                    textClientId.setEditable(true);
                }

                String stringClientId = null;
                if ( naturalProject != null ) {
                    // in case user defined clientid is configured use the values from property file
                    // preset the field when choosing "custom" id with the previous value
                    if(comboClientIdGenerationType.getSelectionIndex()==1){
                        stringClientId = naturalProject.getAttachProperties().getCustomClientID();
                        // Set before setText, because setText fires the modify listener at once
                        // and that listener reads the flag.
                        isSwitchToCustom = true;
                        if ( stringClientId == null ) {
                            textClientId.setText("");
                        }
                        else {
                            textClientId.setText(stringClientId);
                        }
                        textClientId.setFocus();
                    }
                    // if generated clientid is configured use the value from the computer
                    else if ( stringClientId == null ) {
                        stringClientId = naturalProject.getGeneratedClientID();
                        textClientId.setText(stringClientId);
                        // Choosing unique makes the custom ID inactive in the attach properties at
                        // once; the setText above causes no change handling because the index is
                        // not 1.
                        naturalProject.getAttachProperties().setCustomClientIDActive ("false");
                    }
                }    
            } });

        // read current values from properties in eclipse
        updateClientID();
    }

    /**
     * Client ID for debugging changed.
     * @param flag  the flag
     */
    private void useUserClientIDChanged(boolean flag) {
        // flag is true for a real user edit; the page becomes valid in either case, and check can
        // make it invalid again later.
        setValid (true);
        clientidchanged = flag;
        setDialogChanged (flag);
        updateStatus(null);
    }

    /**
     * Sets the dialog changed.
     * @param changed the changed
     */
    private void setDialogChanged(boolean changed) {
        // Before createControl the Apply button is null, and dialogChanged keeps its old value.
        if (getApplyButton() != null) {
            dialogChanged = changed;
        }
    }

    /**
     * Check.
     */
    private void check() {
        // Custom mode with empty or whitespace-only text sets an error, so isValid turns false and
        // performOk refuses to close.
        if ((comboClientIdGenerationType.getSelectionIndex() == 1) && textClientId.getText().trim().isEmpty() ) {
            updateStatus ("Please specify a clientId string");
            textClientId.setFocus();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        check();
        if ( isValid() ) {
            save();
            return true;
        }
        else
            return false;
    }

    /**
     * Update status.
     * @param message the message
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setValid(message == null);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible && dialogChanged) {
            getApplyButton().setEnabled(true);
            setValid(true);
            updateStatus(null);
        }
        super.setVisible(visible);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.dialogs.PropertyPage#setElement(org.eclipse.core.runtime. IAdaptable)
     */
    @Override
    public void setElement(IAdaptable element) {
        IProject oneProject = element.getAdapter(IProject.class);

        if (oneProject != null) {
            naturalProject = NaturalProject.getNaturalProject(oneProject);
        }
        super.setElement(element);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    @Override
    protected void performApply() {
        super.performApply();
        
        // super.performApply runs performOk, so Apply also goes through check and save.
        getContainer().updateButtons();
    }

    /**
     * Save.
     */
    private void save() {
        // Only text edits set this; switching to unique alone writes nothing here, because the
        // combo listener already stored the inactive flag.
        if (clientidchanged) {
            clientidchanged = false;
            // The field is editable only in custom mode; in unique mode save just reloads the
            // view.
            if ( textClientId.getEditable() ) {
                naturalProject.getAttachProperties().setCustomClientID(textClientId.getText().toUpperCase());
                naturalProject.getAttachProperties().setCustomClientIDActive ("true");
            }
            // Reloads the combo and field from the stored properties, so the page shows what was
            // saved.
            updateClientID();
        }
    }

    private void updateClientID () {
        // Kept when there is no project; the combo then shows unique and the field shows this
        // text.
        String  stringClientId = UNKNOWN_CLIENT_ID;
        boolean userDefinedClientId = false;

        if (naturalProject != null) { 
            // read current values from properties in eclipse
            userDefinedClientId = naturalProject.getAttachProperties().isCustomClientIDActive();

            if ( userDefinedClientId ) {
                stringClientId = naturalProject.getAttachProperties().getCustomClientID();
            }
            else {
                stringClientId = naturalProject.getGeneratedClientID();
            }
        }

        if ( userDefinedClientId ) {
            comboClientIdGenerationType.select(1);
            textClientId.setEditable(true);
        } else {
            comboClientIdGenerationType.select(0);
            textClientId.setEditable(false);
        }

        // update UI
        textClientId.setText(stringClientId);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        super.performDefaults();
        // The view is reset only when custom is selected: it shows the generated ID, read-only,
        // with the combo back on unique.
        if(comboClientIdGenerationType.getSelectionIndex()==1){
            String  stringClientId = naturalProject != null ? naturalProject.getGeneratedClientID() : UNKNOWN_CLIENT_ID;
            textClientId.setText(stringClientId);
            textClientId.setEditable(false);
            comboClientIdGenerationType.setText(comboItems[0]);
            // Marks a change, but save writes no custom ID because the field is now read-only.
            useUserClientIDChanged(true);
        }
        // Clears the stored custom ID and deactivates it at once, whichever mode was showing.
        if (naturalProject != null) {
            naturalProject.getAttachProperties().setCustomClientID("");
            naturalProject.getAttachProperties().setCustomClientIDActive ("false");
        }
    }
}
