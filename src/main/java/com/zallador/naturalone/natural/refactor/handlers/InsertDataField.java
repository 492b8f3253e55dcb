/*
 * Inserts data field definition lines chosen in a dialog into the active Natural editor, at the
 * start of the line holding the selection start. isEnabled requires a text selection and then one
 * of two editors. The first is a map editor, whose active source editor and adapted Natural source
 * are used. The second is a Natural source editor over a file whose object is a source of an
 * allowed type. Either way the editor must permit modifying the source. What isEnabled finds is
 * cached in fields for execute, which therefore needs a prior isEnabled call for the same editor.
 */
package com.zallador.naturalone.natural.refactor.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.ddmeditor.wizards.internal.NaturalInsertDataFieldSelectionDialog;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.mapeditor.editor.internal.IMapEditor;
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
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class InsertDataField extends SelectionSensitiveHandler {

  private NaturalSourceEditor naturalSourceEditor= null; 
  private INaturalSource naturalSource= null;
  /**
   * Line separator read from the system property once per handler instance; it is appended after
   * every inserted line, the last one included.
   */
  private String lineSeparator = System.getProperty("line.separator");

  @Override
  protected boolean isEnabled(ISelection selection) {
    // Only text selections are considered; their length is not checked, so a bare caret is enough.
    if (selection instanceof TextSelection) {
      IWorkbenchWindow activeWorkbenchWindow =
              PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      if (activeWorkbenchWindow != null) {


        IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
        // Map editor branch: any non-null source adapted from the map editor enables the command,
        // with no type filter. A null source falls through to the next check.
        if (activeEditor instanceof IMapEditor) {
          IMapEditor mapEditor = (IMapEditor) activeEditor;

          naturalSourceEditor = mapEditor.getActiveSourceEditor();

          // A target that refuses MODIFY_NATURAL_SOURCE_COMMAND disables the command; a missing
          // target skips the check.
          ITextOperationTarget target = (ITextOperationTarget)naturalSourceEditor.getAdapter(ITextOperationTarget.class);
          if (target != null) {
            if (!target.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)){
              return false;
            }
          }

          naturalSource = ((IAdaptable) mapEditor).getAdapter(INaturalSource.class);

          if (naturalSource != null)
            return true;
        }

        if (activeEditor instanceof NaturalSourceEditor) { 
          naturalSourceEditor = (NaturalSourceEditor) activeEditor;

          ITextOperationTarget target = (ITextOperationTarget)naturalSourceEditor.getAdapter(ITextOperationTarget.class);
          if (target != null) {
            if (!target.canDoOperation(INaturalSourceViewer.MODIFY_NATURAL_SOURCE_COMMAND)){
              return false;
            }
          }

          IEditorInput editorInput = naturalSourceEditor.getEditorInput();

          // Only file-backed inputs can be turned into a Natural object; any other input ends at
          // the final false.
          if (editorInput instanceof IFileEditorInput) {

            IFile naturalFile = ((IFileEditorInput) editorInput).getFile();

            try {
              INaturalObject naturalObject = NaturalObject.create(naturalFile);

              // A non-source object clears the cached source so execute cannot pick up one from an
              // earlier check.
              if (!(naturalObject instanceof INaturalSource)) {
                naturalSource= null;
                return false;
              }
              naturalSource = (INaturalSource)naturalObject;
              // Eight types are excluded, MAP among them, while GDA, PDA and LDA are allowed here;
              // every other source type enables insertion.
              if (naturalSource.getType() != ENaturalObjectType.MAP
              && naturalSource.getType() != ENaturalObjectType.ADAPTER
              && naturalSource.getType() != ENaturalObjectType.ANYSOURCE
              && naturalSource.getType() != ENaturalObjectType.DDM
              && naturalSource.getType() != ENaturalObjectType.ERROR
              && naturalSource.getType() != ENaturalObjectType.RESOURCE
              && naturalSource.getType() != ENaturalObjectType.TEXT
              && naturalSource.getType() != ENaturalObjectType.CLASS)
                return true;

              return false;

            } catch (NaturalObjectException e) {
              // Either exception while building the object clears the cached source and disables
              // the command.
              naturalSource = null;
              return false;
            } catch (NaturalLibraryException e) {
              naturalSource = null;
              return false;
            }
          }
        }
      }
    }
    return false;
  }
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    if (naturalSource != null) {
      // The document and the selection's start offset are read before the dialog opens; that
      // offset is the reference point for insertion.
      IDocument doc = naturalSourceEditor.getDocumentProvider().getDocument(naturalSourceEditor.getEditorInput());
      ITextSelection sel = (ITextSelection) naturalSourceEditor.getSelectionProvider().getSelection();
      int cursorOffset;
      cursorOffset = sel.getOffset();

      StringBuffer selected= null;
      NaturalInsertDataFieldSelectionDialog selection = new NaturalInsertDataFieldSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), naturalSource);

      if (selection.open() == Window.OK) {
        
        // A separator follows each returned line, so lines A and B become A, separator, B,
        // separator. A null array or a cancelled dialog leaves nothing to insert.
        String [] lines = (String[])selection.getDataDefinitionSourceLines();
        if (lines != null){
          selected = new StringBuffer();
          for (int i = 0; i < lines.length; i++) {
            selected.append(lines[i]);
            selected.append(lineSeparator);
          }
        }
      }
      if (selected != null) {
        try {
          // Moves the insertion point back to the start of the line that holds the offset, so the
          // block lands in front of that line's content. For example, offset 57 on a line starting
          // at 40 gives 40. If the offset is invalid, the original offset is kept.
          cursorOffset= doc.getLineOffset(doc.getLineOfOffset(cursorOffset));
        } catch (BadLocationException ble) {}
      }
      if (selected != null) {
        try {
          // A zero-length replace inserts without removing anything; a bad offset is silently
          // ignored.
          doc.replace(cursorOffset, 0, selected.toString());
        } catch (BadLocationException ble) {}
      }
    }
    return null;
  }
}
