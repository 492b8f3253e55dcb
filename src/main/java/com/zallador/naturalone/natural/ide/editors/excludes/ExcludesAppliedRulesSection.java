/*
 * Shows, as a single chain in a tree, the objects whose exclude rules apply to the element
 * selected in the excludes editor. Selecting an entry in that chain passes it on to the editor's
 * pattern section. setObject asks NaturalProjectExcludes for the objects with excludes for the
 * selected element, and setObjects stores them in reverse order in excludingObjectsList, which is
 * the viewer's input. The content provider turns that flat list into a path in which each
 * element's only child is the next list entry. createControls must run before setObject or
 * refreshTree, because it creates both the viewer and the list they use.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ExcludesAppliedRulesSection extends ExcludesEditorAbstractSection {

    /**
     * Source of the Natural folder, library and project icons that the label provider looks up by
     * key.
     */
    protected ImageRegistry imageRegistry = NaturalCommonPlugin.getDefault().getImageRegistry();

    /**
     * Decorating workbench provider, used as the icon fallback for plain files and folders.
     */
    protected ILabelProvider workbenchLabelProvider = WorkbenchLabelProvider
            .getDecoratingWorkbenchLabelProvider();

    private TreeViewer selectionTree;
    /**
     * The same instance stays the viewer input for the section's lifetime. setObjects clears and
     * refills it rather than replacing it, so the viewer keeps seeing current content.
     */
    private ArrayList<Object> excludingObjectsList;

    /**
     * Together with lastProjectExcludes, this remembers the arguments of the last setObject call
     * so refreshTree can replay it.
     */
    private Object lastSelectedObject = null;
    private NaturalProjectExcludes lastProjectExcludes = null;

    public ExcludesAppliedRulesSection(Composite parent, IExcludesEditorTemplatePage page) {
        super(parent, page);
    }

    @Override
    protected void createControls() {
        FormToolkit toolkit = getManagedForm().getToolkit();
        Section section = getSection();
        // Lets the section grab spare space both horizontally and vertically in its parent grid.
        GridData sdata = new GridData(SWT.FILL, SWT.FILL, true, true);
        section.setLayoutData(sdata);
        section.setText("Applied Exclude Rules");

        Composite compositeToplevel = toolkit.createComposite(section);
        section.setClient(compositeToplevel);
        compositeToplevel.setLayout(new FillLayout());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Keeps at least 20 pixels of height for the tree, even when the form is squeezed.
        gd.minimumHeight = 20;
        compositeToplevel.setLayoutData(gd);

        // The tree is created through the form toolkit so it is styled like the rest of the form.
        selectionTree = new TreeViewer(toolkit.createTree(compositeToplevel, SWT.BORDER));
        selectionTree.setContentProvider(new ITreeContentProvider() {
            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            // When asked for the children of the input list itself, it returns only the first
            // entry, which is therefore the single root.
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof ArrayList) {
                    if (excludingObjectsList.size() > 0) {
                        return new Object[] { excludingObjectsList.get(0) };
                    }
                }

                if (excludingObjectsList.size() > 0) {
                    // The child of an element is the entry just after its position. With the list
                    // [P, L, O], P yields L, and L yields O. For O the index is 3, which is not
                    // less than 3, so O is a leaf.
                    int index = excludingObjectsList.lastIndexOf(parentElement) + 1;
                    if (index < excludingObjectsList.size()) {
                        return new Object[] { excludingObjectsList.get(index) };
                    }
                }
                // An empty list gives an empty result both for the root and for any element.
                return new Object[0];
            }

            public boolean hasChildren(Object element) {
                // Delegates to getChildren, so an expand arrow appears exactly where a next entry
                // exists.
                return getChildren(element).length > 0 ? true : false;
            }

            // Top-level items are the children of the input list, which is at most one element.
            public Object[] getElements(Object inputElement) {
                return getChildren(inputElement);
            }

            public Object getParent(Object element) {
                if (element instanceof ArrayList
                        && excludingObjectsList != null
                        && excludingObjectsList.size() > 0) {
                    int index = excludingObjectsList.lastIndexOf(element) - 1;
                    if (index >= 0) {
                        return new Object[] { excludingObjectsList.get(index) };
                    }
                }
                return null;
            }
        });

        selectionTree.setLabelProvider(new ILabelProvider() {
            public Image getImage(Object element) {
                Image image = null;
                // Natural sources and error messages use their own type image. Any other natural
                // object falls back to the workbench icon of its backing file.
                if (element instanceof INaturalObject) {
                    INaturalObject naturalObject = (INaturalObject) element;
                    if (naturalObject instanceof INaturalSource) {
                        image = naturalObject.getTypeImage();
                    } else if (naturalObject instanceof INaturalErrorMessage) {
                        image = naturalObject.getTypeImage();
                    } else {
                        image = workbenchLabelProvider.getImage(naturalObject.getFile());
                    }
                } else if (element instanceof IFolder) {
                    IFolder folder = (IFolder) element;
                    // Library subfolders get a kind-specific icon. A subfolder matching none of
                    // the three kinds ends up with a null image, and non-library folders use the
                    // workbench icon.
                    if (NaturalLibrary.isSubFolder(folder)) {
                        // sub folder kinds: 0 = source, 1 = resource, 2 = error
                        if (NaturalLibrary.isSubFolder((IFolder) element, 0)) {
                            image = imageRegistry.get("NATURAL_SRCFOLDER");
                        } else if (NaturalLibrary.isSubFolder((IFolder) element, 1)) {
                            image = imageRegistry.get("NATURAL_RESFOLDER");
                        } else if (NaturalLibrary.isSubFolder((IFolder) element, 2)) {
                            image = imageRegistry.get("NATURAL_ERRFOLDER");
                        }
                    } else {
                        image = workbenchLabelProvider.getImage(folder);
                    }
                } else if (element instanceof INaturalLibrary) {
                    INaturalLibrary library = (INaturalLibrary) element;
                    if (NaturalLibrary.isSubFolder(library.getFolder()) && element instanceof IFolder) {
                        if (NaturalLibrary.isSubFolder((IFolder) element, 0)) {
                            image = imageRegistry.get("NATURAL_SRCFOLDER");
                        } else if (NaturalLibrary.isSubFolder((IFolder) element, 1)) {
                            image = imageRegistry.get("NATURAL_RESFOLDER");
                        } else if (NaturalLibrary.isSubFolder((IFolder) element, 2)) {
                            image = imageRegistry.get("NATURAL_ERRFOLDER");
                        }
                    } else {
                        image = imageRegistry.get("NATURAL_LIBRARY");
                    }
                } else if (element instanceof INaturalProject) {
                    INaturalProject project = (INaturalProject) element;
                    // Projects in the old layout get a separate icon from current Natural
                    // projects.
                    if (NaturalProject.isNaturalOldProject(project.getProject())) {
                        image = NaturalCommonPlugin.getDefault().getImageRegistry()
                                .get("NATURAL_PROJECTOLD");
                    } else {
                        image = NaturalCommonPlugin.getDefault().getImageRegistry()
                                .get("NATURAL_PROJECT");
                    }
                }
                return image;
            }

            public String getText(Object element) {
                // Elements of any other type get an empty label rather than null.
                String string = "";
                if (element instanceof INaturalObject) {
                    string = ((INaturalObject) element).getFileName();
                } else if (element instanceof IFolder) {
                    string = ((IFolder) element).getName();
                } else if (element instanceof INaturalLibrary) {
                    string = ((INaturalLibrary) element).getName();
                } else if (element instanceof INaturalProject) {
                    INaturalProject project = (INaturalProject) element;
                    string = project.getName();
                    // The host and port are appended only when connection properties exist and
                    // name an environment. For example, project P with host h and port 2000 reads
                    // "P->h-2000".
                    if (project.getConnectionProperties() != null) {
                        if (project.getConnectionProperties().getEnvironmentName() != null) {
                            string += "->" + project.getConnectionProperties().getHost() + "-"
                                    + project.getConnectionProperties().getPort();
                        }
                    }
                }
                return string;
            }

            public void addListener(ILabelProviderListener listener) {
            }

            public void dispose() {
            }

            public boolean isLabelProperty(Object element, String property) {
                // Returning false means property changes never trigger a label refresh, so labels
                // change only on refresh calls.
                return false;
            }

            public void removeListener(ILabelProviderListener listener) {
            }
        });

        selectionTree.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof TreeSelection) {
                    TreeSelection treeSelection = (TreeSelection) selection;
                    // Only the first selected element is forwarded. An empty selection passes null
                    // on to the editor.
                    editor.refreshExcludesPatternSection(treeSelection.getFirstElement(), false);
                }

            }

        });

        // The list is created and set as input after the providers are installed, so the first
        // render runs against an empty, non-null list.
        excludingObjectsList = new ArrayList<Object>();
        selectionTree.setInput(excludingObjectsList);
    }

    /**
     * Reverses the array into the list. The input [O, L, P] gives [P, L, O], so the array's last
     * element becomes the tree root. An empty array simply clears the list.
     */
    private void setObjects(Object[] objectsWithExcludes) {
        excludingObjectsList.clear();
        if (objectsWithExcludes.length > 0) {
            for (int i = objectsWithExcludes.length - 1; i >= 0; i--) {
                excludingObjectsList.add(objectsWithExcludes[i]);
            }
        }
        // Refresh comes before expandAll so the rebuilt chain is fully expanded, not just the
        // root.
        selectionTree.refresh();
        selectionTree.expandAll();
    }

    /**
     * Re-running the last setObject picks up changes made to the excludes since then. Before any
     * setObject call, only the viewer is refreshed.
     */
    public void refreshTree() {
        if (lastSelectedObject != null && lastProjectExcludes != null) {
            setObject(lastSelectedObject, lastProjectExcludes);
        }
        selectionTree.refresh();
    }

    /**
     * The interface types are tested before IFile, IFolder and IProject, so an element
     * implementing both kinds takes the Natural branch. Unmatched types leave the empty array,
     * which clears the tree.
     */
    public void setObject(Object selectedObject, NaturalProjectExcludes editorProjectExcludes) {
        lastSelectedObject = selectedObject;
        lastProjectExcludes = editorProjectExcludes;
        Object[] objectsWithExcludes = new Object[0];
        if (selectedObject instanceof INaturalObject) {
            INaturalObject object = (INaturalObject) selectedObject;
            objectsWithExcludes = editorProjectExcludes.getObjectsWithExcludes(object);
        } else if (selectedObject instanceof INaturalLibrary) {
            INaturalLibrary library = (INaturalLibrary) selectedObject;
            objectsWithExcludes = editorProjectExcludes.getObjectsWithExcludes(library);
        } else if (selectedObject instanceof INaturalProject) {
            INaturalProject project = (INaturalProject) selectedObject;
            objectsWithExcludes = editorProjectExcludes.getObjectsWithExcludes(project);
        } else if (selectedObject instanceof IFile) {
            INaturalObject object;
            try {
                // A file is first turned into a natural object. If creation throws either library
                // or object exceptions, the tree shows nothing instead of the error propagating.
                object = NaturalObject.create((IFile) selectedObject);
                objectsWithExcludes = editorProjectExcludes.getObjectsWithExcludes(object);
            } catch (NaturalLibraryException e) {
                objectsWithExcludes = new Object[0];
            } catch (NaturalObjectException e) {
                objectsWithExcludes = new Object[0];
            }
        } else if (selectedObject instanceof IFolder) {
            IFolder folder = (IFolder) selectedObject;
            // Folders are queried only when they carry excludes. Otherwise the result stays empty.
            if (editorProjectExcludes.hasExcludes(folder)) {
                objectsWithExcludes = editorProjectExcludes.getObjectsWithExcludes(folder);
            }
        } else if (selectedObject instanceof IProject) {
            // A workspace project is used only if it is a Natural project, resolves to a non-null
            // Natural project, and its excludes are non-empty.
            if (NaturalProject.isNaturalProject((IProject) selectedObject)) {
                INaturalProject project = NaturalProject.getNaturalProject((IProject) selectedObject);
                if (project != null) {
                    if (editorProjectExcludes.hasExcludes()) {
                        objectsWithExcludes = editorProjectExcludes.getObjectsWithExcludes(project);
                    }
                }
            }
        }
        // Every path ends here, so each call fully replaces what the tree shows.
        setObjects(objectsWithExcludes);
    }

}
