/*
 * Builds the first page of a wizard where the user picks a Natural project, a library, a DDM
 * object and the name of an XML template to create, and checks that input as it changes.
 * createControl lays out the widgets, calls initialize to preset values from the workbench
 * selection, then runs the first validation. The naturalProject, naturalLibrary and naturalSource
 * fields are kept in step with the read-only project and library texts and the editable object
 * text, by the modify listeners and by the two browse dialogs. Every edit ends in dialogChanged,
 * which sets the error message and whether the page is complete; the wizard then reads the results
 * through the public getters.
 */
package com.zallador.naturalone.natural.databrowser.gui.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalObjectSelectionDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The first page of the new data browser wizard. It selects the library and
 * the DDM the data browser is based on, and the name of the template to create.
 */

public class NewDataBrowserWizardFirstPage extends WizardPage {

    /**
     * Read-only; filled by initialize and the browse handlers, never by typing.
     */
    private Text projectText;

    /**
     * Read-only like the project text; its modify listener still runs dialogChanged each time code
     * sets the library name.
     */
    private Text libraryText;

    /**
     * Object name typed by the user; its modify listener resolves the name to naturalSource in the
     * current library.
     */
    private Text objectText;

    /**
     * Shows the descriptions of naturalObjectTypes; its text is mapped back to a type with
     * getTypeByTypeName.
     */
    private Combo objectType;

    /**
     * Workbench selection given at construction; initialize reads it once to preset the fields.
     */
    private ISelection selection;

    private INaturalProject naturalProject;

    /**
     * Stays null unless the object name resolves to an INaturalSource, and dialogChanged treats
     * null as an invalid object.
     */
    private INaturalSource naturalSource;

    private INaturalLibrary naturalLibrary;

    /**
     * Holds only DDM, so createControl disables the type combo and initialize preselects this
     * entry.
     */
    private ENaturalObjectType[] naturalObjectTypes = new ENaturalObjectType[] {ENaturalObjectType.DDM};

    /**
     * Name of the template to create; getTemplateName appends ".xml" when it is missing.
     */
    private Text templateName;

    /**
     * Constructor for NewDataBrowserWizardFirstPage.
     * 
     * @param selection
     * @param title
     * @param description
     */
    public NewDataBrowserWizardFirstPage(ISelection selection, String title, String description) {
        // The fixed page name is used by the wizard framework to identify the page; title and
        // description are caller-supplied.
        super( "wizardPage"); //$NON-NLS-1$
        setTitle(title);
        setDescription(description);
        this.selection = selection;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // Links the page to its context help ID so the help key opens the matching topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90100"); //$NON-NLS-1$
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns per row: label, input field and an optional button or empty filler label.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        Label label = new Label(container, SWT.NULL);
        label.setText(Messages.NewDataBrowserWizardFirstPage_LabelProject); 

        projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        projectText.setLayoutData(gd);
        // Kept read-only because the project always follows from the chosen library or object.
        projectText.setEditable(false);
        // Empty label fills the third column so the library row starts on a new line.
        label = new Label(container, SWT.NULL);
        label.setText(""); //$NON-NLS-1$
        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewDataBrowserWizardFirstPage_LabelLibrary); 
        libraryText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        libraryText.setLayoutData(gd);
        libraryText.setEditable(false);
        libraryText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                dialogChanged();

            }
        });

        // Opens the library selection dialog, the only way to set the library, since the library
        // text is not editable.
        Button button = new Button(container, SWT.PUSH);
        button.setText(Messages.NewDataBrowserWizardFirstPage_ButtonBrowseLibrary); 
        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                handleBrowse();

            }
        });
        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewDataBrowserWizardFirstPage_LabelObjectType); 
        objectType = new Combo(container, SWT.PUSH);
        // The combo spans the middle column; the empty label after it fills the third.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        objectType.setLayoutData(gd);
        objectType.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                // Both default selection and ordinary selection update the text limit of the
                // object field.
                fileTypeChanged();
            }

            public void widgetSelected(SelectionEvent event) {
                fileTypeChanged();
            }
        });
        label = new Label(container, SWT.NULL);
        label.setText(""); //$NON-NLS-1$
        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewDataBrowserWizardFirstPage_LabelObject); 
        objectText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        objectText.setLayoutData(gd);
        objectText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {

                try {
                    if (naturalLibrary != null) {
                        // Cleared first so a name that fails to resolve leaves no stale source
                        // from the previous text.
                        naturalSource = null;
                        // Looks the name up in the current library as the type chosen in the
                        // combo, using the validated DDM name.
                        INaturalObject naturalObject = naturalLibrary.getNaturalObject(getObjectName(),
                                getNaturalObjectTypeChar());
                        // Any object that is not an INaturalSource leaves naturalSource null.
                        if (naturalObject instanceof INaturalSource) {  // Natural objects always extends INaturalSource
                            naturalSource = (INaturalSource) naturalObject;
                        }
                    }
                } catch (NaturalLibraryException ex) {
                    // just means, it doesn't exist
                    naturalSource = null;
                }
                // Runs even when no library is set yet, so the status always reflects the current
                // text.
                dialogChanged();
            }
        });
        objectText.addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                // Uppercases typed or pasted text only when the combo text maps to a known object
                // type; with the DDM-only list that is the case.
                ENaturalObjectType type = ENaturalObjectType.getTypeByTypeName(objectType.getText()); 
                if (type != null) // perform upper case forcing only for Natural objects
                {
                    e.text = e.text.toUpperCase();
                }
            }
        });
        Button buttonObject = new Button(container, SWT.PUSH);
        buttonObject.setText(Messages.NewDataBrowserWizardFirstPage_ButtonBrowseObject); 
        buttonObject.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseObject();
            }
        });

        // With a single possible type there is nothing to choose, so the combo is shown but
        // disabled.
        if (naturalObjectTypes.length == 1) {
            objectType.setEnabled(false);
        }

        addSeparator(container);

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NewDataBrowserWizardFirstPage_LabelTemplate); 
        templateName = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        templateName.setLayoutData(gd);
        templateName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        // initialize must run first: it fills the combo that fileTypeChanged reads, and its
        // setText calls already trigger the modify listeners.
        initialize();
        fileTypeChanged();
        // Computes the initial status, which also sets whether the page is complete.
        dialogChanged();
        setControl(container);
        // Hides the first validation message so the page opens without an error shown, while the
        // completion state set by dialogChanged is kept.
        setErrorMessage(null);
        
    }

    private void addSeparator(Composite parent) {
        // Horizontal line between the object rows and the template row, stretched to fill the row.
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 4;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }

    /**
     * Type filter passed to the object selection dialog: null for RESOURCE, otherwise a
     * one-element array holding the type matching the combo text.
     */
    public ENaturalObjectType[] getNaturalObjectTypeChars() {
        if (ENaturalObjectType.getTypeByTypeName(objectType.getText()) == ENaturalObjectType.RESOURCE) {
            return null;
        }
        return new ENaturalObjectType[] { ENaturalObjectType.getTypeByTypeName(objectType.getText()) };
    }

    private void handleBrowseObject() {
        // The dialog starts from the current library and source and is limited to the chosen
        // object type.
        NaturalObjectSelectionDialog dialog = new NaturalObjectSelectionDialog(getShell(), naturalLibrary, naturalSource,
                Messages.NewDataBrowserWizardFirstPage_TitleSelectObject, getNaturalObjectTypeChars(), null); 
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            // Only a single selected object is taken; an empty result or several results leave the
            // page unchanged.
            if ((result != null) && (result.length == 1)) {
                if (result[0] instanceof NaturalObject) {
                    INaturalSource selectedSource = (INaturalSource) result[0];  // Natural objects always extend INaturalSource
                    naturalProject = selectedSource.getNaturalProject();
                    // The library is set before objectText.setText so the modify listener resolves
                    // the name in the new library.
                    naturalLibrary = selectedSource.getNaturalLibrary();
                    objectText.setText(selectedSource.getName());
                    // Set again after setText because the listener may have cleared it if the
                    // lookup failed.
                    naturalSource = selectedSource;
                    projectText.setText(naturalProject.getName());
                    // Setting the library text also runs dialogChanged through its listener.
                    libraryText.setText(naturalLibrary.getName());
                    dialogChanged();
                }
            }
        }
    }

    /**
     * Sets the maximum length of the object name from the chosen type: MAX_LONGNAME_LENGTH for
     * types with long names, MAX_NAME_LENGTH for the rest, and Combo.LIMIT when the text maps to
     * no type.
     */
    private void fileTypeChanged() {
        if (objectType.getText() != null) {
            if (ENaturalObjectType.getTypeByTypeName(objectType.getText()) != null) {
                if (ENaturalObjectType.getTypeByTypeName(objectType.getText()).hasLongName()) {
                    objectText.setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
                } else {
                    objectText.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
                }
            } else {
                objectText.setTextLimit(Combo.LIMIT);
            }
        }
    }

    /**
     * Fills the object type combo and presets project, library and object
     * from the current workbench selection.
     */
    private void initialize() {
        // Combo items are built from the type descriptions in array order; the array must not be
        // empty, since entry 0 is preselected.
        String[] objectTypesForSelection = new String[naturalObjectTypes.length];
        for (int ii = 0; ii < naturalObjectTypes.length; ii++) {
            objectTypesForSelection[ii] = naturalObjectTypes[ii].getDesc();
        }
        objectType.setItems(objectTypesForSelection);
        objectType.setText(objectTypesForSelection[0]);

        if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            // With more than one selected element nothing is preset and the fields stay empty.
            if (ssel.size() > 1) {
                return;
            }
            Object object = ssel.getFirstElement();

            // The element is adapted to a workspace resource, so resources wrapped in other views
            // are handled as well.
            if (Adapter.isAdapterAvailable(object, IResource.class)) {
                IResource obj = (IResource) Adapter.getAdapter(object, IResource.class);
                if (obj instanceof IResource) {
                    IProject iProject = obj.getProject();
                    naturalProject = NaturalProject.getNaturalProject(iProject);
                    // Any earlier library or source is dropped before resolving the new selection;
                    // clearing the library text runs dialogChanged.
                    naturalSource = null;
                    naturalLibrary = null;
                    libraryText.setText(""); //$NON-NLS-1$
                    if (naturalProject != null) {
                        projectText.setText(naturalProject.getName());
                        if (obj instanceof IFile) {
                            try {
                                // Throws when the file is not a Natural object, which leaves
                                // library and object unset.
                                INaturalObject testNaturalObject = NaturalObject.create((IFile) obj);
                                naturalLibrary = testNaturalObject.getNaturalLibrary();
                                // The library is preset from any Natural object file, even one
                                // that is not a DDM.
                                libraryText.setText(naturalLibrary.getName());
                                if (testNaturalObject instanceof INaturalSource) {  // Natural objects always extend INaturalSource
                                    // Only a DDM fills the object field, because it is the only
                                    // type this page offers.
                                    if ((testNaturalObject.getType() == ENaturalObjectType.DDM)) {
                                        objectText.setText(testNaturalObject.getName());
                                    }
                                }
                            } catch (NaturalObjectException e) {
                            } catch (NaturalLibraryException e) {
                                // object is not a natural object; nothing happens
                            }
                        } else if (obj instanceof IFolder) {
                            try {
                                // A selected folder presets only the library, when it is a Natural
                                // library folder.
                                naturalLibrary = NaturalLibrary.create((IFolder) obj);
                                libraryText.setText(naturalLibrary.getName());
                            } catch (NaturalLibraryException e) {
                                // object is not a natural object; nothing happens
                            }
                        }
                    } else {
                        // A resource outside a Natural project leaves all fields empty.
                        projectText.setText(""); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    private void handleBrowse() {
        // The dialog opens on the current project and library so the user starts from the present
        // choice.
        NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(NaturalLibrarySelectionDialog.OPENDIALOG, getShell(), naturalProject,naturalLibrary, 
                Messages.NewDataBrowserWizardFirstPage_TitleSelectLibrary); 
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if ((result != null) && (result.length == 1)) {
                if (result[0] instanceof NaturalLibrary) {
                    naturalLibrary = (NaturalLibrary) result[0];
                    // The project is always taken from the chosen library, so both stay
                    // consistent.
                    naturalProject = naturalLibrary.getNaturalProject();
                    projectText.setText(naturalLibrary.getNaturalProject().getName());
                    libraryText.setText(naturalLibrary.getName());
                    // Object and template are cleared because they belonged to the previous
                    // library; this runs the modify listeners and validation again.
                    objectText.setText(""); //$NON-NLS-1$
                    templateName.setText(""); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Validates the page input and updates the page status.
     */

    private void dialogChanged() {
        // Checks run in a fixed order and the first failure wins: library, object name, resolved
        // object, template name, then whether the template already exists.
        if ((getLibraryName().length() == 0)) {
            updateStatus(Messages.NewDataBrowserWizardFirstPage_MessageLibraryRequired); 
            return;
        }
        if (getFileName().length() == 0) {
            updateStatus(Messages.NewDataBrowserWizardFirstPage_MessageObjectRequired); 
            return;
        }
        // Example: with a library chosen and an object name that does not resolve, this message is
        // shown and focus returns to the object field.
        if (naturalSource == null) {
            updateStatus(Messages.NewDataBrowserWizardFirstPage_MessageSelectValidObject); 
            objectText.setFocus();
            return;
        }
        if (getTemplateName().length() == 0) {
            updateStatus(Messages.NewDataBrowserWizardFirstPage_MessageSpecifyTemplate); 
            return;
        }
        if (naturalSource != null) {
            INaturalObject templateObject = null;
            try {
                // The template is looked up as a RESOURCE under its name with ".xml" added; a
                // lookup error is shown with the exception message appended.
                templateObject = naturalLibrary.getNaturalObject(getTemplateName(), ENaturalObjectType.RESOURCE);
            } catch (NaturalLibraryException e) {
                updateStatus(Messages.NewDataBrowserWizardFirstPage_MessageLibraryCreation + e.getMessage().toString());
                libraryText.setFocus();
                return;
            }
            // An existing template of that name blocks the page so it is not overwritten.
            if (templateObject != null) {
                updateStatus(Messages.NewDataBrowserWizardFirstPage_MessageTemplateExists);
                templateName.setFocus();
                return;
            }
        }
        updateStatus(null);
    }

    public String getTemplateName() {
        // The trimmed text is checked as a file path before the extension is tested; example:
        // "report" gives "report.xml", while "Report.XML" is returned unchanged.
        String name = CxValidations.getValidatedFilePath(templateName.getText().trim());
        // Blank input gives an empty string, which dialogChanged reports as a missing template
        // name.
        if (name.length() == 0) {
            return ""; //$NON-NLS-1$
        }
        if (name.toLowerCase().endsWith(".xml")) //$NON-NLS-1$
        {
            return name;
        } else {
            return name + ".xml"; //$NON-NLS-1$
        }
    }

    /**
     * A null message means the input is valid, which marks the page complete; any message marks it
     * incomplete.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getLibraryName() {
        return libraryText.getText();
    }

    /**
     * Returns the raw object text, unlike getObjectName, which returns the validated DDM name.
     */
    public String getFileName() {
        return objectText.getText();
    }

    public String getName() {
        return objectText.getText();
    }

    public ENaturalObjectType getNaturalObjectTypeChar() {
        return ENaturalObjectType.getTypeByTypeName(objectType.getText());
    }

    public String getNaturalObjectType() {
        return objectType.getText();
    }

    public String getProjectName() {
        return projectText.getText();
    }

    public INaturalProject getNaturalProject() {
        return naturalProject;
    }

    public INaturalLibrary getNaturalLibrary() {
        return naturalLibrary;
    }

    public INaturalSource getNaturalSource() {
        return naturalSource;
    }

    public String getObjectName() {
        // Name used for the library lookup in the object field listener.
        return CxValidations.getValidatedDdmName(objectText.getText());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Focus moves only when no error is shown: to the object field if it is empty, otherwise
        // to the template name.
        if (visible && getErrorMessage() == null) {
            if (objectText.getText().length() == 0) {
                objectText.setFocus();
            } else {
                templateName.setFocus();
            }
        }
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void performHelp()
    {
        // Looks up the page's help context and opens its first related topic, if there is one,
        // before the default help handling.
        IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90007"); //$NON-NLS-1$
        IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
        if (relatedTopics.length > 0)
        {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
        super.performHelp();
    }
}
