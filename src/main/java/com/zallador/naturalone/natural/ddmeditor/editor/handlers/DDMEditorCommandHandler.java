package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.DDMEditorOperation;
import com.zallador.naturalone.natural.ddmeditor.editor.operation.IDDMEditorOperation;
import com.zallador.naturalone.natural.ide.handlers.external.AbstractNaturalHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Abstract Handler for executing DDM Editor menu actions.
 */
public abstract class DDMEditorCommandHandler extends AbstractNaturalHandler
        implements IDDMEditorOperation {

    /**
     * Created lazily by getClipboardInstance and reused by this handler instance afterwards.
     */
    private Clipboard           clipboard  = null;
    /**
     * These four flags hold the values from the last getPreferences call and stay false until it
     * runs.
     */
    private boolean             insertAfter;
    private boolean             insertBefore;
    private boolean             applyAutoFit;
    private boolean             applyBestFit;

    /**
     * Gets the current DDM instance from the DDM editor.
     * 
     * @return DDM {@link DDM}
     */
    public DDM getCurrentDDM() {
        // Precondition: the active editor is a DDMEditor. Otherwise getEditor() returns null and
        // this call throws NullPointerException.
        return (getEditor()).getDDM();
    }
   
    /**
     * Retrieves DDM editors preference store value.
     * 
     * @return boolean
     */
    public boolean getPrefInsertAfter() {
        return insertAfter;
    }

    /**
     * Retrieves DDM editors preference store value.
     * 
     * @return boolean
     */
    public boolean getPrefInsertBefore() {
        return insertBefore;
    }

    /**
     * Retrieves DDM editors preference store value.
     * 
     * @return boolean
     */
    public boolean getPrefAutoFit() {
        return applyAutoFit;
    }

    /**
     * Retrieves DDM editors preference store value.
     * 
     * @return boolean
     */
    public boolean getPrefBestFit() {
        return applyBestFit;
    }

    /**
     * Retrieves DDM editors preference store value.
     */
    public void getPreferences() {
        // The store is read again on every call, so a changed preference takes effect at the next
        // command. Both insert flags may be true at once; callers decide which one wins.
        insertAfter   = NaturalPreferenceContext.getPreferenceStore()
            .getBoolean("ddm.editor.insert.after"); //$NON-NLS-1$
        insertBefore  = NaturalPreferenceContext.getPreferenceStore()
            .getBoolean("ddm.editor.insert.before"); //$NON-NLS-1$
        applyAutoFit  = NaturalPreferenceContext.getPreferenceStore()
            .getBoolean("ddm.editor.auto.fit"); //$NON-NLS-1$
        applyBestFit  = NaturalPreferenceContext.getPreferenceStore()
            .getBoolean("ddm.editor.best.fit"); //$NON-NLS-1$
    }

    /**
     * Set the Clipboard instance for Cut/Copy/Paste actions.
     * 
     * @param clipboard
     *            {@link Clipboard}
     */
    public void setClipboard(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    /**
     * Retrieves the Clipboard instance for Cut/Copy/Paste actions.
     * 
     * @return clipboard {@link Clipboard}
     */
    public Clipboard getClipboard() {
        return clipboard;
    }

    /**
     * Retrieves the existing Clipboard instance or creates a new instance.
     * 
     * @return Clipboard {@link Clipboard}
     */
    public Clipboard getClipboardInstance() {
        // A failure while creating the clipboard throws AssertionError only when assertions are
        // enabled. Otherwise it is silent and null is returned.
        try {
            if (clipboard == null) {
                clipboard = new Clipboard(getEditor().getEditorSite()
                        .getShell().getDisplay());
            }
        } catch (Exception e) {
            assert false;   // ignore
        }
        return clipboard;
    }

    /**
     * Gets the DDM Editor instance.
     * 
     * @return editor {@link DDMEditor}
     */    
    public DDMEditor getEditor() {
        // Null when there is no workbench, no active page, or the active editor is not a
        // DDMEditor.
        DDMEditor editor = null;
        if (PlatformUI.getWorkbench() != null) {
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            if (workbenchWindow.getActivePage() != null) {
                IEditorPart editorPart = workbenchWindow.getActivePage()
                        .getActiveEditor();
                if (editorPart instanceof DDMEditor) {
                    editor = (DDMEditor) editorPart;
                }
            }
        }
        return editor;
    }

    /**
     * Gets the table viewer instance from the DDM Editor.
     * 
     * @return {@link TableViewer}
     */
    TableViewer getTableViewer() {
        // Null when no DDMEditor is active, so callers must check the result before using it.
        if (getEditor() != null) {
            return (getEditor()).getTableViewer();
        }
        return null;
    }

    /**
     * This method determines if this Action is enabled.
     * This action will be enabled when the DDM editor active
     * and when the DDM editor has any non-empty selection.
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // Enabled only when the active part is a DDMEditor with at least one selected row, or the
        // Outline with a non-empty structured selection. Any exception leaves it disabled.
        boolean isEnabled = false;
        try {
            if (PlatformUI.getWorkbench() != null) {
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                if (workbenchWindow.getActivePage() != null) {
                    IWorkbenchPart part = workbenchWindow.getActivePage()
                            .getActivePart();

                    // This tests the active part, not the active editor, so focus in another view
                    // disables the handler even if a DDM editor is open.
                    if (part instanceof DDMEditor) {
                        if (this.getTableViewer() != null) {
                            final TableItem[] selectedFields = this
                                    .getTableViewer().getTable().getSelection();
                            isEnabled = (selectedFields.length != 0);
                        }
                    } else if (part instanceof ContentOutline) {
                        ISelection selection = ((ContentOutline) part)
                        .getSelection();

                        isEnabled = (selection instanceof IStructuredSelection)
                        && !selection.isEmpty();                         
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.ddmeditor.editor.operation.
     * IDDMEditorOperation#createOperation(com.zallador.naturalone.natural.
     * ddmeditor.editor.operation.DDMEditorOperation.OperationCode
     * , org.eclipse.swt.widgets.Shell,
     * com.zallador.naturalone.natural.ddmeditor.editor.DDMEditor,
     * java.lang.Object, java.lang.Object)
     */
    public IUndoableOperation createOperation(
            final DDMEditorOperation.OperationCode opCode,
            final Shell shell, final DDMEditor editor, final Object elmntToModify,
            final Object otherelmnt) {
        // By default no operation is created. Subclasses that record history must override this,
        // because addOperationToHistory uses the result directly.
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.ddmeditor.editor.operation.
     * IDDMEditorOperation#addOperationToHistory(java.lang.Object,
     * java.lang.Object,
     * com.zallador.naturalone.natural.ddmeditor.editor.operation.
     * DDMEditorOperation.OperationCode)
     */
    public void addOperationToHistory(Object modifiedElement,
            Object parameter, DDMEditorOperation.OperationCode code) {
        // The operation is bound to the editor's undo context so undo and redo in that editor
        // cover it. Executing it through the history is what applies the change.
        IUndoableOperation operation = createOperation(code,
                this.getEditor().getSite().getShell(),
                this.getEditor(), modifiedElement, parameter);
        try {
            operation.addContext(this.getEditor().getUndoContext());
            this.getEditor().getOperationHistory().execute(operation, null,
                    null);
        } catch (ExecutionException e) {
            // An execution failure is dropped unless assertions are enabled.
            assert false;   // ignore.
        }
    }
}
