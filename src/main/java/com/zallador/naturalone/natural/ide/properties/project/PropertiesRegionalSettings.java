/*
 * Provides a project property page that edits regional settings: the character assignments, the
 * right-to-left language options, the date format, the user language and the source encoding.
 * setElement resolves the project and caches its parser and general properties, createContents
 * builds the controls from them, and edits only set change flags and enable Apply. performOk then
 * writes each flagged or differing value back. A value equal to the project default has its
 * persistent copy deleted, and any other value is stored. The page also listens for property
 * changes made elsewhere and refreshes its controls on the UI thread; these listeners are detached
 * during performOk and in dispose.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectGeneralPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectParserPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectGeneralProperties;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalCharacterAssignmentsGroup;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesCharacterAssignmentsDataModel;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.preferences.Messages;
import com.zallador.naturalone.natural.ide.wizards.project.CompositeBidiLanguageSettings;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesRegionalSettings extends PropertyPage implements IWorkbenchPropertyPage,
        INaturalProjectParserPropertiesChangedListener, INaturalProjectGeneralPropertiesChangedListener {

    /**
     * Project resolved from the page element in setElement; it stays null when the element does
     * not adapt to a project or resolving fails, and createContents then shows only the error
     * message.
     */
    private INaturalProject naturalProject = null;

    /**
     * Parser properties cached in setElement; the controls are filled from them and codepage host
     * and port are read from them.
     */
    private INaturalProjectParserProperties currentParserProperties = null;

    /**
     * General properties cached in setElement; they supply the ULANG and right-to-left values and
     * receive them in performOk.
     */
    private NaturalProjectGeneralProperties currentGeneralProperties = null;

    /** Logging */
    private static final String sCoreExcept = "CoreException at NaturalProjectPropertiesPageParser:<performOk>() :"; //$NON-NLS-1$

    /** The error message (is set when the dialog does not contain all the necessary data). */
    private String errorMessage;

    /** The error message type. */
    private int errorMessageType = IMessageProvider.ERROR;

    /** Set true when the default values in the dialog have been changed. */
    private boolean isDialogChanged = false;

    /** Panel manages character assignments */
    private NaturalCharacterAssignmentsGroup naturalCharacterAssignmentsGroup;

    /** contains all informations about commands and characters */
    private PropertiesCharacterAssignmentsDataModel characterAssignmentsDataModel;

    /**
     * Read-only list of user languages; performOk takes the language code from its text, not from
     * its index.
     */
    private Combo comboULANG;

    /**
     * Read-only list holding one entry per ENaturalDateFormat value, in enum order.
     */
    private Combo comboDTFORM;

    /**
     * Set by the DTFORM selection listener and cleared when performOk applies the value.
     */
    private boolean isDtformChanged;

    /**
     * Set when the new-source encoding combo is modified, and cleared in performOk.
     */
    private boolean isUseDefaultCpChanged;

    /**
     * Codepage currently chosen for the project; it is compared case-insensitively with new
     * selections and written by performOk when isCpChanged is set.
     */
    private String txtCp = " "; //$NON-NLS-1$

    /**
     * Encoding combo; its items are listCodepages and are filled each time the page becomes
     * visible.
     */
    private Combo comboCodepage = null;

    /**
     * Codepage names shown in comboCodepage, index for index, so a combo selection index can be
     * used on this array directly.
     */
    private String[] listCodepages = null;

    /**
     * Set when the ULANG combo is modified, and cleared in performOk.
     */
    private boolean isUlangChanged = false;

    /**
     * Set when any of the three right-to-left options is selected, and cleared in performOk.
     */
    private boolean bidiSettingsChanged = false;

    /**
     * Set when a codepage different from txtCp is picked, and cleared in performOk.
     */
    private boolean isCpChanged = false;

    /**
     * Set when setListOfCodepages fetched a new list from the server, so performOk stores that
     * list.
     */
    private boolean isCpListChanged = false;

    /**
     * Host the cached codepage list belongs to; when it and cpPort match the project connection,
     * the server is not queried again.
     */
    private String cpHostname = ""; //$NON-NLS-1$

    /**
     * Port paired with cpHostname to identify the server the cached codepage list came from.
     */
    private int cpPort = 0;

    /**
     * Right-to-left settings control; it holds the visual mode, visual order and shaping choices
     * that performOk reads.
     */
    private CompositeBidiLanguageSettings groupBidiLanguageSettings;

    /**
     * Combo with two items, blank at index 0 and project default at index 1; the index maps to the
     * blank-selection flag.
     */
    private Combo comboUseDefaultCp;

    /**
     * Applies the changes to the properties.
     *
     * @return boolean - always TRUE; errors while persisting are only reported
     */
    @Override
    public boolean performOk() {
        // Nothing is written unless some listener has marked the page changed, so pressing OK on
        // an untouched page leaves the stored properties as they are.
        if (isDialogChanged) {
            // Listeners are detached before writing, so change events raised by this page's own
            // writes are not delivered back to it; they are attached again at the end of this
            // block.
            naturalProject.getProperties().getParserProperties().removePropertiesChangedListener(this);
            NaturalProjectGeneralProperties.removePropertiesChangedListener(this);

            isDialogChanged = false;

            // This local hides the field of the same name, so every read and write below goes
            // through the properties freshly fetched from the project.
            INaturalProjectParserProperties currentParserProperties =
                    naturalProject.getNaturalParserProperties();

            String sNew = null;
            // The model keeps the character as a string, so the current char is turned into a
            // string to compare them.
            if (!characterAssignmentsDataModel.getCf().equals(
                    Character.toString(currentParserProperties.getCf()))) {
                sNew = characterAssignmentsDataModel.getCf();
                char chrCfDef =
                        naturalProject.getDefaultProperties().getParserProperties().getCf();
                // An empty string in the model stands for the default. For example, clearing the
                // field gives sNew "", so chrCfNew stays the default character, and if that
                // differs from the current one, it is set and its persistent entry deleted.
                char chrCfNew = chrCfDef;
                if (sNew.length() > 0) {
                    chrCfNew = sNew.charAt(0);
                }
                // The inner check catches a case the outer one misses: a longer model string whose
                // first character already equals the current value leads to no write.
                if (chrCfNew != currentParserProperties.getCf()) {
                    try {
                        currentParserProperties.setCf(chrCfNew);
                        // A value equal to the default is not stored; deleting its persistent
                        // entry lets the project follow the default instead.
                        if (chrCfNew == chrCfDef) {
                            currentParserProperties.delCfPersistent();
                        }
                        else {
                            currentParserProperties.setCfPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            // Boolean settings have no empty case, so the new flag is compared with the default
            // directly to decide between deleting and storing.
            if (characterAssignmentsDataModel.isCfOn() != currentParserProperties.isCfOn()) {
                boolean bCfOnNew = characterAssignmentsDataModel.isCfOn();
                boolean bCfOnDef =
                        naturalProject.getDefaultProperties().getParserProperties().isCfOn();
                if (bCfOnNew != currentParserProperties.isCfOn()) {
                    try {
                        currentParserProperties.setCfOn(bCfOnNew);
                        if (bCfOnNew == bCfOnDef) {
                            currentParserProperties.delCfOnPersistent();
                        }
                        else {
                            currentParserProperties.setCfOnPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            // Same steps as for Cf: compare as strings, fall back to the default on an empty
            // string, then store or delete depending on whether the result equals the default.
            if (!characterAssignmentsDataModel.getDc().equals(
                    Character.toString(currentParserProperties.getDc()))) {
                sNew = characterAssignmentsDataModel.getDc();
                char chrDcDef =
                        naturalProject.getDefaultProperties().getParserProperties().getDc();
                char chrDcNew = chrDcDef;
                if (sNew.length() > 0) {
                    chrDcNew = sNew.charAt(0);
                }
                if (chrDcNew != currentParserProperties.getDc()) {
                    try {
                        currentParserProperties.setDc(chrDcNew);
                        if (chrDcNew == chrDcDef) {
                            currentParserProperties.delDcPersistent();
                        }
                        else {
                            currentParserProperties.setDcPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            // Same compare, fall back and store-or-delete steps as above, applied to Ia.
            if (!characterAssignmentsDataModel.getIa().equals(
                    Character.toString(currentParserProperties.getIa()))) {
                sNew = characterAssignmentsDataModel.getIa();
                char chrIaDef =
                        naturalProject.getDefaultProperties().getParserProperties().getIa();
                char chrIaNew = chrIaDef;
                if (sNew.length() > 0) {
                    chrIaNew = sNew.charAt(0);
                }
                if (chrIaNew != currentParserProperties.getIa()) {
                    try {
                        currentParserProperties.setIa(chrIaNew);
                        if (chrIaNew == chrIaDef) {
                            currentParserProperties.delIaPersistent();
                        }
                        else {
                            currentParserProperties.setIaPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            // Same compare, fall back and store-or-delete steps as above, applied to Id.
            if (!characterAssignmentsDataModel.getId().equals(
                    Character.toString(currentParserProperties.getId()))) {
                sNew = characterAssignmentsDataModel.getId();
                char chrIdDef =
                        naturalProject.getDefaultProperties().getParserProperties().getId();
                char chrIdNew = chrIdDef;
                if (sNew.length() > 0) {
                    chrIdNew = sNew.charAt(0);
                }
                if (chrIdNew != currentParserProperties.getId()) {
                    try {
                        currentParserProperties.setId(chrIdNew);
                        if (chrIdNew == chrIdDef) {
                            currentParserProperties.delIdPersistent();
                        }
                        else {
                            currentParserProperties.setIdPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            // Same compare, fall back and store-or-delete steps, applied to the Thsepch character.
            if (!characterAssignmentsDataModel.getThsepch().equals(
                    Character.toString(currentParserProperties.getThsepch()))) {
                sNew = characterAssignmentsDataModel.getThsepch();
                char chrThsepchDef =
                        naturalProject.getDefaultProperties().getParserProperties().getThsepch();
                char chrThsepchNew = chrThsepchDef;
                if (sNew.length() > 0) {
                    chrThsepchNew = sNew.charAt(0);
                }
                if (chrThsepchNew != currentParserProperties.getThsepch()) {
                    try {
                        currentParserProperties.setThsepch(chrThsepchNew);
                        if (chrThsepchNew == chrThsepchDef) {
                            currentParserProperties.delThsepchPersistent();
                        }
                        else {
                            currentParserProperties.setThsepchPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            // The model flag is compared with getThsep here but with isThsepOn below; a write
            // happens only when isThsepOn also differs.
            if (characterAssignmentsDataModel.getThsep() != currentParserProperties.getThsep()) {
                boolean bThsepNew = characterAssignmentsDataModel.getThsep();
                boolean bThsepDef =
                        naturalProject.getDefaultProperties().getParserProperties().isThsepOn();
                if (bThsepNew != currentParserProperties.isThsepOn()) {
                    try {
                        currentParserProperties.setThsep(bThsepNew);
                        if (bThsepNew == bThsepDef) {
                            currentParserProperties.delThsepPersistent();
                        }
                        else {
                            currentParserProperties.setThsepPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            if (isDtformChanged) {
                isDtformChanged = false;
                ENaturalDateFormat dtformDef =
                        naturalProject.getDefaultProperties().getParserProperties().getDtform();
                // The selected item text is mapped back to its enum constant, because the combo
                // items are the toString values of ENaturalDateFormat.
                String strDtform = comboDTFORM.getItem(comboDTFORM.getSelectionIndex());
                ENaturalDateFormat dtformNew =
                        ENaturalDateFormat.getDateFormatByString(strDtform);
                if (dtformNew != currentParserProperties.getDtform()) {
                    try {
                        currentParserProperties.setDtform(dtformNew);
                        if (dtformNew.equals(dtformDef)) {
                            currentParserProperties.delDtformPersistent();
                        }
                        else {
                            currentParserProperties.setDtformPersistent();
                        }
                    }
                    catch (CoreException e) {
                        System.err.println(sCoreExcept + e);
                    }
                }
            }
            if (isUlangChanged) {
                isUlangChanged = false;
                if (currentGeneralProperties != null) {
                    String sLang = comboULANG.getText();
                    // When the text holds a ')' at a position above 0, the character just before
                    // it becomes the language code; otherwise the current code is kept. For a text
                    // such as "abc (Q)", idx is 6 and the code read is 'Q'.
                    if (currentGeneralProperties.getUlang().toString() != sLang) {
                        try {
                            char codeLang = currentGeneralProperties.getUlang().getCode();
                            int idx = sLang.indexOf(")"); //$NON-NLS-1$
                            if (idx > 0) {
                                codeLang = sLang.charAt(idx - 1);
                            }
                            // ULANG is always stored persistently; unlike the parser settings, it
                            // is never compared with a default.
                            ENaturalLanguage eLang = ENaturalLanguage.findLanguage(codeLang);
                            currentGeneralProperties.setUlang(eLang);
                            currentGeneralProperties.setUlangPersistent();
                        }
                        catch (CoreException e) {
                            System.err.println(sCoreExcept + e);
                        }
                    }
                }
            }

            if (isUseDefaultCpChanged) {
                isUseDefaultCpChanged = false;
                if (currentParserProperties != null) {
                    // Index 0 is the blank item added first in createContents, so a selection of 0
                    // means the blank choice.
                    boolean isCpSelectionBlank = comboUseDefaultCp.getSelectionIndex() == 0;
                    if (currentParserProperties.isCpSelectionBlank() != isCpSelectionBlank) {
                        try {
                            currentParserProperties.setCpSelectionBlank(isCpSelectionBlank);
                            // The blank-selection flag is stored without any comparison with a
                            // project default.
                            currentParserProperties.setUseDefaultCpPersistent();
                        }
                        catch (CoreException e) {
                            System.err.println(sCoreExcept + e);
                        }
                    }
                }
            }

            if (bidiSettingsChanged) {
                bidiSettingsChanged = false;
                if (currentGeneralProperties != null) {
                    // Each of the three right-to-left options is written only when it differs from
                    // the current value, and its persistent entry is deleted when it matches the
                    // default.
                    boolean isVisualMode = groupBidiLanguageSettings.isVisualMode();
                    if (currentGeneralProperties.isVisualMode() != isVisualMode) {
                        try {
                            currentGeneralProperties.setVisualMode(isVisualMode);
                            if (isVisualMode == naturalProject.getDefaultProperties()
                                    .getGeneralProperties().isVisualMode()) {
                                currentGeneralProperties.delVisualModePersistent();
                            }
                            else {
                                currentGeneralProperties.setVisualModePersistent();
                            }
                        }
                        catch (CoreException e) {
                            System.err.println(sCoreExcept + e);
                        }
                    }
                    boolean isVisualOrder = groupBidiLanguageSettings.isArabicVisualLtr();
                    if (currentGeneralProperties.isVisualOrder() != isVisualOrder) {
                        try {
                            currentGeneralProperties.setVisualOrder(isVisualOrder);
                            if (isVisualOrder == naturalProject.getDefaultProperties()
                                    .getGeneralProperties().isVisualOrder()) {
                                currentGeneralProperties.delVisualOrderPersistent();
                            }
                            else {
                                currentGeneralProperties.setVisualOrderPersistent();
                            }
                        }
                        catch (CoreException e) {
                            System.err.println(sCoreExcept + e);
                        }
                    }
                    boolean isAutoShaping = groupBidiLanguageSettings.isArabicShapeConversion();
                    if (currentGeneralProperties.isAutoShaping() != isAutoShaping) {
                        try {
                            currentGeneralProperties.setAutoShaping(isAutoShaping);
                            if (isAutoShaping == naturalProject.getDefaultProperties()
                                    .getGeneralProperties().isAutoShaping()) {
                                currentGeneralProperties.delAutoShapingPersistent();
                            }
                            else {
                                currentGeneralProperties.setAutoShapingPersistent();
                            }
                        }
                        catch (CoreException e) {
                            System.err.println(sCoreExcept + e);
                        }
                    }

                }
            }

            // The encoding is set and stored as chosen, even when it matches the default.
            if (isCpChanged) {
                isCpChanged = false;
                try {
                    currentParserProperties.setCp(txtCp);
                    currentParserProperties.setCpPersistent();
                }
                catch (CoreException e) {
                    System.err.println(sCoreExcept + e);
                }
            }

            // Stores the list fetched from the server, with its leading blank entry, so a later
            // open of the page can show it without connecting again.
            if (isCpListChanged) {
                isCpListChanged = false;
                try {
                    currentParserProperties.setCpList(listCodepages);
                    currentParserProperties.setCpListPersistent();
                }
                catch (CoreException e) {
                    System.err.println(sCoreExcept + e);
                }
            }

            // Listeners are attached again, so changes made elsewhere after this apply refresh the
            // page once more.
            naturalProject.getProperties().getParserProperties().addPropertiesChangedListener(this);
            NaturalProjectGeneralProperties.addPropertiesChangedListener(this);
        }
        // OK is never vetoed: storing errors are only printed, and the dialog may still close.
        return true;
    }

    /**
     * Allows the page to be notified when its Apply button is pressed.
     */
    @Override
    protected void performApply() {
        // The PropertyPage base implementation of performApply calls performOk, so the values are
        // stored before Apply is disabled.
        super.performApply();
        // Apply stays disabled until a listener records a new edit.
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
    }

    @Override
    public void setElement(IAdaptable element) {
        // Only elements that adapt to IProject are handled; for any other element the fields stay
        // null and createContents builds an empty page.
        IProject project = element.getAdapter(IProject.class);

        if (project != null) {
            try {
                naturalProject = NaturalProject.getNaturalProject(project);
                currentParserProperties = naturalProject.getNaturalParserProperties();
                currentGeneralProperties = naturalProject.getProperties().getGeneralProperties();
                if (currentParserProperties != null) {
                    // Host, port and codepage list are taken from the stored parser properties, so
                    // setListOfCodepages can skip the server when the connection still points to
                    // the same host and port.
                    cpHostname = currentParserProperties.getCpHostName();
                    cpPort = currentParserProperties.getCpPort();
                    listCodepages = currentParserProperties.getCpList();

                }
            }
            catch (Exception e) {
                // Any failure while resolving the project or its properties is reduced to this
                // message, which createContents shows.
                errorMessage = "No Natural properties available."; //$NON-NLS-1$
            }
            // Checked separately because getNaturalProject can return null without throwing.
            if (naturalProject == null) {
                errorMessage = "No Natural properties available."; //$NON-NLS-1$
            }
        }

        super.setElement(element);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            /* update CP values from NDV if connection established */
            if (naturalProject != null) {
                // The codepage list is refreshed on every show, because the connection settings
                // may have changed while the page was hidden.
                initComboCodepage();
            }

            // A page shown again with edits that are not yet applied gets Apply and validity back,
            // since other pages of the dialog may have changed the button state.
            if (isDialogChanged) {
                getApplyButton().setEnabled(true);
                setValid(true);
                updateStatus(null);
            }
        }
        super.setVisible(visible);
    }

    /**
     * Create content, set default values.
     */
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // This page offers no default values, so the Restore Defaults button is hidden.
        getDefaultsButton().setVisible(false);
        getApplyButton().setEnabled(false);
    }

    /**
     * loads clean data model with current properties from project settings
     */
    private void loadCurrentProperties() {
        // A new model is built each time, so values a user typed but did not apply are dropped
        // when the properties are reloaded from the project.
        characterAssignmentsDataModel = new PropertiesCharacterAssignmentsDataModel();

        if (currentParserProperties != null) {
            characterAssignmentsDataModel.setCfOn(currentParserProperties.isCfOn());
            characterAssignmentsDataModel.setCf(currentParserProperties.getCf());
            characterAssignmentsDataModel.setDc(currentParserProperties.getDc());
            characterAssignmentsDataModel.setIa(currentParserProperties.getIa());
            characterAssignmentsDataModel.setId(currentParserProperties.getId());
            characterAssignmentsDataModel.setThsep(currentParserProperties.isThsepOn());
            characterAssignmentsDataModel.setThsepch(currentParserProperties.getThsepch());
        }

        // The group exists only after createContents; when called from setElement time or when no
        // project exists, only the model is filled.
        if (naturalCharacterAssignmentsGroup != null) {
            naturalCharacterAssignmentsGroup.setCharacterAssignmentsDataModel(characterAssignmentsDataModel);
        }
    }

    @Override
    protected Control createContents(Composite parent) {
        // Create the overall composite.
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

        // Without a project only the error message is shown and no tabs are built, so the combo
        // fields stay null.
        if (naturalProject == null) {
            setMessage(errorMessage, errorMessageType);
        }
        else {
            TabFolder tabFolder = new TabFolder(comp, SWT.NONE);
            gridData = new GridData(GridData.FILL_BOTH);
            tabFolder.setLayoutData(gridData);

            // Character Assignments
            Composite compositeCharacterAssignments = new Composite(tabFolder, SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.verticalSpacing = 9;
            compositeCharacterAssignments.setLayout(gridLayout);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            compositeCharacterAssignments.setLayoutData(gridData);

            naturalCharacterAssignmentsGroup =
                    new NaturalCharacterAssignmentsGroup(compositeCharacterAssignments, SWT.NONE);

            // Must run after the group is created, so the freshly loaded model is pushed into its
            // controls.
            loadCurrentProperties();

            naturalCharacterAssignmentsGroup.addModifyListener(new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // A Modify event takes over the group's current model and marks the page
                    // changed.
                    if (event.type == SWT.Modify) {
                        characterAssignmentsDataModel =
                                naturalCharacterAssignmentsGroup
                                        .getCharacterAssignmentsDataModel();
                        updateStatus(null);
                        isDialogChanged = true;
                        getApplyButton().setEnabled(true);
                    }
                    // On KeyDown the group's own error text is shown, and Apply is disabled until
                    // a later Modify event clears it.
                    if (event.type == SWT.KeyDown) {
                        updateStatus(naturalCharacterAssignmentsGroup.getErrorMessage());
                        getApplyButton().setEnabled(false);
                    }
                }
            });

            TabItem tabItemCharacterAssignments = new TabItem(tabFolder, SWT.NONE);
            tabItemCharacterAssignments.setText("Character Assignments"); //$NON-NLS-1$
            tabItemCharacterAssignments.setControl(compositeCharacterAssignments);

            // Bidirectional Language
            groupBidiLanguageSettings =
                    new CompositeBidiLanguageSettings(tabFolder, currentGeneralProperties.isVisualMode(), currentGeneralProperties.isAutoShaping(), currentGeneralProperties.isVisualOrder(),
                            new SelectionListener() {
                                // A default selection is handled like a plain selection, so both
                                // mark the right-to-left settings changed.
                                public void widgetDefaultSelected(SelectionEvent e) {
                                    widgetSelected(e);
                                }

                                public void widgetSelected(SelectionEvent e) {
                                    updateStatus(null);
                                    bidiSettingsChanged = true;
                                    isDialogChanged = true;
                                    getApplyButton().setEnabled(true);
                                }

                            });

            TabItem tabItemRTLLanguages = new TabItem(tabFolder, SWT.NONE);
            tabItemRTLLanguages.setText("RTL Languages"); //$NON-NLS-1$
            tabItemRTLLanguages.setControl(groupBidiLanguageSettings.getControl());

            // Parser Parameters
            Composite compositeOptions = new Composite(tabFolder, SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            gridLayout.verticalSpacing = 9;
            compositeOptions.setLayout(gridLayout);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            compositeOptions.setLayoutData(gridData);

            // DTFORM
            Label labelDTFORM = new Label(compositeOptions, SWT.NONE);
            labelDTFORM.setText("&Date representation (DTFORM):"); //$NON-NLS-1$

            comboDTFORM = new Combo(compositeOptions, SWT.READ_ONLY);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            comboDTFORM.setLayoutData(gridData);
            ENaturalDateFormat[] listDtform = ENaturalDateFormat.values();
            String[] listDtformStrings = new String[listDtform.length];
            for (int i = 0; i < listDtform.length; i++) {
                listDtformStrings[i] = listDtform[i].toString();
            }
            comboDTFORM.setItems(listDtformStrings);
            // The combo shows the project's current date format; the selection listener is added
            // afterwards, so this setText does not set isDtformChanged.
            comboDTFORM.setText(naturalProject.getNaturalParserProperties().getDtform().toString());
            comboDTFORM.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {}

                public void widgetSelected(SelectionEvent e) {
                    labelDtformChanged();
                }
            });

            // ULANG
            Label labelULANG = new Label(compositeOptions, SWT.NONE);
            labelULANG.setText("&User language (ULANG):"); //$NON-NLS-1$

            comboULANG = new Combo(compositeOptions, SWT.READ_ONLY);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            comboULANG.setLayoutData(gridData);
            comboULANG.removeAll();
            for (ENaturalLanguage value : ENaturalLanguage.values()) {
                // The _MAX and _NONE markers and any value without a display text are left out of
                // the list.
                if (value != ENaturalLanguage._MAX && value != ENaturalLanguage._NONE
                        && value.toString() != null) {
                    comboULANG.add(value.toString());
                }
            }
            try {
                // If the stored language cannot be read or shown, the first list entry is selected
                // instead.
                comboULANG.setText(currentGeneralProperties.getUlang().toString());
            }
            catch (Exception e) {
                comboULANG.setText(comboULANG.getItem(0));
            }
            // Attaching this listener after the initial setText means filling the combo does not
            // set isUlangChanged.
            comboULANG.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    isDialogChanged = true;
                    isUlangChanged = true;
                    updateStatus(null);
                    getApplyButton().setEnabled(true);
                }
            });

            TabItem tabItemParserParameters = new TabItem(tabFolder, SWT.NONE);
            tabItemParserParameters.setText("Options"); //$NON-NLS-1$
            tabItemParserParameters.setControl(compositeOptions);

            // Project encoding (CP)
            Label labelCp = new Label(compositeOptions, SWT.NONE);
            labelCp.setText("Project en&coding:"); //$NON-NLS-1$
            gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            labelCp.setLayoutData(gridData);

            // txtCp gets the stored encoding here; the combo items themselves are only filled when
            // the page becomes visible.
            txtCp = currentParserProperties.getCp();
            comboCodepage = new Combo(compositeOptions, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            comboCodepage.setLayoutData(gridData);
            comboCodepage.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {}

                public void widgetSelected(SelectionEvent e) {
                    labelCpChanged();
                }
            });

            // Use Default Cp
            Label labelUseDefaultCp = new Label(compositeOptions, SWT.NONE);
            labelUseDefaultCp.setText(Messages.NaturalPreferencePageRegional_NewSourceEncoding);

            comboUseDefaultCp =
                    new Combo(compositeOptions, SWT.READ_ONLY);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            comboUseDefaultCp.setLayoutData(gridData);
            comboUseDefaultCp.add(Messages.NaturalPreferencePageRegional_Blank);
            comboUseDefaultCp
                    .add(Messages.NaturalPreferencePageRegional_ProjectDefault);
            // Maps the stored flag onto the two items: true selects blank (index 0), false selects
            // project default (index 1).
            comboUseDefaultCp
                    .setText(comboUseDefaultCp.getItem(currentParserProperties.isCpSelectionBlank() ? 0
                            : 1));
            comboUseDefaultCp.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    isDialogChanged = true;
                    isUseDefaultCpChanged = true;
                    updateStatus(null);
                    getApplyButton().setEnabled(true);
                }
            });

            // In the normal case errorMessage is still null here, so no message is shown.
            setMessage(errorMessage, errorMessageType);
        }
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90132"); //$NON-NLS-1$
        // Registered only when a project exists; dispose removes these listeners under the same
        // condition.
        if (naturalProject != null) {
            naturalProject.getProperties().getParserProperties().addPropertiesChangedListener(this);
            NaturalProjectGeneralProperties.addPropertiesChangedListener(this);
        }
        return comp;
    }

    private void labelCpChanged() {
        // The combo items were set from listCodepages, so the selection index picks the same entry
        // from the array.
        int i = comboCodepage.getSelectionIndex();
        String newCp = listCodepages[i];

        updateStatus(null);
        // Picking the entry that is already current, ignoring case, only clears the status and
        // leaves the change flags untouched.
        if (newCp.equalsIgnoreCase(txtCp)) {
            return;
        }
        isDialogChanged = true;
        isCpChanged = true;
        getApplyButton().setEnabled(true);
        txtCp = newCp;
    }

    private void initComboCodepage() {
        // The list is refreshed first, so the combo shows the server list when one could be
        // fetched, and the stored list otherwise.
        setListOfCodepages();
        comboCodepage.setItems(listCodepages);
        // indexOf matches the exact text; when txtCp is not found, entry 0 is selected, which
        // after a server refresh is the blank entry.
        int selectIdx = comboCodepage.indexOf(txtCp);
        if (selectIdx >= 0) {
            comboCodepage.select(selectIdx);
        }
        else {
            comboCodepage.select(0);
        }
    }

    private String[] getServerCodepages(NaturalProjectConnection connection) throws IOException,
            PalResultException {
        // Asks the server for its codepages and keeps only their names, in the order the server
        // returned them.
        IPalTypeCP[] codePages = connection.getCodePages();
        String[] sCp = new String[codePages.length];
        for (int j = 0; j < sCp.length; j++) {
            sCp[j] = codePages[j].getCodePage();
        }
        return sCp;
    }

    private void setListOfCodepages() {
        // Without a known connection type no server is asked, and listCodepages keeps the list
        // stored in the properties.
        if (naturalProject.getProperties().getConnectionProperties().getConnectionType().equals(ENaturalProjectConnectionType._UNKNOWN)) {
            return;
        }

        // The cached list is reused when host and port still match those it was fetched for; the
        // host is compared ignoring case.
        if (cpHostname.equalsIgnoreCase(naturalProject.getProperties().getConnectionProperties().getHost()) && cpPort == naturalProject.getProperties().getConnectionProperties().getPort()) {
            return;
        }

        String[] newCp = null;
        boolean cpListUpdate = false;

        NaturalProjectConnection connection = naturalProject.getConnection();
        // A connection opened here is closed again in the finally block, while a connection that
        // was already open is used and left open.
        if (!connection.isConnected()) {
            try {
                connection.connect();
                if (connection.isConnected()) {
                    try {
                        newCp = getServerCodepages(connection);
                        cpListUpdate = true;
                    }
                    catch (IOException e) {
                        NaturalLog.logError(e);
                    }
                    catch (PalResultException e) {
                        NaturalLog.logError(e);
                    }
                }
            }
            catch (ConnectionException e) {
                // A warning from connect may still leave the connection usable, so the codepages
                // are fetched if it is connected; any other ConnectionException is only logged.
                if (e.isWarning()) {
                    if (connection.isConnected()) {
                        try {
                            newCp = getServerCodepages(connection);
                            cpListUpdate = true;
                        }
                        catch (IOException e2) {
                            NaturalLog.logError(e2);
                        }
                        catch (PalResultException e2) {
                            NaturalLog.logError(e2);
                        }

                    }
                }
                else {
                    NaturalLog.logError(e);
                }
            }
            finally {
                connection.disconnect();
            }
        }
        else {
            try {
                newCp = getServerCodepages(connection);
                cpListUpdate = true;
            }
            catch (IOException e2) {
                NaturalLog.logError(e2);
            }
            catch (PalResultException e2) {
                NaturalLog.logError(e2);
            }
        }

        // Host and port are recorded only after a successful fetch, so a failed attempt is retried
        // the next time the page is shown.
        if (cpListUpdate) {
            cpPort = naturalProject.getProperties().getConnectionProperties().getPort();
            cpHostname = naturalProject.getProperties().getConnectionProperties().getHost();

            isCpListChanged = true;
            if (newCp != null) {
                // The server names are shifted up by one so a blank entry sits at index 0. For
                // example, two server codepages give a three-entry array: the blank entry, then
                // the two names.
                listCodepages = new String[newCp.length + 1];
                System.arraycopy(newCp, 0, listCodepages, 1, newCp.length);
            }
            else {
                listCodepages = new String[1];
            }
            listCodepages[0] = " "; //$NON-NLS-1$
        }
    }

    private void labelDtformChanged() {
        // Selecting any date format, even the current one, marks the page changed; performOk later
        // skips the write if the value is the same.
        isDialogChanged = true;
        isDtformChanged = true;
        getApplyButton().setEnabled(true);
        updateStatus(null);
    }

    private void updateStatus(String message) {
        // A null message both clears the error text and makes the page valid; any non-null message
        // makes it invalid.
        setErrorMessage(message);
        setValid(message == null);
    }

    /**
     * Parser Properties have changed. Update values.
     */
    @Override
    public void listen(final INaturalProjectParserProperties changedParserProperties) {
        /** calling it in main UI Thread to avoid Thread Access Exception */
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The task runs later on the UI thread, so the page may already be closed;
                // disposed controls are not touched.
                if (!getControl().isDisposed()) {
                    /* Update NCs UI controls */
                    loadCurrentProperties();
                    // txtCp is updated, but the codepage combo selection only follows it the next
                    // time initComboCodepage runs.
                    comboDTFORM.setText(naturalProject.getNaturalParserProperties().getDtform().toString());
                    txtCp = naturalProject.getNaturalParserProperties().getCp();
                }
            }
        });
    }

    /**
     * General Properties have changed. Update values.
     */
    @Override
    public void listen(final INaturalProject naturalProject, final QualifiedName propertyName) {
        /** calling it in main UI Thread to avoid Thread Access Exception */
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The naturalProject parameter hides the field, so the values come from the
                // project that sent the event.
                if (naturalProject != null) {
                    NaturalProjectGeneralProperties projectGeneralProperties =
                            naturalProject.getProperties().getGeneralProperties();
                    // The property names are compared by identity with the
                    // NaturalProjectGeneralProperties constants; any other name changes nothing.
                    if (propertyName == NaturalProjectGeneralProperties.ULANG) {
                        try {
                            comboULANG.setText(projectGeneralProperties.getUlang().toString());
                        }
                        catch (Exception e) {
                            // As in createContents, a language that cannot be shown falls back to
                            // the first list entry.
                            comboULANG.setText(comboULANG.getItem(0));
                        }
                    }
                    else if (propertyName == NaturalProjectGeneralProperties.VISUALMODE) {
                        groupBidiLanguageSettings.setVisualMode(projectGeneralProperties.isVisualMode());
                    }
                    else if (propertyName == NaturalProjectGeneralProperties.AUTOSHAPING) {
                        groupBidiLanguageSettings.setArabicShapeConversion(projectGeneralProperties.isAutoShaping());
                    }
                    else if (propertyName == NaturalProjectGeneralProperties.VISUALORDER) {
                        groupBidiLanguageSettings.setArabicVisualLtr(projectGeneralProperties.isVisualOrder());
                    }
                }
            }
        });
    }

    /**
     * Removes the property listeners and disposes the page.
     */
    @Override
    public void dispose() {
        // Removes the listeners added in createContents, so the project no longer calls back into
        // this disposed page.
        if (naturalProject != null) {
            naturalProject.getProperties().getParserProperties().removePropertiesChangedListener(this);
            NaturalProjectGeneralProperties.removePropertiesChangedListener(this);
        }
        super.dispose();
    }
}
