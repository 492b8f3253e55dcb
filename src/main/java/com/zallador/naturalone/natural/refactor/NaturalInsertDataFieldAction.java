/*
 * Workbench window action that inserts data definition source lines, chosen in a dialog, into the
 * active Natural source editor. selectionChanged disables the action, then enables it only when
 * the selection is a TextSelection and the active editor is a NaturalSourceEditor on a file whose
 * Natural object is a source of an allowed type in a non-temporary project, caching that editor
 * and source. run reads those cached fields, opens the selection dialog on the source, joins the
 * returned lines and inserts them at the start of the cursor's line. init must run before
 * selectionChanged, which reads the stored window.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.ddmeditor.wizards.internal.NaturalInsertDataFieldSelectionDialog;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The cached editor and source are written only by selectionChanged and read by run, so run acts
 * on what was active at the last selection change.
 */
public class NaturalInsertDataFieldAction implements IWorkbenchWindowActionDelegate
{
    /** Reference to workbench window. */
    private IWorkbenchWindow workbenchWindow = null;

    /** Reference to Natural source editor. */
    private NaturalSourceEditor naturalSourceEditor = null;

    /** Reference to Natural source. */
    private INaturalSource naturalSource = null;

    /** Line separator for the platform. */
    private String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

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
        // The editor's selection is cast to a text selection; its start offset is taken as the
        // cursor, whatever the selection's length.
        ITextSelection sel = (ITextSelection) selProvider.getSelection();
        int cursorOffset = sel.getOffset();

        // Open selection dialog
        StringBuffer selected = null;
        NaturalInsertDataFieldSelectionDialog selection = new NaturalInsertDataFieldSelectionDialog(this.workbenchWindow
                .getShell(), this.naturalSource);
        // Cancelling the dialog, or a null line array, leaves selected null so the document is not
        // touched.
        if (selection.open() == Window.OK)
        {
            // Each line gets a trailing separator, e.g. lines "A" and "B" become "A", separator,
            // "B", separator, so the block ends on a line break and the line it is inserted before
            // keeps its own line.
            String[] lines = (String[]) selection.getDataDefinitionSourceLines();
            if (lines != null)
            {
                selected = new StringBuffer();
                for (int i = 0; i < lines.length; i++)
                {
                    selected.append(lines[i]);
                    selected.append(this.lineSeparator);
                }
            }
        }

        // Only insert Data Definition Source selection in the beginning of the
        // line
        if (selected != null)
        {
            try
            {
                // Moves the insertion point to the start of the cursor's line, e.g. a cursor at
                // offset 25 on a line starting at 20 inserts at 20; on BadLocationException the
                // original offset is used.
                int line = doc.getLineOfOffset(cursorOffset);
                int lineOffset = doc.getLineOffset(line);
                cursorOffset = lineOffset;
            }
            catch (BadLocationException e)
            {
                // Nothing to do
            }
        }

        // Insert Data Definition Source selection
        if (selected != null)
        {
            try
            {
                // A zero-length replace is a pure insertion; a bad offset is ignored and nothing
                // is inserted.
                doc.replace(cursorOffset, 0, selected.toString());
            }
            catch (BadLocationException e)
            {
                // Nothing to do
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

        // Only a TextSelection instance can enable the action; other selection kinds return before
        // any cached field is updated.
        if (!(selection instanceof TextSelection))
        {
            return;
        }

        // Retrieve Natural file
        IEditorPart activeEditor = this.workbenchWindow.getActivePage().getActiveEditor();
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
