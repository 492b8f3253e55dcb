/*
 * Stages an externalize-selection refactoring for a Natural source editor. isEnabled inspects the
 * current text selection and the active editor, then caches the selected text, its offset, the
 * editor's file and the Natural object built from that file in fields. execute later hands those
 * cached values to a refactoring object and opens its wizard. The fields are state shared between
 * the two calls, so execute relies on isEnabled having run for the current selection. A null
 * selectedText tells execute there is nothing to act on.
 */
package com.zallador.naturalone.natural.refactor.handlers;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.refactor.NaturalExternalizeTextEditorSelectionRefactoring;
import com.zallador.naturalone.natural.refactor.NaturalExternalizeTextEditorSelectionWizard;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExternalizeSelection extends SelectionSensitiveHandler {

  /**
   * Text and start offset of the last non-empty selection read by isEnabled; a null text makes
   * execute do nothing.
   */
  private String selectedText= null;
  private int position= 0;
  private NaturalSourceEditor naturalSourceEditor= null; 
  private INaturalObject naturalObject= null;
  private IFile naturalFile;

  @Override
  protected boolean isEnabled(ISelection selection) {
    // Cleared first on every evaluation, so any rejection that happens before the selection is
    // read leaves execute with nothing to act on.
    selectedText = null;
    if (!(selection instanceof TextSelection))
      return false;
    else if (((TextSelection) selection).getLength() <= 0)
      return false;
    else {
      IWorkbenchWindow activeWorkbenchWindow =
              PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      if (activeWorkbenchWindow != null) {

        IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
        
        if (activeEditor instanceof NaturalSourceEditor) {
          naturalSourceEditor = (NaturalSourceEditor) activeEditor;

          // When the editor offers a text operation target, that target must allow modifying the
          // Natural source; a missing target does not block enabling.
          ITextOperationTarget target = (ITextOperationTarget)naturalSourceEditor.getAdapter(ITextOperationTarget.class);
          if (target != null) {
            if (!target.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)){
              return false;
            }
          }

          IEditorInput editorInput = naturalSourceEditor.getEditorInput();

          if (editorInput instanceof IFileEditorInput) {

            naturalFile = ((IFileEditorInput) editorInput).getFile();

            try {
              // Building the Natural object can fail with either caught exception; both disable
              // the command and drop the cached object.
              naturalObject = NaturalObject.create(naturalFile);
              selectedText = ((TextSelection)selection).getText();
              position = ((TextSelection)selection).getOffset();
              // Objects whose Natural project is temporary are rejected.
              if (naturalObject.getNaturalProject().isTemporary())
                return false;

              return true;

            } catch (NaturalObjectException e) { 
              naturalObject = null;
              return false;
            } catch (NaturalLibraryException e) {
              naturalObject = null;
              return false;
            }
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Opens the refactoring wizard on the given shell with the given title; an InterruptedException
   * from the open is swallowed and the method simply returns.
   */
  public void run (RefactoringWizard wizard, Shell parent, String dialogTitle){

    try {
      RefactoringWizardOpenOperation operation= new RefactoringWizardOpenOperation(wizard);
      operation.run(parent, dialogTitle);
    } catch (InterruptedException e) {
    }
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The refactoring receives the cached text with its offset, the file's file-system location as
    // a string and the Natural object, all captured by the last enabling check.
    if (selectedText != null) {      
      NaturalExternalizeTextEditorSelectionRefactoring refactoring = new NaturalExternalizeTextEditorSelectionRefactoring();
      refactoring.setSelectedText(selectedText,position);
      refactoring.setNaturalFileLocation(naturalFile.getLocation().toString());
      refactoring.setNaturalObject(naturalObject);
      run(new NaturalExternalizeTextEditorSelectionWizard(refactoring,"Externalize Selection"), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Externalize Selection");
    } 

    return null;
  }
}
