/*
 * Search result page of the server search, shown only in the flat table layout. Each found object
 * is listed with its number of matches. The page redraws the whole table whenever elements change
 * or the result is cleared. Showing a match first makes sure the object exists as a workspace
 * file: if it does not, the object is selected and the server view's edit command is run to
 * download it. The match offsets are then adjusted to that file, the editor is opened, and the
 * found text is selected.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Shows the objects found by a search on the server with their number of matches. A match opens
 * the object as the server view opens it and selects the found text.
 */
public class NdvSearchResultPage extends AbstractTextSearchViewPage
{
    private static final String EDIT_COMMAND_ID = "com.zallador.naturalone.natural.ide.Edit"; //$NON-NLS-1$

    public NdvSearchResultPage()
    {
        // Only the flat layout is offered, so the tree viewer is never configured.
        super(FLAG_LAYOUT_FLAT);
    }

    @Override
    protected void configureTableViewer(TableViewer viewer)
    {
        viewer.setContentProvider(new IStructuredContentProvider()
        {
            @Override
            public Object[] getElements(Object input)
            {
                // Any input other than a search result shows an empty table.
                return (input instanceof AbstractTextSearchResult) ? ((AbstractTextSearchResult) input).getElements()
                    : new Object[0];
            }
        });
        viewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                // With 3 matches an object shows as its text followed by " (3)"; with none, or
                // without input, only its text.
                int count = (getInput() == null) ? 0 : getInput().getMatchCount(element);
                return count > 0 ? element + " (" + count + ")" : String.valueOf(element); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
    }

    @Override
    protected void configureTreeViewer(TreeViewer viewer)
    {
        // Cannot be reached with the flat-only layout set in the constructor.
        throw new IllegalStateException("The search on the server has a flat layout only."); //$NON-NLS-1$
    }

    @Override
    protected void elementsChanged(Object[] objects)
    {
        // The whole table is refreshed rather than only the changed objects, so the match counts
        // in the labels are redrawn too.
        getViewer().refresh();
    }

    @Override
    protected void clear()
    {
        getViewer().refresh();
    }

    /**
     * Objects not yet in the workspace are first opened through the edit command of the server
     * view, which downloads them.
     */
    @Override
    protected void showMatch(Match match, int currentOffset, int currentLength, boolean activate)
        throws PartInitException
    {
        // Matches on anything other than a server object, or under another kind of result, are
        // ignored.
        if (!(match.getElement() instanceof INdvObject) || !(getInput() instanceof NdvSearchResult))
        {
            return;
        }
        INdvObject ndvObject = (INdvObject) match.getElement();
        NdvSearchResult result = (NdvSearchResult) getInput();
        // The result is told which object is being shown before its file is looked up.
        result.setNdvObject(ndvObject);
        IFile file = result.getFile(ndvObject);
        if (file == null)
        {
            // The edit command acts on the page's selection, so the object is selected first.
            getSite().getSelectionProvider().setSelection(new StructuredSelection(ndvObject));
            try
            {
                getSite().getService(IHandlerService.class).executeCommand(EDIT_COMMAND_ID, null);
            }
            catch (Exception e)
            {
                // A failing edit command is only logged; the second lookup below then decides
                // whether to go on.
                NaturalLog.logError(e);
            }
            // Looked up again, because the edit command may have created the file.
            file = result.getFile(ndvObject);
        }
        if (file == null)
        {
            // Still no file: nothing is opened.
            return;
        }
        // Adjusted before the editor opens, so selectAndReveal uses the match offset as it stands
        // after this call.
        result.updateOffsets(ndvObject, file);
        IEditorPart editor = IDE.openEditor(getSite().getPage(), file, activate);
        // Whole-object matches have offset -1, so they open the editor without selecting anything.
        if (editor instanceof ITextEditor && match.getOffset() >= 0)
        {
            ((ITextEditor) editor).selectAndReveal(match.getOffset(), match.getLength());
        }
    }
}
