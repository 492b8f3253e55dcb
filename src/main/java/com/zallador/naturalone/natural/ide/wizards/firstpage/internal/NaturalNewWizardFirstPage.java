/*
 * Builds the first page of a wizard for creating a new object. On this page the user picks the
 * object type and enters an object name (or a DDM long name) and a file name. Error objects also
 * take a message language, and some types take a programming mode; the project and library come
 * from the inherited page. createControl lays out the widgets and wires listeners. Each edit
 * passes names on to dependent fields (DDM long name to a generated short file name, object name
 * to file name) and then calls dialogChanged, which validates in a fixed order and, on success,
 * rebuilds the cached naturalObject. The ddmNameModified, objectNameModified and fileNameModified
 * flags are shared by the listeners and record whether the user typed in a field. The lazy widget
 * getters add a widget to the container on their first call, so the order of first calls in
 * createControl sets where each widget sits among the container's children.
 */
package com.zallador.naturalone.natural.ide.wizards.firstpage.internal;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.common.tools.internal.NameCommonProvider;
import com.zallador.naturalone.natural.ide.wizards.firstpage.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class contains the first page of the wizard to create a new Natural
 * object. This page is the selection of the created object: the project and the
 * library. This first page is relevant for all Natural object types (SRC, ERR,
 * DDM, ...)
 */
public class NaturalNewWizardFirstPage extends NewLibraryWizardPage {
    private Text ddmText;
    private Text objectText;
    private Text fileText;
    private Combo objectTypeCombo;
    private Combo errorLanguageCombo;
    private Label locationLabel;
    /**
     * Language names shown in the error-language combo. They are filled by initialize only when
     * that combo already exists; while this is null, errorLanguageChanged does nothing.
     */
    private String[] errorLanguagesForSelection;
    /**
     * Object built from the current inputs. dialogChanged clears it and rebuilds it through
     * getNaturalObject on every pass that reaches the end of validation.
     */
    private INaturalObject naturalObject;
    /**
     * Types offered in the type combo, in display order. Element 0 alone decides the layout: a DDM
     * name field or an object name field, the error-language row, whether the file field is
     * editable, the folder checks and the initial focus.
     */
    private ENaturalObjectType[] naturalObjectTypes;
    /**
     * File name without extension, copied from the file field by its modify listener on every
     * change, including changes made by code.
     */
    private String fileNamePrefix = ""; //$NON-NLS-1$
    /**
     * Help context looked up by performHelp and returned by getHelpID.
     */
    private String helpID = null;
    private Combo programmingModeCombo;
    private Label programmingModeLabel;
    /**
     * Each of these three flags becomes true only when its field changes while it holds focus, so
     * text set by code never sets it. A set flag stops automatic name propagation into the next
     * field and turns an empty-field message into an error.
     */
    private boolean ddmNameModified = false;
    private boolean objectNameModified = false;
    private boolean fileNameModified = false; // set to true during user
                                              // visiting

    private static final String REPORTMODE = Messages.NaturalNewWizardFirstPage_2;
    private static final String STRUCTMODE = Messages.NaturalNewWizardFirstPage_10;

    /**
     * Creates the single-line DDM name field on first call and returns the same instance
     * afterwards. Because the widget joins the container when it is created, calling this getter
     * early would change the widget order in the grid.
     */
    private Text getDdmText() {
        if (ddmText == null) {
            ddmText = new Text(getContainer(getParentComposite()), SWT.BORDER
                            | SWT.SINGLE);
        }
        return ddmText;
    }

    private Text getObjectText() {
        if (objectText == null) {
            objectText = new Text(getContainer(getParentComposite()),
                            SWT.BORDER | SWT.SINGLE);
        }
        return objectText;
    }

    private Text getFileText() {
        if (fileText == null) {
            fileText = new Text(getContainer(getParentComposite()), SWT.BORDER
                            | SWT.SINGLE);
        }
        return fileText;
    }

    /**
     * The read-only combos below are created lazily like the text fields. Being read-only, their
     * text can only be one of the items set on them.
     */
    private Combo getObjectTypeCombo() {
        if (objectTypeCombo == null) {
            objectTypeCombo = new Combo(getContainer(getParentComposite()),
                            SWT.READ_ONLY);
        }
        return objectTypeCombo;
    }

    private Combo getErrorLanguageCombo() {
        if (errorLanguageCombo == null) {
            errorLanguageCombo = new Combo(getContainer(getParentComposite()),
                            SWT.READ_ONLY);
        }
        return errorLanguageCombo;
    }

    private Combo getProgrammingModeCombo() {
        if (programmingModeCombo == null) {
            programmingModeCombo = new Combo(
                            getContainer(getParentComposite()), SWT.READ_ONLY);
        }
        return programmingModeCombo;
    }

    private Label getProgrammingModeLabel() {
        if (programmingModeLabel == null) {
            programmingModeLabel = new Label(
                            getContainer(getParentComposite()), SWT.NONE);
        }
        return programmingModeLabel;
    }

    private Label getLocationLabel() {
        if (locationLabel == null) {
            locationLabel = new Label(getContainer(getParentComposite()),
                            SWT.NONE);
        }
        return locationLabel;
    }

    /**
     * Returns the ID passed to the constructor. The short constructor supplies a fixed default.
     */
    @Override
    protected String getHelpID() {
        return helpID;
    }

    @Override
    protected void setNameProvider(NameCommonProvider nameProvider) {
        // Passing the provider that is already set returns early, so the inherited setter never
        // runs twice for the same instance.
        if (nameProvider == getNameProvider())
            return;
        super.setNameProvider(nameProvider);
    }

    /**
     * Constructor - wrapper, help ID is set to default:
     * com.zallador.naturalone.natural.doc.core.90014<br/>
     * MUST NOT be overridden.
     * 
     * @param selection
     *            - the current selection
     * @param title
     *            - the wizard title
     * @param description
     *            - the wizard description
     * @param selNaturalObjectType
     *            - selected object type
     */
    public NaturalNewWizardFirstPage(ISelection selection, String title,
                    String description, ENaturalObjectType[] selNaturalObjectType) {
        // Delegates to the full constructor with a fixed default help context ID.
        this(selection, title, description, selNaturalObjectType, "com.zallador.naturalone.natural.doc.core.90014"); //$NON-NLS-1$
    }

    /**
     * Constructor <br/>
     * MUST NOT be overridden.
     * 
     * @param selection
     *            - the current selection
     * @param title
     *            - the wizard title
     * @param description
     *            - the wizard description
     * @param selNaturalObjectType
     *            - selected object type
     * @param aHelpID
     *            - help ID
     */
    public NaturalNewWizardFirstPage(ISelection selection, String title,
                    String description,
                    ENaturalObjectType[] selNaturalObjectType, String aHelpID) {
        super(selection, title, description, true);
        // Cloning keeps later changes to the caller's array from altering the page's types. A null
        // array becomes an empty one.
        if (selNaturalObjectType != null)
            this.naturalObjectTypes = selNaturalObjectType.clone();
        else
            this.naturalObjectTypes = new ENaturalObjectType[0];
        this.helpID = aHelpID;
    }

    @Override
    public void performHelp() {
        // Looks up the help context for helpID and opens only its first related topic. With no
        // related topics, nothing is displayed.
        IContext helpContext = HelpSystem.getContext(helpID);
        IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem()
                            .displayHelpResource(relatedTopics[0].getHref());
        }
    }

    /**
     * @return true if the action succeeded, false otherwise MUST NOT be
     *         overridden by descendants
     */
    public boolean performFinish() {
        // Returns true without doing any work at this level.
        return true;
    }

    /**
     * MUST NOT be overridden by descendants
     * 
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(Composite parent) {
        // The inherited controls are created first. Every widget added below therefore follows
        // them in the container's grid.
        super.createControl(parent);
        // objects
        Label tempLabel;
        GridData gd;

        // padding
        new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$
        new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$
        new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$

        // object type
        tempLabel = new Label(getContainer(parent), SWT.NONE);
        tempLabel.setText(Messages.NaturalNewWizardFirstPage_5);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        getObjectTypeCombo().setLayoutData(gd);
        // Both normal and default selection re-apply the type-dependent limits and mode state
        // first, then revalidate, so validation sees the new type's settings.
        getObjectTypeCombo().addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                fileTypeChanged();
                dialogChanged();
            }

            public void widgetSelected(SelectionEvent e) {
                fileTypeChanged();
                dialogChanged();
            }

        });

        // padding
        new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$

        // Only a page whose first type is DDM gets a long-name field. Its file name is generated
        // from that long name rather than typed.
        if (naturalObjectTypes[0] == ENaturalObjectType.DDM) {
            // Nothing in the DDM layout sets this flag to true, so every DDM name edit regenerates
            // the file name.
            this.objectNameModified = false;
            // DDM Name
            tempLabel = new Label(getContainer(parent), SWT.NONE);
            tempLabel.setText(Messages.NaturalNewWizardFirstPage_32);

            gd = new GridData(GridData.FILL_HORIZONTAL);

            getDdmText().setLayoutData(gd);
            getDdmText().setData("name", "DDMName"); //$NON-NLS-1$ //$NON-NLS-2$
            getDdmText().addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    // The focus test separates typing from text set by code, so only real user
                    // input marks the DDM name as edited.
                    if (getDdmText().isFocusControl()) {
                        ddmNameModified = true;
                    }
                    if (!objectNameModified) {
                        if (getNameProvider() == null)
                            getFileText().setText(""); //$NON-NLS-1$
                        else {
                            // The current file name is passed to removeDDMLongName before a new
                            // short name is generated from the validated DDM name. When the file
                            // field is empty, this call is skipped.
                            String oldName = getFileName();
                            if (oldName.length() > 0)
                                getNameProvider().removeDDMLongName(oldName);
                            getFileText()
                                            .setText(getNameProvider()
                                                            .generateDdmShortName(
                                                                            getDdmName()));
                        }
                    }
                    dialogChanged();
                }
            });

            getDdmText().addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    // Inserted text is upper-cased only while the combo text maps to a known type;
                    // typing "abc" then inserts "ABC". For text the type lookup does not
                    // recognise, input is kept as typed.
                    if (ENaturalObjectType
                                    .getTypeByTypeName(getObjectTypeCombo()
                                                    .getText()) != null) {
                        // convert text to upper case
                        e.text = e.text.toUpperCase();
                    }
                }
            });

            // padding
            new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$
        }

        // object name
        if (naturalObjectTypes[0] != ENaturalObjectType.DDM) {
            tempLabel = new Label(getContainer(parent), SWT.NONE);
            tempLabel.setText(Messages.NaturalNewWizardFirstPage_7);

            gd = new GridData(GridData.FILL_HORIZONTAL);

            getObjectText().setLayoutData(gd);
            getObjectText().setData("name", "ObjectName"); //$NON-NLS-1$ //$NON-NLS-2$
            getObjectText().addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    // Typing in the field marks the object name as user-edited; text set by code,
                    // such as the name derived from an error language, does not.
                    if (getObjectText().isFocusControl()) {
                        objectNameModified = true;
                    }
                    String objectName = getObjectName();
                    // The file field mirrors the object name until the user edits the file field.
                    // It is also left alone when a file with that name already exists in the
                    // target folder.
                    if (!fileNameModified
                                    && !isFileNameInFolder(objectName)) {
                        getFileText().setText(objectName);
                    }
                    // Validation runs here only after the user has typed in this field. Code that
                    // sets the object text validates on its own.
                    if (objectNameModified)
                        dialogChanged();
                }
            });

            getObjectText().addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    if (ENaturalObjectType
                                    .getTypeByTypeName(getObjectTypeCombo()
                                                    .getText()) != null) {
                        // convert text to upper case
                        e.text = e.text.toUpperCase();
                    }
                }
            });

            // padding
            new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$
        }

        // object file name
        tempLabel = new Label(getContainer(parent), SWT.NONE);
        tempLabel.setText(Messages.NaturalNewWizardFirstPage_26);

        gd = new GridData(GridData.FILL_HORIZONTAL);

        getFileText().setLayoutData(gd);
        // The file name can be edited only for types that report a source header.
        getFileText().setEditable(naturalObjectTypes[0].hasSrcHeader());
        getFileText().setData("name", "FileName"); //$NON-NLS-1$ //$NON-NLS-2$
        getFileText().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (getFileText().isFocusControl()) {
                    fileNameModified = true;
                }
                // The prefix is updated on every change, so getFileNamePrefix always matches what
                // the field shows, whether the user or a listener wrote it.
                setFileNamePrefix(getFileName());
                if (fileNameModified)
                    dialogChanged();
            }
        });

        // padding
        new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$

        // A page with a single type locks the type combo. For ERROR, the object and file fields
        // are disabled as well, because their values are derived from the chosen language.
        if (naturalObjectTypes.length == 1) {
            getObjectTypeCombo().setEnabled(false);
            if (naturalObjectTypes[0] == ENaturalObjectType.ERROR) {
                getObjectText().setEnabled(false);
                getFileText().setEnabled(false);
                // error language
                tempLabel = new Label(getContainer(parent), SWT.NONE);
                tempLabel.setText(Messages.NaturalNewWizardFirstPage_0);

                gd = new GridData(GridData.FILL_HORIZONTAL);
                gd.grabExcessHorizontalSpace = true;
                // Shows up to ten languages in the drop-down before scrolling.
                getErrorLanguageCombo().setVisibleItemCount(10);
                getErrorLanguageCombo().setLayoutData(gd);
                getErrorLanguageCombo().setData("name", //$NON-NLS-1$
                                "Language"); //$NON-NLS-1$
                getErrorLanguageCombo().addSelectionListener(
                                new SelectionListener() {
                                    public void widgetDefaultSelected(
                                                    SelectionEvent e) {
                                        errorLanguageChanged();
                                    }

                                    public void widgetSelected(
                                                    SelectionEvent e) {
                                        errorLanguageChanged();
                                    }
                                });

                // padding
                new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$
            }
        }

        // location Label
        tempLabel = new Label(getContainer(parent), SWT.NONE);
        tempLabel.setText(Messages.NaturalNewWizardFirstPage_49);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        // The location label spans two columns so that long paths have room.
        gd.horizontalSpan = 2;

        getLocationLabel().setLayoutData(gd);

        // programming mode
        getProgrammingModeLabel().setText(
                        Messages.NaturalNewWizardFirstPage_22);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        getProgrammingModeCombo().setLayoutData(gd);
        // Index 0 holds reporting mode and index 1 structured mode. Structured mode is the default
        // until initialize or fileTypeChanged changes it.
        String[] programmingModeForSelection = new String[2];
        programmingModeForSelection[0] = REPORTMODE; // 0=Reporting
        programmingModeForSelection[1] = STRUCTMODE; // 1=Structured
        getProgrammingModeCombo().setItems(programmingModeForSelection);
        getProgrammingModeCombo().setText(STRUCTMODE);
        getProgrammingModeCombo().setData("name", //$NON-NLS-1$
                        "ProgrammingMode"); //$NON-NLS-1$

        // Error objects never show the programming mode.
        if (naturalObjectTypes[0] == ENaturalObjectType.ERROR) {
            setVisibleProgrammingMode(false);
        }

        // padding
        new Label(getContainer(parent), SWT.NONE).setText(""); //$NON-NLS-1$

        // standard segment
        initialize(); // sets values on combos (selects current one)
        fileTypeChanged(); // sets text limits and programming mode state
        dialogChanged();
        // After the first validation, the message and error are cleared and the page is marked
        // incomplete. The page therefore opens without an error and stays incomplete until a later
        // validation passes.
        setControl(getContainer(parent)); // sets container as content for the
                                          // page
        setErrorMessage(null);
        setMessage(null);
        setPageComplete(false);
    }

    /**
     * Reads the project's parser setting. Without a project, the answer is structured mode.
     */
    private boolean isProjectStructuredMode() {
        if (getNaturalProject() != null) {
            if (getNaturalProject().getNaturalParserProperties()
                            .isStructuredMode()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Uses the library's own setting when both a project and a library are known; otherwise it
     * falls back to the project setting.
     */
    private boolean isLibraryStructuredMode() {
        if (getNaturalProject() != null && getNaturalLibrary() != null) {
            return getNaturalLibrary().isStructuredMode();
        } else {
            return isProjectStructuredMode();
        }
    }

    private void setVisibleProgrammingMode(boolean aMode) {
        getProgrammingModeLabel().setVisible(aMode);
        getProgrammingModeCombo().setVisible(aMode);
    }

    private void setEnabledProgrammingMode(boolean aMode) {
        getProgrammingModeCombo().setEnabled(aMode);
    }

    private void errorLanguageChanged() {
        // Does nothing until initialize has filled the language list and the combo exists.
        if (errorLanguagesForSelection != null && errorLanguageCombo!=null) {
            ENaturalLanguage language = ENaturalLanguage
                            .findLanguage(getErrorLanguageCombo().getText());
            // Builds the object name from the language ordinal, padded to two digits by prefixing
            // "00" and keeping the last two characters. Ordinal 3 gives "003", then "03", then
            // "N03APMSL"; ordinal 12 gives "0012", then "12", then "N12APMSL". Setting the object
            // text also fires the object field listener, which copies the name into the file
            // field.
            if (language != ENaturalLanguage._NONE) {
                String number = "00" + language.ordinal(); //$NON-NLS-1$
                getObjectText().setText(
                                new StringBuilder("N") //$NON-NLS-1$
                                                .append(number
                                                                .substring(number
                                                                                .length() - 2))
                                                .append("APMSL").toString()); //$NON-NLS-1$
            }
            // Revalidates even when no language matched and the name was left unchanged.
            dialogChanged();
        }
    }

    /**
     * Applies the limits and programming-mode state for the type currently shown in the type
     * combo.
     */
    private void fileTypeChanged() {
        if (getObjectTypeCombo().getText() != null) {
            ENaturalObjectType objectType = ENaturalObjectType.getTypeByTypeName(getObjectTypeCombo()
                                                .getText());

            if (objectType != null) {
                if (objectType == ENaturalObjectType.DDM) {
                    // DDM long names allow MAX_LONGNAME_LENGTH characters; every other known type
                    // limits the object name to MAX_NAME_LENGTH.
                    getDdmText().setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
                } else {
                    getObjectText().setTextLimit(INaturalObject.MAX_NAME_LENGTH);
                }

                // Error and resource types hide the mode row and return early, so none of the mode
                // settings below apply to them.
                if (objectType == ENaturalObjectType.ERROR || objectType == ENaturalObjectType.RESOURCE) {
                    setVisibleProgrammingMode(false);
                    return;
                } else {
                    // Types with a programming mode can change it. Other types still show the row,
                    // disabled, so the user can see the mode.
                    if (ENaturalObjectType.getTypeByTypeName(
                                    getObjectTypeCombo().getText()).hasPrgMode()) {
                        setVisibleProgrammingMode(true);
                        setEnabledProgrammingMode(true);
                    } else {
                        setVisibleProgrammingMode(true);
                        setEnabledProgrammingMode(false);
                    }
                    // DDMs, data areas and texts are forced to structured mode and locked, even
                    // though the mode row stays visible.
                    if (objectType == ENaturalObjectType.DDM
                                    || objectType == ENaturalObjectType.LDA
                                    || objectType == ENaturalObjectType.GDA
                                    || objectType == ENaturalObjectType.PDA
                                    || objectType == ENaturalObjectType.TEXT) {
                        getProgrammingModeCombo().setText(STRUCTMODE);
                        setEnabledProgrammingMode(false);
                    }
                }
            } else {
                // Text the type lookup does not recognise lifts the name limit, hides the mode row
                // and resets the mode to structured.
                getObjectText().setTextLimit(Combo.LIMIT);
                setVisibleProgrammingMode(false);
                getProgrammingModeCombo().setText(STRUCTMODE);
            }

        }
    }

    /**
     * Sets the fields once the UI is created.
     * 
     */
    @Override
    protected void initialize() {
        // Combo items are the type descriptions in array order. The first one is selected, which
        // makes element 0 the starting type.
        super.initialize();
        /* set the available file types */
        String[] objectTypesForSelection = new String[naturalObjectTypes.length];
        for (int ii = 0; ii < naturalObjectTypes.length; ii++) {
            objectTypesForSelection[ii] = naturalObjectTypes[ii].getDesc();
        }
        getObjectTypeCombo().setItems(objectTypesForSelection);
        getObjectTypeCombo().setText(objectTypesForSelection[0]);

        if (getSelection() != null && !getSelection().isEmpty()
                        && getSelection() instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) getSelection();
            // A selection of more than one element ends the method here, before the language list
            // below is filled.
            if (ssel.size() > 1)
                return;
            Object obj = ssel.getFirstElement();
            if (obj instanceof IAdaptable) {
                // Only a selection that adapts to a workspace resource sets the mode. The
                // project's mode is applied first; a folder, or a file directly inside a folder,
                // then overrides it with the library's mode.
                obj = ((IAdaptable) obj).getAdapter(IResource.class);
                if (obj != null) {
                    if (isProjectStructuredMode()) {
                        getProgrammingModeCombo().setText(STRUCTMODE);
                    } else {
                        getProgrammingModeCombo().setText(REPORTMODE);
                    }
                    if (obj instanceof IFolder
                                    || (obj instanceof IFile && ((IFile) obj)
                                                    .getParent() instanceof IFolder)) {
                        if (isLibraryStructuredMode()) {
                            getProgrammingModeCombo().setText(STRUCTMODE);
                        } else {
                            getProgrammingModeCombo().setText(REPORTMODE);
                        }

                    }
                }
            }
        }

        if (errorLanguageCombo != null) {
            // The array size _MAX.ordinal() - 1 counts the constants before _MAX without _NONE. It
            // matches the number of names the loop stores when _NONE and _MAX are the only
            // constants skipped and _MAX is last.
            errorLanguagesForSelection = new String[ENaturalLanguage._MAX
                            .ordinal() - 1];
            int i = 0;
            for (ENaturalLanguage languages : ENaturalLanguage.values()) {
                if (languages == ENaturalLanguage._NONE
                                || languages == ENaturalLanguage._MAX) {
                    continue;
                }
                errorLanguagesForSelection[i++] = languages.getName();
            }
            getErrorLanguageCombo().setItems(errorLanguagesForSelection);
        }
    }

    /**
     * Validates the page input, updates the location label and the page
     * status and prepares the Natural object to be created.
     * 
     * @return true if valid
     */
    @Override
    protected boolean dialogChanged() {
        // The tooltip holds the full target path. The label shows "..." followed by the part after
        // the project container path, so a location "/P/LIB/SRC" with container "/P" shows
        // ".../LIB/SRC".
        String location = getFolderPath();
        getLocationLabel().setToolTipText(location.length() > 0 ? location : ""); //$NON-NLS-1$

        getLocationLabel()
                        .setText(
                                        location.length() > 0 ? "..." + location //$NON-NLS-1$
                                                        .substring(getNaturalProject()
                                                                        .getContainer()
                                                                        .getFullPath()
                                                                        .toString()
                                                                        .length())
                                                        : ""); //$NON-NLS-1$

        // The inherited checks run first; if they fail, none of the checks below are reached.
        if (!dialogChanged(false))
            return false;

        IFolder folder = null;
        // Folder checks apply only when a folder name is entered and the project structure can
        // make a folder from it. The condition also stores that folder for the later checks.
        if (getFolderName().length() > 0
                        && (folder = getNaturalProject().getProjectStructure()
                                        .makeFolder(getFolderName())) != null) {
            if (!getNaturalProject().getProjectStructure()
                            .isValidFolderName(getFolderName())) {
                updateStatus(Messages.NaturalNewWizardFirstPage_39);
                return false;
            }

            // Inside a library subfolder, source types must target an SRC folder and error types
            // an ERR folder. The error message names the folder the user entered.
            if (NaturalLibrary.isSubFolder(folder)) {
                if (naturalObjectTypes[0].isSrcType()) {
                    if (!NaturalLibrary.isSRCFolder(folder)) {
                        updateStatus(String.format(Messages.NaturalNewWizardFirstPage_40, getFolderName()));
                        return false;
                    }
                } else {
                    if (naturalObjectTypes[0].isErrType()) {
                        if (!NaturalLibrary.isERRFolder(folder)) {
                            updateStatus(String.format(Messages.NaturalNewWizardFirstPage_41, getFolderName()));
                            return false;
                        }
                    }
                }
            }
        }

        // validation of the user provided strings
        if (getNaturalObjectTypeChar().isDDMType()) {
            if (getDdmName().length() == 0) {
                updateStatus(ddmNameModified ? Messages.NaturalNewWizardFirstPage_34
                                : Messages.NaturalNewWizardFirstPage_46, ddmNameModified);
                return false;
            }
            if (!NaturalObject.checkLongName(getNaturalProject(),
                            getDdmName(), ENaturalObjectType.DDM)) {
                updateStatus(Messages.NaturalNewWizardFirstPage_36);
                return false;
            }
            if (isDDMNameInLibrary(getDdmName())) {
                updateStatus(Messages.NaturalNewWizardFirstPage_33);
                return false;
            }
        }

        if (getName().length() == 0) {
            updateStatus(objectNameModified ? Messages.NaturalNewWizardFirstPage_13
                            : Messages.NaturalNewWizardFirstPage_44, objectNameModified);
            return false;
        } else {
            // Error and resource names are checked only against an existing file of that type in
            // the library. All other types must first pass checkName and then be unused by any
            // source object in the library.
            if (getNaturalObjectTypeChar().isErrType()) {
                if (getNaturalLibrary().getObjectFile(getName(),
                                ENaturalObjectType.ERROR) != null) {
                    updateStatus(Messages.NaturalNewWizardFirstPage_19);
                    return false;
                }
            } else {
                if (getNaturalObjectTypeChar().isResType()) {
                    if (getNaturalLibrary().getObjectFile(getName(),
                                    ENaturalObjectType.RESOURCE) != null) {
                        updateStatus(Messages.NaturalNewWizardFirstPage_19);
                        return false;
                    }
                } else {
                    if (!NaturalObject.checkName(getNaturalProject(),
                                    getName(), getNaturalObjectTypeChar())) {
                        updateStatus(Messages.NaturalNewWizardFirstPage_24);
                        return false;
                    }
                    if (isObjectNameInLibrary(getName())) {
                        updateStatus(Messages.NaturalNewWizardFirstPage_19);
                        return false;
                    }
                }
            }
        }

        // The prefix must be non-empty and contain no backslash, slash or dot, because the
        // extension is appended separately; "PGM1.X" is rejected.
        if (getFileNamePrefix().length() == 0) {
            updateStatus(fileNameModified ? Messages.NaturalNewWizardFirstPage_29
                            : Messages.NaturalNewWizardFirstPage_45, fileNameModified);
            return false;
        } else {
            if (getFileNamePrefix().indexOf("\\") >= 0 //$NON-NLS-1$
                            || getFileNamePrefix().indexOf("/") >= 0 //$NON-NLS-1$
                            || getFileNamePrefix().indexOf(".") >= 0) { //$NON-NLS-1$
                updateStatus(Messages.NaturalNewWizardFirstPage_30);
                return false;
            }
        }

        // Checks the file on disk through its OS location, then checks the full name with its
        // extension using isValidFileName.
        if (isFileNameInFolder(getFileNamePrefix())) {
            updateStatus(Messages.NaturalNewWizardFirstPage_28);
            return false;
        }
        if (!Tools.getInstance().isValidFileName(getFullFileName())) {
            updateStatus(Messages.NaturalNewWizardFirstPage_31);
            return false;
        }
        // A file name that differs from the object name, ignoring case, is rejected when it would
        // itself pass as an object name. With name "PGM1", the file name "PGM2" fails, while
        // "pgm1" passes through the equalsIgnoreCase test.
        if (!getName().equalsIgnoreCase(getFileNamePrefix())) {
            if (NaturalObject.checkName(getNaturalProject(), getFileNamePrefix(), getNaturalObjectTypeChar())) {
                updateStatus(Messages.NaturalNewWizardFirstPage_50);
                return false;
            }
        }


        // Clearing the cache makes getNaturalObject build a fresh object from the current inputs
        // rather than reuse one made for earlier values.
        this.naturalObject = null;


        this.naturalObject = getNaturalObject();
        if (naturalObject != null) {
            try {
                // Copies the DDM long name, the name and the full file name onto the object. The
                // header name is set only when the object name differs from the file name without
                // extension.
                if (naturalObject.getType().isDDMType())
                    ((INaturalSource) naturalObject).setLongName(getDdmName());
                naturalObject.setName(getName());
                naturalObject.setFileName(getFullFileName());
                if (naturalObject instanceof INaturalSource
                                && !naturalObject.getName()
                                                .equals(naturalObject.getFileNameWithoutFileExtension())) {
                    ((INaturalSource) naturalObject).getHeaderData().setName(
                                    naturalObject.getName());
                }
                ((NaturalObject) naturalObject).setFileInternal(getFile());
            } catch (NaturalObjectException ignore) {
            }
            // Reached after any NaturalObjectException from the setters as well. An exception
            // skips the remaining setters, but the page is still reported valid.
            updateStatus(null);
            return true;
        } else {
            // Object creation failed. getNaturalObject has already posted a message for its caught
            // exceptions, and this message replaces it.
            updateStatus(Messages.NaturalNewWizardFirstPage_18);
            return false;
        }
    }

    private void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
    }

    private String getFileNamePrefix() {
        return fileNamePrefix;
    }

    /**
     * MUST NOT be overridden.
     * 
     * @param ddmName
     *            must be not null
     * @return true if the given DDM name already exists in the library
     */
    public boolean isDDMNameInLibrary(String ddmName) {
        // Without a project there is no builder, so the name counts as unused.
        if (getNaturalBuilder() == null)
            return false;
        return getNaturalBuilder().getNaturalObjectByLongName(
                        getNaturalLibrary(), ddmName, ENaturalObjectType.DDM) != null;
    }

    /**
     * MUST NOT be overridden.
     * 
     * @param objectName
     *            name or file name
     * @return true if the given name already exists in the library
     */
    private boolean isObjectNameInLibrary(String objectName) {
        if (getNaturalBuilder() == null)
            return false;
        // ANYSOURCE makes the lookup match an existing object of any source type with this name.
        return getNaturalBuilder().getNaturalObjectByName(getNaturalLibrary(),
                        objectName, ENaturalObjectType.ANYSOURCE) != null;
    }

    /**
     * @return the file to be created
     */
    private IFile getFile() {
        // Resolves the file for the current prefix in the current target folder.
        return getFile(getFileNamePrefix());
    }

    /**
     * @param fileName
     *            the name of the file to be created (without extension nor
     *            path)
     * @return the file specified by the file name given as an input parameter
     */
    private IFile getFile(String fileName) {
        // Returns null for an empty name or when no target folder can be derived. Otherwise it
        // returns folder path, name and the current type's extension; "/P/LIB/SRC" and "PGM1" give
        // "/P/LIB/SRC/PGM1." followed by that extension. The handle is built whether or not the
        // file exists.
        if (fileName.length() == 0) {
            return null;
        }

        String containerName = getFolderPath();
        if (containerName == null || containerName.length() == 0) {
            return null;
        }
        IResource resource = ResourcesPlugin.getWorkspace().getRoot()
                        .getFolder(new Path(containerName));
        return ((IFolder) resource)
                        .getFile(fileName + "." + getNaturalObjectTypeChar().getExt());//$NON-NLS-1$

    }

    /**
     * @param fileName
     *            the object's file name (without extension nor path)
     * @return true if the file already exists
     */
    private boolean isFileNameInFolder(String fileName) {
        // Existence is tested on the local file system through the OS path. A file without a
        // handle or a location counts as not existing.
        IFile file = getFile(fileName);
        if (file == null || file.getLocation() == null)
            return false;
        return Tools.getInstance().fileExists(file.getLocation().toOSString());
    }

    private INaturalBuilder getNaturalBuilder() {
        // No project means no builder; the lookups above then treat every name as unused.
        if (getNaturalProject() == null)
            return null;
        return NaturalBuilder.getNaturalBuilder(getNaturalProject());
    }

    /**
     * @return the full file name with extension, e.g. fileNamePrefix +
     *         getFileExtension()
     */
    public String getFullFileName() {
        // Uses the prefix when set, otherwise getName. An empty prefix with name "PGM1" and an
        // unrecognised type gives "PGM1.txt".
        return new StringBuilder(getFileNamePrefix().length() > 0 ? getFileNamePrefix()
                        : getName()).append(".").append(getFileExtension()).toString(); //$NON-NLS-1$
    }

    public String getDdmName() {
        // Tests the field itself rather than calling the getter, so pages without a DDM field get
        // "" and no widget is created here.
        if (ddmText == null)
            return ""; //$NON-NLS-1$

        // Returns the typed text after getValidatedDdmName has processed it for the current
        // project.
        return CxValidations.getValidatedDdmName(getDdmText().getText(),
                        getNaturalProject());
    }

    public String getName() {
        // For a DDM page, the file name serves as the object name; every other page uses the
        // object name field.
        return naturalObjectTypes[0] == ENaturalObjectType.DDM ? getFileName()
                        : getObjectName();
    }

    /**
     * Maps the shown description back to a type. Null means the text is not a known type name, and
     * getNaturalObject then creates a resource.
     */
    public ENaturalObjectType getNaturalObjectTypeChar() {
        return ENaturalObjectType.getTypeByTypeName(getObjectTypeCombo()
                        .getText());
    }

    public String getNaturalObjectType() {
        return getObjectTypeCombo().getText();
    }

    /**
     * Text the type lookup does not recognise gets the extension "txt".
     */
    public String getFileExtension() {
        if (ENaturalObjectType.getTypeByTypeName(getObjectTypeCombo().getText()) == null)
            return "txt"; //$NON-NLS-1$

        return ENaturalObjectType.getTypeByTypeName(
                        getObjectTypeCombo().getText()).getExt();
    }

    public String getFolderPath() {
        return getFolderPath(true);
    }

    /**
     * Without a project or a library, the path is "".
     */
    public String getFolderPath(boolean addSubFolders) {
        INaturalProject naturalProject = getNaturalProject();
        if (naturalProject == null)
            return ""; //$NON-NLS-1$
        INaturalLibrary naturalLibrary = getNaturalLibrary();
        if (naturalLibrary == null)
            return ""; //$NON-NLS-1$
        IFolder folder = null;
        boolean libraryFolderAdded = false;
        try {
            String folderName = getFolderName();
            // With no folder name, the library picks the folder for the first type. When
            // addSubFolders is false and that folder is a library subfolder, its parent is
            // returned.
            if (folderName.length() == 0) {
                IFolder appropriateFolder = naturalLibrary.getAppropriateFolder(null, naturalObjectTypes[0]);
                if (appropriateFolder == null)
                    return ""; //$NON-NLS-1$
                IResource resultFolder = appropriateFolder;
                if (!addSubFolders && NaturalLibrary.isSubFolder(appropriateFolder)) {
                    resultFolder = appropriateFolder.getParent();
                }
                return resultFolder.getFullPath().toString();
            }

            // For a new library folder, the project structure temporarily maps the folder path to
            // the library name so that getAppropriateFolder can resolve it. The finally block
            // removes the mapping again by setting it to "", on every return and on exceptions.
            folder = getNaturalProject().getProjectStructure().makeFolder(getFolderName());
            if (folder == null)
                return ""; //$NON-NLS-1$
            if (isLibraryFolder()) {
                libraryFolderAdded = true;
                getNaturalProject().getProjectStructure().set(
                                folder.getFullPath().toString(),
                                getLibraryName());
            }
            IFolder appropriateFolder = naturalLibrary.getAppropriateFolder(folder, naturalObjectTypes[0]);
            if (appropriateFolder == null)
                return ""; //$NON-NLS-1$
            IResource resultFolder = appropriateFolder;
            if (!addSubFolders && NaturalLibrary.isSubFolder(appropriateFolder)) {
                resultFolder = appropriateFolder.getParent();
            }
            return resultFolder.getFullPath().toString();
        } catch (NaturalLibraryException ex) {
        } finally { // cleanup temporary info
            if (libraryFolderAdded) {
                getNaturalProject().getProjectStructure().set(
                                folder.getFullPath().toString(), ""); //$NON-NLS-1$
            }
        }
        // Reached only after a NaturalLibraryException; the path is then "".
        return ""; //$NON-NLS-1$
    }

    /**
     * Creates the object only when none is cached. The object is a resource named by the full file
     * name when the type is not recognised, and otherwise an object of the chosen type named by
     * getName.
     */
    public INaturalObject getNaturalObject() {
        if (this.naturalObject == null) {
            if (getNaturalObjectTypeChar() == null) {
                try {
                    naturalObject = NaturalResource.create(
                                    getNaturalProject(), getLibraryName(),
                                    getFullFileName());
                } catch (NaturalObjectException ex) {
                    // A failure posts a message with the exception text and returns null. The
                    // cache stays empty, so the next call tries again.
                    updateStatus(Messages.NaturalNewWizardFirstPage_14 + ex.getMessage().toString());
                    return null;
                } catch (NaturalLibraryException ex) {
                    updateStatus(Messages.NaturalNewWizardFirstPage_15 + ex.getMessage().toString());
                    return null;
                }
            } else {
                try {
                    naturalObject = NaturalObject.create(getNaturalProject(),
                                    getLibraryName(), getName(),
                                    getNaturalObjectTypeChar());
                } catch (NaturalObjectException ex) {
                    updateStatus(Messages.NaturalNewWizardFirstPage_14 + ex.getMessage().toString());
                    return null;
                } catch (NaturalLibraryException ex) {
                    updateStatus(Messages.NaturalNewWizardFirstPage_15 + ex.getMessage().toString());
                    return null;
                }
            }
        }
        return naturalObject;
    }

    /**
     * Null until the mode combo exists; otherwise structured only when the combo shows STRUCTMODE.
     */
    public EProgrammingMode getProgrammingMode() {
        if (programmingModeCombo != null) {
            if (getProgrammingModeCombo().getText().equals(STRUCTMODE)) {
                return EProgrammingMode.STRUCTURED_MODE;
            } else {
                return EProgrammingMode.REPORTING_MODE;
            }
        } else {
            return null;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && getErrorMessage() == null) {
            if (getNaturalProject() == null)
                getProjectText().setFocus();
            else {
                if (getLibraryName().length() == 0)
                    getLibraryText().setFocus();
                else
                    if (naturalObjectTypes[0] == ENaturalObjectType.ERROR)
                        getErrorLanguageCombo().setFocus();
                    else if (naturalObjectTypes[0] == ENaturalObjectType.DDM)
                        getDdmText().setFocus();
                    else
                        getObjectText().setFocus();
            }
        }
    }

    /**
     * Only DDMs have a long name; every other type returns null.
     */
    public String getLongName() {
        if (getNaturalObjectTypeChar() == ENaturalObjectType.DDM)
            return getDdmName();
        return null;
    }

    // ****************************************************************
    // Methods for ObjectName
    // ****************************************************************

    private String getObjectName() {
        // Returns the object field text after getValidatedObjectName has processed it for the
        // current project.
        return CxValidations.getValidatedObjectName(getObjectText().getText(),
                        getNaturalProject());
    }

    // ****************************************************************
    // Methods for FileName
    // ****************************************************************

    private String getFileName() {
        // Returns the file field text after getValidatedFilePath has processed it; the DDM and
        // object listeners and getName all read it through here.
        return CxValidations.getValidatedFilePath(getFileText().getText());
    }

}
