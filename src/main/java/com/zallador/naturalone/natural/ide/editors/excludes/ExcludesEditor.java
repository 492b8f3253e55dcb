/*
 * Edits a Natural project's excludes settings in a two-page form editor: the first page
 * (ExcludesPage) edits a cloned working copy of the project's excludes, and the second shows the
 * same data as text. Two copies are kept: savedProjectExcludesFileContent, the text of the
 * project's excludes at the last load, save or external change, and editorProjectExcludes, the
 * clone that the setExclude* methods change. Dirtiness is always judged by comparing a text form
 * of the edited data with the saved text. A workspace listener, registered in the constructor and
 * removed in dispose, closes the editor when the file is deleted, retargets it when moved, and
 * reloads both copies when the file changes.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.UndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Natural excludes editor
 */

public class ExcludesEditor extends FormEditor {

	/**
	 * Taken from the JFace font registry in createPage2 and applied to the source page text.
	 */
	private Font font;
	private StyledText styledText;
	private ExcludesPage excludesPage;
	private INaturalProject naturalProject;
	/**
	 * Working copy that all edits go into; it is replaced by a fresh clone after each save and
	 * after each external change of the file.
	 */
	private NaturalProjectExcludes editorProjectExcludes;
	/**
	 * Text form of the project's excludes as of the last load, save or external change; the dirty
	 * state is computed against this string.
	 */
	private String savedProjectExcludesFileContent;
	
	/**
	 * Both this and undoContext stay null until their getters first create them.
	 */
	private IOperationHistory operationHistory = null;
	private UndoContext undoContext = null;
	
	/**
	 * Created together with the editor and registered in the constructor, so it is listening
	 * before any page exists.
	 */
	private ResourceTracker resourceListener = new ResourceTracker();
	/**
	 * Changed only through setDirtyFlag, which fires PROP_DIRTY when the value actually flips.
	 */
	private boolean isDirtyFlag;

	/**
	 * Creates a multi-page editor.
	 */
	public ExcludesEditor() {
		super();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
	}

	public INaturalProject getNaturalProject() {
		return naturalProject;
	}
	
	public NaturalProjectExcludes getEditorProjectExcludes() {
		return editorProjectExcludes;
	}
	/**
	 * Creates the page in this multi-page form editor.
	 */
	protected void createPage1() {
		IEditorInput editorInput = getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
			IFile excludesFile = fileEditorInput.getFile();
			// The saved text and the clone come from the same project excludes object, so the
			// editor starts with no difference between them; init has already rejected any input
			// that is not an IFileEditorInput.
			naturalProject = NaturalProject.getNaturalProject(excludesFile.getProject());
			savedProjectExcludesFileContent = naturalProject.getProjectExcludes().toString();
			editorProjectExcludes = naturalProject.getProjectExcludes().clone();
		}
		try {
			excludesPage = new ExcludesPage(this, "1", "Excludes");  //$NON-NLS-1$ //$NON-NLS-2$
			addPage(excludesPage, getEditorInput());
		} catch (PartInitException e) {
		}
	}

	/**
	 * Creates the page in this multi-page form editor based on the
	 * source .excludes text file
	 */
	protected void createPage2() {
		// Create read-only text editor to show excludes in textual form
		Composite composite = new Composite(getContainer(), SWT.NONE);
		FillLayout layout = new FillLayout();
		composite.setLayout(layout);
		// Add a styled text editor
		styledText = new StyledText(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		styledText.setEditable(false);
		// createPage1 adds its page first, so this page gets index 1, the index pageChange checks
		// for.
		int index = addPage(composite);
		setPageText(index, ".excludes"); //$NON-NLS-1$
		// Setup the display font
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		// Reuses the font registered under the properties-file editor key, so the text looks like
		// other properties files.
		font = fontRegistry.get("org.eclipse.jdt.ui.PropertiesFileEditor.textfont"); //$NON-NLS-1$
		styledText.setFont(font);
		styledText.setEnabled(true);
		// Needs editorProjectExcludes from createPage1, which is why createPages runs the two
		// methods in that order.
		styledText.setText(editorProjectExcludes.toString());
		
		styledText.addExtendedModifyListener(new ExtendedModifyListener() {
			@Override
			public void modifyText(ExtendedModifyEvent event) {
				// Compares the widget's current text, not the working copy, with the saved text.
				excludesPage.updateDirty(!savedProjectExcludesFileContent.equals(styledText.getText()));
			}
		});
	}

	/**
	 * When leaving the source page, parses its text into the edited excludes.
	 */
	@Override
	protected void pageChange (int newPageIndex) {
		if (getCurrentPage() == 1) {
			// Parses the source text back into the working copy while the current page is the
			// source page (index 1), before the base class performs the switch.
			editorProjectExcludes.fromString(styledText.getText());
		}
		super.pageChange(newPageIndex);
	}
	
	/**
	 * Creates the pages of this multi-page editor.
	 */
	@Override
	protected void createPages() {
		createPage1();
		createPage2();
	}
	
	@Override
	public void dispose() {
		// Removes the listener added in the constructor so the workspace stops calling into a
		// disposed editor.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		super.dispose();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Saves the multi-page editor's document.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// After flushing the working copy, both the saved text and a new clone are read again from
		// the project, so later edits start from what was stored; the dirty state is then
		// recomputed from these two fresh copies and the source page is refilled.
		editorProjectExcludes.flush();
		savedProjectExcludesFileContent = naturalProject.getProjectExcludes().toString();
		editorProjectExcludes = naturalProject.getProjectExcludes().clone();
		excludesPage.updateDirty(!savedProjectExcludesFileContent.equals(editorProjectExcludes.toString()));
		styledText.setText(editorProjectExcludes.toString());
	}

	/**
	 * saving based on Save As is not allowed
	 */
	@Override
	public void doSaveAs() {
	}

	/**
	 * Sets the input and clears the "dirty" flag.
	 */
	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// Also runs when a moved file retargets the editor, so the flag is cleared in that case
		// too.
		setDirtyFlag(false);
	}

	/**
	 * Sets the "dirty" flag.
	 */
	public void setDirtyFlag(boolean isDirty) {

		if (isDirtyFlag != isDirty) {
			isDirtyFlag = isDirty;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Method to set the operation history of an editor.
	 */
	void setOperationHistory(IOperationHistory aOperationHistory) {
		this.operationHistory = aOperationHistory;
	}

	/**
	 * Method to public access the operation history of an editor.
	 */
	public IOperationHistory getOperationHistory() {
		if (operationHistory == null) {
			// On first request the shared history from OperationHistoryFactory is stored and
			// reused afterwards.
			setOperationHistory(OperationHistoryFactory.getOperationHistory());
		}

		return operationHistory;
	}

	/**
	 * Method to set the undo context of an editor.
	 */
	void setUndoContext(UndoContext aUndoContext) {
		this.undoContext = aUndoContext;
	}

	/**
	 * Method to public access the undo context of an editor.
	 */
	public UndoContext getUndoContext() {
		if (undoContext == null) {
			// On first request a new UndoContext is created for this editor and reused afterwards.
			setUndoContext(new UndoContext());
		}
		return undoContext;
	}
	
	/**
	 * Checks that the input is an instance of <code>IFileEditorInput</code>.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Rejecting other inputs here is what lets createPage1 and ResourceTracker cast
		// getEditorInput() to IFileEditorInput.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException(Messages.getString("ExcludesEditor.4")); //$NON-NLS-1$
		super.init(site, editorInput);
	}

	@Override
	protected void addPages() {
		createPages ();
	}
	
	/**
	 * Receives every workspace change and walks its delta; only the delta for the edited file
	 * triggers anything, and all UI work is posted with asyncExec because resource events may
	 * arrive outside the UI thread.
	 */
	class ResourceTracker implements IResourceChangeListener, IResourceDeltaVisitor {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			IResourceDelta delta = event.getDelta();
			try {
				// Some event types carry no delta, so those are skipped.
				if (delta != null)
					delta.accept(this);				
			} catch (CoreException exception) {
				assert(false);
			}
		}
		
		@Override
		public boolean visit(IResourceDelta delta) {
			// Returning true for other resources lets the visitor keep descending toward the
			// edited file; the final return false stops it below that file.
			if (delta == null || !delta.getResource().equals((((IFileEditorInput) getEditorInput())).getFile()))
				return true;

			if (delta.getKind() == IResourceDelta.REMOVED || delta.getKind() == IResourceDelta.MOVED_TO) {
				Display display = getSite().getShell().getDisplay();
				// A MOVED_TO flag means the file moved; without the flag it was deleted.
				if ((IResourceDelta.MOVED_TO & delta.getFlags()) == 0) { // removed
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// Closes without saving, since the file no longer exists.
							closeEditor(false);
						}
					});
				} else { // move 
					// The destination path is read from the delta now, while the event is being
					// handled, and captured for the runnable.
					final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							IEditorInput oldInput = getEditorInput();
							if (!(oldInput instanceof IFileEditorInput)) {
								return;
							}
							IFileEditorInput newInput = new FileEditorInput(file);
							// setInput also clears the dirty flag.
							setInput(newInput);
						}
					});
				}
			} else if (delta.getKind() == IResourceDelta.CHANGED) {
				Display display = getSite().getShell().getDisplay();
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// Reloads both copies from the project, so unsaved edits in the working
						// copy are replaced by the changed file's content.
						savedProjectExcludesFileContent = naturalProject.getProjectExcludes().toString();
						editorProjectExcludes = naturalProject.getProjectExcludes().clone();
						excludesPage.updateDirty(!savedProjectExcludesFileContent.equals(editorProjectExcludes.toString()));
						styledText.setText(editorProjectExcludes.toString());
					}
				});
			}

			return false;
		}
	}

	protected void closeEditor(boolean save) {
		getSite().getPage().closeEditor(this, save);
	}
	
	/**
	 * Run after every change to the working copy: refreshes the navigation tree, the dirty state,
	 * the source text and then the pattern section for the selected element.
	 */
	public void refreshExclude(Object selectedObject) {
		excludesPage.refreshNavigationSection(selectedObject);
		excludesPage.updateDirty(!savedProjectExcludesFileContent.equals(editorProjectExcludes.toString()));
		styledText.setText(editorProjectExcludes.toString());
		// Passing false leaves the applied-rules section alone, matching the flag of
		// refreshExcludesPatternSection.
		excludesPage.refreshPatternSection(selectedObject, editorProjectExcludes, false);
	}
	
	public void setExcludeObject(Object selectedObject, ENaturalObjectType[] typesPatterns, String[] namePatterns) {
		if (selectedObject instanceof INaturalObject) {
			// Two empty pattern arrays mean "remove the entry"; for a single object the patterns
			// are not passed to set, only the object. Null arrays are not accepted here, since
			// their length is read.
			if (typesPatterns.length == 0 && namePatterns.length == 0) {
				editorProjectExcludes.remove((INaturalObject) selectedObject);
			} else {
				editorProjectExcludes.set((INaturalObject) selectedObject);
			}
			refreshExclude(selectedObject);
		}
	}
	
	public void setExcludeFolder(Object selectedObject, ENaturalObjectType[] typesPatterns, String[] namePatterns) {
		if (selectedObject instanceof IFolder) {
			if (typesPatterns.length == 0 && namePatterns.length == 0) {
				editorProjectExcludes.remove((IFolder) selectedObject);
			} else {
				editorProjectExcludes.set((IFolder) selectedObject, typesPatterns, namePatterns);
			}
			refreshExclude(selectedObject);
		}
	}

	public void setExcludeLibrary(Object selectedObject, ENaturalObjectType[] typesPatterns, String[] namePatterns) {
		if (selectedObject instanceof INaturalLibrary) {
			if (typesPatterns.length == 0 && namePatterns.length == 0) {
				editorProjectExcludes.remove((INaturalLibrary) selectedObject);
			} else {
				editorProjectExcludes.set((INaturalLibrary) selectedObject, typesPatterns, namePatterns);
			}
			refreshExclude(selectedObject);
		}
	}

	public void setExcludeProject(Object selectedObject, ENaturalObjectType[] typesPatterns, String[] namePatterns) {
		if (selectedObject instanceof INaturalProject) {
			if (typesPatterns.length == 0 && namePatterns.length == 0) {
				// The no-argument remove and two-argument set act on the project-level entry.
				editorProjectExcludes.remove();
			} else {
				editorProjectExcludes.set(typesPatterns, namePatterns);
			}
			refreshExclude(selectedObject);
		}
	}
	
	public void selectAtNavigationSection(IResource resource) {
		excludesPage.selectAtNavigationSection(resource);
	}
	
	/**
	 * Maps each supported element to the resource shown in the navigation tree: a library to its
	 * folder, a project to its IProject, an object to its file; any other type is ignored.
	 */
	public void selectAtNavigationSection(Object resource) {
		if (resource instanceof IResource) {
			excludesPage.selectAtNavigationSection((IResource) resource);
		} else if (resource instanceof INaturalLibrary) {
			excludesPage.selectAtNavigationSection(((INaturalLibrary) resource).getFolder());
		} else if (resource instanceof INaturalProject) {
			excludesPage.selectAtNavigationSection(((INaturalProject) resource).getProject());
		} else if (resource instanceof INaturalObject) {
			excludesPage.selectAtNavigationSection(((INaturalObject) resource).getFile());
		}
	}
		
	public void refreshNavigationSection() {
		excludesPage.refreshNavigationSection();
	}

	public void refreshNavigationSection(Object o) {
		excludesPage.refreshNavigationSection(o);
	}
	
	public void refreshExcludesPatternSection(Object selectedObject, boolean updateAppliedRulesSection) {
		excludesPage.refreshPatternSection(selectedObject, editorProjectExcludes, updateAppliedRulesSection);
	}
}
