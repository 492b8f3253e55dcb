/*
 * Shows the workspace resource tree in the excludes editor and turns each selection into a call
 * that refreshes the editor's pattern section. createControls builds the tree and its content and
 * label providers, and adds a listener. The listener swaps a selected file, library folder or
 * Natural project for its Natural model object where it can. The tree gets no input until the
 * first refresh, when initializeTree hands the editor's root project and excludes to the
 * providers. The page calls refreshTree and select to keep rows and selection in step with edits
 * made elsewhere in the editor.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class ExcludesNavigationSection extends ExcludesEditorAbstractSection {

  /**
   * Null until the first refresh; it doubles as the flag that makes initializeTree run once.
   */
  private IProject rootProject = null;

  private ExcludesNavigationContentProvider excludesNavigationContentProvider;

  private ExcludesNavigationLabelProvider excludesNavigationLabelProvider;

  /**
   * The same instance is handed to the label provider, so exclude edits show up on the next tree
   * refresh.
   */
  private NaturalProjectExcludes editorProjectExcludes;

  /**
   * Created in createControls; refreshTree, select and initializeTree assume it exists.
   */
  private TreeViewer fieldtree;

  /**
   * Creates a new instance of ExcludesNavigationSection class.
   *
   * @param aParent Composite
   * @param aEditor IExcludesEditorTemplatePage
   */
  public ExcludesNavigationSection(final Composite aParent,
          final IExcludesEditorTemplatePage aEditor) {
    super(aParent, aEditor);
  }

  /**
   * {@inheritDoc}
   *
   * Create folder controls.
   */
  protected void createControls() {
    FormToolkit toolkit = getManagedForm().getToolkit();
    Section section = getSection();
    section.setLayoutData(new GridData(GridData.FILL_BOTH));
    section.setText(Messages.getString("ExcludesNavigationSection.0")); //$NON-NLS-1$
    section.setDescription(Messages.getString("ExcludesNavigationSection.1")); //$NON-NLS-1$
    section.getParent().layout();
    Composite client = toolkit.createComposite(section);
    client.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    client.setLayout(new FillLayout());

    // The client's FillLayout makes the tree fill the whole section.
    fieldtree = new TreeViewer(toolkit.createTree(
            client, SWT.BORDER));

    excludesNavigationContentProvider = new ExcludesNavigationContentProvider();
    fieldtree.setContentProvider(excludesNavigationContentProvider);
    excludesNavigationLabelProvider = new ExcludesNavigationLabelProvider();
    fieldtree.setLabelProvider(excludesNavigationLabelProvider);
    fieldtree.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(final SelectionChangedEvent aEvent) {
        ISelection selection = aEvent.getSelection();
        // Only the first element of a tree selection is used, and only when it is an IResource;
        // any other selection is ignored.
        if (selection instanceof TreeSelection
                && ((TreeSelection) selection).getFirstElement() instanceof IResource) {
          IResource selectedElement = (IResource) ((TreeSelection) selection).getFirstElement();
          Object selected = selectedElement;
          if (selectedElement instanceof IFile) {
            try {
              // A file that forms a Natural object is passed as that object; if either Natural
              // exception is thrown, the plain IFile is passed.
              INaturalObject naturalObject = NaturalObject.create((IFile) selectedElement);
              selected = naturalObject;
            } catch (NaturalLibraryException e) {
              selected = selectedElement;
            } catch (NaturalObjectException e) {
              selected = selectedElement;
            }
          } else if (selectedElement instanceof IFolder) {
            try {
              IFolder selectedFolder = (IFolder) selectedElement;
              INaturalLibrary nl = NaturalLibrary.create(selectedFolder);
              // Only a folder named exactly like its library is replaced by the library; other
              // folders, including those labelled "folder (library)", are passed as IFolder.
              if (selectedFolder.getName().equals(nl.getName())) {
                selected = nl;
              }
            } catch (Exception e) {
              // Do nothing
            }
          } else if (selectedElement instanceof IProject &&
                       NaturalProject.isNaturalProject((IProject) selectedElement)) {
            INaturalProject project = NaturalProject.getNaturalProject((IProject) selectedElement);
            // A Natural project is passed on as the project.
            // Otherwise the plain IProject is passed.
            if (project != null) {
              selected = project;
            }
          }
          // Every resource selection, converted or not, reaches the editor with the flag set to
          // true.
          editor.refreshExcludesPatternSection(selected, true);
        }
      }
    });
    section.setClient(client);
  }

  /**
   * Refresh tree.
   */
  public void refreshTree() {
    // A full refresh makes the label provider recompute gray and bold for every row.
    fieldtree.refresh();
  }

  /**
   * Refresh tree element.
   *
   * @param aElement Element
   */
  public void refreshTree(final Object aElement) {
    // The tree holds IResource elements, so Natural model objects are mapped back to their
    // resources before refreshing.
    IResource[] elements = null;
    if (aElement instanceof INaturalProject) {
      elements  = new IResource[] {((INaturalProject) aElement).getProject()};
    } else if (aElement instanceof INaturalLibrary) {
      // A library may return several folders, and each one is refreshed.
      elements = ((INaturalLibrary) aElement).getFolders(null);
    } else if (aElement instanceof INaturalObject) {
      elements = new IResource[] {((INaturalObject) aElement).getFile()};
    } else if (aElement instanceof IResource) {
      elements = new IResource[] {(IResource) aElement};
    }
    if (elements == null) {
      // An element of any other type is passed to the viewer unchanged.
      fieldtree.refresh(aElement);
    } else {
      for (IResource element: elements) {
        fieldtree.refresh(element);
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * Refresh section.
   */
  public void refresh() {
    // The base refresh runs first, then the one-time tree setup.
    super.refresh();
    initializeTree();
  }

  /**
   * Initialize the tree with the editor's project on first use.
   */
  private void initializeTree() {
    // Later refreshes skip this block, so the input, providers and expansion state are not reset.
    if (rootProject == null) {
      rootProject = editor.getNaturalProject().getProject();
      excludesNavigationContentProvider.setRootProject(rootProject);
      editorProjectExcludes = editor.getEditorProjectExcludes();
      excludesNavigationLabelProvider.setEditorProjectExcludes(editorProjectExcludes);
      // The content provider and label provider are set up before the input, so the first request
      // for children and labels already sees the root project and excludes.
      fieldtree.setInput(rootProject.getWorkspace());
      // Expands the top-level items and one level below them.
      fieldtree.expandToLevel(2);
    }
  }

  /**
   * Select aElement from the tree.
   *
   * @param aElement element to be selected
   */
  public void select(final IResource aElement) {
    // A one-segment path holding only the element; the refresh that follows updates the labels
    // after the selection changes.
    TreePath [] selectedElements = {new TreePath(new Object[]{aElement})};
    fieldtree.setSelection(new TreeSelection(selectedElements));
    fieldtree.refresh();
  }
}
