/*
 * Second wizard page for the XML toolkit: the user picks a Natural library and up to three output
 * objects, each chosen as a type plus an editable name. The objects are a data structure (a
 * Natural data area, or a DTD or XSD file), a parser and a serializer. naturalProject and
 * naturalLibrary are shared by every browse method, which fills a name list from the library's
 * objects of the chosen type; the data-structure type also narrows which types the parser and
 * serializer may use. Edits in the name fields run dialogChanged, which checks the names and sets
 * page completion and the wizard's finish flag through updateStatus. When the page is shown,
 * setVisible restores earlier choices from persistent properties on the wizard's input resource,
 * and the wizard later reads the results through the getters that create INaturalObject values.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for selecting the output library, data structure, parser and
 * serializer objects.
 * 
 */
public class NaturalXmlToolkitWizardPage2 extends WizardPage {

    /**
     * Resource selection from the constructor; initialize only takes project and library from the
     * wizard when this is a non-empty structured selection of exactly one element.
     */
    private ISelection selection;

    /** the text field for the selected library */
    private Text libraryText;
    /**
     * Read-only; shows the name of naturalProject, set by initialize or by a library browse.
     */
    private Text projectText;
    /**
     * Read-only list of type descriptions allowed for the parser; browseDataStructureObject and
     * setVisible replace its items depending on the data-structure type.
     */
    private Combo outputParserType;
    /**
     * Editable parser name; typed text is upper-cased, its length is capped at the Natural name
     * limit, and its items list the library's objects of the chosen type.
     */
    private Combo outputParserObject;
    /**
     * Serializer counterpart of outputParserType; every place in this class that sets its items
     * gives the parser type combo the same array.
     */
    private Combo outputSerializerType;
    /**
     * Serializer name; unlike the parser name it is also revalidated on every modification, not
     * only on focus loss and list selection.
     */
    private Combo outputSerializerObject;
    /**
     * Data-structure type; holds Natural data-area descriptions and/or the DTD and XSD labels from
     * naturalResTypes, and its value decides whether the name is handled as a Natural name or as a
     * file name.
     */
    private Combo outputDataStructureType;
    /**
     * Data-structure name; a Natural name is upper-cased and length-capped, while a DTD or XSD
     * file name keeps its case and is allowed up to Combo.LIMIT.
     */
    private Combo outputDataStructureObject;

    /**
     * Both must be non-null before any browse method lists objects, and dialogChanged skips every
     * check while the project is null.
     */
    private INaturalProject naturalProject = null;
    private INaturalLibrary naturalLibrary = null;

    /**
     * Maps a file-extension key to the wizard's type label; only the values are shown as
     * data-structure types, in the Hashtable's enumeration order, which is unspecified.
     */
    private Hashtable<String,String> naturalResTypes = new Hashtable<String, String>();
    
    /**
     * Types offered for parser and serializer when the data structure is a PDA; also the initial
     * choices built in parserGroup and serializerGroup.
     */
    ENaturalObjectType[] selectionRestrictionPDA = {ENaturalObjectType.SUBPROGRAM, ENaturalObjectType.COPYCODE};
    /**
     * Types offered for parser and serializer when the data structure is any other Natural type,
     * or in setVisible when the start element is a data area other than a PDA.
     */
    ENaturalObjectType[] selectionRestrictionLDA = {ENaturalObjectType.COPYCODE};

    /**
     * Natural data-area types a data structure may have; setVisible also checks the wizard's start
     * element type against them to decide between offering these types or the file types.
     */
    ENaturalObjectType[] selectionDataRestriction = {ENaturalObjectType.PDA, ENaturalObjectType.LDA, ENaturalObjectType.GDA};

    /**
     * Constructor of the page
     * 
     * @param selection
     *            current resource selection
     */
    public NaturalXmlToolkitWizardPage2(ISelection selection) {
        // The extension map is filled in the constructor so that dataStructureGroup can size its
        // type array from it when createControl runs.
        super("wizardPage");
        setTitle("XML Toolkit");
        setDescription(Messages.NaturalXmlToolkitWizardPage2_2);
        naturalResTypes.put("dtd", NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION);
        naturalResTypes.put("xsd", NaturalXmlToolkitWizard.XMLSCHEMAFILE);
        this.selection = selection;
    }

    /**
     * just adds a separator to the gui
     * 
     * @param container
     *            where the separator should get added
     */
    private void addSeparator(Composite container) {
        // A horizontal separator that fills and grabs the spare width, so the line runs across the
        // page.
        Label sep = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 4;
        gd.grabExcessHorizontalSpace = true;
        sep.setLayoutData(gd);
    }

    /**
     * @see org.eclipse.ui.IWizardPage#performHelp()
     */
    public void performHelp() {
        // Looks up the page's help context and opens its first related topic; when the context has
        // no related topics, nothing is shown.
        IContext context = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90106");
        IHelpResource[] relatedTopics = context.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
    }
    
    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // Registers the same context id on the parent so that context help for the page resolves
        // to it.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90106");

        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns per row: a label, a field, and a button or an empty filler label in the
        // third cell.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        layout.horizontalSpacing = 9;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);

        Label label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_0);

        projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        projectText.setLayoutData(gd);
        projectText.setEditable(false);

        // Empty filler for the third cell, so the library label starts the next row.
        label = new Label(container, SWT.NULL);
        label.setText("");

        label = new Label(container, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_1);

        libraryText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        libraryText.setLayoutData(gd);
        libraryText.setEditable(false);
        // The library text is not editable, so this fires only on programmatic changes, such as
        // after a browse or when setVisible restores a library, and it revalidates the page then.
        libraryText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        Button button = new Button(container, SWT.PUSH);
        button.setText(Messages.NaturalXmlToolkitWizardPage2_6);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseLibrary();
            }
        });

        // The separator divides the project and library rows from the three object groups; the
        // calls below fix the on-screen order of those groups.
        addSeparator(container);

        dataStructureGroup(container);

        parserGroup(container);

        serializerGroup(container);

        setControl(container);
        // The page opens with no message; validation starts with the first change.
        setErrorMessage(null);
    }

    /**
     * Handling the Browse Features for natural Libraries -> Searching for all
     * available Libraries in the selected natural Project
     */
    private void handleBrowseLibrary() {
        // Opens the library chooser at the current project and library, either of which may still
        // be null if initialize took nothing from the wizard.
        NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(NaturalLibrarySelectionDialog.OPENDIALOG, getShell(), naturalProject, naturalLibrary,
                Messages.NaturalXmlToolkitWizardPage2_8);

        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if (result != null) {
                // Only a single library result is taken; any other result leaves project, library
                // and names unchanged.
                if ((result.length == 1) && (result[0] instanceof INaturalLibrary)) {
                    this.naturalLibrary = (INaturalLibrary) result[0];
                    // The project is taken from the chosen library, so picking a library of
                    // another project also switches the project.
                    this.naturalProject = naturalLibrary.getNaturalProject();
                    this.projectText.setText(this.naturalProject.getName());
                    this.libraryText.setText(this.naturalLibrary.getName());
                    
                    // The three names are cleared because they were entered for the previous
                    // library; setting libraryText above has already run dialogChanged once.
                    this.outputDataStructureObject.setText("");
                    this.outputParserObject.setText("");
                    this.outputSerializerObject.setText("");
                }
            }
        }
    }

    /**
     * Shows the gui for selecting the natural object that parses the xml files
     * that should get imported
     */
    private void parserGroup(Composite container) {
        // The group spans the container's three columns and uses a two-column grid: captions in
        // the first row, type and name combos in the second.
        Group outputParserSelection = new Group(container, SWT.NONE);
        outputParserSelection.setText(Messages.NaturalXmlToolkitWizardPage2_5);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 3;
        outputParserSelection.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = true;
        layout.numColumns = 2;
        outputParserSelection.setLayout(layout);

        Label label = new Label(outputParserSelection, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_13);

        label = new Label(outputParserSelection, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_14);

        outputParserType = new Combo(outputParserSelection, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        outputParserType.setLayoutData(gd);

        // fill available identifiers with "SUBPROGRAM, COPYCODE"
        String[] objectTypesForSelection = new String[selectionRestrictionPDA.length];
        for (int ii = 0; ii < selectionRestrictionPDA.length; ii++) {
            objectTypesForSelection[ii] = selectionRestrictionPDA[ii].getDesc();
        }
        outputParserType.setItems(objectTypesForSelection);
        // Starts on the first entry of selectionRestrictionPDA; this is replaced later when a
        // data-structure type or a restore narrows the list.
        outputParserType.setText(objectTypesForSelection[0]);

        // Changing the type relists the parser names from the library and clears the entered name.
        outputParserType.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                browseParserObject();
            }

            public void widgetSelected(SelectionEvent e) {
                browseParserObject();
            }
        });

        outputParserObject = new Combo(outputParserSelection, SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        outputParserObject.setLayoutData(gd);
        outputParserObject.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
        // The parser name is revalidated only on focus loss and list selection; typing alone does
        // not run dialogChanged.
        outputParserObject.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                dialogChanged();
            }
        });
        outputParserObject.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // convert everything to upper even pasted text
                e.text = e.text.toUpperCase();
            }
        });

        outputParserObject.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                dialogChanged();
            }

            public void widgetSelected(SelectionEvent e) {
                dialogChanged();
            }
        });
    }

    /**
     * Rebuilds the parser name list from the library objects whose type description equals the
     * selected type, then clears the text. For example, with type SUBPROGRAM only subprogram names
     * are listed. Without both project and library it does nothing, and the list keeps its old
     * items.
     */
    private void browseParserObject() {
        if ((this.naturalProject != null) && (this.naturalLibrary != null)) {
            ArrayList<String> children = new ArrayList<String>();
            this.outputParserObject.removeAll();

            // Argument 0 selects the object set that the Natural-type listings use; the DTD and
            // XSD listing in browseDataStructureObject passes 1.
            INaturalObject[] naturalObject = this.naturalLibrary.getNaturalObjects(0);
            for (int ij = 0; ij < naturalObject.length; ij++) {
                if (this.outputParserType.getText().equals(naturalObject[ij].getType().getDesc())) {
                    children.add(naturalObject[ij].getName());
                }
            }
            this.outputParserObject.setItems(children.toArray(new String[children.size()]));
            this.outputParserObject.setText("");
        }
    }

    /**
     * Shows the gui for selecting a natural object as the serializer object
     */
    private void serializerGroup(Composite container) {
        // Same layout as the parser group: captions first, then a read-only type combo and an
        // editable name combo.
        Group outputSerializerSelection = new Group(container, SWT.NONE);
        outputSerializerSelection.setText(Messages.NaturalXmlToolkitWizardPage2_10);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 4;
        outputSerializerSelection.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = true;
        layout.numColumns = 2;
        outputSerializerSelection.setLayout(layout);

        Label label = new Label(outputSerializerSelection, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_16);

        label = new Label(outputSerializerSelection, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_17);

        outputSerializerType = new Combo(outputSerializerSelection, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        outputSerializerType.setLayoutData(gd);

        // fill available identifiers with "SUBPROGRAM, COPYCODE"
        String[] objectTypesForSelection = new String[selectionRestrictionPDA.length];
        for (int ii = 0; ii < selectionRestrictionPDA.length; ii++) {
            objectTypesForSelection[ii] = selectionRestrictionPDA[ii].getDesc();
        }
        // The same type array as the parser, so both start on the same first type.
        outputSerializerType.setItems(objectTypesForSelection);
        outputSerializerType.setText(objectTypesForSelection[0]);

        // Changing the type relists serializer names from the library and clears the entered name.
        outputSerializerType.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                browseSerializerObject();
            }

            public void widgetSelected(SelectionEvent e) {
                browseSerializerObject();
            }
        });

        outputSerializerObject = new Combo(outputSerializerSelection, SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        outputSerializerObject.setLayoutData(gd);
        outputSerializerObject.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
        outputSerializerObject.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                dialogChanged();
            }
        });
        outputSerializerObject.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // convert everything to upper even pasted text
                e.text = e.text.toUpperCase();
            }
        });
        // Every modification revalidates, so each typed character updates the error message at
        // once.
        outputSerializerObject.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        outputSerializerObject.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                dialogChanged();
            }

            public void widgetSelected(SelectionEvent e) {
                dialogChanged();
            }
        });
    }

    /**
     * Same listing as browseParserObject, keyed on the serializer type and filling the serializer
     * name list.
     */
    private void browseSerializerObject() {
        if ((this.naturalProject != null) && (this.naturalLibrary != null)) {
            ArrayList<String> children = new ArrayList<String>();
            this.outputSerializerObject.removeAll();

            INaturalObject[] naturalObject = this.naturalLibrary.getNaturalObjects(0);
            for (int ij = 0; ij < naturalObject.length; ij++) {
                if (this.outputSerializerType.getText().equals(naturalObject[ij].getType().getDesc())) {
                    children.add(naturalObject[ij].getName());
                }
            }
            this.outputSerializerObject.setItems(children.toArray(new String[children.size()]));
            this.outputSerializerObject.setText("");
        }
    }

    /**
     * Shows the gui for selecting an already existing file or the gui for
     * creating one -> The file can either be one natural object or a dtd or xsd
     * file
     */
    private void dataStructureGroup(Composite container) {
        // A two-column group like the parser group; its type list combines the Natural data-area
        // types with the DTD and XSD labels.
        Group outputDataStructureSelection = new Group(container, SWT.NONE);
        outputDataStructureSelection.setText(Messages.NaturalXmlToolkitWizardPage2_15);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 3;
        outputDataStructureSelection.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;
        outputDataStructureSelection.setLayout(layout);

        Label label = new Label(outputDataStructureSelection, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_18);

        label = new Label(outputDataStructureSelection, SWT.NULL);
        label.setText(Messages.NaturalXmlToolkitWizardPage2_19);

        outputDataStructureType = new Combo(outputDataStructureSelection, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        outputDataStructureType.setLayoutData(gd);

        // fill available identifiers with "PDA, LDA, GDA" and the dtd and xsd types
        String[] objectTypesForSelection = new String[selectionDataRestriction.length+naturalResTypes.size()];
        // ij runs across both loops so the file labels follow the data-area types. With three
        // data-area types and two labels, the array has five entries, and indexes 3 and 4 hold the
        // labels.
        int ij = 0;
        for (int ii = 0; ii < selectionDataRestriction.length; ii++) {
            objectTypesForSelection[ij] = selectionDataRestriction[ii].getDesc();
            ij++;
        }
        Enumeration<String> allNaturalResKeys = naturalResTypes.elements();
        while (allNaturalResKeys.hasMoreElements()) {
            objectTypesForSelection[ij++] = allNaturalResKeys.nextElement();
        }

        outputDataStructureType.setItems(objectTypesForSelection);
        outputDataStructureType.setText(objectTypesForSelection[0]);
        

        outputDataStructureType.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                browseDataStructureObject();
            }
            public void widgetSelected(SelectionEvent e) {
                browseDataStructureObject();
            }
        });
        
        // The initial selection ends at index 1, the second data-area type (LDA); the index-0
        // selection set above is overwritten.
        outputDataStructureType.setText(objectTypesForSelection[1]);

        outputDataStructureObject = new Combo(outputDataStructureSelection, SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        outputDataStructureObject.setLayoutData(gd);
        // Starts with the Natural name cap; browseDataStructureObject and setVisible switch
        // between this cap and Combo.LIMIT as the type changes.
        outputDataStructureObject.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
        outputDataStructureObject.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                dialogChanged();
            }
        });
        outputDataStructureObject.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // convert everything to upper even pasted text, except for xsd and dtd file names
                if (NaturalXmlToolkitWizardPage2.this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION)) {
                } else 
                    if (NaturalXmlToolkitWizardPage2.this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE)) {
                } else {
                    // Reached only for Natural types; the two empty branches above leave DTD and
                    // XSD file names exactly as typed.
                    e.text = e.text.toUpperCase();
                }
            }
        });
        // Every modification revalidates, as with the serializer name.
        outputDataStructureObject.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        outputDataStructureObject.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                dialogChanged();
            }

            public void widgetSelected(SelectionEvent e) {
                dialogChanged();
            }
        });
    }

    /**
     * Relists data-structure names for the selected type and, for Natural types, narrows the
     * parser and serializer types; without project and library it does nothing.
     */
    private void browseDataStructureObject() {
        if ((this.naturalProject != null) && (this.naturalLibrary != null)) {
            if (NaturalXmlToolkitWizardPage2.this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE) || NaturalXmlToolkitWizardPage2.this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION)) {
                // File names are not bound by the Natural name length, so the cap is lifted to the
                // combo maximum.
                outputDataStructureObject.setTextLimit(Combo.LIMIT);
                ArrayList<String> children = new ArrayList<String>();
                INaturalObject[] naturalObject = this.naturalLibrary.getNaturalObjects(1);
                for (int ij = 0; ij < naturalObject.length; ij++) {
                    // Objects without a file extension are skipped; the match ignores case, so a
                    // file ending in XSD or xsd is listed under the XSD type.
                    String ext = naturalObject[ij].getFileExtension();
                    if (ext!=null) {
                        if ((ext.equalsIgnoreCase("xsd") && NaturalXmlToolkitWizardPage2.this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE)) ||
                                (ext.equalsIgnoreCase("dtd") && NaturalXmlToolkitWizardPage2.this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION))) {
                            // The list entry is the object's file name rather than its object
                            // name.
                            children.add(naturalObject[ij].getFileName());
                        }
                    }
                }
                this.outputDataStructureObject.setItems(children.toArray(new String[children.size()]));
                this.outputDataStructureObject.setText("");
                
            } else {
                // Back to Natural names: the length cap is restored and objects are listed whose
                // type description matches, as in browseParserObject.
                this.outputDataStructureObject.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
                ArrayList<String> children = new ArrayList<String>();
                INaturalObject[] naturalObject = this.naturalLibrary.getNaturalObjects(0);
                for (int ij = 0; ij < naturalObject.length; ij++) {
                    if (this.outputDataStructureType.getText().equals(naturalObject[ij].getType().getDesc())) {
                        children.add(naturalObject[ij].getName());
                    }
                }
                this.outputDataStructureObject.setItems(children.toArray(new String[children.size()]));
                this.outputDataStructureObject.setText("");
                
                // A PDA data structure allows SUBPROGRAM or COPYCODE for parser and serializer,
                // and any other Natural type allows only COPYCODE. Both type combos reset to their
                // first entry and both names are cleared, so a name picked for an earlier type
                // does not remain.
                if (this.outputDataStructureType.getText().equals(ENaturalObjectType.PDA.getDesc())) {
                    // fill available identifiers with "SUBPROGRAM, COPYCODE"
                    String[] objectTypesForSelection = new String[selectionRestrictionPDA.length];
                    for (int ii = 0; ii < selectionRestrictionPDA.length; ii++) {
                        objectTypesForSelection[ii] = selectionRestrictionPDA[ii].getDesc();
                    }
                    
                    outputSerializerType.setItems(objectTypesForSelection);
                    outputSerializerType.setText(objectTypesForSelection[0]);
                    outputSerializerObject.setText("");
                    
                    outputParserType.setItems(objectTypesForSelection);
                    outputParserType.setText(objectTypesForSelection[0]);
                    outputParserObject.setText("");
                } else {
                    String[] objectTypesForSelection = new String[selectionRestrictionLDA.length];
                    for (int ii = 0; ii < selectionRestrictionLDA.length; ii++) {
                        objectTypesForSelection[ii] = selectionRestrictionLDA[ii].getDesc();
                    }
                    outputSerializerType.setItems(objectTypesForSelection);
                    outputSerializerType.setText(objectTypesForSelection[0]);
                    outputSerializerObject.setText("");
                    
                    outputParserType.setItems(objectTypesForSelection);
                    outputParserType.setText(objectTypesForSelection[0]);
                    outputParserObject.setText("");
                }
                
            }
        }
    }

    /**
     * Takes project and library from the wizard if exactly one element is
     * selected.
     */
    private void initialize() {

        // Any other selection leaves project and library null, so the user has to browse for a
        // library before anything is listed.
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            if (ssel.size() > 1) {
                return;
            }
            // Project and library come from the wizard, not from the selection itself; the library
            // is read only when the wizard has a project.
            naturalProject = ((NaturalXmlToolkitWizard) getWizard()).getNaturalProject();

            if (naturalProject != null) {
                projectText.setText(naturalProject.getName());

                naturalLibrary = ((NaturalXmlToolkitWizard) getWizard()).getNaturalLibrary();
                libraryText.setText(naturalLibrary.getName());

                INaturalLibrary[] naturalLibraries = naturalProject.getNaturalLibraries();
                ArrayList<String> children = new ArrayList<String>();
                for (int ii = 0; ii < naturalLibraries.length; ii++) {
                    children.add(naturalLibraries[ii].getName());
                }
                
                // Fills all three name lists. The data structure comes last, and for a Natural
                // type it then resets the parser and serializer types to their first entry and
                // clears those names.
                browseParserObject();
                browseSerializerObject();
                browseDataStructureObject();
            }
        }
    }

    /**
     * Validates the entered object names.
     */
    private void dialogChanged() {
        // With no project, nothing is checked, and the page keeps whatever status it had.
        if (naturalProject == null) {
            return;
        }
        
        // At least one of the three names must be given; when all are empty, the page shows the
        // message, Finish is disabled and the buttons refresh.
        if ((this.getOutputDataStructureObjectText().length() == 0) && (this.getOutputParserObjectText().length() == 0) && (this.getOutputSerializerObjectText().length() == 0)) {
            updateStatus(Messages.NaturalXmlToolkitWizardPage2_21);
            ((NaturalXmlToolkitWizard)getWizard()).setCanFinish(false);
            getWizard().getContainer().updateButtons();
            return;
        } else {
            ((NaturalXmlToolkitWizard)getWizard()).setCanFinish(true);
        }

        if (this.getOutputSerializerObjectText().length() != 0) {
            // Natural name rule: either a letter followed by up to 8 of A-Z, 0-9, &, #, +, hyphen
            // (\x2D), _, @ or $, for 1 to 9 characters; or # or + followed by 1 to 8 such
            // characters. PARSE1 and #XML pass, while 1ABC and a lone # fail.
            if (!(this.getOutputSerializerObjectText().matches("[A-Z]{1}[A-Z0-9&#+\\x2D_@$]{0,8}") || this.getOutputSerializerObjectText().matches("[#+]{1}[A-Z0-9&#+\\x2D_@$]{1,8}"))) {
                updateStatus(Messages.NaturalXmlToolkitWizardPage2_24);
                return;
            }

            // Serializer and parser must not share a name; this is only checked when the
            // serializer name is non-empty.
            if (this.getOutputSerializerObjectText().equals(this.getOutputParserObjectText())) {
                updateStatus(Messages.NaturalXmlToolkitWizardPage2_25);
                return;
            }
        }

        // For XSD, only a name containing a dot is checked. schema.xsd passes and schema.txt
        // fails; schema passes because getOutputDataStructureNaturalObject appends the extension.
        if (this.getOutputDataStructureType().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE)) {
            String fileName = this.getOutputDataStructureObjectText().toLowerCase();
            if (fileName.contains(".")) {
                if (!fileName.toLowerCase().endsWith("xsd")) {
                    updateStatus(Messages.NaturalXmlToolkitWizardPage2_3);
                    return;
                }
            }
        }
        // The same rule for DTD file names: a name with a dot must end in dtd.
        if (this.getOutputDataStructureType().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION)) {
            String fileName = this.getOutputDataStructureObjectText().toLowerCase();
            if (fileName.contains(".")) {
                if (!fileName.toLowerCase().endsWith("dtd")) {
                    updateStatus(Messages.NaturalXmlToolkitWizardPage2_7);
                    return;
                }
            }
        } 
        
        // Only Natural data-structure names go through these checks: the name rule above, plus a
        // name that differs from both the parser and the serializer names. DTD and XSD names skip
        // them.
        if (this.getOutputDataStructureObjectText().length() != 0) {
            if (this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION) || this.outputDataStructureType.getText().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE)) {
                
            } else {
                if (!(this.getOutputDataStructureObjectText().matches("[A-Z]{1}[A-Z0-9&#+\\x2D_@$]{0,8}") || this.getOutputDataStructureObjectText().matches("[#+]{1}[A-Z0-9&#+\\x2D_@$]{1,8}"))) {
                    updateStatus(Messages.NaturalXmlToolkitWizardPage2_28);
                    return;
                }
    
                if (this.getOutputDataStructureObjectText().equals(this.getOutputParserObjectText())) {
                    updateStatus(Messages.NaturalXmlToolkitWizardPage2_29);
                    return;
                }
    
                if (this.getOutputDataStructureObjectText().equals(this.getOutputSerializerObjectText())) {
                    updateStatus(Messages.NaturalXmlToolkitWizardPage2_30);
                    return;
                }
            }
        }

        // All checks passed: clears the error and marks the page complete.
        updateStatus(null);
    }

    /**
     * A null message means valid. Page completion and the wizard's finish flag both follow it,
     * then the container refreshes its buttons so Next and Finish reflect the new state.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
        ((NaturalXmlToolkitWizard)getWizard()).setCanFinish(message == null);
        getWizard().getContainer().updateButtons();

    }

    /**
     * Raw data-structure text as entered, without the extension that
     * getOutputDataStructureNaturalObject may append.
     */
    public String getFileName() {
        return getOutputDataStructureObjectText();
    }

    /**
     * Each time the page becomes visible with no error showing, restores earlier choices stored on
     * the wizard's input resource: a library name, and name.extension values for the data
     * structure, parser and serializer.
     */
    public void setVisible(boolean visible) {
        /*
         * set modifications iff the page will be visible and no error message is already existing
         */
        if (visible && (getErrorMessage() == null)) {
            // initialize runs only while no project is known, so on later visits it does not
            // overwrite a library the user browsed to.
            if (naturalProject == null) {
                this.initialize();
            }
            
            IResource inputResource = ((NaturalXmlToolkitWizard)getWizard()).getInputFileResource();
            // we want to set last set output data structure as the output data structure and load the last known location
            try {
                // A stored library name replaces the current library, and a name the project does
                // not know clears the library field; a CoreException while reading leaves both
                // unchanged.
                QualifiedName dataKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_LIBRARY");
                String startElements = inputResource.getPersistentProperty(dataKey);
                if (startElements!=null && naturalProject!=null) {
                    naturalLibrary = naturalProject.getNaturalLibrary(startElements);
                    if (naturalLibrary!=null) {
                        this.libraryText.setText(naturalLibrary.getName());
                    } else {
                        this.libraryText.setText("");    
                    }
                }
            } catch (CoreException e) {
            }
            
            String newType = "";
            String newName = "";
            
            String startObjecttype = ((NaturalXmlToolkitWizard)getWizard()).getStartElementObjectType();
            
            // res becomes true when the wizard's start element is a PDA, LDA or GDA; the data
            // structure can then only be a DTD or XSD file, and otherwise only a Natural data
            // area.
            boolean res = false;
            for (int ii = 0; ii < selectionDataRestriction.length; ii++) {
                if (selectionDataRestriction[ii].getDesc().equals(startObjecttype)) {
                    res = true;
                    break;
                }
            }
            
            try {
                // The stored value is split at dots and used only with exactly two parts:
                // ORDERS.xsd gives the XSD type and the name ORDERS, while a.b.xsd has three parts
                // and is ignored.
                QualifiedName dataKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_OUTPUTDATA");
                String startElements = inputResource.getPersistentProperty(dataKey);
                if (startElements!=null) {
                    String [] startElement = startElements.split("\\.");
                    if (startElement.length==2) {
                        if (startElement[1].equalsIgnoreCase("xsd")) {
                            newType = NaturalXmlToolkitWizard.XMLSCHEMAFILE;
                            newName = startElement[0];
                        } else {
                            if (startElement[1].equalsIgnoreCase("dtd")) {
                               newType = NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION;
                               newName = startElement[0];
                            } else {
                                // Any other extension is mapped to a Natural type; newType stays
                                // empty when that type has no description.
                                if (ENaturalObjectType.getTypeByFileExtension(startElement[1]).getDesc()!=null) {
                                    newType = ENaturalObjectType.getTypeByFileExtension(startElement[1]).getDesc();
                                    newName = startElement[0];
                                }
                                
                            }
                        }
                    }
                }
            } catch (CoreException e) {
            }

            // The type list is rebuilt; newSelected stays 0 when the stored type is not among the
            // new items, so the first item is chosen.
            outputDataStructureType.removeAll();
            int newSelected=0;
            String[] objectTypesForSelection;
            if (res) {
                // File types only, in Hashtable order, and the name cap is lifted for file names.
                objectTypesForSelection = new String[naturalResTypes.size()];
                int ii=0;
                Enumeration<String> allNaturalResKeys = naturalResTypes.elements();
                while (allNaturalResKeys.hasMoreElements()) {
                    objectTypesForSelection[ii] = allNaturalResKeys.nextElement(); 
                    if (newType.equals(objectTypesForSelection[ii])) {
                            newSelected=ii;
                    }
                    ii++;
                }
                
                this.outputDataStructureObject.setTextLimit(Combo.LIMIT);
                
                // Parser and serializer types follow the start element in the same way that
                // browseDataStructureObject follows a data-structure type: PDA allows SUBPROGRAM
                // and COPYCODE, and any other data area allows only COPYCODE.
                if (((NaturalXmlToolkitWizard)getWizard()).getStartElementObjectType().equals(ENaturalObjectType.PDA.getDesc())) {
                    
                    String [] objectTypesForSelectionNat = new String[selectionRestrictionPDA.length];
                    for (int ij = 0; ij < selectionRestrictionPDA.length; ij++) {
                        objectTypesForSelectionNat[ij] = selectionRestrictionPDA[ij].getDesc();
                    }
                    
                    outputSerializerType.setItems(objectTypesForSelectionNat);
                    outputSerializerType.setText(objectTypesForSelectionNat[0]);
                    outputSerializerObject.setText("");
                    
                    outputParserType.setItems(objectTypesForSelectionNat);
                    outputParserType.setText(objectTypesForSelectionNat[0]);
                    outputParserObject.setText("");
                } else {
                    String [] objectTypesForSelectionNat = new String[selectionRestrictionLDA.length];
                    for (int ij = 0; ij < selectionRestrictionLDA.length; ij++) {
                        objectTypesForSelectionNat[ij] = selectionRestrictionLDA[ij].getDesc();
                    }
                    
                    outputSerializerType.setItems(objectTypesForSelectionNat);
                    outputSerializerType.setText(objectTypesForSelectionNat[0]);
                    outputSerializerObject.setText("");
                    
                    outputParserType.setItems(objectTypesForSelectionNat);
                    outputParserType.setText(objectTypesForSelectionNat[0]);
                    outputParserObject.setText("");
                }
            } else {
                // Natural data-area types only, with the Natural name cap; parser and serializer
                // get the full PDA list.
                objectTypesForSelection = new String[selectionDataRestriction.length];
                for (int ii = 0; ii < selectionDataRestriction.length; ii++) {
                    objectTypesForSelection[ii] = selectionDataRestriction[ii].getDesc();
                    if (newType.equals(objectTypesForSelection[ii])) {
                        newSelected=ii;
                    }
                 }
                this.outputDataStructureObject.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
                
                String [] objectTypesForSelectionNat = new String[selectionRestrictionPDA.length];
                for (int ij = 0; ij < selectionRestrictionPDA.length; ij++) {
                    objectTypesForSelectionNat[ij] = selectionRestrictionPDA[ij].getDesc();
                }
                
                outputSerializerType.setItems(objectTypesForSelectionNat);
                outputSerializerType.setText(objectTypesForSelectionNat[0]);
                outputSerializerObject.setText("");
                
                outputParserType.setItems(objectTypesForSelectionNat);
                outputParserType.setText(objectTypesForSelectionNat[0]);
                outputParserObject.setText("");
            }
            
            outputDataStructureType.setItems(objectTypesForSelection);
            // For example, with res true and a stored ORDERS.xsd, the XSD label is selected and
            // ORDERS is written as the name below.
            outputDataStructureType.setText(objectTypesForSelection[newSelected]);
            
            this.outputDataStructureObject.setText(newName);
            
            // we want to set last used parser object as the parser object and load the last known location
            
            try {
                // A stored parser name.extension sets the type from the extension and the name
                // from the first part; SWT ignores setText on a read-only combo when the text is
                // not one of its items, so an unlisted type keeps the previous selection.
                QualifiedName dataKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSER");
                String startElements = inputResource.getPersistentProperty(dataKey);
                if (startElements!=null) {
                    String [] startElement = startElements.split("\\.");
                    if (startElement.length==2) {
                        this.outputParserType.setText(ENaturalObjectType.getTypeByFileExtension(startElement[1]).getDesc());
                        this.outputParserObject.setText(startElement[0]);
                        
                    }
                }
            } catch (CoreException e) {
            }
        
            
            // we want to set last used serializer object as the serializer object and load the last known location
            try {
                // The same restore for the serializer type and name.
                QualifiedName dataKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_SERIALIZER");
                String startElements = inputResource.getPersistentProperty(dataKey);
                if (startElements!=null) {
                    String [] startElement = startElements.split("\\.");
                    if (startElement.length==2) {
                        this.outputSerializerType.setText(ENaturalObjectType.getTypeByFileExtension(startElement[1]).getDesc());
                        this.outputSerializerObject.setText(startElement[0]);
                        
                    }
                }
            } catch (CoreException e) {
            }
            
            // Clears any message that the modify listeners set during the restore; the
            // page-complete state from those calls remains.
            setErrorMessage(null);
        }
        // Always passed on to the base page, whether or not the restore ran.
        super.setVisible(visible);
        
    }

    /**
     * Null-safe getters return an empty string until createControl has built the combos, so
     * dialogChanged can run at any time.
     */
    private String getOutputDataStructureObjectText() {
        if (outputDataStructureObject == null) {
            return "";
        }
        return outputDataStructureObject.getText();
    }

    private String getOutputDataStructureType() {
        if (outputDataStructureType == null) {
            return "";
        }
        return outputDataStructureType.getText();
    }

    private String getOutputParserObjectText() {
        if (outputParserObject == null) {
            return "";
        }
        return outputParserObject.getText();
    }

    private String getOutputSerializerObjectText() {
        if (outputSerializerObject == null) {
            return "";
        }
        return outputSerializerObject.getText();
    }

    /**
     * May be null until a library is taken from the wizard, browsed to, or restored in setVisible.
     */
    public INaturalLibrary getOutputLibrary() {
        return this.naturalLibrary;
    }

    /**
     * Returns the Natural Object that represents the entered output data
     * structure
     * 
     * @return the outputDataStructureNaturalObject
     */
    public INaturalObject getOutputDataStructureNaturalObject() {
        // An empty name means no data structure was requested.
        if (this.outputDataStructureObject.getText().length() == 0)
            return null;
        INaturalObject outputDataStructureNaturalObject = null;
        try {
            // For XSD the extension is appended when missing, checked without regard to case:
            // orders becomes orders.xsd, while Orders.XSD is kept as entered.
            if (this.getOutputDataStructureType().equals(NaturalXmlToolkitWizard.XMLSCHEMAFILE)) {
                String fileName = this.outputDataStructureObject.getText().toLowerCase();
                if (!fileName.toLowerCase().endsWith(".xsd")) {
                    fileName = this.outputDataStructureObject.getText()+".xsd";
                } else {
                    fileName = this.outputDataStructureObject.getText();
                }
                // The library is passed by the name shown in libraryText, and the type is looked
                // up from the selected type text.
                outputDataStructureNaturalObject = NaturalObject.create(this.naturalProject, this.libraryText.getText(), fileName, ENaturalObjectType.getTypeByTypeName(this.outputDataStructureType.getText()));
            } else
                if (this.getOutputDataStructureType().equals(NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION)) {
                    String fileName = this.outputDataStructureObject.getText().toLowerCase();
                    if (!fileName.toLowerCase().endsWith(".dtd")) {
                        fileName = this.outputDataStructureObject.getText()+".dtd";
                    } else {
                        fileName = this.outputDataStructureObject.getText();
                    }
                    
                    outputDataStructureNaturalObject = NaturalObject.create(this.naturalProject, this.libraryText.getText(), fileName, ENaturalObjectType.getTypeByTypeName(this.outputDataStructureType.getText()));
                } else {
            // Natural names are upper-cased before the object is created.
            outputDataStructureNaturalObject = NaturalObject.create(this.naturalProject, this.libraryText.getText(), this.outputDataStructureObject.getText().toUpperCase(), ENaturalObjectType.getTypeByTypeName(this.outputDataStructureType.getText()));
                }
        } catch (NaturalObjectException e) {
        } catch (NaturalLibraryException e) {
        }
        // Also null when creation throws NaturalObjectException or NaturalLibraryException, since
        // both are caught.
        return outputDataStructureNaturalObject;
    }

    /**
     * Returns the Natural Object that represents the entered parser object
     * 
     * @return the outputParserNaturalObject
     */
    public INaturalObject getOutputParserNaturalObject() {
        // An empty name gives null; otherwise the parser is created from the upper-cased name and
        // the type looked up from its description, and a creation error also gives null.
        if (this.outputParserObject.getText().length() == 0)
            return null;
        INaturalObject outputParserNaturalObject = null;
        try {
        outputParserNaturalObject = NaturalObject.create(this.naturalProject, this.libraryText.getText(), this.outputParserObject.getText().toUpperCase(), ENaturalObjectType.getTypeByTypeName(this.outputParserType.getText()));
        } catch (NaturalObjectException e) {
        } catch (NaturalLibraryException e) {
        }
        return outputParserNaturalObject;
    }

    /**
     * Returns the Natural Object that represents the entered serializer object
     * 
     * @return the outputSerializerNaturalObject
     */
    public INaturalObject getOutputSerializerNaturalObject() {
        // Same as the parser getter: an empty name or a creation error gives null, and otherwise
        // the object is built from the upper-cased serializer name and type.
        if (this.outputSerializerObject.getText().length() == 0)
            return null;

        INaturalObject outputSerializerNaturalObject = null;
        try {
        outputSerializerNaturalObject = NaturalObject.create(this.naturalProject, this.libraryText.getText(), this.outputSerializerObject.getText().toUpperCase(), ENaturalObjectType.getTypeByTypeName(this.outputSerializerType.getText()));
        } catch (NaturalObjectException e) {
        } catch (NaturalLibraryException e) {
        }
        return outputSerializerNaturalObject;
    }

}
