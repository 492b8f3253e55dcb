/*
 * Drives the first wizard page, where the user picks a project, checks libraries and the single
 * source objects inside them, sets an output directory and chooses the standard template or a
 * custom template directory. The left tree lists the project's libraries. Selecting one fills the
 * right tree with that library's objects, and their check states are cached per library in allMaps
 * as NATdocItem arrays. mapTree shows only the library in mapTreeParentLib, while the cache keeps
 * the states of the others. Checking a library sets its cached objects, and checking objects sets
 * the library's checked and grayed state. Each field change runs dialogChanged, which sets the
 * error message, page completion and the wizard's finish flag; the wizard then reads the result
 * through the getters, such as getAllSelectedSourceFiles.
 */
package com.zallador.naturalone.natural.natdoc.wizard;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalProjectSelectionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * The pages of the wizard.
 */
public class NATdocWizardPage1 extends WizardPage {
    /**
     * Platform path separator, used only to build the default destination "<project
     * location><separator>doc".
     */
    private static final String fileSeparator = System.getProperty("file.separator");

    /**
     * selection: the selection at the workbench
     */
    private ISelection selection;

    /**
     * Project the page works on; null until it is set from the workbench selection or the browse
     * dialog, and dialogChanged reports an error while it is null.
     */
    private INaturalProject naturalProject;

    /**
     * Makes initialize and the template defaults run only on the first showing of the page, so
     * returning to the page keeps what the user has changed.
     */
    private boolean firstInitialize = true;

    /**
     * Read-only display of the project name; it changes only through handleBrowseProject or
     * initialize, and each change runs dialogChanged through its modify listener.
     */
    private Text projectName;

    /**
     * Enabled and disabled together with the template path; also the left anchor for the project,
     * destination and template text fields, so those three share a left edge.
     */
    private Label labelRules;

    private Text templatePath;

    /**
     * libTree: the library tree
     * mapTree: the map tree
     */
    private Tree libTree = null;

    /**
     * Objects of the library in mapTreeParentLib; its items are index-aligned with that library's
     * NATdocItem array in allMaps, and states are copied between them by index.
     */
    private Tree mapTree = null;

    private Text destinationName;

    private Button buttonStandardTemplate;

    private Button buttonCustomTemplate;

    /**
     * Library item whose objects mapTree currently shows; null until a library has first been
     * shown.
     */
    private TreeItem mapTreeParentLib;

    /**
     * Per-library object states keyed by library tree item, in the same order in which
     * readLibraryForAllRelevantElements created the mapTree items; emptied whenever setLibTree
     * rebuilds the library tree.
     */
    private HashMap<TreeItem, NATdocItem[]> allMaps = new HashMap<TreeItem, NATdocItem[]>();

    /**
     * Library icon taken from the plugin image registry; also used for every library item in
     * setLibTree.
     */
    private Image libImage = NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_LIBRARY");

    private Button buttonBrowseTemplatePath;

    /**
     * Creates the First Page of the Wizard.
     */
    public NATdocWizardPage1(ISelection selection, String title, String description) {
        // Page name under which the wizard registers this page; title and description come from
        // the caller.
        super("wizardPage"); //$NON-NLS-1$
        this.selection = selection;
        setTitle(title);
        setDescription(description);
    }

    /**
     * Shows the first related topic of the page's help context, and does nothing when the context
     * has no related topics.
     */
    public void performHelp() {
        IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90021"); //$NON-NLS-1$
        IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
    }

    /**
     * Builds the widgets, wires their listeners and places them with a FormLayout; the lower lines
     * are stacked upward from the bottom edge, so the two trees stretch to fill the space between
     * the library label and the destination line.
     */
    public void createControl(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90021"); //$NON-NLS-1$

        Composite container = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        // Project line:
        Label label1 = new Label(container, SWT.NULL);
        label1.setText(Messages.NATdocWizardPage1_1);

        projectName = new Text(container, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        projectName.setLayoutData(gd);
        projectName.setEditable(false);
        projectName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        Button buttonBrowseProject = new Button(container, SWT.PUSH);
        buttonBrowseProject.setText(Messages.NATdocWizardPage1_2);
        buttonBrowseProject.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseProject();
            }
        });

        // Horizontal Line
        Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);

        // Library in project line
        Label label2 = new Label(container, SWT.NULL);
        label2.setText(Messages.NATdocWizardPage1_3);

        // Check boxes let a library be chosen for output, and a plain selection of a library shows
        // its objects in mapTree.
        libTree = new Tree(container, SWT.BORDER | SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
        libTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(final Event e) {
                // A detail of CHECK means a check box was toggled; any other selection only
                // switches mapTree to the clicked library through setMapTree.
                if (e.detail == SWT.CHECK) {
                    // When the toggled library is the one shown, its visible object items are set
                    // to match, because they are the on-screen copy of that library's cache.
                    if (mapTreeParentLib == (TreeItem) e.item) {
                        TreeItem[] myChildren = mapTree.getItems();
                        for (int i = 0; i < myChildren.length; i++) {
                            myChildren[i].setChecked(((TreeItem) e.item).getChecked());
                        }
                    }

                    // Copies the new state into the cached objects, then grays the checked library
                    // when isMapTreeAllSelected is false; after propagation that happens only when
                    // the library has an empty object list, so a checked library with no objects
                    // appears grayed.
                    setMapTreeSelected(((TreeItem) e.item).getChecked(), (TreeItem) e.item);
                    if (((TreeItem) e.item).getChecked()) {
                        ((TreeItem) e.item).setGrayed(!isMapTreeAllSelected((TreeItem) e.item));
                    } else {
                        ((TreeItem) e.item).setGrayed(false);
                    }
                    dialogChanged();
                } else {
                    // Selecting without toggling shows this library's objects without changing any
                    // check state.
                    setMapTree((TreeItem) e.item);
                }
            }
        });

        mapTreeParentLib = null;
        mapTree = new Tree(container, SWT.BORDER | SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
        // After an object check box changes, the shown library follows: it is checked when at
        // least one object is checked, and grayed when some but not all are. For example, with 4
        // objects and 1 checked the library is checked and grayed, and with 0 checked it is
        // unchecked and not grayed.
        mapTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(final Event e) {
                if (e.detail == SWT.CHECK) {
                    TreeItem[] myChildren = libTree.getItems();
                    for (int i = 0; i < myChildren.length; i++) {
                        // Finds the library item that owns the visible objects; handling ends at
                        // the first match.
                        if (myChildren[i].equals(mapTreeParentLib)) {
                            myChildren[i].setChecked(isMapTreeOneSelected(mapTreeParentLib));
                            if (myChildren[i].getChecked()) {
                                myChildren[i].setGrayed(!isMapTreeAllSelected(mapTreeParentLib));
                            } else {
                                myChildren[i].setGrayed(false);
                            }
                            dialogChanged();
                            return;
                        }
                    }
                }
            }
        });
        mapTree.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Writes the visible check states back into the shown library's cache by index, so
            // getters that read allMaps see clicks made in mapTree; mapTree's own listener does
            // not touch the cache.
            public void focusLost(FocusEvent e) {
                if (mapTreeParentLib != null) {
                    NATdocItem[] simpleItems = allMaps.get(mapTreeParentLib);
                    TreeItem[] myChildren = mapTree.getItems();
                    for (int i = 0; i < myChildren.length; i++) {
                        simpleItems[i].setChecked(myChildren[i].getChecked());
                    }
                }
            }
        });

        // Output line
        Label label3 = new Label(container, SWT.NULL);
        label3.setText(Messages.NATdocWizardPage1_4);

        // Output directory; filled with "<project location><separator>doc" whenever a project is
        // set, and editable by hand or through handleBrowseDestination.
        destinationName = new Text(container, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        destinationName.setLayoutData(gd);
        destinationName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        Button buttonBrowseDestination = new Button(container, SWT.PUSH);
        buttonBrowseDestination.setText(Messages.NATdocWizardPage1_5);
        buttonBrowseDestination.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseDestination();
            }
        });

        // Template line
        buttonStandardTemplate = new Button(container, SWT.RADIO);
        buttonStandardTemplate.setText(Messages.NATdocWizardPage1_6);
        buttonStandardTemplate.setSelection(true);

        buttonCustomTemplate = new Button(container, SWT.RADIO);
        buttonCustomTemplate.setText(Messages.NATdocWizardPage1_7);
        buttonCustomTemplate.setSelection(false);

        // Path template line
        labelRules = new Label(container, SWT.NULL);
        labelRules.setText(Messages.NATdocWizardPage1_8);
        labelRules.setEnabled(false);

        templatePath = new Text(container, SWT.SINGLE | SWT.BORDER);
        templatePath.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        buttonBrowseTemplatePath = new Button(container, SWT.PUSH);
        buttonBrowseTemplatePath.setText(Messages.NATdocWizardPage1_9);
        buttonBrowseTemplatePath.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleBrowseTemplate();
            }
        });

        // FormLayout placing: first line
        FormData fd = new FormData();
        // A FormAttachment with a number is a percentage of the parent plus a pixel offset, so 100
        // with -5 puts the button 5 pixels from the right edge.
        fd.top = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        buttonBrowseProject.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 7);
        fd.left = new FormAttachment(0, 5);
        label1.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 7);
        // Sits 9 pixels right of labelRules and 9 pixels left of the project browse button, the
        // same horizontal span the destination and template fields use.
        fd.left = new FormAttachment(labelRules, 9);
        fd.right = new FormAttachment(buttonBrowseProject, -9);
        projectName.setLayoutData(fd);

        // FormLayout placing: second line
        fd = new FormData();
        fd.top = new FormAttachment(buttonBrowseProject, 5);
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        separator.setLayoutData(fd);

        // FormLayout placing: third line
        fd = new FormData();
        fd.top = new FormAttachment(separator, 5);
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        label2.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(label2, 5);
        fd.left = new FormAttachment(0, 5);
        // libTree takes the left half minus 4 pixels and mapTree the right half; both end 5 pixels
        // above the destination browse button.
        fd.right = new FormAttachment(50, -4);
        fd.bottom = new FormAttachment(buttonBrowseDestination, -5);
        libTree.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(label2, 5);
        fd.left = new FormAttachment(50, 4);
        fd.right = new FormAttachment(100, -4);
        fd.bottom = new FormAttachment(buttonBrowseDestination, -5);
        mapTree.setLayoutData(fd);

        // FormLayout placing: next line
        fd = new FormData();
        // From here on positions are taken from the bottom up: template path at the bottom edge,
        // custom radio above it, standard radio above that, and the destination line above the
        // standard radio.
        fd.bottom = new FormAttachment(buttonStandardTemplate, -10);
        fd.left = new FormAttachment(0, 5);
        label3.setLayoutData(fd);

        fd = new FormData();
        fd.bottom = new FormAttachment(buttonStandardTemplate, -7);
        fd.left = new FormAttachment(labelRules, 9);
        fd.right = new FormAttachment(buttonBrowseProject, -9);
        destinationName.setLayoutData(fd);

        fd = new FormData();
        fd.bottom = new FormAttachment(buttonStandardTemplate, -5);
        fd.right = new FormAttachment(100, -5);
        buttonBrowseDestination.setLayoutData(fd);

        // FormLayout placing: Template line
        fd = new FormData();
        fd.bottom = new FormAttachment(buttonCustomTemplate, -5);
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        buttonStandardTemplate.setLayoutData(fd);

        fd = new FormData();
        fd.bottom = new FormAttachment(templatePath, -5);
        fd.left = new FormAttachment(0, 5);
        fd.right = new FormAttachment(100, -5);
        buttonCustomTemplate.setLayoutData(fd);

        // FormLayout placing: Last Line
        fd = new FormData();
        fd.bottom = new FormAttachment(100, -2);
        fd.left = new FormAttachment(0, 5);
        labelRules.setLayoutData(fd);

        fd = new FormData();
        fd.bottom = new FormAttachment(100, 0);
        fd.left = new FormAttachment(labelRules, 9);
        fd.right = new FormAttachment(buttonBrowseProject, -9);
        templatePath.setLayoutData(fd);
        // Starts disabled because the standard template is preselected.
        templatePath.setEnabled(false);

        fd = new FormData();
        fd.bottom = new FormAttachment(100, -2);
        fd.right = new FormAttachment(100, -5);
        buttonBrowseTemplatePath.setLayoutData(fd);

        // Only the custom radio has a listener. SWT also sends a selection event to the radio that
        // loses its selection, so choosing the standard radio runs this code too, with
        // getSelection false, and disables the template widgets.
        buttonCustomTemplate.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                templatePath.setEnabled(buttonCustomTemplate.getSelection());
                labelRules.setEnabled(buttonCustomTemplate.getSelection());
                buttonBrowseTemplatePath.setEnabled(buttonCustomTemplate.getSelection());
                dialogChanged();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                templatePath.setEnabled(buttonCustomTemplate.getSelection());
                labelRules.setEnabled(buttonCustomTemplate.getSelection());
                buttonBrowseTemplatePath.setEnabled(buttonCustomTemplate.getSelection());
                dialogChanged();
            }
        });

        // Works out the starting status; no project is known yet, so the page starts incomplete
        // and the wizard cannot finish.
        dialogChanged();
        setControl(container);
        // Hides the message so the page does not open with an error, while the incomplete state
        // set by dialogChanged stays.
        setErrorMessage(null);
    }

    /**
     * Uses the standard container selection dialog to
     * choose the new value for the Template path field.
     */
    protected void handleBrowseTemplate() {
        // Starts at the current template path, which is null when the field is blank; a cancelled
        // dialog or a result that is not an existing directory leaves the field unchanged.
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(getTemplatePath());
        dialog.setText(Messages.NATdocWizardPage1_10);
        dialog.setMessage(Messages.NATdocWizardPage1_11);
        String res = dialog.open();
        if (res != null) {
            File file = new File(res);
            if (file.isDirectory()) {
                templatePath.setText(res);
            }
        }
    }

    /**
     * Evaluates the selected libraries in the Library tree.
     */
    private boolean isOneLibrarySelected() {
        // True when any library check box is checked, grayed or not; the objects of a library are
        // not looked at here.
        TreeItem[] myChildren = libTree.getItems();
        for (int i = 0; i < myChildren.length; i++) {
            if (myChildren[i].getChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For the shown library, reads mapTree directly, since its items can be newer than the cache,
     * and an empty list counts as nothing selected. The other branch reads the cache of
     * mapTreeParentLib and returns false only for an empty list. This class calls it only with
     * mapTreeParentLib, so the first branch is the one taken.
     */
    private boolean isMapTreeOneSelected(TreeItem treeItem) {
        if (treeItem.equals(mapTreeParentLib)) {
            TreeItem[] myChildren = mapTree.getItems();
            if ((myChildren == null) || (myChildren.length == 0)) {
                return false;
            }

            for (int i = 0; i < myChildren.length; i++) {
                if (myChildren[i].getChecked()) {
                    return true;
                }
            }
            return false;
        } else {
            NATdocItem[] simpleItems = allMaps.get(mapTreeParentLib);
            if ((mapTreeParentLib == null) || (simpleItems == null)) {
                return true;
            }

            if (simpleItems.length == 0) {
                return false;
            }

            for (int i = 0; i < simpleItems.length; i++) {
                if (simpleItems[i].getChecked()) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * For the shown library, false when mapTree is empty or any item is unchecked. Otherwise the
     * item's own cache decides: true when no library has been shown yet or the library was never
     * read, false for an empty list or at the first unchecked entry. For example, a cache of
     * [checked, unchecked] gives false.
     */
    private boolean isMapTreeAllSelected(TreeItem treeItem) {
        if (treeItem.equals(mapTreeParentLib)) {
            TreeItem[] myChildren = mapTree.getItems();
            if ((myChildren == null) || (myChildren.length == 0)) {
                return false;
            }

            for (int i = 0; i < myChildren.length; i++) {
                if (!myChildren[i].getChecked()) {
                    return false;
                }
            }
        } else {
            NATdocItem[] simpleItems = allMaps.get(treeItem);
            if ((mapTreeParentLib == null) || (simpleItems == null)) {
                return true;
            }

            if (simpleItems.length == 0) {
                return false;
            }

            for (int i = 0; i < simpleItems.length; i++) {
                if (!simpleItems[i].getChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears mapTree and makes item the shown library, then creates one mapTree item and one
     * NATdocItem for each object of type ANYSOURCE, in the same order so indexes line up. Each
     * object starts checked exactly when the library item is checked. Callers store the returned
     * list in allMaps.
     */
    private ArrayList<NATdocItem> readLibraryForAllRelevantElements(TreeItem item, INaturalLibrary library) {
        INaturalObject[] naturalObjects = library.getNaturalObjects(ENaturalObjectType.ANYSOURCE);
        mapTree.removeAll();
        mapTreeParentLib = item;

        ArrayList<NATdocItem> simpleItems = new ArrayList<NATdocItem>();
        for (int i = 0; i < naturalObjects.length; i++) {
            TreeItem viewItem = new TreeItem(mapTree, SWT.NONE);
            viewItem.setText(naturalObjects[i].getName());
            Image mapImage = naturalObjects[i].getTypeImage();
            viewItem.setImage(mapImage);

            // set all map to checked
            if (item.getChecked()) {
                viewItem.setChecked(item.getChecked());
            }

            // Keeps name, extension and image so setMapTree can rebuild the tree from the cache
            // without reading the library again, and getAllSelectedSourceFiles can build file
            // names.
            simpleItems.add(new NATdocItem(naturalObjects[i].getName(), naturalObjects[i].getFileExtension(), mapImage, item
                    .getChecked()));

        }
        return simpleItems;
    }

    /**
     * Uses the standard container selection dialog to
     * choose the new value for the Project field.
     */
    private void handleBrowseProject() {

        // Opens the project chooser with the current project preselected; only a result of exactly
        // one INaturalProject is accepted.
        NaturalProjectSelectionDialog dialog = new NaturalProjectSelectionDialog(NaturalProjectSelectionDialog.OPENDIALOG, getShell(), naturalProject,
                Messages.NATdocWizardPage1_12);
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            if (result != null) {
                if ((result.length == 1) && (result[0] instanceof INaturalProject)) {
                    // Save the old Project Name
                    String oldProjectName = getProjectName();
                    naturalProject = (INaturalProject) result[0];
                    projectName.setText(naturalProject.getName());
                    String projectNameText = getProjectName();
                    // Only a real change of project, compared without regard to case, resets the
                    // destination and rebuilds the library tree, which discards every cached
                    // selection; picking the same project again keeps them.
                    if ((oldProjectName != null) && (projectNameText != null)) {
                        // Only if the project is changed
                        if (!oldProjectName.equalsIgnoreCase(projectNameText)) {
                            destinationName.setText(naturalProject.getProject().getLocation().toOSString() + fileSeparator + "doc"); //$NON-NLS-1$
                            setLibTree();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the standard container selection dialog to
     * choose the new value for the destination path field.
     */
    private void handleBrowseDestination() {
        // Same flow as handleBrowseTemplate: starts at the current destination and takes only a
        // result that is an existing directory.
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(getDestination());
        dialog.setText(Messages.NATdocWizardPage1_14);
        dialog.setMessage(Messages.NATdocWizardPage1_15);
        String res = dialog.open();
        if (res != null) {
            File file = new File(res);
            if (file.isDirectory()) {
                destinationName.setText(res);
            }
        }
    }

    /**
     * Fills the page from the workbench selection, as long as the
     * selected resources are located within the same project.
     */
    private void initialize() {
        // Walks the selected elements in order, using only those that adapt to IResource. The
        // first one sets the project and builds the library tree. A later element whose project is
        // a different object, compared by reference, ends the walk and keeps what was already
        // filled in.
        if ((selection != null) && (selection instanceof IStructuredSelection) && !(selection.isEmpty())) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            boolean first = true;
            Iterator<?> iterator = ssel.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                // Check if the selected object has IResource interface
                if ((obj instanceof IAdaptable) && (((IAdaptable) obj).getAdapter(IResource.class) != null)) {
                    IResource iResource = ((IAdaptable) obj).getAdapter(IResource.class);
                    IProject iProject = iResource.getProject();
                    if (first) {
                        naturalProject = NaturalProject.getNaturalProject(iProject);
                    } else {
                        if (naturalProject != NaturalProject.getNaturalProject(iProject)) {
                            return;
                        }
                    }
                    if (naturalProject != null) {
                        // Written for every element; within one project each element gives the
                        // same value.
                        destinationName.setText(naturalProject.getProject().getLocation().toOSString() + fileSeparator + "doc");
                        if (first) {
                            first = false;
                            // Set the libTree of the project
                            setLibTree();
                        }
                        projectName.setText(naturalProject.getName());
                        
                        // select the library and the maps
                        INaturalLibrary naturalLibrary = null;
                        INaturalObject naturalObject = null;
                        
                        // Retrieve the parents by the differentiated IFile or IFolder
                        if (iResource instanceof IFile) {
                            try {
                                naturalObject = NaturalObject.create((IFile) iResource);
                                naturalLibrary = naturalObject.getNaturalLibrary();
                            } catch (NaturalObjectException e) {
                                naturalLibrary = null;
                                naturalObject = null;
                            } catch (NaturalLibraryException e) {
                                naturalLibrary = null;
                                naturalObject = null;
                            }
                        } else if (iResource instanceof IFolder) {
                            try {
                                naturalLibrary = NaturalLibrary.create((IFolder) iResource);
                            } catch (NaturalLibraryException e) {
                                naturalLibrary = null;
                            }
                        }
                        
                        // Checks the library item with the same name. A folder checks the library
                        // without reading its objects, so getSelectedLibraries later reads them
                        // all as checked. A file also grays the library and checks just that
                        // object.
                        if (naturalLibrary != null) {
                            TreeItem[] allItems = libTree.getItems();
                            for (int i = 0; i < allItems.length; i++) {
                                TreeItem treeItem = allItems[i];
                                if (treeItem.getText().equals(naturalLibrary.getName())) {
                                    if (naturalObject != null) {
                                        // Only a single object is selected, so the library is partially checked
                                        treeItem.setGrayed(true);

                                        // A cache already exists when an earlier selected file lay
                                        // in the same library. For the first file, the library is
                                        // not checked yet when it is read, so all its objects
                                        // start unchecked and only the selected one gets checked
                                        // below.
                                        NATdocItem[] viewItems = allMaps.get(treeItem);
                                        if (viewItems == null) {
                                            // read the maps of the library
                                            ArrayList<NATdocItem> simpleItems = readLibraryForAllRelevantElements(treeItem,
                                                    naturalLibrary);
                                            viewItems = simpleItems.toArray(new NATdocItem[simpleItems.size()]);
                                            allMaps.put(treeItem, viewItems);
                                        } else {
                                            // show the cached maps of this library in mapTree
                                            setMapTree(treeItem);
                                        }

                                        TreeItem[] allMapItems = mapTree.getItems();
                                        String objectName = "";

                                        if (naturalObject.getType() == ENaturalObjectType.RESOURCE) {
                                            // If the selected element is an attached resource, we must be take 
                                            //   the file name to show the Natdoc tree in correct mode
                                            // In build in resources the object name has an file extension.
                                            objectName = naturalObject.getFileName();
                                        } else {
                                            objectName = naturalObject.getName();    
                                        }
                                        // The mapTree items were built from viewItems in the same
                                        // order, so the matching index ij is also valid in the
                                        // cache.
                                        for (int ij = 0; ij < allMapItems.length; ij++) {
                                            if (allMapItems[ij].getText().equals(objectName)) {
                                                allMapItems[ij].setChecked(true);
                                                viewItems[ij].setChecked(true);
                                                allMaps.put(treeItem, viewItems);
                                                break;
                                            }
                                        }
                                    }
                                    treeItem.setChecked(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        projectName.setText(""); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Ensures that all fields all set.
     */
    private void dialogChanged() {
        // Checks in order: a project is set, at least one library is checked, and a custom
        // template has a non-blank path. The first failure's message is shown; if none fails, the
        // message is cleared.
        if (naturalProject == null) {
            updateStatus(Messages.NATdocWizardPage1_18);
            return;
        }

        if (!isOneLibrarySelected()) {
            updateStatus(Messages.NATdocWizardPage1_19);
            return;
        }

        if (buttonCustomTemplate.getSelection() && (getTemplatePath() == null || getTemplatePath().trim().length() == 0)) {
            updateStatus(Messages.NATdocWizardPage1_20);
            return;
        }

        updateStatus(null);
    }

    /**
     * A null message means the page is complete and finishing is allowed. Without a project,
     * finishing is always disabled and the wizard buttons are not refreshed here.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete((message == null));

        if (naturalProject == null) {
            ((NATdocWizard) getWizard()).setCanFinish(false);
        } else {
            ((NATdocWizard) getWizard()).setCanFinish((message == null));
            getContainer().updateButtons();
        }
    }

    /**
     * Needs naturalProject to be set. Empties the cache and both trees, then adds one unchecked
     * item with the library icon for each library of the project.
     */
    private void setLibTree() {
        allMaps.clear();
        libTree.removeAll();
        mapTree.removeAll();

        INaturalLibrary[] libraries = naturalProject.getNaturalLibraries();
        for (int i = 0; i < libraries.length; i++) {
            TreeItem viewItem = new TreeItem(libTree, SWT.NONE);
            viewItem.setText(libraries[i].getName());
            viewItem.setImage(libImage);
        }
    }

    /**
     * Switches mapTree to the given library unless it is already shown. Before switching, it saves
     * the visible check states into the outgoing library's cache by index. It then shows the
     * cached states, or reads the library the first time, and readLibraryForAllRelevantElements
     * itself updates mapTreeParentLib. If the library has no cache and the name lookup returns
     * null, mapTree and mapTreeParentLib stay as they were.
     */
    private void setMapTree(TreeItem item) {
        if ((naturalProject != null) && (item != null) && (!item.equals(mapTreeParentLib))) {
            INaturalLibrary library = naturalProject.getNaturalLibrary(item.getText());
            if (mapTreeParentLib != null) {
                NATdocItem[] simpleItems = allMaps.get(mapTreeParentLib);
                TreeItem[] myChildren = mapTree.getItems();
                for (int i = 0; i < myChildren.length; i++) {
                    simpleItems[i].setChecked(myChildren[i].getChecked());
                }
            }

            NATdocItem[] viewItems = allMaps.get(item);
            if (viewItems == null) {
                if (library != null) {
                    ArrayList<NATdocItem> simpleItems = readLibraryForAllRelevantElements(item, library);
                    allMaps.put(item, simpleItems.toArray(new NATdocItem[simpleItems.size()]));
                }
            } else {
                mapTree.removeAll();
                mapTreeParentLib = item;

                for (int i = 0; i < viewItems.length; i++) {
                    TreeItem viewItem = new TreeItem(mapTree, SWT.NONE);
                    viewItem.setText(viewItems[i].getName());
                    viewItem.setImage(viewItems[i].getMapImage());
                    viewItem.setChecked(viewItems[i].getChecked());
                }
            }
        }
    }

    /**
     * Sets every cached object of the library to the given state. It does nothing when no library
     * has been shown yet or the library has no cache or an empty one; a library that was never
     * read gets its object states from its own check box when it is first read.
     */
    private void setMapTreeSelected(boolean checked, TreeItem treeItem) {
        NATdocItem[] simpleItems = allMaps.get(treeItem);
        if ((mapTreeParentLib == null) || (simpleItems == null) || (simpleItems.length == 0)) {
            return;
        }

        for (int i = 0; i < simpleItems.length; i++) {
            simpleItems[i].setChecked(checked);
        }
    }

    /**
     * On the first showing, fills the page from the workbench selection and restores the template
     * choice stored in the wizard. On every showing, it tells the wizard this page was shown last
     * and marks the page complete if a library is checked. Hiding only passes through to the
     * superclass.
     */
    public void setVisible(boolean visible) {
        if (visible == true) {
            if (firstInitialize == true) {
                firstInitialize = false;
                /**
                * Initialise all items in page 1:
                * LibTree, MapTree, Project Name, Check of Selections in MapTree
                */

                initialize();
                // initialize fills fields whose modify listeners run dialogChanged, which can
                // leave a message; it is cleared so the page opens without an error.
                setErrorMessage(null);

                if (((NATdocWizard) getWizard()).getUseStandardTemplate()) {
                    // Use standard template
                    buttonStandardTemplate.setSelection(true);
                    buttonCustomTemplate.setSelection(false);
                    templatePath.setEnabled(false);
                } else {
                    // Use your template
                    buttonStandardTemplate.setSelection(false);
                    buttonCustomTemplate.setSelection(true);
                    templatePath.setEnabled(true);
                    templatePath.setText(((NATdocWizard) getWizard()).getUseCustomTemplate());
                }
            }
            ((NATdocWizard) getWizard()).setLastVisible(1);
            // Only ever sets completion to true; an incomplete page is left to dialogChanged.
            if (isOneLibrarySelected()) {
                setPageComplete(true);
                ((NATdocWizard) getWizard()).setCanFinish(true);
                // Refresh the wizard buttons
                getWizard().getContainer().updateButtons();
            }

        }
        super.setVisible(visible);
    }

    /************************************************
    *  Getter
    *************************************************/
    /**
     * Additional getter methods:
     */
    public String getProjectName() {
        // Returns the field text after CxValidations.getValidatedProjectName, which
        // handleBrowseProject relies on when comparing the old and new names.
        return CxValidations.getValidatedProjectName(projectName.getText());
    }

    public INaturalProject getNaturalProject() {
        return naturalProject;
    }

    /**
     * Returns the names of checked libraries that have at least one checked object in the cache. A
     * checked library that was never opened is read here, which also switches mapTree to it, and
     * since it is checked all its objects start checked. So it is included unless it has no
     * objects: a checked library with 0 objects is left out.
     */
    public ArrayList<String> getSelectedLibraries() {
        ArrayList<String> libraryItems = new ArrayList<String>();
        // Search in all NATdocItem for checked maps and add the following array
        NATdocItem[] viewItems;
        TreeItem[] myChildren = libTree.getItems();
        for (int ii = 0; ii < myChildren.length; ii++) {
            if (myChildren[ii].getChecked()) {
                viewItems = allMaps.get(myChildren[ii]);
                if (viewItems == null) {
                    INaturalLibrary library = naturalProject.getNaturalLibrary(myChildren[ii].getText());
                    if (library != null) {
                        // read the maps of the library
                        ArrayList<NATdocItem> simpleItems = readLibraryForAllRelevantElements(myChildren[ii],
                                library);
                        viewItems = simpleItems.toArray(new NATdocItem[simpleItems.size()]);
                        allMaps.put(myChildren[ii], viewItems);
                    }
                }
                if (viewItems != null) {
                    for (int ij = 0; ij < viewItems.length; ij++) {
                        if (viewItems[ij].getChecked()) {
                            libraryItems.add(myChildren[ii].getText());
                            break;
                        }
                    }
                }
            }
        }
        return libraryItems;
    }

    /**
     * True when any library is grayed, which initialize and the tree listeners set when only part
     * of a library's objects are checked.
     */
    public boolean getLibrariesGrayed() {
        TreeItem[] myChildren = libTree.getItems();

        for (int ii = 0; ii < myChildren.length; ii++) {
            if (myChildren[ii].getGrayed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns copies of the checked cached objects of the first library item with exactly this
     * name, or an empty list when there is no such item or it was never read. It reads only the
     * cache, which mapTree syncs into on focus loss and on a library switch.
     */
    public ArrayList<NATdocItem> getSelectedMaps(String libraryName) {
        ArrayList<NATdocItem> mapItems = new ArrayList<NATdocItem>();
        // Search in all NATdocItem for checked maps and add the following array
        NATdocItem[] viewItems;
        TreeItem[] myChildren = libTree.getItems();

        for (int ii = 0; ii < myChildren.length; ii++) {
            if (myChildren[ii].getText().equals(libraryName)) {
                viewItems = allMaps.get(myChildren[ii]);
                if (viewItems != null) {
                    for (int ij = 0; ij < viewItems.length; ij++) {
                        if (viewItems[ij].getChecked()) {
                            mapItems.add(new NATdocItem(viewItems[ij]));
                        }
                    }
                }
                return mapItems;
            }
        }
        return mapItems;
    }

    public Image getLibImage() {
        return libImage;
    }

    /**
     * Returns the destination text after CxValidations.getValidatedFilePath.
     */
    public String getDestination() {
        return CxValidations.getValidatedFilePath(destinationName.getText());
    }

    /**
     * True while the standard template radio is selected.
     */
    public boolean isStandartTemplate() {
        return buttonStandardTemplate.getSelection();
    }

    /**
     * A blank path becomes null, which dialogChanged tests for and handleBrowseTemplate passes as
     * the dialog's start folder.
     */
    public String getTemplatePath() {
        String path = CxValidations.getValidatedFilePath(templatePath.getText());
        if (path.trim().length() == 0) {
            return null;
        } else {
            return CxValidations.getValidatedFilePath(path);
        }
    }

    /**
     * Appends "library/name.extension;" for each checked object, with a semicolon after every
     * entry, including the last. For example, library "L" with checked objects "P" and "Q" with
     * extensions "e1" and "e2" gives "L/P.e1;L/Q.e2;". getSelectedLibraries runs first and may
     * read uncached libraries, so getSelectedMaps then finds their entries.
     */
    public String getAllSelectedSourceFiles() {
        StringBuffer allSelectedSourceFiles = new StringBuffer();

        ArrayList<String> selectedLibraries = getSelectedLibraries();
        Iterator<String> iterator = selectedLibraries.iterator();

        while (iterator.hasNext()) {
            String currentLibrary = iterator.next();
            ArrayList<NATdocItem> selectedMaps = getSelectedMaps(currentLibrary);
            Iterator<NATdocItem> mapIterator = selectedMaps.iterator();

            while (mapIterator.hasNext()) {
                NATdocItem tdocItem = mapIterator.next();
                if (tdocItem.getChecked()) {
                    allSelectedSourceFiles.append(currentLibrary);
                    // A fixed forward slash, not fileSeparator, joins library and object name.
                    allSelectedSourceFiles.append('/');
                    allSelectedSourceFiles.append(tdocItem.getName());
                    allSelectedSourceFiles.append('.');
                    allSelectedSourceFiles.append(tdocItem.getExtension());
                    allSelectedSourceFiles.append(';');
                }
            }

        }

        return allSelectedSourceFiles.toString();
    }
}
