/*
 * A dialog that lets the user pick a Natural object by library, object type and name, shows that
 * object's data definitions as a tree of check boxes, and turns the checked items into DEFINE DATA
 * source lines. Edits to the type combo or the name field go through setters that drop the current
 * source and call getNaturalSource, which resolves the object and calls naturalSourceChanged to
 * rebuild the tree. DDM sources are loaded through DDMSourceManager and a remote field list; other
 * sources go through the Natural parser and an AST visitor. After every change dialogChanged sets
 * the status message. okPressed walks the tree and fills the line list and the checked AST node
 * list, which callers read through getters after the dialog closes.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDMRemoteAccess;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PredictField;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.ddmeditor.wizards.DDMRemoteAccess;
import com.zallador.naturalone.natural.ide.dialogs.internal.NaturalTitleAreaDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalObjectSelectionDialog;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionField;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds its state in widget fields plus the resolved project, library and source. The map flag
 * switches output to qualifier syntax or DDM base fields and turns on extra validation of the
 * checked items.
 */
public class NaturalInsertDataFieldSelectionDialog extends NaturalTitleAreaDialog {
    /**
     * The check-box tree of the loaded object. Its own data holds the ENaturalObjectType of that
     * source, which naturalSourceChanged sets and okPressed reads to pick the output path.
     */
    private org.eclipse.swt.widgets.Tree                 rootTree                              = null;

    /**
     * Null until okPressed runs, so getDataDefinitionSourceLines returns null when the dialog was
     * cancelled.
     */
    private java.util.List<String>                       dataDefinitionSourceLines             = null;
    /**
     * Filled by okPressed only for non-DDM sources; it stays null otherwise.
     */
    private java.util.List<INaturalASTNode>              checkedASTNodes                       = null;

    private Text                                         projectText                           = null;
    private Text                                         libraryText                           = null;
    /**
     * Combo whose first entry is ALLTYPES, followed by one description per entry of
     * naturalObjectTypes.
     */
    private Combo                                        fileTypeText                          = null;
    private Text                                         objectText                            = null;
    private Button                                       selectAllParents;
    private Button                                       selectAllChildren;
    private Button                                       omitFormatLength;
    /**
     * The source being edited. Its library supplies the DC character for DDM models, and it seeds
     * the object browse dialog while no source has been resolved.
     */
    private INaturalSource                               editedNaturalSource                   = null;

    /**
     * The object the fields are imported from. Null means nothing matches the chosen library, type
     * and name; dialogChanged, isPageComplete and handleBrowseObject branch on this.
     */
    private INaturalSource                               naturalSource                         = null;
    private INaturalProject                              naturalProject                        = null;
    private INaturalLibrary                              naturalLibrary                        = null;
    private String                                       objectName                            = "";                              //$NON-NLS-1$
    private ENaturalObjectType                                  naturalObjectType                     = ENaturalObjectType._NONE;
    /**
     * Created from the current library by setNaturalLibrary and handed to the parser. The old
     * provider is reset whenever it is replaced, and again in close.
     */
    private INaturalBuilderObjectProviderX                   objectProvider                        = null;
    /**
     * First parser ERROR message, or the message of a failed DDM parse or parse exception. While
     * set, dialogChanged keeps the error status in place.
     */
    private String                                       naturalparserError                    = null;
    /**
     * Latest parser WARNING recorded while no error exists. While set, dialogChanged leaves the
     * status alone and isPageComplete reports true.
     */
    private String                                       naturalparserWarning                  = null;
    /**
     * DDM source text is split on this platform separator before it is turned into a model.
     */
    private String                                       lineSeparator                         = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Set by validateItem to the item that breaks a map-import rule, and cleared before each
     * validation pass.
     */
    private TreeItem                                     invalidTreeItem                       = null;
    /**
     * A format string with one placeholder that dialogChanged fills with the invalid item's text.
     */
    private String                                       invalidSelectionMessage               = null;

    // "._NONE", is not allowed, is only used for initialize the naturalObjectType
    private ENaturalObjectType[]                                naturalObjectTypes                    = new ENaturalObjectType[] {
            ENaturalObjectType.PROGRAM,
            ENaturalObjectType.SUBPROGRAM,
            ENaturalObjectType.SUBROUTINE,
            ENaturalObjectType.PDA,
            ENaturalObjectType.GDA,
            ENaturalObjectType.LDA,
            ENaturalObjectType.HELPROUTINE,
            ENaturalObjectType.MAP,
            ENaturalObjectType.ADAPTER,
            ENaturalObjectType.FUNCTION,
            ENaturalObjectType.DDM   };
    /**
     * When true, DDM imports emit base field definitions, and other imports emit level-1 fields
     * qualified with their level-1 parent.
     */
    private boolean                                      generateDataDefinitionOfAMap;
    // edit mode of Define Data statement
    private boolean                                      defineDataStatement                   = false;
    /**
     * False when the omit-format-length box is ticked. okPressed then strips format and length
     * from DDM item texts.
     */
    private boolean                                      generateDataDefinition                = true;
    /**
     * Static, so the omit-format-length choice carries from one dialog instance to the next.
     * okPressed saves it and createDialogArea restores it.
     */
    private static boolean                               lastOmitFormatLength                  = false;
    /**
     * Combo entry meaning "no type filter". The modify listener maps it, or an empty text, to
     * ENaturalObjectType._NONE.
     */
    private static final String                          ALLTYPES                              = "*";                             //$NON-NLS-1$
    private static final String                          DEFINE_DATA_VIEW_OF                   = "VIEW OF ";                      //$NON-NLS-1$
    // DYNAMIC format option
    private static final String                          DEFINE_DATA_DYNAMIC                   = "DYNAMIC";                       //$NON-NLS-1$
    // SP Fields and Counter variable
    private static final String                          COUNTER_VARIABLE_PREFIX               = "C*";                            //$NON-NLS-1$
    /**
     * Remark set on DDM fields whose model entry has descriptor 'S' and type 'P'.
     */
    private static final String                          REMARKS_SP                            = "SP";                            //$NON-NLS-1$

    /**
     * Created lazily by getNaturalParser and reused for every later parse.
     */
    private INaturalParserInternal                           naturalParser;

    /**
     * Only hands the shell to the superclass. The public constructors chain through it and then
     * fill the project and library.
     */
    protected NaturalInsertDataFieldSelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Same as the three-argument form with the map flag false.
     */
    public NaturalInsertDataFieldSelectionDialog(final Shell shell, final INaturalSource editedNaturalSource) {
        this(shell, editedNaturalSource, false);
    }

    /**
     * setNaturalLibrary also builds the object provider. libraryText is still null at this point,
     * so the setter skips its text update.
     */
    public NaturalInsertDataFieldSelectionDialog(final Shell shell, final INaturalSource editedNaturalSource, final boolean generateDataDefinitionOfAMap) {
        this(shell);
        this.generateDataDefinitionOfAMap = generateDataDefinitionOfAMap;
        this.editedNaturalSource = editedNaturalSource;
        this.naturalProject = editedNaturalSource.getNaturalProject();
        setNaturalLibrary(editedNaturalSource.getNaturalLibrary());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        createTitleArea(parent, Messages.NaturalInsertDataFieldSelectionDialog_ImportDataFields);
        getShell().setText(Messages.NaturalInsertDataFieldSelectionDialog_ImportDataFields);

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns per row, so each row must add exactly three controls. That is why empty
        // labels fill the third cell after the project and type inputs.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        layout.horizontalSpacing = 9;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.NaturalInsertDataFieldSelectionDialog_Project);
        projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        projectText.setLayoutData(gd);
        projectText.setEditable(false);
        // Empty label that fills the third column of the project row.
        label = new Label(container, SWT.NONE);
        label.setText(""); //$NON-NLS-1$

        // library
        label = new Label(container, SWT.NONE);
        label.setText(Messages.NaturalInsertDataFieldSelectionDialog_Library);
        libraryText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        libraryText.setLayoutData(gd);
        // The library can only change through the Browse button, which calls setNaturalLibrary and
        // so sets this text.
        libraryText.setEditable(false);
        libraryText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged(e);
            }
        });
        Button button = new Button(container, SWT.PUSH);
        button.setText(Messages.NaturalInsertDataFieldSelectionDialog_Browse);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowseLibrary();
            }
        });

        // filetype
        label = new Label(container, SWT.NONE);
        label.setText(Messages.NaturalInsertDataFieldSelectionDialog_ObjectType);
        // The type selector; its items are filled in initialize.
        fileTypeText = new Combo(container, SWT.PUSH);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        fileTypeText.setLayoutData(gd);
        fileTypeText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                final String typeDesc = fileTypeText.getText();
                // An empty text or "*" means no type filter. Any other text is looked up by its
                // description, for example the description of PROGRAM.
                setNaturalObjectType((typeDesc.isEmpty() || typeDesc.equalsIgnoreCase(ALLTYPES)) ? ENaturalObjectType._NONE : ENaturalObjectType.getTypeByTypeName(typeDesc));
                // Runs after the type is set so the name length limit matches the new type;
                // dialogChanged then reports on the state that setNaturalObjectType produced.
                fileTypeChanged();
                dialogChanged(e);
            }
        });
        label = new Label(container, SWT.NONE);
        label.setText(""); //$NON-NLS-1$

        // name
        label = new Label(container, SWT.NONE);
        label.setText(Messages.NaturalInsertDataFieldSelectionDialog_ObjectName);
        objectText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        objectText.setLayoutData(gd);
        objectText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // setObjectName drops the current source when the name differs ignoring case and
                // tries to resolve the new one, which rebuilds the tree.
                setObjectName(objectText.getText());
                dialogChanged(e);
            }
        });
        objectText.addVerifyListener(new VerifyListener() {
            // Typed or pasted text is forced to upper case unless the current type is RESOURCE.
            public void verifyText(VerifyEvent e) {
                if (getNaturalObjectType() != ENaturalObjectType.RESOURCE) {
                    e.text = e.text.toUpperCase();
                }
            }
        });
        Button buttonObject = new Button(container, SWT.PUSH);
        buttonObject.setText(Messages.NaturalInsertDataFieldSelectionDialog_Browse2);
        buttonObject.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowseObject();
            }
        });

        // Tree view of the natural object
        Composite treeContainer = new Composite(container, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        treeContainer.setLayout(fillLayout);
        fillLayout.spacing = 9;
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        // Fixed 250 by 300 hint so the dialog opens with room for the tree before any object is
        // loaded.
        gridData.heightHint = 250;
        gridData.widthHint = 300;
        treeContainer.setLayoutData(gridData);
        // SWT.CHECK gives every item a check box; SWT.MULTI allows several items to be selected.
        rootTree = new org.eclipse.swt.widgets.Tree(treeContainer, SWT.BORDER | SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.grabExcessHorizontalSpace = true;

        rootTree.setLayoutData(gridData);
        // Stays disabled until naturalSourceChanged loads a source.
        rootTree.setEnabled(false);
        rootTree.addSelectionListener(new SelectionListener() {
            // Does the same work as widgetSelected, so double-click or Enter acts like a click or
            // check.
            public void widgetDefaultSelected(SelectionEvent e) {
                if (e.item instanceof TreeItem) {
                    // Child propagation only ticks items: setCheckedToAllChildItems does nothing
                    // when the clicked item is unchecked, so unticking a parent leaves its
                    // children as they were.
                    if (selectAllChildren.getSelection()) {
                        setCheckedToAllChildItems((TreeItem) e.item);
                    }
                    if (selectAllParents.getSelection()) {
                        setCheckedToAllParentItems((TreeItem) e.item);
                    }
                    // A tree click can only switch format generation off here; the checkbox
                    // listener and okPressed are what set it back.
                    if (omitFormatLength.getSelection()) {
                        generateDataDefinition = false;
                    }
                    // The event is passed on so that dialogChanged can tell a check-box click
                    // (detail SWT.CHECK) from other selection and move focus to an invalid item.
                    dialogChanged(e);
                }
            }

            public void widgetSelected(SelectionEvent e) {
                if (e.item instanceof TreeItem) {
                    if (selectAllChildren.getSelection()) {
                        setCheckedToAllChildItems((TreeItem) e.item);
                    }
                    if (selectAllParents.getSelection()) {
                        setCheckedToAllParentItems((TreeItem) e.item);
                    }
                    if (omitFormatLength.getSelection()) {
                        generateDataDefinition = false;
                    }
                    dialogChanged(e);
                }
            }
        });

        // Buttons to select or deselect all items in the tree
        Composite buttonContainer = new Composite(container, SWT.NONE);
        fillLayout = new FillLayout();
        buttonContainer.setLayout(fillLayout);
        fillLayout.spacing = 9;
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        buttonContainer.setLayoutData(gridData);
        Button buttonSelectAll = new Button(buttonContainer, SWT.PUSH);
        buttonSelectAll.setText(Messages.NaturalInsertDataFieldSelectionDialog_SelectAll);
        buttonSelectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getItems returns only the top-level items; setCheckedToAllItems then covers
                // every level below each one.
                TreeItem[] allItems = rootTree.getItems();
                for (int ii = 0; ii < allItems.length; ii++) {
                    allItems[ii].setChecked(true);
                    setCheckedToAllItems(allItems[ii], true);
                }
                dialogChanged(e);
            }
        });
        Button buttonDeSelectAll = new Button(buttonContainer, SWT.PUSH);
        buttonDeSelectAll.setText(Messages.NaturalInsertDataFieldSelectionDialog_DeselectAll);
        buttonDeSelectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mirrors Select All but clears every check box at every level.
                TreeItem[] allItems = rootTree.getItems();
                for (int ii = 0; ii < allItems.length; ii++) {
                    allItems[ii].setChecked(false);
                    setCheckedToAllItems(allItems[ii], false);
                }
                dialogChanged(e);
            }
        });
   
        // Second row of controls holding the three option check boxes in one column.
        buttonContainer = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        buttonContainer.setLayout(gridLayout);
        fillLayout.spacing = 9;
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        buttonContainer.setLayoutData(gridData);
    
        // Check boxes for select preference
        selectAllParents = new Button(buttonContainer, SWT.CHECK);
        selectAllParents.setText(Messages.NaturalInsertDataFieldSelectionDialog_SelectAllParentFields);
        selectAllParents.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        });
        selectAllChildren = new Button(buttonContainer, SWT.CHECK);
        selectAllChildren.setText(Messages.NaturalInsertDataFieldSelectionDialog_selectAllChildFields);
        selectAllChildren.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        });
        omitFormatLength = new Button(buttonContainer, SWT.CHECK);
        omitFormatLength.setText(Messages.NaturalInsertDataFieldSelectionDialog_omitFormatLength);
        // Restores the last choice kept in the static field, and the next line keeps
        // generateDataDefinition consistent with it.
        omitFormatLength.setSelection(lastOmitFormatLength);
        generateDataDefinition = !lastOmitFormatLength;
        omitFormatLength.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Keeps generateDataDefinition in step with the box whenever the user toggles it.
                generateDataDefinition = !omitFormatLength.getSelection();
            }
        });

        // Runs last because setting the combo and text contents fires their modify listeners,
        // which use the tree, the option boxes and the other text fields.
        initialize();

        setMessage(Messages.NaturalInsertDataFieldSelectionDialog_SpecifyObjectToImportFrom);
        // dialogArea is the composite created by the superclass.
        return dialogArea;
    }

    /**
     * Toggles check of all children items.
     */
    private void setCheckedToAllItems(TreeItem aTreeItem, boolean checked) {
        TreeItem[] myChildren = aTreeItem.getItems();
        for (int ii = 0; ii < myChildren.length; ii++) {
            myChildren[ii].setChecked(checked);
            setCheckedToAllItems(myChildren[ii], checked);
        }
    }

    /**
     * Remove provided pattern from all items recursively in the tree.
     * For REDEFINE statements and their children the clean up is skipped.
     */
    private void cleanAllItems(TreeItem[] items, Pattern p, boolean skip) {
        for (TreeItem item : items) {
            // Trims and upper-cases before comparing, so " redefine #A" also counts as a REDEFINE
            // item.
            boolean isRedefine = item.getText().trim().toUpperCase().startsWith("REDEFINE ");
            boolean skipThis = skip || isRedefine;  

            // Avoid over-writing redefine field definitions
            if (!skipThis) {
                // Remove Omit Length patterns when checking Omit format checkbox
                String cleaned = p.matcher(item.getText()).replaceAll("");
                item.setText(cleaned);
            }

            // Children inherit skipThis, so a child of a REDEFINE item is skipped even when its
            // own text is ordinary.
            if (item.getItemCount() > 0) {
                // Inherit skip state for children nodes
                cleanAllItems(item.getItems(), p, skipThis); 
            }
        }
    }

    /**
     * Entry point that starts the walk with skipping off.
     */
    private void cleanAllItems(TreeItem[] items, Pattern p) {
        cleanAllItems(items, p, false);
    }

    /**
     * Recursively set checked to parents. Below a REDEFINE parent the preceding
     * non-REDEFINE siblings are checked too; a checked REDEFINE item also checks
     * the field it redefines.
     */
    private void setCheckedToAllParentItems(TreeItem aTreeItem) {
        if (aTreeItem.getChecked() && aTreeItem.getParentItem() != null) {
            aTreeItem.getParentItem().setChecked(true);
            // The length test guards that something follows the nine-character "REDEFINE " prefix.
            // The check is case-insensitive but not trimmed.
            if (aTreeItem.getParentItem().getText().length() > 9 && aTreeItem.getParentItem().getText().toUpperCase().startsWith("REDEFINE ")) {
                TreeItem[] myChildren = aTreeItem.getParentItem().getItems();
                for (int ii = 0; ii < myChildren.length; ii++) {
                    // REDEFINE siblings are not ticked by this walk; only ordinary fields before
                    // the clicked item are.
                    if ((myChildren[ii].getText().length() > 9 && myChildren[ii].getText().toUpperCase().startsWith("REDEFINE ")) == false)
                        myChildren[ii].setChecked(true);

                    // Compares texts, not identity, so an earlier sibling with the same text ends
                    // the walk there.
                    if (myChildren[ii].getText().equals(aTreeItem.getText())) {
                        break;
                    }
                }
            }
            if (aTreeItem.getText().length() > 9 && aTreeItem.getText().toUpperCase().startsWith("REDEFINE ")) {
                // Drops the nine characters of "REDEFINE " and appends " (". For example,
                // "REDEFINE #DATE" gives "#DATE (", which matches a sibling "#DATE (A8)".
                String searchString = aTreeItem.getText().substring(9).trim() + " (";
                TreeItem[] myChildren = aTreeItem.getParentItem().getItems();
                for (int ii = 0; ii < myChildren.length; ii++) {
                    if (myChildren[ii].getText().startsWith(searchString)) {
                        myChildren[ii].setChecked(true);
                        break;
                    }
                }
            }
            // Recursion stops at the first ancestor with no parent, the tree's top-level item.
            setCheckedToAllParentItems(aTreeItem.getParentItem());
        }
    }

    /**
     * Recursively set checked to all children.
     */
    private void setCheckedToAllChildItems(TreeItem aTreeItem) {
        if (aTreeItem.getChecked()) {
            TreeItem[] myChildren = aTreeItem.getItems();
            for (int ii = 0; ii < myChildren.length; ii++) {
                myChildren[ii].setChecked(true);
                setCheckedToAllChildItems(myChildren[ii]);
            }
        }
    }

    /**
     * Check if the item or any of its subitems is checked.
     */
    private boolean isChecked(TreeItem aTreeItem) {
        if (aTreeItem.getChecked()) {
            return true;
        } else {
            TreeItem[] myChildren = aTreeItem.getItems();
            for (int ii = 0; ii < myChildren.length; ii++) {
                if (isChecked(myChildren[ii])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected Control createContents(Composite parent) {
        // The buttons exist only after super.createContents, which is why the first status update
        // happens here and not in createDialogArea.
        Composite area = (Composite) super.createContents(parent);
        // Null event, so dialogChanged will not move focus to an invalid item on opening.
        this.dialogChanged(null);
        // Clears any error that updateStatus may have set while initialize fired the modify
        // listeners.
        setErrorMessage(null);
        this.fileTypeText.setFocus();
        return area;
    }

    private void fileTypeChanged() {
        // With a concrete type the name is limited to the long or short object name length; with
        // no type filter only the Combo.LIMIT maximum applies.
        final ENaturalObjectType naturalObjectType = getNaturalObjectType();
        if (naturalObjectType != ENaturalObjectType._NONE) {
            if (naturalObjectType.hasLongName()) {
                this.objectText.setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
            } else {
                this.objectText.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
            }
        } else {
            this.objectText.setTextLimit(Combo.LIMIT);
        }
    }

    /**
     * Updates the dialog message and status from the current selection.
     */
    private void dialogChanged(final TypedEvent typedEvent) {
        if (this.naturalSource == null) {
            // When a concrete type is chosen, the prompt names that type, for example "*" gives
            // the generic prompt while a type description is inserted into the name prompt.
            if (!this.fileTypeText.getText().equals(ALLTYPES)) {
                updateStatus(null);
                setMessage(String.format(Messages.NaturalInsertDataFieldSelectionDialog_SpecifyNameOfObjectToImportFrom, this.fileTypeText.getText()));
            } else {
                updateStatus(null);
                setMessage(Messages.NaturalInsertDataFieldSelectionDialog_SpecifyObjectToImportFrom);
            }
            return;
        }
        // Returning keeps the error status written by naturalSourceChanged or the parser visitor.
        if (this.naturalparserError != null) {
            return;
        }
        final TreeItem[] treeItems = this.rootTree.getItems();
        // An empty tree means the parser found no DEFINE DATA items, or the DDM model had no
        // listable fields.
        if (treeItems.length == 0) {
            updateStatus(Messages.NaturalInsertDataFieldSelectionDialog_SelectedObjectContainsNoDataDefinitions);
            return;
        }
        // A warning leaves its status in place, and isPageComplete reports true while it is set.
        if (this.naturalparserWarning != null) {
            return;
        }
        boolean isSelected = false;
        // Stops at the first top-level item whose subtree has any checked item.
        for (int ii = 0; ii < treeItems.length; ii++) {
            if (isChecked(treeItems[ii])) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            updateStatus(null);
            setMessage(Messages.NaturalInsertDataFieldSelectionDialog_SelectDataFieldsToImport);
            return;
        }

        // Map-import rules apply only with the map flag; without it any checked set is accepted.
        if (this.generateDataDefinitionOfAMap) {
            this.invalidTreeItem = null;
            // The empty loop body is intended: the condition calls validateItem on each top-level
            // item and stops at the first one that fails, leaving invalidTreeItem set.
            for (int ii = 0; (ii < treeItems.length) && validateItem(treeItems[ii]); ii++) {
            }
            if (this.invalidTreeItem != null) {
                updateStatus(String.format(this.invalidSelectionMessage, this.invalidTreeItem.getText()));
                // Only a check-box click moves the tree selection to the offending item, so typing
                // in other fields does not steal focus.
                if ((typedEvent instanceof SelectionEvent) && (((SelectionEvent) typedEvent).detail == SWT.CHECK)) {
                    this.rootTree.setSelection(this.invalidTreeItem);
                    this.rootTree.setFocus();
                }
                return;
            }
        }
        setMessage(Messages.NaturalInsertDataFieldSelectionDialog_SelectDataFieldsToImport);
        updateStatus(null);
    }

    private void initialize() {
        // One slot more than naturalObjectTypes, for the leading ALLTYPES entry: eleven types give
        // twelve combo items.
        final String[] objectTypesForSelection = new String[this.naturalObjectTypes.length + 1];
        int ij = 0;
        objectTypesForSelection[0] = ALLTYPES;
        for (int ii = 1; ii < objectTypesForSelection.length; ii++) {
            objectTypesForSelection[ii] = this.naturalObjectTypes[ij++].getDesc();
        }
        this.fileTypeText.setItems(objectTypesForSelection);
        // Selecting "*" fires the combo's modify listener, which sets the type to _NONE and clears
        // the source.
        this.fileTypeText.setText(objectTypesForSelection[0]);
        // The project and library come from the edited source through the public constructors.
        projectText.setText(naturalProject.getName());
        libraryText.setText(naturalLibrary.getName());
    }

    /*
     * Open the dialog to choose a Library.
     */
    private void handleBrowseLibrary() {
        NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(NaturalLibrarySelectionDialog.OPENDIALOG, getShell(), null, this.naturalLibrary,
                Messages.NaturalInsertDataFieldSelectionDialog_SelectNaturalLibrary);
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if ((result != null) && (result.length == 1)) {
                if (result[0] instanceof INaturalLibrary) {
                    setNaturalLibrary((INaturalLibrary) result[0]);
                    setNaturalProject(this.naturalLibrary.getNaturalProject());
                    projectText.setText(naturalProject.getName());
                    libraryText.setText(naturalLibrary.getName());
                    // Clearing the name fires the modify listener, so setObjectName also drops the
                    // loaded source.
                    objectText.setText(""); //$NON-NLS-1$
                    rootTree.removeAll();
                }
            }
        }
    }
    
    /*
     * Open the dialog to choose a Natural object.
     */
    private void handleBrowseObject() {
        NaturalObjectSelectionDialog dialog = null;
        if (this.naturalSource != null) {
            dialog = new NaturalObjectSelectionDialog(getShell(), this.naturalLibrary, this.naturalSource, Messages.NaturalInsertDataFieldSelectionDialog_SelectNaturalObject,
                    this.naturalObjectTypes.clone(), null);
        } else {
            dialog = new NaturalObjectSelectionDialog(getShell(), this.naturalLibrary, this.editedNaturalSource,
                    Messages.NaturalInsertDataFieldSelectionDialog_SelectNaturalObject, getNaturalObjectTypeChars(), null, objectText.getText());
        }
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if ((result != null) && (result.length == 1)) {
                if (result[0] instanceof INaturalObject) {
                    // Set first so that the combo and name updates below find a source of that
                    // type and name and do not drop it again.
                    setNaturalSource((INaturalSource) result[0]);
                    setNaturalProject(this.naturalSource.getNaturalProject());
                    setNaturalLibrary(this.naturalSource.getNaturalLibrary());
                    projectText.setText(naturalProject.getName());
                    libraryText.setText(naturalLibrary.getName());
                    final String name = naturalSource.getName();
                    // Fires the combo listener; setNaturalObjectType keeps the source because its
                    // type matches.
                    this.fileTypeText.setText(naturalSource.getType().getDesc());
                    this.objectText.setText(name);
                }
            }
        }
    }

    /**
     * Rebuilds the tree for the current source. It clears the tree and both parser messages,
     * enables the tree, and allows the omit option only for DDM types. DDM sources become a tree
     * with the view as the single root; other sources are parsed and only items after DEFINE DATA
     * are added.
     */
    private void naturalSourceChanged() {
        this.rootTree.removeAll();
        this.naturalparserError = null;
        this.naturalparserWarning = null;
        // With no source the tree and the omit option stay disabled and empty.
        if (this.naturalSource == null) {
            this.rootTree.setEnabled(false);
            this.omitFormatLength.setEnabled(false);
        } else {
            this.rootTree.setEnabled(true);
            if (naturalSource.getType().isDDMType()) {
                this.omitFormatLength.setEnabled(true);
            } else {
                this.omitFormatLength.setEnabled(false);
            }
            try {
                final String source = naturalSource.getSource();
                // okPressed reads this back to choose between DDM and DEFINE DATA output.
                this.rootTree.setData(naturalSource.getType());
                if (naturalSource.getType().isDDMType()) {
                    final String[] ddmSourceLines = source.split(lineSeparator);
                    // Index 0 holds the tree and index n the last item created at level n, so a
                    // field at level n is attached to the item at n-1. For example, levels 1, 2,
                    // 2, 1 put both level-2 items under the first level-1 item and the last one
                    // beside it.
                    final ArrayList<Object> treeLevel = new ArrayList<Object>();
                    treeLevel.add(this.rootTree);
                    // Wait cursor while the DDM is read; the arrow returns after the try block,
                    // also after a model error.
                    this.rootTree.setCursor(this.objectText.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
                    try {
                        final DDM ddm = DDMSourceManager.sourceToModel(ddmSourceLines);
                        int iLevel;
                        // The DC character comes from the edited source's library, not from the
                        // library of the imported DDM.
                        final char dc = this.editedNaturalSource.getNaturalLibrary().getNaturalParserProperties().getDc();
                        ddm.setDc(dc);
                        IDDMRemoteAccess ddmRemoteAccess = new DDMRemoteAccess(this.naturalSource.getNaturalProject());
                        // The view item is stored at index 1, so fields at DDM level 1 (tree level
                        // 2) become its children.
                        final TreeItem viewItem = new TreeItem((Tree) treeLevel.get(0), SWT.NONE);
                        treeLevel.add(viewItem);
                        viewItem.setText(ddm.getHeader().getName());
                        viewItem.setData(ddm);
                        // The field list depends on the map flag; the second flag is passed as
                        // true.
                        final List<IField> ddmLines = ddmRemoteAccess.getFields(ddm, this.generateDataDefinitionOfAMap, true);
                        boolean generateOccurrencesForPeriodicGroup = false;
                        int periodicGroupOccurrences = 0;
                        int occurrences = 0;
                        int periodicGroupLevel = 0;
                        int redefineLevel = 0;
                        boolean withinRedefine = false;
                        boolean useDDMFieldLength = true;
                        for (final IField ddmLine : ddmLines) {
                            final Field field = (Field) ddmLine;
                            // Lines with type '*' or a blank name get no tree item.
                            if ((field.getType() != '*') && (field.getName().trim().length() > 0)) {
                                // One is added because the view item takes tree level 1.
                                iLevel = field.getLevel() + 1;
                                TreeItem item = null;
                                // A field with DDM level 0 or less is placed at the top of the
                                // tree, beside the view item.
                                if (iLevel <= 1) {
                                    item = new TreeItem((Tree) treeLevel.get(0), SWT.NONE);
                                } else {
                                    item = new TreeItem((TreeItem) treeLevel.get(iLevel - 1), SWT.NONE);
                                    ((TreeItem) treeLevel.get(iLevel - 1)).setExpanded(true);
                                }
                                // Replaces the slot for this level so deeper fields attach to the
                                // newest item, or appends when this level is reached for the first
                                // time.
                                if (treeLevel.size() > iLevel) {
                                    treeLevel.set(iLevel, item);
                                } else {
                                    treeLevel.add(item);
                                }
                                if ((Object) field instanceof PredictField) {
                                    // A periodic group ('P') sets the context for the fields after
                                    // it. When occurrences are generated on the group itself, its
                                    // members get 0; otherwise the group gets 0 and its members
                                    // inherit the count. For example, a PE with 10 occurrences and
                                    // that flag off gives the group 0 and each deeper non-'G'
                                    // member 10.
                                    if (field.getType() == 'P') {
                                        generateOccurrencesForPeriodicGroup = ((PredictField) (Object) field).isGenerateOccurrencesForPeriodicGroup();
                                        periodicGroupOccurrences = ((PredictField) (Object) field).getOccurrences();
                                        occurrences = (generateOccurrencesForPeriodicGroup ? periodicGroupOccurrences : 0);
                                        periodicGroupLevel = iLevel;
                                    } else {
                                        // field within a PE
                                        occurrences = (!generateOccurrencesForPeriodicGroup && iLevel > periodicGroupLevel && field.getType() != 'G' ? periodicGroupOccurrences : 0);
                                        // A field at or above the group's level ends the group, so
                                        // later fields inherit nothing.
                                        if (iLevel <= periodicGroupLevel) {
                                            periodicGroupOccurrences = 0;
                                        }
                                    }
                                    // A name starting with "C*" gets no occurrences unless its
                                    // parent is an 'M' field below level 1. In that case the lines
                                    // after it are searched for one named like its grandparent,
                                    // and the occurrences of the last such predict field found are
                                    // used.
                                    if (field.getName().startsWith(COUNTER_VARIABLE_PREFIX)) {
                                        occurrences = 0;
                                        final IField parent = (IField) field.getParent();
                                        if (parent.getType() == 'M' && parent.getLevel() > 1) {
                                            final Field grandParent = (Field) (Object) ((Field) parent).getParent();
                                            final String periodicGroupName = grandParent.getName();
                                            final int counterIndex = ddmLines.indexOf(field);
                                            for (int i = counterIndex + 1; i < ddmLines.size(); i++) {
                                                if (ddmLines.get(i).getName().equals(periodicGroupName)) {
                                                    final IField periodicGroup = ddmLines.get(i);
                                                    if (periodicGroup instanceof PredictField) {
                                                        periodicGroupOccurrences = ((PredictField) periodicGroup).getOccurrences();
                                                        occurrences = periodicGroupOccurrences;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The first 'R' field marks the level where a REDEFINE starts; a
                                // later non-'R' field at that level or above ends it. Fields in
                                // between get their definitions without DDM field lengths.
                                if ((Object) field instanceof PredictField) {
                                    final PredictField predictField = (PredictField) (Object) field;
                                    if (predictField.getType() == 'R') {
                                        if (!withinRedefine) {
                                            redefineLevel = predictField.getLevel();
                                            withinRedefine = true;
                                        }
                                    } else if (predictField.getLevel() <= redefineLevel) {
                                        redefineLevel = 0;
                                        withinRedefine = false;
                                    }
                                    // If within a REDEFINE statement do not
                                    // export absolute field lengths
                                    useDDMFieldLength = !withinRedefine;
                                }
                                // A predict field that still has no occurrences is checked against
                                // the DDM model by name. If the model entry has descriptor 'S' and
                                // type 'P', the field takes type 'P', the SP remark and one
                                // occurrence.
                                if (((Object) field instanceof PredictField) && (occurrences == 0)) {
                                    final Field ddmField = ddm.getHashField(field.getName());
                                    if (ddmField != null && ddmField.getDescriptor() == 'S' && ddmField.getType() == 'P') {
                                        field.setType(ddmField.getType());
                                        field.setRemarks(REMARKS_SP);
                                        occurrences = 1;
                                    }
                                }
                                // The item keeps the field as data; validateItem and
                                // generateDDMBaseFields read it back as an IField.
                                item.setText(field.getDefinition(occurrences, useDDMFieldLength));
                                item.setData(field);
                            }
                        }
                    } catch (DDMModelInvalidInputException e) {
                        this.naturalparserError = e.getMessage();
                        updateStatus(Messages.NaturalInsertDataFieldSelectionDialog_DDMParseEndedWithError + this.naturalparserError);
                    }
                    this.rootTree.setCursor(this.objectText.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
                } else {
                    // Non-DDM sources are parsed with the shared parser, which stops at the end of
                    // the data definition.
                    final INaturalParserInternal naturalParser = getNaturalParser();
                    try {
                        naturalParser.parse(source, naturalSource.getNaturalParserOptions(false), null);
                        naturalParser.getNaturalASTRoot().accept(new NaturalASTVisitor() {
                            // Uses the DC character of the imported source's project.
                            private char                    dcCharacter      = naturalSource.getNaturalProject().getNaturalParserProperties().getDc();
                            // Empty until DEFINE DATA is visited, and addNode ignores nodes while
                            // it is empty.
                            private ArrayList<Object>       treeLevel        = new ArrayList<Object>();

                            @Override
                            public boolean visit(INaturalASTStatementNode statementNode) {
                                // Marks that a DEFINE DATA statement was seen and seeds level 0
                                // with the tree; symbol nodes before this point are not added.
                                if (statementNode.getStatement().compareTo(EStatement.DEFINE_DATA) == 0) { // NON-NLS
                                    setDefineDataStatement(true);
                                    this.treeLevel.add(rootTree);
                                }
                                // At END DEFINE any recorded error is shown, then any warning.
                                // When both were recorded, the warning text is the one left
                                // visible.
                                if (statementNode.getStatement().compareTo(EStatement.END_DEFINE) == 0) { // NON-NLS
                                    if (naturalparserError != null) {
                                        updateStatus(Messages.NaturalInsertDataFieldSelectionDialog_ParseEndedWithError + naturalparserError);
                                    }
                                    if (naturalparserWarning != null) {
                                        updateStatus(Messages.NaturalInsertDataFieldSelectionDialog_ParseEndedWithWarning + naturalparserWarning);
                                    }
                                }
                                // Returning true lets the visitor descend into the statement's
                                // children.
                                return true;
                            }

                            // Each symbol visit adds the node at its own level number and returns
                            // true so nested symbols are visited too.
                            public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            @Override
                            public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            @Override
                            public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            @Override
                            public boolean visit(INaturalASTSymbolDDMGroupNode naturalASTNode) {
                                addNode(naturalASTNode, naturalASTNode.getLevelNumber());
                                return true;
                            }

                            // Builds a tree item from the node's rendered line with the same level
                            // mapping as the DDM branch: level 1 goes under the tree, level n
                            // under the last item of level n-1. Nodes with level 0, or seen before
                            // DEFINE DATA, are dropped.
                            private void addNode(INaturalASTNode naturalASTNode, int iLevel) {
                                final String rawLine = toLine(naturalASTNode);
                                if (isDefineDataStatement()) {
                                    if (this.treeLevel.size() > 0 && iLevel > 0) {
                                        TreeItem item = null;
                                        if (iLevel <= 1) {
                                            item = new TreeItem((Tree) this.treeLevel.get(0), SWT.NONE);
                                        } else {
                                            item = new TreeItem((TreeItem) this.treeLevel.get(iLevel - 1), SWT.NONE);
                                            ((TreeItem) this.treeLevel.get(iLevel - 1)).setExpanded(true);
                                        }
                                        if (this.treeLevel.size() > iLevel) {
                                            this.treeLevel.set(iLevel, item);
                                        } else {
                                            this.treeLevel.add(item);
                                        }
                                        // Drops the first two characters, which for a one-digit
                                        // level are the digit and the space; for example "2 #NAME
                                        // (A10)" is shown as "#NAME (A10)".
                                        item.setText(rawLine.substring(2).trim());
                                        item.setData(naturalASTNode);
                                    }
                                }
                            }

                            // Renders a node as a DEFINE DATA line starting with its level number.
                            // REDEFINE gives "2 REDEFINE #X", FILLER gives "3 FILLER 5X" and a
                            // view gives "1 V VIEW OF" plus the DDM name. A field gives the level,
                            // symbol and a parenthesised format, length, DC part and array bounds,
                            // for example "2 #N (N7" + DC + "2/1:10)". Dynamic fields end with "
                            // DYNAMIC", constants with " CONST <>", and other node kinds give an
                            // empty string.
                            private String toLine(INaturalASTNode iNaturalASTNode) {
                                final StringBuffer fieldFormat = new StringBuffer(100);
                                String addDynamic = "";
                                String dimension;
                                if (iNaturalASTNode instanceof INaturalASTSymbolRedefineNode) {
                                    final INaturalASTSymbolRedefineNode naturalASTNode = (INaturalASTSymbolRedefineNode) iNaturalASTNode;
                                    return naturalASTNode.getLevelNumber() + " REDEFINE " + naturalASTNode.getSymbol(); // NON-NLS
                                } else if (iNaturalASTNode instanceof INaturalASTSymbolFillerNode) {
                                    final INaturalASTSymbolFillerNode naturalASTNode = (INaturalASTSymbolFillerNode) iNaturalASTNode;
                                    return naturalASTNode.getLevelNumber() + " FILLER " + naturalASTNode.getBytes() + "X"; // NON-NLS
                                } else if (iNaturalASTNode instanceof INaturalASTSymbolGroupNode) {
                                    final INaturalASTSymbolGroupNode naturalASTNode = (INaturalASTSymbolGroupNode) iNaturalASTNode;
                                    // An array group shows only its own bounds, for example "1 #G
                                    // (1:10)"; with only inherited bounds nothing is added.
                                    if (naturalASTNode.isArray()) {
                                        dimension = getAdditionalDimensions(naturalASTNode.getArrayDimensionDefinition().getDimensionList());
                                        if (dimension.length() > 0) {
                                            fieldFormat.append(" ("); // NON-NLS
                                            fieldFormat.append(dimension);
                                            fieldFormat.append(")"); // NON-NLS
                                        }
                                    }
                                    return naturalASTNode.getLevelNumber() + " " + naturalASTNode.getSymbol() + fieldFormat; // NON-NLS
                                } else if (iNaturalASTNode instanceof INaturalASTSymbolFieldNode) {
                                    final INaturalASTSymbolFieldNode naturalASTNode = (INaturalASTSymbolFieldNode) iNaturalASTNode;
                                    // Handle fields have no format or length; the line names the
                                    // handle kind instead.
                                    if (naturalASTNode.getFormat().equals(EFormat.GUI_HANDLE)) {
                                        return naturalASTNode.getLevelNumber() + " " + naturalASTNode.getSymbol() + " HANDLE OF GUI"; //$NON-NLS-1$ //$NON-NLS-2$
                                    }
                                    if (naturalASTNode.getFormat().equals(EFormat.OBJECT_HANDLE)) {
                                        return naturalASTNode.getLevelNumber() + " " + naturalASTNode.getSymbol() + " HANDLE OF OBJECT"; //$NON-NLS-1$ //$NON-NLS-2$
                                    }
                                    fieldFormat.append(" ("); // NON-NLS
                                    // A dynamic field shows only its format character, and "
                                    // DYNAMIC" follows the closing parenthesis, for example "(A)
                                    // DYNAMIC".
                                    if (naturalASTNode.isDynamic()) {
                                        addDynamic = " " + DEFINE_DATA_DYNAMIC; // NON-NLS
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                    } else if (naturalASTNode.getLengthAfterDC() == 0) {
                                        // With length 0 only the format character is shown;
                                        // otherwise the length follows, for example "A" and 20
                                        // give "A20".
                                        if (naturalASTNode.getLength() == 0) {
                                            fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                        } else {
                                            fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                            fieldFormat.append(naturalASTNode.getLength());
                                        }
                                    } else {
                                        // Digits after the DC are written as length, DC character
                                        // and those digits, for example 7 and 2 with DC "." give
                                        // "N7.2".
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                        fieldFormat.append(naturalASTNode.getLength());
                                        fieldFormat.append(this.dcCharacter);
                                        fieldFormat.append(naturalASTNode.getLengthAfterDC());
                                    }
                                    // Array bounds follow a slash inside the same parentheses, for
                                    // example "(A10/1:5)".
                                    if (naturalASTNode.isArray()) {
                                        dimension = getAdditionalDimensions(naturalASTNode.getArrayDimensionDefinition().getDimensionList());
                                        if (dimension.length() > 0) {
                                            fieldFormat.append('/');
                                            fieldFormat.append(dimension);
                                        }
                                    }
                                    return naturalASTNode.getLevelNumber() + " " + naturalASTNode.getSymbol() + fieldFormat + ")" + addDynamic; // NON-NLS
                                } else if (iNaturalASTNode instanceof INaturalASTSymbolConstNode) {
                                    final INaturalASTSymbolConstNode naturalASTNode = (INaturalASTSymbolConstNode) iNaturalASTNode;
                                    fieldFormat.append(" ("); // NON-NLS
                                    if (naturalASTNode.isDynamic()) {
                                        addDynamic = " " + DEFINE_DATA_DYNAMIC; // NON-NLS
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                    } else if (naturalASTNode.getLengthAfterDC() == 0) {
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                        fieldFormat.append(naturalASTNode.getLength());
                                    } else {
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                        fieldFormat.append(naturalASTNode.getLength());
                                        fieldFormat.append(this.dcCharacter);
                                        fieldFormat.append(naturalASTNode.getLengthAfterDC());
                                    }
                                    if (naturalASTNode.isArray()) {
                                        dimension = getAdditionalDimensions(naturalASTNode.getArrayDimensionDefinition().getDimensionList());
                                        if (dimension.length() > 0) {
                                            fieldFormat.append('/');
                                            fieldFormat.append(dimension);
                                        }
                                    }
                                    return naturalASTNode.getLevelNumber() + " " + naturalASTNode.getSymbol() + fieldFormat + ")" + addDynamic + " CONST <>"; // NON-NLS
                                } else if (iNaturalASTNode instanceof INaturalASTSymbolViewNode) {
                                    final INaturalASTSymbolViewNode naturalASTNode = (INaturalASTSymbolViewNode) iNaturalASTNode;
                                    return naturalASTNode.getLevelNumber() + " " + naturalASTNode.getSymbol() + " " + DEFINE_DATA_VIEW_OF + naturalASTNode.getDdmSymbol(); //$NON-NLS-1$ //$NON-NLS-2$
                                } else if (iNaturalASTNode instanceof INaturalASTSymbolDDMFieldNode) {
                                    final INaturalASTSymbolDDMFieldNode naturalASTNode = (INaturalASTSymbolDDMFieldNode) iNaturalASTNode;
                                    fieldFormat.append(" ("); // NON-NLS
                                    if (naturalASTNode.isDynamic()) {
                                        addDynamic = " " + DEFINE_DATA_DYNAMIC; // NON-NLS
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                    } else if (naturalASTNode.getLengthAfterDC() == 0) {
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                        fieldFormat.append(naturalASTNode.getLength());
                                    } else {
                                        fieldFormat.append(naturalASTNode.getFormat().getFormatChar().toUpperCase());
                                        fieldFormat.append(naturalASTNode.getLength());
                                        fieldFormat.append(this.dcCharacter);
                                        fieldFormat.append(naturalASTNode.getLengthAfterDC());
                                    }
                                    if (naturalASTNode.isArray()) {
                                        dimension = getAdditionalDimensions(naturalASTNode.getArrayDimensionDefinition().getDimensionList());
                                        if (dimension.length() > 0) {
                                            fieldFormat.append('/');
                                            fieldFormat.append(dimension);
                                        }
                                    }
                                    fieldFormat.append(')');
                                    fieldFormat.append(addDynamic);
                                    return naturalASTNode.getLevelNumber() + 32 + naturalASTNode.getSymbol() + fieldFormat; // NON-NLS
                                } else {
                                    return ""; //$NON-NLS-1$
                                }
                            }

                            // Joins the non-inherited dimensions as "lower:upper" with commas,
                            // writing "*" for a dynamic bound. For example, 1..10 and a dynamic
                            // upper bound give "1:10,1:*". A null list or only inherited
                            // dimensions give an empty string, so callers add no bounds.
                            private String getAdditionalDimensions(ArrayList<IDimension> dimensionList) {
                                final StringBuffer fieldFormat = new StringBuffer();
                                if (dimensionList != null) {
                                    String lower;
                                    String upper;
                                    IDimension dimensionDefinition;
                                    String nextDimension = ""; //$NON-NLS-1$
                                    for (final Iterator<IDimension> iterator = dimensionList.iterator(); iterator.hasNext();) {
                                        dimensionDefinition = iterator.next();
                                        // Inherited dimensions come from an enclosing array group
                                        // and are left out so they are not repeated on the member.
                                        if (!dimensionDefinition.isInherited()) {
                                            lower = Integer.toString(dimensionDefinition.getLowerBound());
                                            if (dimensionDefinition.isLowerBoundDynamic()) {
                                                lower = "*";
                                            }
                                            upper = Integer.toString(dimensionDefinition.getUpperBound());
                                            if (dimensionDefinition.isUpperBoundDynamic()) {
                                                upper = "*";
                                            }
                                            fieldFormat.append(nextDimension);
                                            fieldFormat.append(lower);
                                            fieldFormat.append(':');
                                            fieldFormat.append(upper);
                                            nextDimension = ",";
                                        }
                                    }
                                }
                                return fieldFormat.toString();
                            }
                        });
                    } catch (Exception e) {
                        naturalparserError = e.getMessage();
                        updateStatus(Messages.NaturalInsertDataFieldSelectionDialog_ParseEndedWithError + naturalparserError);
                    }

                }
            } catch (NaturalObjectException e) {
            } catch (IOException e1) {
            } catch (PalResultException e2) {
            } catch (ConnectionException e) {
            }
        }
    }

    @Override
    protected void okPressed() {

        // Saved in the static field so the next dialog opens with the same choice.
        lastOmitFormatLength = this.omitFormatLength.getSelection();
        this.generateDataDefinition = !this.omitFormatLength.getSelection();
        this.dataDefinitionSourceLines = new ArrayList<String>();
        TreeItem[] treeItems = this.rootTree.getItems();
        final ENaturalObjectType importedNaturalObjectType = (ENaturalObjectType) this.rootTree.getData();
        // With no type stored on the tree no object was ever loaded; returning early leaves the
        // dialog open and the line list empty.
        if (importedNaturalObjectType == null) {
            return;
        }
        // The comment names the type text and object name as shown in the fields.
        this.dataDefinitionSourceLines.add(Messages.NaturalInsertDataFieldSelectionDialog_PrefixComment + fileTypeText.getText() + " " + objectText.getText()); // //$NON-NLS-1$ //$NON-NLS-2$
        if (importedNaturalObjectType.isDDMType()) {
            // These asserts run only with assertions enabled; they state that a DDM tree has one
            // root holding the DDM model.
            assert treeItems.length == 1 : Messages.NaturalInsertDataFieldSelectionDialog_TreeViewOfDdmIsCorrupt;
            assert treeItems[0].getData() instanceof com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM : Messages.NaturalInsertDataFieldSelectionDialog_TreeViewOfDdmIsCorrupt;
            // Without the map flag, a checked view item produces "1 NAME VIEW OF NAME" and fields
            // start at level 2; an unchecked view lets its fields start at level 1.
            if (!this.generateDataDefinitionOfAMap) {
                int levelNumber;
                if (treeItems[0].getChecked()) {
                    this.dataDefinitionSourceLines.add(indentLevel(1) + treeItems[0].getText() + " " + DEFINE_DATA_VIEW_OF + treeItems[0].getText());
                    levelNumber = 2;
                } else {
                    levelNumber = 1;
                }
                treeItems = treeItems[0].getItems();
                if (!generateDataDefinition) {
                    // Three alternatives: a format and length followed by "/" inside parentheses,
                    // a whole parenthesised format and length or "(DYNAMIC)", and a standalone
                    // DYNAMIC word. For example, "F (N7.2/1:10)" becomes "F (1:10)", "G (A20)"
                    // becomes "G", and "H (A) DYNAMIC" becomes "H".
                    final Pattern omitFormLen = Pattern.compile("(?<=\\()[A-Za-z](?:\\d+(?:\\.\\d+)?)?/(?=[^)]*\\))|\\s*\\((?:[A-Za-z](?:\\d+(?:\\.\\d+)?)?|"+DEFINE_DATA_DYNAMIC+")\\)|\\s*\\b"+DEFINE_DATA_DYNAMIC+"\\b");
                    // Changes the item texts themselves, which generateDataDefinition then copies
                    // into the output.
                    cleanAllItems(treeItems, omitFormLen);
                }
                for (int ii = 0; ii < treeItems.length; ii++) {
                    generateDataDefinition(levelNumber, treeItems[ii]);
                }
            } else {
                // In map mode the view line is written whether or not the view item is checked,
                // and the fields below it are written as base field definitions at level 2.
                this.dataDefinitionSourceLines.add(indentLevel(1) + treeItems[0].getText() + " " + DEFINE_DATA_VIEW_OF + treeItems[0].getText());
                treeItems = treeItems[0].getItems();
                for (int ii = 0; ii < treeItems.length; ii++) {
                    generateDDMBaseFields(2, treeItems[ii]);
                }
            }
        } else {
            if (!this.generateDataDefinitionOfAMap) {
                final int levelNumber = 1;
                // Each checked item is written with its displayed text and a level taken from how
                // many checked ancestors it has.
                for (int ii = 0; ii < treeItems.length; ii++) {
                    generateDataDefinition(1, treeItems[ii]);
                }
            } else {
                for (int ii = 0; ii < treeItems.length; ii++) {
                    // Map mode writes each checked field as a level-1 line qualified with its
                    // level-1 parent.
                    generateDataDefinitionWithQualifierSyntax(treeItems[ii]);
                }
            }
            this.checkedASTNodes = new ArrayList<INaturalASTNode>();
            // Collected from the top of the tree in depth-first order, parents before children.
            addCheckedItems(this.rootTree.getItems(), this.checkedASTNodes);
        }
        this.dataDefinitionSourceLines.add(Messages.NaturalInsertDataFieldSelectionDialog_PostfixComment + fileTypeText.getText() + " " + objectText.getText()); // //$NON-NLS-1$ //$NON-NLS-2$
        super.okPressed();
    }

    /**
     * Return indentation.
     * 
     * @param myLevel
     * @return indent string
     */
    private String indentLevel(final int myLevel) {
        final StringBuffer indent = new StringBuffer();
        for (int ii = 0; ii < myLevel - 1; ii++) {
            indent.append("  ");
        }
        indent.append(myLevel);
        indent.append(' ');
        return indent.toString();
    }

    /**
     * Walks one item. A view node writes its own line at level 1 and its checked DDM fields at
     * level 2, and removes the view line again when no field was written. Any other item writes,
     * when checked and a field, one level-1 line prefixed with its level-1 parent's symbol and a
     * dot, then recurses into all children whether checked or not.
     */
    private void generateDataDefinitionWithQualifierSyntax(final TreeItem treeItem) {
        String level1ParentSymbol;
        TreeItem[] treeItems = treeItem.getItems();
        // Asserts, active only with assertions enabled, that this path runs in map mode and that
        // every item carries an AST node.
        assert this.generateDataDefinitionOfAMap : Messages.NaturalInsertDataFieldSelectionDialog_GenerateDataDefinitionOfMapMustBeTrue;
        final Object data = treeItem.getData();
        assert data instanceof INaturalASTNode : Messages.NaturalInsertDataFieldSelectionDialog_NoLinkedASTNode;
        final INaturalASTNode naturalASTNode = (INaturalASTNode) data;
        if (naturalASTNode instanceof INaturalASTSymbolViewNode) {
            this.dataDefinitionSourceLines.add(indentLevel(1) + treeItem.getText());
            final int count = this.dataDefinitionSourceLines.size();
            treeItems = treeItem.getItems();
            for (int ii = 0; ii < treeItems.length; ii++) {
                generateDDMBaseFields(2, treeItems[ii]);
            }
            // An unchanged size means no field line followed the view line, so the view line at
            // count-1 is taken back out.
            if (this.dataDefinitionSourceLines.size() == count) {
                this.dataDefinitionSourceLines.remove(count - 1);
            }
        } else {
            if (treeItem.getChecked() && naturalASTNode instanceof INaturalASTSymbolBaseNode) {
                final INaturalASTSymbolBaseNode naturalASTSymbolBaseNode = (INaturalASTSymbolBaseNode) naturalASTNode;
                level1ParentSymbol = "";
                if (naturalASTSymbolBaseNode.isField()) {
                    assert naturalASTNode instanceof INaturalASTSymbolFieldNode;
                    // A level-2 field #B under level-1 group #G is written as "1 #G.#B" followed
                    // by its format; a level-1 field gets no prefix.
                    if (naturalASTSymbolBaseNode.getLevelNumber() > 1) {
                        level1ParentSymbol = naturalASTSymbolBaseNode.getParentOnLevel1().getSymbol() + ".";
                    }
                    final String formatLengthIndex = toFormatLengthIndex((INaturalASTSymbolFieldNode) naturalASTNode);
                    this.dataDefinitionSourceLines.add(indentLevel(1) + level1ParentSymbol + naturalASTSymbolBaseNode.getSymbol() + " " + formatLengthIndex);
                }
            }
            for (int ii = 0; ii < treeItems.length; ii++) {
                generateDataDefinitionWithQualifierSyntax(treeItems[ii]);
            }
        }
    }

    /**
     * Builds "(format" then the length when the format has an external length and the field is not
     * dynamic, then the DC character and digits after it when there are any, then "/" and all
     * array bounds. It closes with ")" and adds " DYNAMIC " for dynamic fields.
     */
    private String toFormatLengthIndex(final INaturalDataDefinitionField naturalASTNode) {
        final StringBuffer formatLengthIndex = new StringBuffer(100);
        formatLengthIndex.append("(" + naturalASTNode.getFormat().getFormatString());
        if (EFormat.hasExternalLength(naturalASTNode.getFormat()) && !naturalASTNode.isDynamic()) {
            formatLengthIndex.append(naturalASTNode.getLength());
        }
        if (naturalASTNode.getLengthAfterDC() > 0) {
            // Reads the DC character from the loaded source's project, so it needs naturalSource
            // to be set.
            formatLengthIndex.append(this.naturalSource.getNaturalProject().getNaturalParserProperties().getDc());
            formatLengthIndex.append(naturalASTNode.getLengthAfterDC());
        }
        if (naturalASTNode.isArray()) {
            formatLengthIndex.append("/" + toIndex(naturalASTNode.getArrayDimensionDefinition().getDimensionList()));
        }
        formatLengthIndex.append(')');
        if (naturalASTNode.isDynamic()) {
            formatLengthIndex.append(" " + DEFINE_DATA_DYNAMIC + " ");
        }
        return formatLengthIndex.toString();
    }

    /**
     * Joins every dimension as "lower:upper" with commas and "*" for dynamic bounds. Unlike the
     * visitor's helper it keeps inherited dimensions, so for example bounds 1..3 and 1..10 give
     * "1:3,1:10".
     */
    private String toIndex(final ArrayList<IDimension> dimensionList) {
        final StringBuffer index = new StringBuffer();
        if (dimensionList != null) {
            String lower;
            String upper;
            IDimension dimensionDefinition;
            String nextDimension = ""; //$NON-NLS-1$
            for (final Iterator<IDimension> iterator = dimensionList.iterator(); iterator.hasNext();) {
                dimensionDefinition = iterator.next();
                lower = Integer.toString(dimensionDefinition.getLowerBound());
                if (dimensionDefinition.isLowerBoundDynamic()) {
                    lower = "*";
                }
                upper = Integer.toString(dimensionDefinition.getUpperBound());
                if (dimensionDefinition.isUpperBoundDynamic()) {
                    upper = "*";
                }
                index.append(nextDimension);
                index.append(lower);
                index.append(':');
                index.append(upper);
                nextDimension = ",";
            }
        }
        return index.toString();
    }

    /**
     * Writes a checked item at the given level with its children one level deeper. An unchecked
     * item writes nothing and passes its own level on, so checked children take its place. For
     * example, an unchecked level-1 group with a checked child writes that child at level 1.
     */
    private void generateDataDefinition(int levelNumber, final TreeItem treeItem) {
        TreeItem[] treeItems = treeItem.getItems();
        if (treeItem.getChecked()) {
            this.dataDefinitionSourceLines.add(indentLevel(levelNumber) + treeItem.getText());
            levelNumber++;
        }
        for (int ii = 0; ii < treeItems.length; ii++) {
            generateDataDefinition(levelNumber, treeItems[ii]);
        }
        if (treeItem.getChecked()) {
            levelNumber--;
        }
    }

    /**
     * Same level handling as generateDataDefinition. A checked DDM field node is written as its
     * symbol plus toFormatLengthIndex, and a checked DDM model field uses its base field
     * definition; items holding other data advance the level but write nothing.
     */
    private void generateDDMBaseFields(int levelNumber, final TreeItem treeItem) {
        TreeItem[] treeItems = treeItem.getItems();
        if (treeItem.getChecked()) {
            if (treeItem.getData() instanceof INaturalASTSymbolDDMFieldNode) {
                final INaturalASTSymbolDDMFieldNode naturalASTSymbolDDMFieldNode = (INaturalASTSymbolDDMFieldNode) treeItem.getData();
                final String formatLengthIndex = toFormatLengthIndex(naturalASTSymbolDDMFieldNode);
                this.dataDefinitionSourceLines.add(indentLevel(levelNumber) + naturalASTSymbolDDMFieldNode.getSymbol() + " " + formatLengthIndex);
            } else {
                if (treeItem.getData() instanceof IField) {
                    final IField ddmField = (IField) treeItem.getData();
                    this.dataDefinitionSourceLines.add(indentLevel(levelNumber) + ddmField.getDDMBaseFieldDefinition());
                }
            }
            levelNumber++;
        }
        for (int ii = 0; ii < treeItems.length; ii++) {
            generateDDMBaseFields(levelNumber, treeItems[ii]);
        }
        if (treeItem.getChecked()) {
            levelNumber--;
        }
    }

    /**
     * (Define Data) The lines to insert.
     * 
     * @return
     */
    public Object[] getDataDefinitionSourceLines() {
        // Null when okPressed never ran, for example after Cancel.
        if (this.dataDefinitionSourceLines == null) {
            return null;
        }
        // Returns a String array typed as Object[], in the order the lines were generated.
        return this.dataDefinitionSourceLines.toArray(new String[this.dataDefinitionSourceLines.size()]);
    }

    /**
     * (Define Data) Recursively add all checked items.
     * 
     * @param items
     * @param astNodes
     */
    private void addCheckedItems(TreeItem[] items, final List<INaturalASTNode> astNodes) {
        for (final TreeItem item : items) {
            if (item.getChecked() && item.getData() instanceof INaturalASTNode) {
                astNodes.add((INaturalASTNode) item.getData());
            }
            addCheckedItems(item.getItems(), astNodes);
        }
    }

    /** List of checked Natural AST nodes (Define Data). */
    public List<INaturalASTNode> getCheckedASTNodes() {
        // Null unless okPressed ran for a non-DDM source.
        return this.checkedASTNodes;
    }

    public ENaturalObjectType[] getNaturalObjectTypeChars() {
        // With "*" every offered type is returned in a cloned array; otherwise a one-element array
        // holds the current type.
        if (this.fileTypeText.getText().equalsIgnoreCase(ALLTYPES)) {
            return this.naturalObjectTypes.clone();
        } else {
            return new ENaturalObjectType[] { getNaturalObjectType() };
        }
    }

    /**
     * @return the libraryName
     */
    public String getLibraryName() {
        return this.libraryText.getText();
    }

    /**
     * @return the natural object type
     */
    public ENaturalObjectType getNaturalObjectType() {
        // _NONE when no type filter is chosen.
        return this.naturalObjectType;
    }

    /**
     * @param naturalObjectType the natural object type to set
     */
    public void setNaturalObjectType(final ENaturalObjectType naturalObjectType) {
        // A new type drops the loaded source unless that source already has this type.
        // getNaturalSource is called only for its side effect: resolving the name with the new
        // type and rebuilding the tree.
        this.naturalObjectType = naturalObjectType;
        if (this.naturalSource == null || !this.naturalSource.getType().equals(naturalObjectType)) {
            this.setNaturalSource(null);
            getNaturalSource();
        }
    }

    /**
     * @return the projectName
     */
    public String getProjectName() {
        return this.projectText.getText();
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        // Mirrors the name field, updated by its modify listener.
        return this.objectName;
    }

    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(final String objectName) {
        // Any name that differs from the loaded source's name, ignoring case, drops the source and
        // resolves the new name.
        this.objectName = objectName;
        if (this.naturalSource == null || !this.naturalSource.getName().equalsIgnoreCase(objectName)) {
            this.setNaturalSource(null);
            getNaturalSource();
        }
    }

    public INaturalParserInternal getNaturalParser() {
        // Created on first use with the parser settings of the current source's project, so the
        // first call needs naturalSource to be set. The listener keeps the first error and, while
        // no error exists, the latest warning.
        if (this.naturalParser == null) {
            this.naturalParser = NaturalParserInternalFactory.create();
            this.naturalParser.resetMessageListeners();
            this.naturalParser.resetTokenListeners();
            this.naturalParser.setNaturalParserProperties(naturalSource.getNaturalProject().getNaturalParserProperties());
            this.naturalParser.setNaturalParserIdentifierProperties(naturalSource.getNaturalProject().getNaturalParserProperties().getParserIdentifier());
            this.naturalParser.setObjectProvider(getObjectProvider());
            // Stops parsing at the end of the data definition; only the DEFINE DATA part is needed
            // for the tree.
            this.naturalParser.setTerminateAtEndDataDefinition(true);
            this.naturalParser.addMessageListener(new IMessageListener() {
                public void add(final NatMessages natMessage) {
                    // Once an error is recorded, later errors and warnings are ignored.
                    if (naturalparserError == null) {
                        switch (natMessage.getMessage().getMsgType()) {
                            case ERROR:
                                naturalparserError = natMessage.toString();
                                break;
                            case WARNING:
                                naturalparserWarning = natMessage.toString();
                                break;
                            default:
                                break;
                        }
                    }
                }

                public void start() {
                    // Each parse run starts with both messages cleared.
                    naturalparserError = null;
                    naturalparserWarning = null;
                }

                public void stop() {
                }
            });
        }
        // Set again on every call because setNaturalLibrary may have replaced the provider since
        // the parser was created.
        this.naturalParser.setObjectProvider(getObjectProvider());
        return this.naturalParser;
    }

    public INaturalBuilderObjectProviderX getObjectProvider() {
        return this.objectProvider;
    }

    public void setObjectProvider(final INaturalBuilderObjectProviderX objectProvider) {
        // The previous provider is reset before it is replaced, and close does the same for the
        // last one.
        if (this.objectProvider != null) {
            this.objectProvider.reset();
        }
        this.objectProvider = objectProvider;
    }

    public INaturalSource getNaturalSource() {
        // Resolves only when no source is held: first from the library by name and type, then
        // through the project's builder. A result that is not an INaturalSource leaves the source
        // null. The tree is rebuilt either way, but a NaturalLibraryException leaves it as it was.
        if (this.naturalSource == null) {
            try {
                INaturalObject naturalObject = this.naturalLibrary.getNaturalObject(getObjectName(), getNaturalObjectType());
                if (naturalObject == null) {
                    final INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(this.naturalLibrary.getNaturalProject().getProject());
                    naturalObject = naturalBuilder.getNaturalObjectByName(this.naturalLibrary, getObjectName(), getNaturalObjectType());
                }
                if (naturalObject instanceof INaturalSource) {
                    this.naturalSource = (INaturalSource) naturalObject;
                } else {
                    this.naturalSource = null;
                }
                naturalSourceChanged();
            } catch (NaturalLibraryException e1) {
                this.naturalSource = null;
            }
        }
        return this.naturalSource;
    }

    public void setNaturalSource(final INaturalSource naturalSource) {
        // Setting null clears and disables the tree; a real source loads its fields.
        this.naturalSource = naturalSource;
        naturalSourceChanged();
    }

    public INaturalProject getNaturalProject() {
        return this.naturalProject;
    }

    public void setNaturalProject(final INaturalProject naturalProject) {
        this.naturalProject = naturalProject;
        // Also updates the project field, showing an empty text for null.
        this.projectText.setText(naturalProject != null ? naturalProject.getName() : "");
    }

    public INaturalLibrary getNaturalLibrary() {
        return this.naturalLibrary;
    }

    public void setNaturalLibrary(final INaturalLibrary naturalLibrary) {
        // A new provider is built only when the library is null or differs from the current one,
        // so setting the same library keeps the provider.
        if ((naturalLibrary == null) || (!naturalLibrary.equals(this.naturalLibrary))) {
            setObjectProvider((naturalLibrary != null ? NaturalBuilder.createObjectProviderX(naturalLibrary) : null));
        }
        this.naturalLibrary = naturalLibrary;
        // The constructor calls this before the widgets exist, so the text is only set once
        // libraryText is created.
        if (this.libraryText != null) {
            this.libraryText.setText(naturalLibrary != null ? naturalLibrary.getName() : "");
        }
    }

    /**
     * @return the defineDataStatement
     */
    public boolean isDefineDataStatement() {
        // Set by the parser visitor when a DEFINE DATA statement is visited; addNode checks it
        // before adding items.
        return this.defineDataStatement;
    }

    /**
     * @param defineDataStatement the defineDataStatement to set
     */
    public void setDefineDataStatement(final boolean defineDataStatement) {
        this.defineDataStatement = defineDataStatement;
    }

    /**
     * Returns false at the first rule a checked item breaks and records the item and message. A
     * checked leaf fails when it is a control, handle or X-array field, or when its nearest
     * periodic group ('P') ancestor is unchecked. A checked group fails when no leaf below it is
     * checked. Children are validated in order, stopping at the first failure.
     */
    private boolean validateItem(final TreeItem treeItem) {
        if (treeItem.getItemCount() == 0) { // leaf
            if (treeItem.getChecked()) {
                if (treeItem.getData() instanceof INaturalDataDefinitionField) {
                    final INaturalDataDefinitionField naturalDataDefinitionField = (INaturalDataDefinitionField) treeItem.getData();
                    if ((naturalDataDefinitionField.getFormat() == EFormat.CONTROL) || (naturalDataDefinitionField.isHandle())) {
                        this.invalidTreeItem = treeItem;
                        this.invalidSelectionMessage = Messages.NaturalInsertDataFieldSelectionDialog_FieldNotimportable;
                        return false;
                    } else if (naturalDataDefinitionField.isXArray()) {
                        this.invalidTreeItem = treeItem;
                        this.invalidSelectionMessage = Messages.NaturalInsertDataFieldSelectionDialog_FieldNotimportable;
                        return false;
                    }
                }
                TreeItem parentItem = treeItem.getParentItem();
                // The upward walk stops at the nearest 'P' ancestor; periodic groups further up
                // are not checked.
                while (parentItem != null) {
                    final Object data = parentItem.getData();
                    if (data instanceof IField) {
                        if (((IField) data).getType() == 'P') {
                            if (!parentItem.getChecked()) {
                                this.invalidTreeItem = parentItem;
                                this.invalidSelectionMessage = Messages.NaturalInsertDataFieldSelectionDialog_PeriodicGroupMustAlsoBeSelected;
                                return false;
                            }
                            break;
                        }
                    }
                    parentItem = parentItem.getParentItem();
                }
            }
        } else { // group
            if (treeItem.getChecked()) {
                // For example, a checked group whose only checked descendants are inner groups
                // fails, because only leaves count.
                if (!hasASelectedBaseField(treeItem)) {
                    this.invalidTreeItem = treeItem;
                    this.invalidSelectionMessage = Messages.NaturalInsertDataFieldSelectionDialog_NoSelectedBaseFieldForItem;
                    return false;
                }
            }
            final TreeItem[] treeItems = treeItem.getItems();
            for (int ii = 0; ii < treeItems.length; ii++) {
                if (!validateItem(treeItems[ii])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when any leaf in the subtree is checked. Checked inner items do not count, and an
     * unchecked leaf gives false.
     */
    private boolean hasASelectedBaseField(final TreeItem treeItem) {
        if (treeItem.getItemCount() == 0) { // leaf
            return treeItem.getChecked();
        } else { // group
            final TreeItem[] treeItems = treeItem.getItems();
            for (int ii = 0; ii < treeItems.length; ii++) {
                if (hasASelectedBaseField(treeItems[ii])) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected boolean isPageComplete() {
        // No source means nothing can be imported, so OK is not possible.
        if (this.naturalSource == null) {
            return false;
        }
        // With a parser warning the page counts as complete and the superclass check is skipped.
        if (this.naturalparserWarning != null) {
            return true;
        }
        return super.isPageComplete();
    }

    @Override
    public boolean close() {
        // Resets the object provider before the dialog closes, whether or not OK was pressed.
        if (this.objectProvider != null) {
            this.objectProvider.reset();
        }
        return super.close();
    }
}
