/*
 * Workbench window action that inserts a Natural object usage text, chosen in a dialog, into the
 * active Natural source editor at the cursor. selectionChanged disables the action and enables it
 * only when the active editor is a NaturalSourceEditor on a file whose Natural object is a source
 * of an allowed type in a non-temporary project, caching that editor and source for run. Unlike
 * data field insertion, any selection kind is accepted and the text goes in at the exact cursor
 * offset rather than at the start of its line. init must run before selectionChanged, which reads
 * the stored window.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to insert a Natural object usage text into the editor.
 * 
 */
public class NaturalInsertNaturalObjectUsageAction implements IWorkbenchWindowActionDelegate
{
    /** Reference to workbench window. */
    private IWorkbenchWindow workbenchWindow = null;

    /** Reference to Natural source editor. */
    private NaturalSourceEditor naturalSourceEditor = null;

    /** Reference to Natural source. */
    private INaturalSource naturalSource = null;

    /**
     * {@inheritDoc}
     */
    public void dispose()
    {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void init(IWorkbenchWindow window)
    {
        // Supplies the dialog's parent shell and the active page used to find the editor.
        this.workbenchWindow = window;
    }

    /**
     * {@inheritDoc}
     */
    public void run(IAction action)
    {
        // Both guards make run do nothing before init or before any acceptable source was found.
        if (this.workbenchWindow == null)
        {
            return;
        }
        if (this.naturalSource == null)
        {
            return;
        }

        // Retrieve cursor position
        IDocument doc = this.naturalSourceEditor.getDocumentProvider().getDocument(
                this.naturalSourceEditor.getEditorInput());
        ISelectionProvider selProvider = this.naturalSourceEditor.getSelectionProvider();
        // The selection is cast to a text selection and its start offset is where the text goes,
        // whatever the selection's length.
        ITextSelection sel = (ITextSelection) selProvider.getSelection();
        int cursorOffset = sel.getOffset();

        // Open selection dialog
        NaturalInsertNaturalObjectUsageDialog selection = new NaturalInsertNaturalObjectUsageDialog(this.workbenchWindow
                .getShell(), this.naturalSource);
        // Nothing is inserted when the dialog is cancelled.
        if (selection.open() == Window.OK)
        {
            // The dialog result is inserted as given, with no line separator added.
            String selected = selection.getResult();

            // Insert Natural data text selection
            if (selected != null)
            {
                try
                {
                    // A zero-length replace inserts the text at the cursor, e.g. at offset 25 it
                    // goes in before the character at 25; a bad offset is ignored.
                    doc.replace(cursorOffset, 0, selected);
                }
                catch (BadLocationException e)
                {
                    // Nothing to do
                }
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Disabling first means every early return below leaves the action disabled.
        action.setEnabled(false);

        // Retrieve Natural file
        IEditorPart activeEditor = this.workbenchWindow.getActivePage().getActiveEditor();
        // Any other active editor returns with the previously cached editor and source left in
        // place.
        if (activeEditor instanceof NaturalSourceEditor)
        {
            this.naturalSourceEditor = (NaturalSourceEditor) activeEditor;
        }
        else
        {
            return;
        }

        IEditorInput editorInput = this.naturalSourceEditor.getEditorInput();
        if (editorInput instanceof IFileEditorInput)
        {
            IFile naturalFile = ((IFileEditorInput) editorInput).getFile();
            try
            {
                // Builds the Natural object for the edited file; either exception clears the
                // cached source so run does nothing.
                INaturalObject naturalObject = NaturalObject.create(naturalFile);

                if (naturalObject instanceof INaturalSource)
                {
                    this.naturalSource = (INaturalSource) naturalObject;
                    // This action can not be used on MAP, ADAPTER, ANYSOURCE,
                    // DDM, ERROR, RESOURCE, TEXT, CLASS, GDA, PDA and LDA
                    // source objects
                    if (this.naturalSource.getType() == ENaturalObjectType.MAP
                            || this.naturalSource.getType() == ENaturalObjectType.ADAPTER
                            || this.naturalSource.getType() == ENaturalObjectType.ANYSOURCE
                            || this.naturalSource.getType() == ENaturalObjectType.DDM
                            || this.naturalSource.getType() == ENaturalObjectType.ERROR
                            || this.naturalSource.getType() == ENaturalObjectType.RESOURCE
                            || this.naturalSource.getType() == ENaturalObjectType.TEXT
                            || this.naturalSource.getType() == ENaturalObjectType.CLASS
                            || this.naturalSource.getType() == ENaturalObjectType.GDA
                            || this.naturalSource.getType() == ENaturalObjectType.PDA
                            || this.naturalSource.getType() == ENaturalObjectType.LDA)
                    {
                        // For an excluded type the action stays disabled, while the cached source
                        // keeps the excluded object.
                        return;
                    }
                    // This action can not be used for temporary projects
                    if (this.naturalSource.getNaturalProject().isTemporary())
                    {
                        // Sources in temporary projects also leave the action disabled.
                        return;
                    }
                    // Enable action
                    action.setEnabled(true);
                }
                else
                {
                    // A file whose object is not a source clears the cache.
                    this.naturalSource = null;
                }
            }
            catch (NaturalObjectException e)
            {
                // Nothing to do.
                this.naturalSource = null;
            }
            catch (NaturalLibraryException e)
            {
                // Nothing to do.
                this.naturalSource = null;
            }
        }
    }
}
