/*
 * Workbench action that opens the Externalize Selection wizard. selectionChanged runs on each
 * selection change. For a non-empty text selection in the active NaturalSourceEditor, it records
 * the selected text, its offset, the file and the Natural object. It enables the action only when
 * the object's project is not temporary. run later copies these values into a new
 * NaturalExternalizeTextEditorSelectionRefactoring and opens the wizard. init must supply the
 * window before selectionChanged runs, because selectionChanged reads the active editor through
 * that window.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to invoke the Refactor wizard from the editor.
 */
public class NaturalExternalizeTextEditorSelectionAction implements IWorkbenchWindowActionDelegate 
{
    /** The workbench window */
	private IWorkbenchWindow workbenchWindow = null;

	/** The selected text in the text editor */
	private String selectedText = null;
	
	/** The location of the selected text in the text editor */
	private int position = 0;
	
	/** The open editor instance */
	private NaturalSourceEditor naturalSourceEditor = null;

    /** The Natural Object against which this action is executed */
    private INaturalObject naturalObject = null;
    
	/** The Natural File of the editor */
	private IFile naturalFile;

	public INaturalObject getNaturalObject()
	{
	    return this.naturalObject;
	}
	
	/**
	 * The value set here is passed to the refactoring by run. It stays in place until
	 * selectionChanged next creates or clears the object.
	 */
	public void setNaturalObject(INaturalObject myNaturalObject)
	{
	    this.naturalObject = myNaturalObject;
	}
	
	public void dispose() 
	{
	}

	public void init(IWorkbenchWindow window) 
	{
		workbenchWindow = window;
	}

	public void run(IAction action) 
	{
		// check if there is text selected
		if ((workbenchWindow == null) || (selectedText == null))
		{
			return;
		}

        NaturalExternalizeTextEditorSelectionRefactoring refactoring = new NaturalExternalizeTextEditorSelectionRefactoring();
        refactoring.setSelectedText(selectedText,position);
        // getLocation gives the file's absolute file-system location, not its workspace-relative
        // path.
        refactoring.setNaturalFileLocation(naturalFile.getLocation().toString());
        refactoring.setNaturalObject(this.naturalObject);
        // execute the refactoring
        run(new NaturalExternalizeTextEditorSelectionWizard(refactoring, "Externalize Selection"), //$NON-NLS-1$
            workbenchWindow.getShell(), "Externalize Selection"); //$NON-NLS-1$
	}
	
    /**
     * Opens the wizard as a dialog on the given shell. An InterruptedException from the operation
     * is ignored, so a cancelled run ends without any message.
     */
    public void run(RefactoringWizard wizard, Shell parent, String dialogTitle) 
    {
        try 
        {
            RefactoringWizardOpenOperation operation= new RefactoringWizardOpenOperation(wizard);
            operation.run(parent, dialogTitle);
        } catch (InterruptedException e) 
        {
            // do nothing
        }
    }
    
	public void selectionChanged(IAction action, ISelection selection)
	{
		// The state is cleared and the action disabled first. Every early return therefore leaves
		// run with nothing to do.
		selectedText = null;
		action.setEnabled(false);
		
		// We're only interested in text selection
		if (!(selection instanceof TextSelection))
		{
			return;
		}
		// disable action if nothing is selected
		TextSelection selText = (TextSelection) selection;
		if (selText.getLength() < 1)
		{
			return;
		}
		// check if this is from a Natural Source Editor
		IEditorPart activeEditor = workbenchWindow.getActivePage().getActiveEditor();
		if(activeEditor instanceof NaturalSourceEditor)
		{
		    this.naturalSourceEditor = (NaturalSourceEditor) activeEditor;
		    IEditorInput editorInput = naturalSourceEditor.getEditorInput();
			if (editorInput instanceof IFileEditorInput) 
			{
				naturalFile = ((IFileEditorInput) editorInput).getFile();
				try
                {
                    // selectedText and position are assigned only after the object has been
                    // created. If NaturalObjectException or NaturalLibraryException is thrown,
                    // naturalObject becomes null and selectedText stays null, so run returns at
                    // its guard.
                    this.naturalObject = NaturalObject.create(naturalFile);
                    selectedText = selText.getText();
                    position = selText.getOffset();
                    // For a temporary project the text and offset are still recorded, but the
                    // action stays disabled.
                    if (!(naturalObject.getNaturalProject().isTemporary()))
                    {
                        action.setEnabled(true);
                    }
                }
                catch (NaturalObjectException noex)
                {
                    this.naturalObject = null;
                }
                catch (NaturalLibraryException nlex)
                {
                    this.naturalObject = null;
                }
			}
		}
	}
}
