/*
 * Inserts text chosen in a Natural object usage dialog at the selection start of the active
 * editor. isEnabled accepts either a map editor or a plain Natural source editor. For a map editor
 * it uses the map editor's active source editor and the Natural source the map editor adapts to.
 * For a plain source editor it builds the Natural object from the edited file. In both cases the
 * source must be modifiable and of a type outside a fixed exclusion list. The editor and source
 * found are kept in fields that execute uses, so execute depends on a prior isEnabled call for the
 * same editor.
 */
package com.zallador.naturalone.natural.refactor.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.mapeditor.editor.internal.IMapEditor;
import com.zallador.naturalone.natural.refactor.NaturalInsertNaturalObjectUsageDialog;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class InsertCallnatInclude extends SelectionSensitiveHandler {

  /**
   * Editor and source located by the last isEnabled call; execute does nothing while naturalSource
   * is null.
   */
  private NaturalSourceEditor naturalSourceEditor= null; 
  private INaturalSource naturalSource= null;

  @Override
  protected boolean isEnabled(ISelection selection) {
    
    IWorkbenchWindow activeWorkbenchWindow =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow();

    if (activeWorkbenchWindow != null) {
      
      IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
      // Map editor branch: the modify check and, later, the document and selection come from the
      // source editor currently active inside the map editor.
      if (activeEditor instanceof IMapEditor) {
        IMapEditor mapEditor = (IMapEditor)activeEditor;
        
        naturalSourceEditor = mapEditor.getActiveSourceEditor();

        // A source editor that refuses MODIFY_NATURAL_SOURCE_COMMAND disables the command; when no
        // target is offered, the check is skipped.
        ITextOperationTarget target = (ITextOperationTarget)naturalSourceEditor.getAdapter(ITextOperationTarget.class);
        if (target != null) {
          if (!target.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)){
            return false;
          }
        }

        // Here the source comes from adapting the map editor itself rather than from a file.
        naturalSource = ((IAdaptable) mapEditor).getAdapter(INaturalSource.class);

        // Ten types are excluded: ADAPTER, ANYSOURCE, DDM, ERROR, RESOURCE, TEXT, CLASS, GDA, PDA
        // and LDA. Any other type enables insertion. For an excluded type, control falls through
        // to the source-editor check below.
        if (naturalSource.getType() != ENaturalObjectType.ADAPTER
        && naturalSource.getType() != ENaturalObjectType.ANYSOURCE
        && naturalSource.getType() != ENaturalObjectType.DDM
        && naturalSource.getType() != ENaturalObjectType.ERROR
        && naturalSource.getType() != ENaturalObjectType.RESOURCE
        && naturalSource.getType() != ENaturalObjectType.TEXT
        && naturalSource.getType() != ENaturalObjectType.CLASS
        && naturalSource.getType() != ENaturalObjectType.GDA
        && naturalSource.getType() != ENaturalObjectType.PDA
        && naturalSource.getType() != ENaturalObjectType.LDA)
          return true;
      }

      // Plain source editor branch: the Natural object is built from the file behind the editor
      // input, so an input that is not file-backed leaves the command disabled.
      if (activeEditor instanceof NaturalSourceEditor) {
        naturalSourceEditor = (NaturalSourceEditor) activeEditor; 

        ITextOperationTarget target = (ITextOperationTarget)naturalSourceEditor.getAdapter(ITextOperationTarget.class);
        if (target != null) {
          if (!target.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)){
            return false;
          }
        }

        IEditorInput editorInput = naturalSourceEditor.getEditorInput();

        if (editorInput instanceof IFileEditorInput) {

          IFile naturalFile = ((IFileEditorInput) editorInput).getFile();

          try {
            INaturalObject naturalObject = NaturalObject.create(naturalFile);

            // Only objects that are Natural sources qualify; the field is cleared so a source from
            // an earlier check is not left for execute.
            if (!(naturalObject instanceof INaturalSource)) {
              naturalSource= null;
              return false;
            }
            naturalSource = (INaturalSource)naturalObject;
            // Same ten-type exclusion as the map editor branch.
            if (naturalSource.getType() != ENaturalObjectType.ADAPTER
            && naturalSource.getType() != ENaturalObjectType.ANYSOURCE
            && naturalSource.getType() != ENaturalObjectType.DDM
            && naturalSource.getType() != ENaturalObjectType.ERROR
            && naturalSource.getType() != ENaturalObjectType.RESOURCE
            && naturalSource.getType() != ENaturalObjectType.TEXT
            && naturalSource.getType() != ENaturalObjectType.CLASS
            && naturalSource.getType() != ENaturalObjectType.GDA
            && naturalSource.getType() != ENaturalObjectType.PDA
            && naturalSource.getType() != ENaturalObjectType.LDA)
            return true;
              
            return false;

          } catch (NaturalObjectException e) {
            // Either failure while building the object clears the cached source and disables the
            // command.
            naturalSource = null;
            return false;
          } catch (NaturalLibraryException e) {
            naturalSource = null;
            return false;
          }
        }
      }
    }
    return false;
  }   

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    if (naturalSource != null) {
      // The document and the selection start are read before the dialog opens, so the insertion
      // goes where the selection began when the command was run.
      IDocument doc = naturalSourceEditor.getDocumentProvider().getDocument(naturalSourceEditor.getEditorInput());
      ITextSelection sel = (ITextSelection) naturalSourceEditor.getSelectionProvider().getSelection();
      int cursorOffset;
      cursorOffset = sel.getOffset();

      String selected= null;
      NaturalInsertNaturalObjectUsageDialog selection = new NaturalInsertNaturalObjectUsageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), naturalSource);

      // Insertion happens only when the dialog closes with OK and returns a non-null result;
      // cancelling leaves the document untouched.
      if (selection.open() == Window.OK) {
        selected = selection.getResult();
        if (selected != null) {
          try {
            // A replace length of 0 keeps any selected text and puts the result in front of it;
            // for example, a 12-character result at offset 120 occupies offsets 120 to 131. An
            // invalid offset is silently ignored.
            doc.replace(cursorOffset, 0, selected);
          } catch (BadLocationException ble) {}
        }
      }
    } 
    return null;
  }
}
