/*
 * Provides a form section where the user views and edits exclude rules for a selected Natural
 * file, object, folder, library or project, as a checkbox tree of object types plus a list of name
 * patterns. refresh works out the path label and the library-level and folder-level type and name
 * arrays from NaturalProjectExcludes. setExcludeTypesAndNamePattern then stores copies of those
 * arrays and, through setExcludeTypeAndNamePattern, loads one of the two sets into the widgets,
 * chosen by the Library/Folder radio buttons. Each user edit (check change, add, modify, delete,
 * clear) ends in setDirtyFlag, which picks the holder of the rule and records the widget contents
 * as an undoable ExcludesOperation. The set last loaded is passed as that operation's old value.
 * createControls must run before refresh, because every widget field is assigned there.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.ide.editors.excludes.undo.ExcludesOperation;
import com.zallador.naturalone.natural.ide.editors.excludes.undo.IExcludesOperation;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section for editing the exclude patterns.
 */
public class ExcludesPatternSection extends ExcludesEditorAbstractSection implements IExcludesOperation {
    /**
     * Text of the radio button that switches the editor to the rule kept on the folder itself;
     * unlike LIBRARY it is never extended with a name.
     */
    private static final String FOLDER = Messages.getString("ExcludesPatternSection.0");

    /**
     * Base text of the library radio button; setExcludeTypesAndNamePattern appends the library
     * name in parentheses when a library can be derived from the selection.
     */
    private static final String LIBRARY = Messages.getString("ExcludesPatternSection.1");

    /**
     * Name of the node that groups every source type under the all-file-types node of the full
     * type tree.
     */
    private static final String SOURCE_TYPES = Messages.getString("ExcludesPatternSection.2");

    /**
     * Name of the top node of the full type tree; that node carries the ANY type, and checking it
     * makes getExcludeTypes return ANY alone.
     */
    private static final String ALL_FILE_TYPES = Messages.getString("ExcludesPatternSection.3");

    /**
     * Checkbox tree of NaturalObjectTypeTree nodes; its checked elements are what getExcludeTypes
     * and getExcludeTypesArray read back when a change is recorded.
     */
    private CheckboxTreeViewer allFileTypes;

    private Section section;

    /**
     * Backing list of name patterns and at the same time the input object of selectionTree, so it
     * is changed in place and the viewer refreshed rather than given a new input.
     */
    private ArrayList<String> excludeList;

    /**
     * Table viewer listing excludeList; its first selected string feeds patternText and enables
     * the Modify and Delete buttons.
     */
    private StructuredViewer selectionTree;

    private Text patternText;

    /**
     * When false, the selection listener of selectionTree ignores events; the Add handler turns it
     * off while selecting the new pattern so the text field isn't refilled with it.
     */
    private boolean selectionChangedEnabled = true;

    private Button radioLibrary;

    private Button radioFolder;

    /**
     * Copy of the library-level name patterns last passed to setExcludeTypesAndNamePattern;
     * together with the three arrays below it is what the radio listeners reload, not the current
     * widget state.
     */
    private String[] libraryNamePatterns;

    private ENaturalObjectType[] libraryTypePatterns;

    private String[] folderNamePatterns;

    private ENaturalObjectType[] folderTypePatterns;

    private Label typeLabel;

    private Composite containerNamePattern;

    private Composite containerToplevel;

    /**
     * Object whose rules are shown, as passed by refresh: an INaturalObject, IFile, IFolder,
     * INaturalLibrary or INaturalProject; setDirtyFlag derives the holder of the recorded rule
     * from it.
     */
    private Object selectedObject;

    /**
     * Label with the selected path; its text is also compared with selectedPath to decide whether
     * the widgets need a full reset.
     */
    private Label path;

    /**
     * Created lazily by getBold together with normalFont; both stay null until a radio button is
     * first marked or unmarked.
     */
    private Font boldFont = null;

    private Font normalFont = null;

    private Button buttonAdd;

    private Button buttonModify;

    private Button buttonDelete;

    private Button buttonClear;

    /**
     * Type and name set last loaded into the widgets; createOperation passes these two arrays as
     * the old values of every recorded change.
     */
    private ENaturalObjectType[] givenTypePatterns;

    private String[] givenNamePatterns;

    /**
     * Path whose contents are loaded now; a later call for the same non-empty path skips the reset
     * of the text field, tree input and radio state.
     */
    private String selectedPath = ""; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param parent cannot be <code>null</code>
     * @param page cannot be <code>null</code>
     */
    public ExcludesPatternSection(final Composite parent, final IExcludesEditorTemplatePage page) {
        super(parent, page);
    }

    /**
     * Builds the widgets once: a caption with the path label, the Library/Folder radios, the type
     * check tree and, below it, the name-pattern editor with its table and four buttons. The
     * section starts disabled and its client hidden; setExcludeTypesAndNamePattern enables and
     * shows them once something is selected. Each edit listener ends with setDirtyFlag, so one
     * user action yields one recorded operation.
     */
    @Override
    protected void createControls() {
        FormToolkit toolkit = getManagedForm().getToolkit();
        section = getSection();

        // Section layout constraints
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        section.setLayoutData(gd);
        section.setText(Messages.getString("ExcludesPatternSection.5")); //$NON-NLS-1$
        // Stays disabled, with the client hidden below, until the first selection arrives through
        // refresh.
        section.setEnabled(false);

        containerToplevel = toolkit.createComposite(section, 4);
        containerToplevel.setVisible(false);

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginRight = 0;
        layout.numColumns = 1;

        containerToplevel.setLayout(layout);
        section.setClient(containerToplevel);

        Composite captionComposite = toolkit.createComposite(containerToplevel);
        captionComposite.setLayout(new GridLayout(2, false));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        captionComposite.setLayoutData(gd);

        toolkit.createLabel(captionComposite, Messages.getString("ExcludesPatternSection.6")); //$NON-NLS-1$
        // Placeholder until refresh writes the path of the selection into this label.
        path = toolkit.createLabel(captionComposite, "(none)"); //$NON-NLS-1$
        gd = new GridData(GridData.FILL_HORIZONTAL);
        path.setLayoutData(gd);

        Composite radioComposite = toolkit.createComposite(containerToplevel);
        radioComposite.setLayout(new FillLayout());
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        radioComposite.setLayoutData(gd);

        radioLibrary = toolkit.createButton(radioComposite, LIBRARY, SWT.RADIO);
        // Library is the default choice; setExcludeTypesAndNamePattern may later select Folder
        // instead.
        radioLibrary.setSelection(true);
        radioLibrary.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Reloads the check tree and the pattern list from the stored library-level arrays
                // captured by the last setExcludeTypesAndNamePattern call; edits made since then
                // are not part of those arrays.
                setExcludeTypeAndNamePattern(libraryTypePatterns, libraryNamePatterns);
            }
        });

        radioFolder = toolkit.createButton(radioComposite, FOLDER, SWT.RADIO);
        radioFolder.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Same as the library listener, but loads the folder-level arrays into the
                // widgets.
                setExcludeTypeAndNamePattern(folderTypePatterns, folderNamePatterns);
            }
        });

        typeLabel = toolkit.createLabel(containerToplevel, Messages.getString("ExcludesPatternSection.8"), SWT.NONE); //$NON-NLS-1$
        gd = new GridData(GridData.FILL_HORIZONTAL);
        typeLabel.setLayoutData(gd);

        Composite treeComposite = toolkit.createComposite(containerToplevel);
        treeComposite.setLayout(new FillLayout());
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        gd.minimumHeight = 50;
        treeComposite.setLayoutData(gd);

        // SWT.CHECK gives each tree node a checkbox; a grayed checkbox marks a parent whose
        // children are only partly checked.
        allFileTypes = new CheckboxTreeViewer(toolkit.createTree(treeComposite, SWT.BORDER | SWT.CHECK));

        gd = new GridData(GridData.FILL_BOTH);

        allFileTypes.addCheckStateListener(new ICheckStateListener() {

            // keeps in sync parent and children relationship and grey state
            public void checkStateChanged(final CheckStateChangedEvent event) {
                if (event.getElement() instanceof NaturalObjectTypeTree) {
                    NaturalObjectTypeTree aNaturalObjectTypeTree = (NaturalObjectTypeTree) event.getElement();
                    checkAllChildren(aNaturalObjectTypeTree, event);
                    checkAllParents(aNaturalObjectTypeTree.getParent(), event);
                }
                setDirtyFlag();
            }

            // Reports whether every child is checked, taking the clicked child's state from the
            // event instead of the viewer; a node without children yields true.
            private boolean allChildrenChecked(final NaturalObjectTypeTree aNaturalObjectTypeTree, final CheckStateChangedEvent event) {
                NaturalObjectTypeTree[] allChildren = aNaturalObjectTypeTree.getChildren();
                for (int i = 0; i < allChildren.length; i++) {
                    if (allChildren[i].equals(event.getElement())) {
                        if (!event.getChecked()) {
                            return false;
                        }
                    } else {
                        if (!allFileTypes.getChecked(allChildren[i])) {
                            return false;
                        }
                    }
                }
                return true;
            }

            // Reports whether any child is checked or grayed; the clicked child counts only by the
            // event's checked value, the others by their checked or grayed state in the viewer.
            private boolean oneChildrenChecked(final NaturalObjectTypeTree aNaturalObjectTypeTree, final CheckStateChangedEvent event) {
                NaturalObjectTypeTree[] allChildren = aNaturalObjectTypeTree.getChildren();
                for (int i = 0; i < allChildren.length; i++) {
                    if (allChildren[i].equals(event.getElement())) {
                        if (event.getChecked()) {
                            return true;
                        }
                    } else {
                        if (allFileTypes.getChecked(allChildren[i]) || allFileTypes.getGrayed(allChildren[i])) {
                            return true;
                        }
                    }
                }
                return false;
            }

            // Gives every descendant the clicked node's new check state, depth first; the grayed
            // mark of each parent passed is cleared only when checking, so unchecking leaves
            // grayed marks as they were.
            private void checkAllChildren(final NaturalObjectTypeTree aNaturalObjectTypeTree, final CheckStateChangedEvent event) {
                NaturalObjectTypeTree[] allChildren = aNaturalObjectTypeTree.getChildren();
                boolean checked = event.getChecked();
                for (int i = 0; i < allChildren.length; i++) {
                    allFileTypes.setChecked(allChildren[i], checked);
                    if (checked) {
                        allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
                    }
                    checkAllChildren(allChildren[i], event);
                }
            }

            // Walks from the given node upward; the walk also reaches the invisible root used as
            // viewer input, where setChecked finds no tree item and has no effect, and the root's
            // null parent ends the recursion. Example: with two source types, checking one leaves
            // Source types unchecked but grayed, and All file types unchecked and grayed because
            // one of its children is grayed.
            private void checkAllParents(final NaturalObjectTypeTree aNaturalObjectTypeTree, final CheckStateChangedEvent event) {
                if (aNaturalObjectTypeTree != null) {
                    // if all children checked ==> checked, else unchecked
                    if (allChildrenChecked(aNaturalObjectTypeTree, event)) {
                        allFileTypes.setChecked(aNaturalObjectTypeTree, true);
                        allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
                    } else {
                        allFileTypes.setChecked(aNaturalObjectTypeTree, false);
                        // if one child checked or grayed ==> grayed, else not grayed
                        if (oneChildrenChecked(aNaturalObjectTypeTree, event)) {
                            allFileTypes.setGrayed(aNaturalObjectTypeTree, true);
                        } else {
                            allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
                        }
                    }
                    checkAllParents(aNaturalObjectTypeTree.getParent(), event);
                }
            }
        });
        // Content comes straight from NaturalObjectTypeTree nodes; the input root itself is not
        // shown, its children become the top-level items.
        allFileTypes.setContentProvider(new ITreeContentProvider() {

            public void dispose() {
                // do nothing
            }

            public Object[] getChildren(final Object parentElement) {
                if (parentElement instanceof NaturalObjectTypeTree) {
                    return ((NaturalObjectTypeTree) parentElement).getChildren();
                }
                return new Object[0];
            }

            public Object[] getElements(final Object inputElement) {
                if (inputElement instanceof NaturalObjectTypeTree) {
                    return ((NaturalObjectTypeTree) inputElement).getChildren();
                }
                return new Object[0];
            }

            public Object getParent(final Object element) {
                if (element instanceof NaturalObjectTypeTree) {
                    return ((NaturalObjectTypeTree) element).getParent();
                }
                return null;
            }

            public boolean hasChildren(final Object element) {
                if (element instanceof NaturalObjectTypeTree) {
                    return ((NaturalObjectTypeTree) element).hasChildren();
                }
                return false;
            }

            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
                // do nothing
            }
        });

        // The item text is the node name; the root's empty name never appears because the root is
        // not an item.
        allFileTypes.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(final ViewerCell cell) {
                Object element = cell.getElement();
                if (element instanceof NaturalObjectTypeTree) {
                    cell.setText(((NaturalObjectTypeTree) element).getName());
                }
            }
        });

        containerNamePattern = toolkit.createComposite(containerToplevel, 4);

        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginRight = 0;
        layout.numColumns = 3;

        containerNamePattern.setLayout(layout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        containerNamePattern.setLayoutData(gd);

        Composite compositePattern = toolkit.createComposite(containerNamePattern);
        compositePattern.setLayout(new FillLayout());
        gd = new GridData();
        gd.horizontalSpan = 3;
        compositePattern.setLayoutData(gd);

        toolkit.createLabel(compositePattern, Messages.getString("ExcludesPatternSection.9")); //$NON-NLS-1$

        toolkit.createLabel(containerNamePattern, Messages.getString("ExcludesPatternSection.10"), SWT.NONE); //$NON-NLS-1$

        patternText = toolkit.createText(containerNamePattern, "", SWT.BORDER | SWT.SINGLE); //$NON-NLS-1$
        gd = new GridData(GridData.FILL_HORIZONTAL);
        patternText.setLayoutData(gd);
        patternText.setEditable(true);
        // Enables Add only for non-empty text that differs from the first selected pattern; the
        // untrimmed text is compared here, while the Add handler trims it before use.
        patternText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                if (patternText.getText().length() > 0) {
                    ISelection selection = selectionTree.getSelection();
                    if (selection instanceof StructuredSelection) {
                        StructuredSelection aStructuredSelection = (StructuredSelection) selection;
                        Object firstElement = aStructuredSelection.getFirstElement();
                        // Text equal to the selected pattern offers nothing new to add, so Add is
                        // disabled and the method stops early.
                        if ((firstElement instanceof String) && (((String) firstElement).equals(patternText.getText()))) {
                            buttonAdd.setEnabled(false);
                            return;
                        }
                    }
                    buttonAdd.setEnabled(true);
                } else {
                    buttonAdd.setEnabled(false);
                }
            }
        });
        toolkit.createLabel(containerNamePattern, "", SWT.NONE); //$NON-NLS-1$

        Composite compositePatternTree = toolkit.createComposite(containerNamePattern);
        compositePatternTree.setLayout(new FillLayout());
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        compositePatternTree.setLayoutData(gd);

        // Multi-selection table; the handlers below only ever act on the first selected element.
        selectionTree = new TableViewer(compositePatternTree, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        // Turns the ArrayList input into a string array of its elements; any other input shows an
        // empty table.
        selectionTree.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(final Object inputElement) {
                if (inputElement instanceof ArrayList) {
                    return ((ArrayList) inputElement).toArray(new String[((ArrayList) inputElement).size()]);
                }
                return new Object[0];
            }

            public void dispose() {
                // does nothing
            }

            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
                // does nothing
            }
        });
        selectionTree.addSelectionChangedListener(new ISelectionChangedListener() {

            // Copies the first selected pattern into the field and selects all of its text, so
            // typing replaces it for a Modify; an empty selection disables Modify and Delete.
            // Clear is enabled whenever the list is non-empty, whatever the selection.
            public void selectionChanged(final SelectionChangedEvent event) {
                if (selectionChangedEnabled) {
                    if (event.getSelection() instanceof StructuredSelection) {
                        StructuredSelection aStructuredSelection = (StructuredSelection) event.getSelection();
                        Object firstElement = aStructuredSelection.getFirstElement();
                        if (firstElement instanceof String) {
                            String firstElementString = (String) firstElement;
                            patternText.setText(firstElementString);
                            patternText.setFocus();
                            patternText.setSelection(0, firstElementString.length());
                            buttonModify.setEnabled(true);
                            buttonDelete.setEnabled(true);
                        } else {
                            buttonModify.setEnabled(false);
                            buttonDelete.setEnabled(false);
                        }
                    }
                    buttonClear.setEnabled(excludeList.size() > 0);
                }
            }
        });

        // Plain text labels without images; the elements are the pattern strings themselves.
        selectionTree.setLabelProvider(new ILabelProvider() {

            public Image getImage(final Object element) {
                return null;
            }

            public String getText(final Object element) {
                if (element instanceof String) {
                    return (String) element;
                }
                return null;
            }

            public void addListener(final ILabelProviderListener listener) {
                // don't do anything
            }

            public void dispose() {
                // don't do anything
            }

            public boolean isLabelProperty(final Object element, final String property) {
                return false;
            }

            public void removeListener(final ILabelProviderListener listener) {
                // don't do anything
            }
        });

        // This same list instance stays the viewer input for the life of the section; later
        // changes go through clear, add, set and remove on it.
        excludeList = new ArrayList<String>();
        selectionTree.setInput(excludeList);

        Composite buttonContainer = toolkit.createComposite(containerNamePattern, 4);

        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginRight = 0;
        layout.numColumns = 1;

        buttonContainer.setLayout(layout);
        gd = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
        buttonContainer.setLayoutData(gd);

        buttonAdd = toolkit.createButton(buttonContainer, Messages.getString("ExcludesPatternSection.13"), SWT.PUSH); //$NON-NLS-1$
        buttonAdd.setEnabled(false);
        buttonAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonAdd.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Trims before adding; a duplicate is not added again but is still selected so the
                // user sees where it already is. Example: typing " ab* " adds "ab*"; typing "ab*"
                // again leaves the list unchanged, selects the existing row and empties the field
                // without recording anything.
                String newPattern = patternText.getText().trim();
                if (newPattern.length() > 0) {
                    if (!excludeList.contains(newPattern)) {
                        excludeList.add(newPattern);
                        selectionTree.setSelection(null);
                        selectionTree.refresh();
                        setDirtyFlag();
                    }
                    // With the listener muted, selecting the new pattern doesn't copy it back into
                    // the field, which is emptied right after.
                    selectionChangedEnabled = false;
                    selectionTree.setSelection(new StructuredSelection(newPattern), true);
                    // Emptying the field fires the modify listener, which disables Add again until
                    // new text is typed.
                    patternText.setText(""); //$NON-NLS-1$
                    selectionChangedEnabled = true;
                }
            }
        });
        buttonModify = toolkit.createButton(buttonContainer, Messages.getString("ExcludesPatternSection.15"), SWT.PUSH); //$NON-NLS-1$
        buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonModify.setEnabled(false);
        buttonModify.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Replaces the selected pattern with the field text if that text is non-empty and
                // not already in the list; the text is not trimmed here. The last occurrence of
                // the selected string is replaced, which is the only one, since Add never inserts
                // duplicates.
                String newPattern = patternText.getText();
                if (newPattern.length() > 0 && !excludeList.contains(newPattern)) {
                    ISelection selection = selectionTree.getSelection();
                    if (selection instanceof StructuredSelection) {
                        StructuredSelection aStructuredSelection = (StructuredSelection) selection;
                        Object firstElement = aStructuredSelection.getFirstElement();
                        if ((firstElement instanceof String) && excludeList.contains((String) firstElement)) {
                            // Emptying the field fires the modify listener while the old pattern
                            // is still selected, so Add ends up disabled.
                            patternText.setText(""); //$NON-NLS-1$
                            int index = excludeList.lastIndexOf(firstElement);
                            excludeList.set(index, newPattern);
                            selectionTree.refresh();
                            // This selection runs the active selection listener, which puts the
                            // new pattern back into the field, fully selected, and enables Modify
                            // and Delete.
                            selectionTree.setSelection(new StructuredSelection(newPattern), true);
                            setDirtyFlag();
                        }
                    }
                }
            }
        });
        buttonDelete = toolkit.createButton(buttonContainer, Messages.getString("ExcludesPatternSection.17"), SWT.PUSH); //$NON-NLS-1$
        buttonDelete.setEnabled(false);
        buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonDelete.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Deletes only the first selected pattern, even when several rows are selected,
                // then empties the field and records the new list.
                ISelection selection = selectionTree.getSelection();
                if (selection instanceof StructuredSelection) {
                    StructuredSelection aStructuredSelection = (StructuredSelection) selection;
                    Object firstElement = aStructuredSelection.getFirstElement();
                    if ((firstElement instanceof String) && excludeList.contains((String) firstElement)) {
                        int index = excludeList.lastIndexOf(firstElement);
                        excludeList.remove(index);
                        patternText.setText(""); //$NON-NLS-1$
                        selectionTree.refresh();
                        setDirtyFlag();
                    }
                }
            }
        });
        buttonClear = toolkit.createButton(buttonContainer, Messages.getString("ExcludesPatternSection.19"), SWT.PUSH); //$NON-NLS-1$
        buttonClear.setEnabled(false);
        buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonClear.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Empties the whole pattern list; the type checks are left as they are, so the
                // recorded operation still carries them.
                excludeList.clear();
                patternText.setText(""); //$NON-NLS-1$
                selectionTree.refresh();
                setDirtyFlag();
            }
        });
    }

    /**
     * Updates this exclude pattern section of the Natural master page with the given element.
     *
     * @param aSelectedObject may be <code>null</code>
     * @param editorProjectExcludes cannot be <code>null</code>
     */
    public void refresh(final Object aSelectedObject, final NaturalProjectExcludes editorProjectExcludes) {
        // Holds the object whose rules are shown; an IFile is replaced by its INaturalObject when
        // one can be created.
        Object aSelectedObjectTmp = aSelectedObject;
        boolean aFileTypePattern = false;
        String aPath = ""; //$NON-NLS-1$
        // default values
        String[] aFolderNamePatterns = new String[0];
        // Empty arrays mean no rule; they stay empty for any level whose holder has no excludes,
        // and for a null or unrecognised selection.
        ENaturalObjectType[] aFolderTypesPatterns = new ENaturalObjectType[0];
        String[] aLibraryNamePatterns = new String[0];
        ENaturalObjectType[] aLibraryTypesPatterns = new ENaturalObjectType[0];

        // A file or Natural object gets an all-or-nothing rule: when it has excludes, the library
        // arrays carry just ANY and no names, and the folder arrays stay empty.
        if (aSelectedObjectTmp instanceof IFile) {
            IFile file = (IFile) aSelectedObjectTmp;
            aFileTypePattern = true;
            aPath = file.getFullPath().toString();
            try {
                // If creation fails with either exception, the IFile itself stays selected, its
                // path is still shown, and no rule is marked.
                INaturalObject naturalObject = NaturalObject.create(file);
                aSelectedObjectTmp = naturalObject;
                if (editorProjectExcludes.hasExcludes(naturalObject)) {
                    aLibraryNamePatterns = new String[0];
                    aLibraryTypesPatterns = new ENaturalObjectType[] {ENaturalObjectType.ANY };
                }
            } catch (NaturalLibraryException exc) {
                // do nothing
            } catch (NaturalObjectException exc) {
                // do nothing
            }

        } else if (aSelectedObjectTmp instanceof INaturalObject) {
            INaturalObject naturalObject = (INaturalObject) aSelectedObjectTmp;
            aPath = naturalObject.getFile().getFullPath().toString();
            aFileTypePattern = true;
            if (editorProjectExcludes.hasExcludes(naturalObject)) {
                aLibraryNamePatterns = new String[0];
                aLibraryTypesPatterns = new ENaturalObjectType[] {ENaturalObjectType.ANY };
            }
        } else if (aSelectedObjectTmp instanceof IFolder) {
            // For a folder both levels are read: the folder's own rule, and the library rule if
            // the folder can also be opened as a library.
            IFolder folder = (IFolder) aSelectedObjectTmp;
            aPath = folder.getFullPath().toString();
            if (editorProjectExcludes.hasExcludes(folder)) {
                aFolderNamePatterns = editorProjectExcludes.getObjectNamePatterns(folder);
                aFolderTypesPatterns = editorProjectExcludes.getObjectTypes(folder);
            }
            try {
                INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) aSelectedObjectTmp);
                if (editorProjectExcludes.hasExcludes(naturalLibrary)) {
                    aLibraryNamePatterns = editorProjectExcludes.getObjectNamePatterns(naturalLibrary);
                    aLibraryTypesPatterns = editorProjectExcludes.getObjectTypes(naturalLibrary);
                }
            } catch (NaturalLibraryException exc) {
                // do nothing
            }

        } else if (aSelectedObjectTmp instanceof INaturalLibrary) {
            // A library shows its own rule and the rule kept on its main folder, the folder
            // returned by getFolder.
            INaturalLibrary naturalLibrary = (INaturalLibrary) aSelectedObjectTmp;
            aPath = naturalLibrary.getFolder().getFullPath().toString();
            if (editorProjectExcludes.hasExcludes(naturalLibrary)) {
                aLibraryNamePatterns = editorProjectExcludes.getObjectNamePatterns(naturalLibrary);
                aLibraryTypesPatterns = editorProjectExcludes.getObjectTypes(naturalLibrary);
            }
            IFolder libraryFolder = naturalLibrary.getFolder();
            if (editorProjectExcludes.hasExcludes(libraryFolder)) {
                aFolderNamePatterns = editorProjectExcludes.getObjectNamePatterns(libraryFolder);
                aFolderTypesPatterns = editorProjectExcludes.getObjectTypes(libraryFolder);
            }
        } else if (aSelectedObjectTmp instanceof INaturalProject) {
            // At project level only the folder arrays are filled, from the project-wide rule, so
            // setExcludeTypesAndNamePattern selects the Folder radio when that rule exists.
            INaturalProject naturalProject = (INaturalProject) aSelectedObjectTmp;
            aPath = naturalProject.getProject().getFullPath().toString();
            if (editorProjectExcludes.hasExcludes()) {
                aFolderNamePatterns = editorProjectExcludes.getObjectNamePatterns();
                aFolderTypesPatterns = editorProjectExcludes.getObjectTypes();
            }
        }

        // Example: "/P/Natural-Libraries/LIB/X" is shown as "/P/LIB/X".
        path.setText(removeDefaultRootName(aPath));

        // A null selection only updates the label; the widgets keep whatever they showed before.
        if (aSelectedObjectTmp != null) {
            setExcludeTypesAndNamePattern(aSelectedObjectTmp, aLibraryTypesPatterns, aLibraryNamePatterns, aFolderTypesPatterns, aFolderNamePatterns, aFileTypePattern);
        }
    }

    // Removes the default root folder name "Natural-Libraries" when it is the second segment of the path.
    private String removeDefaultRootName(final String path) {
        String newPath = path;

        // Searching from index 1 skips the leading slash, so this finds the slash that ends the
        // first segment, or -1.
        int slashIndex = path.indexOf('/', 1); // index of the second slash
        int naturalLibrariesIndex = path.indexOf("/Natural-Libraries"); //$NON-NLS-1$
        // Example: for "/Proj/Natural-Libraries/LIB1" both indexes are 5, giving "/Proj/LIB1"; for
        // "/Proj/A/Natural-Libraries" the second slash is at 5 but the name at 7, so the path is
        // kept. An empty path has both at -1 and is kept.
        if (naturalLibrariesIndex > 0 && naturalLibrariesIndex == slashIndex) {
            newPath = path.substring(0, naturalLibrariesIndex) + path.substring(naturalLibrariesIndex + "/Natural-Libraries".length()); //$NON-NLS-1$
        }

        return newPath;
    }

    /**
     * Shows the exclude patterns of the given object.
     *
     * @param aSelectedObject cannot be <code>null</code>
     * @param libraryTypePatterns cannot be <code>null</code>
     * @param libraryNamePatterns cannot be <code>null</code>
     * @param folderTypePatterns cannot be <code>null</code>
     * @param folderNamePatterns cannot be <code>null</code>
     * @param fileTypePattern is a file type pattern
     */
    public void setExcludeTypesAndNamePattern(final Object aSelectedObject, final ENaturalObjectType[] libraryTypePatterns, final String[] libraryNamePatterns, final ENaturalObjectType[] folderTypePatterns, final String[] folderNamePatterns, final boolean fileTypePattern) {

        // Copies are kept so later changes to the caller's arrays don't alter what the radio
        // listeners reload; a null argument fails here with NullPointerException.
        this.libraryNamePatterns = libraryNamePatterns.clone();
        this.libraryTypePatterns = libraryTypePatterns.clone();
        this.folderNamePatterns = folderNamePatterns.clone();
        this.folderTypePatterns = folderTypePatterns.clone();
        selectedObject = aSelectedObject;

        // For the same non-empty path as last time the reset below is skipped, so a refresh after
        // an edit keeps the field text, the tree input and the chosen radio; only the checks and
        // the pattern list are reloaded further down.
        if (path.getText().length() > 0 && selectedPath.equals(path.getText())) {
            // do nothing
        } else {
            // A new path resets the editor: empty field and list, section enabled and shown,
            // radios re-enabled and relabelled, and the type tree rebuilt for the kind of
            // selection.
            selectedPath = path.getText();

            // reloads contents

            patternText.setText(""); //$NON-NLS-1$
            excludeList.clear();
            selectionTree.refresh();

            section.setEnabled(true);
            containerToplevel.setVisible(true);
            radioLibrary.setEnabled(true);
            radioFolder.setEnabled(true);
            radioLibrary.setText(LIBRARY);
            // Files and Natural objects have a single rule, so the Library/Folder choice is hidden
            // for them; a project hides it too, since only its folder-level arrays are ever
            // filled.
            radioLibrary.setVisible(!fileTypePattern);
            radioFolder.setVisible(!fileTypePattern);
            if (selectedObject instanceof INaturalProject) {
                radioLibrary.setVisible(false);
                radioFolder.setVisible(false);
            }

            // Files get a tree with only the all-types node and no name-pattern area, matching the
            // ANY-or-nothing rule refresh builds for them; all other selections get the full type
            // tree.
            if (fileTypePattern) {
                typeLabel.setText(Messages.getString("ExcludesPatternSection.23")); //$NON-NLS-1$
                allFileTypes.setInput(initializeNaturalObjectTree());
            } else {
                typeLabel.setText(Messages.getString("ExcludesPatternSection.24")); //$NON-NLS-1$
                allFileTypes.setInput(initializeNaturalObjectTypeTree());
            }
            // Expanding everything makes the viewer create every tree item, which clearChecked and
            // setExcludeTypes then walk through getTree().getItems().
            allFileTypes.expandAll();

            containerNamePattern.setVisible(!fileTypePattern);

            radioLibrary.setSelection(true);
            radioFolder.setSelection(false);
            // A library keeps the Folder radio enabled only when getFolders(null) includes its
            // main folder.
            if (selectedObject instanceof INaturalLibrary) {
                INaturalLibrary naturalLibrary = (INaturalLibrary) selectedObject;
                radioLibrary.setText(LIBRARY + " (" + ((INaturalLibrary) selectedObject).getName() + ")"); //$NON-NLS-1$
                if (!libraryHasMainFolder(naturalLibrary)) {
                    radioFolder.setEnabled(false);
                }
            } else if (selectedObject instanceof IFolder) {
                // NaturalLibrary.create fails for a folder that isn't a library; the Library radio
                // is then disabled and keeps its plain label.
                try {
                    INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) selectedObject);
                    radioLibrary.setText(LIBRARY + " (" + naturalLibrary.getName() + ")"); //$NON-NLS-1$
                } catch (Exception e) {
                    radioLibrary.setEnabled(false); // selected object is a folder, not a library or
                    // a main folder, i.e. a sub folder
                }
            }
            // Example: a project with a rule has empty library arrays and non-empty folder arrays,
            // so Folder is preselected; when both levels hold rules, Library stays the choice.
            if (libraryNamePatterns.length == 0 && libraryTypePatterns.length == 0
                && (folderNamePatterns.length > 0 || folderTypePatterns.length > 0)) {
                radioFolder.setSelection(true);
                radioLibrary.setSelection(false);
            }
        }

        // A folder always edits its own rule, whatever radio state the reset or an earlier visit
        // left behind.
        if (selectedObject instanceof IFolder) {
            radioFolder.setSelection(true);
            radioLibrary.setSelection(false);
        }

        // Bold radio text marks each level that has a rule, judged from the arrays just passed in,
        // not from the widgets.
        if (libraryNamePatterns.length > 0 || libraryTypePatterns.length > 0) {
            hasLibraryExcludes(true);
        } else {
            hasLibraryExcludes(false);
        }

        if (folderNamePatterns.length > 0 || folderTypePatterns.length > 0) {
            hasFolderExcludes(true);
        } else {
            hasFolderExcludes(false);
        }

        // Loads the arrays of the level now chosen into the widgets, which also sets
        // givenTypePatterns and givenNamePatterns as the old values for the next recorded change.
        if (radioFolder.getSelection()) {
            setExcludeTypeAndNamePattern(folderTypePatterns, folderNamePatterns);
        } else {
            setExcludeTypeAndNamePattern(libraryTypePatterns, libraryNamePatterns);
        }
    }

    /**
     * Shows one stored set in the widgets: the types are joined into one string of their chars,
     * the tree is fully unchecked and then checked from that string, and the pattern list is
     * replaced. The arrays are kept by reference as the old values of the next operation.
     */
    private void setExcludeTypeAndNamePattern(final ENaturalObjectType[] typePatterns, final String[] namePatterns) {
        givenTypePatterns = typePatterns;
        givenNamePatterns = namePatterns;

        StringBuffer typeExclude = new StringBuffer();

        for (int i = 0; i < typePatterns.length; i++) {
            typeExclude.append(typePatterns[i].getChar());
        }
        // Unchecking first is needed because setExcludeTypes only ever sets checks, so marks from
        // the previous set would otherwise remain.
        clearChecked(allFileTypes.getTree().getItems());
        setExcludeTypes(typeExclude.toString(), allFileTypes.getTree().getItems());
        setExcludeNamePatterns(namePatterns);
    }

    /**
     * True when the library's main folder is among the folders getFolders(null) returns, compared
     * with equals.
     */
    private boolean libraryHasMainFolder(final INaturalLibrary naturalLibrary) {
        IFolder[] folders = naturalLibrary.getFolders(null);
        IFolder mainFolder = naturalLibrary.getFolder();
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].equals(mainFolder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks each item whose type char occurs in the joined string, together with its whole
     * subtree, then recomputes its ancestors; recursion also visits the children of items that
     * stay unchecked. Example: for [ANY] the string is ANY's char, so the all-file-types node and
     * every node below it get checked. The root's empty char would match any string, but the root
     * is the viewer input and never an item.
     */
    private void setExcludeTypes(final String exclude, final TreeItem[] children) {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].getData() instanceof NaturalObjectTypeTree) {
                    NaturalObjectTypeTree aNaturalObjectTypeTree = (NaturalObjectTypeTree) children[i].getData();
                    if (exclude.contains(aNaturalObjectTypeTree.getChar())) {
                        allFileTypes.setChecked(aNaturalObjectTypeTree, true);
                        checkAllChildren(aNaturalObjectTypeTree);
                        checkAllParents(aNaturalObjectTypeTree.getParent());
                    }

                    setExcludeTypes(exclude, children[i].getItems());
                }
            }
        }
    }

    /**
     * Refills the list from the array in order, keeping any duplicates it holds, and sets Clear to
     * match the new size.
     */
    private void setExcludeNamePatterns(final String[] exclude) {
        excludeList.clear();
        for (int i = 0; i < exclude.length; i++) {
            excludeList.add(exclude[i]);
        }
        selectionTree.refresh();
        buttonClear.setEnabled(excludeList.size() > 0);
    }

    // Records the current exclude types and patterns as an undoable operation.
    private void setDirtyFlag() {
        // The wait cursor stays on while the operation executes and is set back to the arrow at
        // the end.
        containerToplevel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));

        // The holder starts as the selected object and is replaced below when the chosen level is
        // kept on another object.
        Object excludeHolder = selectedObject;
        // Any checked type or listed pattern records the current contents; otherwise both recorded
        // arrays are empty.
        if (getExcludeTypes().length() > 0 || getExcludePatterns().length() > 0) {
            // Folder level: for a library the holder becomes its main folder, while a folder stays
            // its own holder.
            if (radioFolder.getSelection()) {
                hasFolderExcludes(true);
                if (selectedObject instanceof INaturalLibrary) {
                    excludeHolder = ((INaturalLibrary) selectedObject).getFolder();
                }
            } else {
                hasLibraryExcludes(true);
                // Library level: a folder that is a library is replaced by that library. A cast
                // that doesn't fit selectedObject throws ClassCastException and a non-library
                // folder throws from create; both are caught and leave excludeHolder unchanged, so
                // a library, object or project falls through to its own branch below.
                try {
                    excludeHolder = NaturalLibrary.create((IFolder) selectedObject);
                } catch (Exception e) {
                    // Do nothing
                }
                try {
                    // An IProject selection becomes its Natural project; for any other kind the
                    // cast fails and the exception is ignored.
                    excludeHolder = NaturalProject.getNaturalProject((IProject) selectedObject);
                } catch (Exception e) {
                    // Do nothing
                }
            }
            // The operation code follows the holder's type; an IFile whose Natural object couldn't
            // be created matches none of these branches, so nothing is recorded for it.
            if (excludeHolder instanceof INaturalObject) {
                addOperationToHistory(excludeHolder, getExcludeTypesArray(), getExcludePatternsArray(), ExcludesOperation.OperationCode.OP_CHANGE_OBJECT_RULE);
            } else if (excludeHolder instanceof IFolder) {
                addOperationToHistory(excludeHolder, getExcludeTypesArray(), getExcludePatternsArray(), ExcludesOperation.OperationCode.OP_CHANGE_FOLDER_RULE);
            } else if (excludeHolder instanceof INaturalLibrary) {
                addOperationToHistory(excludeHolder, getExcludeTypesArray(), getExcludePatternsArray(), ExcludesOperation.OperationCode.OP_CHANGE_LIBRARY_RULE);
            } else if (excludeHolder instanceof INaturalProject) {
                addOperationToHistory(excludeHolder, getExcludeTypesArray(), getExcludePatternsArray(), ExcludesOperation.OperationCode.OP_CHANGE_PROJECT_RULE);
            }
        } else {
            // Same holder choice as the branch above, but the level is marked as having no rule
            // and the recorded arrays are empty.
            if (radioFolder.getSelection()) {
                hasFolderExcludes(false);
                if (selectedObject instanceof INaturalLibrary) {
                    excludeHolder = ((INaturalLibrary) selectedObject).getFolder();
                }
            } else {
                hasLibraryExcludes(false);
                try {
                    excludeHolder = NaturalLibrary.create((IFolder) selectedObject);
                } catch (Exception e) {
                    // Do nothing
                }
                try {
                    excludeHolder = NaturalProject.getNaturalProject((IProject) selectedObject);
                } catch (Exception e) {
                    // Do nothing
                }
            }
            if (excludeHolder instanceof INaturalObject) {
                addOperationToHistory(excludeHolder, new ENaturalObjectType[0], new String[0], ExcludesOperation.OperationCode.OP_CHANGE_OBJECT_RULE);
            } else if (excludeHolder instanceof IFolder) {
                addOperationToHistory(excludeHolder, new ENaturalObjectType[0], new String[0], ExcludesOperation.OperationCode.OP_CHANGE_FOLDER_RULE);
            } else if (excludeHolder instanceof INaturalLibrary) {
                addOperationToHistory(excludeHolder, new ENaturalObjectType[0], new String[0], ExcludesOperation.OperationCode.OP_CHANGE_LIBRARY_RULE);
            } else if (excludeHolder instanceof INaturalProject) {
                addOperationToHistory(excludeHolder, new ENaturalObjectType[0], new String[0], ExcludesOperation.OperationCode.OP_CHANGE_PROJECT_RULE);
            }
        }

        containerToplevel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
    }

    /**
     * Unchecks and ungrays every item of the subtree, depth first, so a fresh set can be applied
     * on a blank tree.
     */
    private void clearChecked(final TreeItem[] children) {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].getData() instanceof NaturalObjectTypeTree) {
                    NaturalObjectTypeTree aNaturalObjectTypeTree = (NaturalObjectTypeTree) children[i].getData();
                    allFileTypes.setChecked(aNaturalObjectTypeTree, false);
                    allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
                    clearChecked(children[i].getItems());
                }
            }
        }
    }

    /**
     * Checks every descendant of the node; unlike the listener's version it only checks, so it
     * clears the grayed mark of each parent it passes.
     */
    private void checkAllChildren(final NaturalObjectTypeTree aNaturalObjectTypeTree) {
        NaturalObjectTypeTree[] allChildren = aNaturalObjectTypeTree.getChildren();
        for (int i = 0; i < allChildren.length; i++) {
            allFileTypes.setChecked(allChildren[i], true);
            allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
            checkAllChildren(allChildren[i]);
        }
    }

    /**
     * Same upward walk as in the check listener, but every child's state is read from the viewer,
     * as used when loading stored types rather than reacting to a click.
     */
    private void checkAllParents(final NaturalObjectTypeTree aNaturalObjectTypeTree) {
        if (aNaturalObjectTypeTree != null) {
            // if all children checked ==> checked, else unchecked
            if (allChildrenChecked(aNaturalObjectTypeTree)) {
                allFileTypes.setChecked(aNaturalObjectTypeTree, true);
                allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
            } else {
                allFileTypes.setChecked(aNaturalObjectTypeTree, false);
                // if one child checked or grayed ==> grayed, else not grayed
                if (oneChildrenChecked(aNaturalObjectTypeTree)) {
                    allFileTypes.setGrayed(aNaturalObjectTypeTree, true);
                } else {
                    allFileTypes.setGrayed(aNaturalObjectTypeTree, false);
                }
            }

            checkAllParents(aNaturalObjectTypeTree.getParent());
        }
    }

    /**
     * True when every child is checked in the viewer; a node without children yields true.
     */
    private boolean allChildrenChecked(final NaturalObjectTypeTree aNaturalObjectTypeTree) {
        NaturalObjectTypeTree[] allChildren = aNaturalObjectTypeTree.getChildren();
        for (int i = 0; i < allChildren.length; i++) {
            if (!allFileTypes.getChecked(allChildren[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any child is checked or grayed, so a partial state deep in the tree grays every
     * ancestor above it.
     */
    private boolean oneChildrenChecked(final NaturalObjectTypeTree aNaturalObjectTypeTree) {
        NaturalObjectTypeTree[] allChildren = aNaturalObjectTypeTree.getChildren();
        for (int i = 0; i < allChildren.length; i++) {
            if (allFileTypes.getChecked(allChildren[i]) || allFileTypes.getGrayed(allChildren[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full tree for folders and libraries: All file types (ANY) holds ERROR, RESOURCE and Source
     * types (ANYSOURCE), which in turn holds each type whose isSrcType() is true, in getTypes()
     * order. The root is only the viewer input.
     */
    private NaturalObjectTypeTree initializeNaturalObjectTypeTree() {
        NaturalObjectTypeTree root = new NaturalObjectTypeTree();

        NaturalObjectTypeTree allFiletypes = new NaturalObjectTypeTree(ALL_FILE_TYPES, ENaturalObjectType.ANY);
        allFiletypes.add(new NaturalObjectTypeTree(ENaturalObjectType.ERROR));
        allFiletypes.add(new NaturalObjectTypeTree(ENaturalObjectType.RESOURCE));
        root.add(allFiletypes);

        NaturalObjectTypeTree allSourcetypes = new NaturalObjectTypeTree(SOURCE_TYPES, ENaturalObjectType.ANYSOURCE);
        ENaturalObjectType[] type = ENaturalObjectType.getTypes();
        for (int i = 0; i < type.length; i++) {
            if (type[i].isSrcType()) {
                allSourcetypes.add(new NaturalObjectTypeTree(type[i]));
            }
        }
        allFiletypes.add(allSourcetypes);

        return root;
    }

    /**
     * Tree for a file or object: a single node for ANY, matching the all-or-nothing rule refresh
     * builds for files.
     */
    private NaturalObjectTypeTree initializeNaturalObjectTree() {
        NaturalObjectTypeTree root = new NaturalObjectTypeTree();

        NaturalObjectTypeTree allFiletypes = new NaturalObjectTypeTree(Messages.getString("ExcludesPatternSection.29"), ENaturalObjectType.ANY); //$NON-NLS-1$
        root.add(allFiletypes);

        return root;
    }

    /**
     * Joins the chars of the checked nodes in the order getCheckedElements gives them. If ANY is
     * checked its char alone is returned, since it covers all; after ANYSOURCE the loop stops,
     * skipping the source types below it. Example: checking ERROR and Source types yields ERROR's
     * char followed by ANYSOURCE's char. setDirtyFlag only tests whether the result is empty.
     */
    private String getExcludeTypes() {
        StringBuffer typeExclude = new StringBuffer();
        Object[] children = allFileTypes.getCheckedElements();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof NaturalObjectTypeTree) {
                NaturalObjectTypeTree aNaturalObjectTypeTree = (NaturalObjectTypeTree) children[i];
                if (aNaturalObjectTypeTree.getChar().equals(ENaturalObjectType.ANY.getChar())) {
                    return ENaturalObjectType.ANY.getChar();
                }
                typeExclude.append(aNaturalObjectTypeTree.getChar());
                if (aNaturalObjectTypeTree.getChar().equals(ENaturalObjectType.ANYSOURCE.getChar())) {
                    break; // because all other types are already included
                }
            }
        }
        return typeExclude.toString();
    }

    /**
     * Same selection as getExcludeTypes but as enum values; this array is what the recorded
     * operation stores as the new types.
     */
    private ENaturalObjectType[] getExcludeTypesArray() {
        ArrayList<ENaturalObjectType> excludes = new ArrayList<ENaturalObjectType>();
        Object[] children = allFileTypes.getCheckedElements();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof NaturalObjectTypeTree) {
                NaturalObjectTypeTree aNaturalObjectTypeTree = (NaturalObjectTypeTree) children[i];
                if (aNaturalObjectTypeTree.getChar().equals(ENaturalObjectType.ANY.getChar())) {
                    excludes.add(ENaturalObjectType.ANY);
                    return excludes.toArray(new ENaturalObjectType[excludes.size()]);
                }
                excludes.add(aNaturalObjectTypeTree.getType());
                if (aNaturalObjectTypeTree.getChar().equals(ENaturalObjectType.ANYSOURCE.getChar())) {
                    break; // because all other types are already included
                }
            }
        }
        return excludes.toArray(new ENaturalObjectType[excludes.size()]);
    }

    /**
     * Joins the patterns with commas, e.g. [a*, b*] gives "a*,b*"; setDirtyFlag only tests whether
     * the result is empty.
     */
    private String getExcludePatterns() {
        if (excludeList != null) {
            StringBuffer excludes = new StringBuffer();
            Iterator<String> iterator = excludeList.iterator();
            while (iterator.hasNext()) {
                String aExclude = iterator.next();
                if (excludes.length() > 0) {
                    excludes.append(',');
                }
                excludes.append(aExclude);
            }
            return excludes.toString();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * A new array, so the recorded operation doesn't see later edits to excludeList.
     */
    private String[] getExcludePatternsArray() {
        if (excludeList != null) {
            return excludeList.toArray(new String[excludeList.size()]);
        }
        return new String[0];
    }

    /**
     * Bold text on the Folder radio marks that the folder level has a rule; normal text marks that
     * it has none.
     */
    private void hasFolderExcludes(final boolean flag) {
        if (flag) {
            if (radioFolder.getStyle() != SWT.BOLD) {
                radioFolder.setFont(getBold());
            }
        } else {
            radioFolder.setFont(getNormal());
        }
        radioFolder.redraw();
    }

    /**
     * Bold text on the Library radio marks that the library level has a rule; normal text marks
     * that it has none.
     */
    private void hasLibraryExcludes(final boolean flag) {
        if (flag) {
            if (radioLibrary.getStyle() != SWT.BOLD) {
                radioLibrary.setFont(getBold());
            }
        } else {
            radioLibrary.setFont(getNormal());
        }
        radioLibrary.redraw();
    }

    /**
     * normalFont is only assigned inside getBold, so calling getBold first makes sure both fonts
     * exist.
     */
    private Font getNormal() {
        if (normalFont == null) {
            getBold();
        }
        return normalFont;
    }

    /**
     * Takes the default JFace font as the normal font, then asks the font registry for a bold
     * variant under each of its font-data names and keeps the first non-null result. Both fonts
     * come from JFace registries, and this class never disposes them.
     */
    private Font getBold() {
        if (boldFont == null) {
            FontRegistry fontRegistry = JFaceResources.getFontRegistry();

            normalFont = JFaceResources.getFont(JFaceResources.DEFAULT_FONT);
            FontData[] fontData = normalFont.getFontData();
            for (int i = 0; i < fontData.length; i++) {
                boldFont = fontRegistry.getBold(fontData[i].getName());
                if (boldFont != null) {
                    break;
                }
            }
        }
        return boldFont;
    }

    /**
     * Natural Object Type tree.
     */
    protected static class NaturalObjectTypeTree {

        /**
         * Text shown for this node in the tree.
         */
        String name;

        /**
         * Type this node stands for; _NONE only for the root.
         */
        ENaturalObjectType type;

        /**
         * Set by add on each new child; null for the root, which ends the upward walks.
         */
        NaturalObjectTypeTree parent;

        /**
         * Created on the first add; null means the node has no children.
         */
        ArrayList<NaturalObjectTypeTree> children;

        /**
         * Used for root only.
         */
        protected NaturalObjectTypeTree() {
            // The root gets an empty name and type _NONE and serves only as viewer input.
            this("", ENaturalObjectType._NONE); //$NON-NLS-1$
        }

        public ENaturalObjectType getType() {
            return type;
        }

        /**
         * The root's _NONE type maps to an empty string, so the root never contributes a type
         * char.
         */
        public String getChar() {
            if (type.equals(ENaturalObjectType._NONE)) {
                return ""; //$NON-NLS-1$
            }
            return type.getChar();
        }

        /**
         * Is used for instantiating leaves.
         *
         * @param resource cannot be <code>null</code>
         */
        public NaturalObjectTypeTree(final ENaturalObjectType resource) {
            // Leaf nodes are labelled with the type's description.
            this(resource.getDesc(), resource);
        }

        /**
         * Is used for instantiating a parent with children.
         *
         * @param aName cannot be <code>null</code>
         * @param aType cannot be <code>null</code>
         */
        public NaturalObjectTypeTree(final String aName, final ENaturalObjectType aType) {
            name = aName;
            type = aType;
            parent = null;
        }

        protected void setParent(final NaturalObjectTypeTree myParent) {
            parent = myParent;
        }

        protected NaturalObjectTypeTree getParent() {
            return parent;
        }

        protected String getName() {
            return name;
        }

        /**
         * Appends the child and points the child's parent back to this node, which the upward
         * check walks rely on.
         */
        protected void add(final NaturalObjectTypeTree newChild) {
            if (children == null) {
                children = new ArrayList<NaturalObjectTypeTree>();
            }
            children.add(newChild);
            newChild.setParent(this);
        }

        protected boolean hasChildren() {
            if (children != null && children.size() > 0) {
                return true;
            }
            return false;
        }

        /**
         * A new array on each call, empty when there are no children, so callers can loop without
         * null checks.
         */
        protected NaturalObjectTypeTree[] getChildren() {
            if (children == null) {
                return new NaturalObjectTypeTree[0];
            }
            return children.toArray(new NaturalObjectTypeTree[children.size()]);
        }
    }

    /**
     * Adds an operation to the operations history of the editor.
     *
     * @param excludeHolder excludeHolder to add to the operation history
     * @param aExcludeTypesArray array of types excluded
     * @param aExcludePatternsArray array of patterns excluded
     * @param code operation code
     */
    @Override
    public void addOperationToHistory(final Object excludeHolder, final ENaturalObjectType[] aExcludeTypesArray, final String[] aExcludePatternsArray, final ExcludesOperation.OperationCode code) {
        // Builds the operation, tags it with the editor's undo context and executes it through the
        // editor's operation history, which files it under that context so the editor's undo and
        // redo can reach it.
        IUndoableOperation operation = createOperation(code, getOwnerEditor(), excludeHolder, aExcludeTypesArray, aExcludePatternsArray);
        try {
            operation.addContext(getOwnerEditor().getUndoContext());
            getOwnerEditor().getOperationHistory().execute(operation, null, null);
        } catch (ExecutionException e) {
            assert (false);
        }
    }

    @Override
    public IUndoableOperation createOperation(final ExcludesOperation.OperationCode code, final ExcludesEditor editor, final Object excludeHolder, final ENaturalObjectType[] aExcludeTypesArray, final String[] aExcludePatternsArray) {
        IUndoableOperation operation = null;

        // All four codes build the same operation; any other code leaves the result null.
        switch (code) {
            case OP_CHANGE_OBJECT_RULE:
            case OP_CHANGE_FOLDER_RULE:
            case OP_CHANGE_LIBRARY_RULE:
            case OP_CHANGE_PROJECT_RULE:
                // The old arrays are the set last loaded by setExcludeTypeAndNamePattern, so each
                // operation pairs the edited state with the state shown before the edit.
                operation = new ExcludesOperation.Builder(editor, code).excludeHolder(excludeHolder).excludeTypesArray(aExcludeTypesArray).oldExcludeTypesArray(givenTypePatterns).excludePatternsArray(aExcludePatternsArray).oldExcludePatternsArray(givenNamePatterns).build();
                break;
            default:
                break;
        }

        return operation;
    }

}
