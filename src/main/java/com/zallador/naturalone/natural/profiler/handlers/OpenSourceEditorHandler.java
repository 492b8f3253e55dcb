/*
 * Opens the Natural source behind a profiler hot spot selected in the active part, and moves to
 * the hot spot's line. isEnabled runs on selection changes and stores the state that execute later
 * reads: the program or copycode name, the line, the active part, and the Natural object and
 * profiler model adapted from that part. execute looks up the source through a builder object
 * provider, first locally and then, if the user agrees, by download from the server; this handler
 * acts as the provider's preference provider. Before opening the source, it compares the parsed
 * statements with the profiler's statement events and warns when they do not line up, unless an
 * editor already shows the source.
 */
package com.zallador.naturalone.natural.profiler.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderPreferenceProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.profiler.editor.ProfilerModelEditorInput;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotObject;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotStatementLine;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;

/**
 * Open the source editor regarding the selected statement or object of the
 * profiler hot spots. A warning is shown when the found Natural source does
 * not match the profiler data.
 */
public class OpenSourceEditorHandler extends SelectionSensitiveHandler implements INaturalBuilderPreferenceProvider
{
    /**
     * Natural object of the active part, used as the context for the object provider and as the
     * source of the project connection for downloads; execute falls back to the active editor's
     * file when it is null.
     */
    private INaturalObject naturalObject = null;
    /**
     * Source found for hotSpotName; stays null when neither the local lookup nor the download
     * finds it.
     */
    private INaturalObject naturalObjectHotSpot = null;
    /**
     * Kept between executions and reset rather than recreated, except that
     * loadNaturalObjectsFromServer replaces it with a fresh provider.
     */
    private INaturalBuilderObjectProviderX objectProvider = null;
    /**
     * Set by isEnabled: the copycode name when the selected statement line has one, otherwise the
     * program name.
     */
    private String hotSpotName = null;
    /**
     * Active part at the last isEnabled call; the display of its shell runs the editor opening in
     * execute.
     */
    private IWorkbenchPart part;
    /**
     * Source line to jump to; 0, as set for object selections, means the editor opens without
     * positioning.
     */
    private int naturalLine = 0;
    /**
     * Value the provider reads through getIgnoreRequestedObjects: true for the local lookup, false
     * for the server download.
     */
    private boolean searchNaturalObjectsLocally;

    /**
     * Adapted from the active part; its consolidated events are the reference for the
     * synchronization check.
     */
    private IProfilerModel profilerModel = null;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Null when the active part did not adapt to INaturalObject; the file of the active editor
        // is then tried instead.
        if (naturalObject == null)
        {
            IEditorPart editor = HandlerUtil.getActiveEditor(event);
            IEditorInput input = editor != null ? editor.getEditorInput() : null;
            if (input instanceof IFileEditorInput)
            {
                IFile file = ((IFileEditorInput) input).getFile();
                try
                {
                    naturalObject = NaturalObject.create(file);
                }
                catch (Exception e1)
                {
                    // do nothing, handled below when no object was created
                }
            }

            if (input instanceof ProfilerModelEditorInput)
            {
            }

            // Neither the part nor an editor file gave a Natural object, so there is no context in
            // which to look up the hot spot.
            if (naturalObject == null)
            {
                String caption = Messages.OpenSourceEditorHandler_Edit;
                String message = Messages.OpenSourceEditorHandler_EditNoOpenProfilerObject;
                FeedBack.displayError(caption, message);
                return null;
            }
        }

        if (objectProvider == null)
        {
            objectProvider = NaturalBuilder.createObjectProviderX(naturalObject);
        }
        else
        {
            objectProvider.reset();
        }

        // Local lookup first: the provider asks this handler, which now answers true to
        // getIgnoreRequestedObjects.
        setIgnoreRequestedObjects(true);
        objectProvider.setPreferenceProvider(this);

        naturalObjectHotSpot = objectProvider.getNaturalObject(hotSpotName, ENaturalObjectType.ANYSOURCE);

        if (naturalObjectHotSpot == null)
        {
            String caption = Messages.OpenSourceEditorHandler_Edit;
            String message = String.format(Messages.OpenSourceEditorHandler_SourceNotFoundError, hotSpotName);
            // Only a yes starts the download; otherwise naturalObjectHotSpot stays null and
            // nothing is opened.
            boolean loadObjectsFromServer = FeedBack.displayQuestion(caption, message);
            if (loadObjectsFromServer)
            {
                loadNaturalObjectsFromServer();
            }
        }

        if (naturalObjectHotSpot != null)
        {
            // The synchronization check parses the whole source, and because of the short-circuit
            // it runs only when no open editor shows an object of this name. A source that is
            // already open therefore never gets the warning. The warning does not stop the
            // opening.
            if (!hotSpotSourceOpened() && !hotSpotSourceSynchronized())
            {
                String caption = Messages.OpenSourceEditorHandler_Edit;
                String message = Messages.OpenSourceEditorHandler_NaturalProfilerSourceNotSynchronized;
                FeedBack.displayWarning(caption, message);
            }

            final IFile file = naturalObjectHotSpot.getFile();

            // syncExec runs the opening on the UI thread of the part's display and blocks until it
            // finishes.
            part.getSite().getShell().getDisplay().syncExec(new Runnable() {
                @Override
                public void run()
                {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    try
                    {
                        IEditorPart editorPart = IDE.openEditor(page, file, true);

                        if (naturalLine > 0)
                        {
                            if (editorPart instanceof INaturalSourceEditor)
                            {
                                INaturalSourceEditor editor = (INaturalSourceEditor) editorPart;
                                if (editor != null)
                                {
                                    try
                                    {
                                        editor.gotoNaturalLine(naturalLine);
                                    }
                                    catch (Exception e)
                                    {
                                        FeedBack.displayWarning(Messages.OpenSourceEditorHandler_Edit, Messages.OpenSourceEditorHandler_OutOfSyncError);
                                    }
                                }
                            }
                        }
                    }
                    catch (PartInitException e)
                    {
                        // A failure to open the editor is only logged; the user sees nothing.
                        NaturalLog.logError(e);
                    }
                }
            });

        }
        return null;
    }

    /**
     * Searches the active page of every workbench window for a Natural source editor whose object
     * has the hot spot's name. getEditor(false) skips editors that have not been restored, and the
     * library is not compared, so a same-named object from another library also counts as open.
     */
    private boolean hotSpotSourceOpened()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();

        for (IWorkbenchWindow window : workbench.getWorkbenchWindows())
        {
            for (IEditorReference ref : window.getActivePage().getEditorReferences())
            {
                IEditorPart editor = ref.getEditor(false);

                if (editor instanceof INaturalSourceEditor)
                {
                    INaturalSourceEditor naturalSourceEditor = (INaturalSourceEditor) editor;
                    INaturalObject openNaturalObject = (INaturalObject) naturalSourceEditor.getAdapter(INaturalObject.class);

                    if (openNaturalObject.getName().equals(naturalObjectHotSpot.getName()))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Parses the hot spot source into statements with their lines and checks them against the
     * consolidated statement events of the same program and library.
     */
    private boolean hotSpotSourceSynchronized()
    {
        NaturalObjectProfilerParser parser = new NaturalObjectProfilerParser(naturalObjectHotSpot);
        parser.parseNaturalSource();
        List<NaturalObjectStatement> statements = parser.getNaturalStatements();

        List<IDataCollectingEvent> traceEvents = profilerModel.getConsolidatedEvents();
        List<IDataCollectingEvent> checkTraceEvents = getProfilerStatementEvents(traceEvents);

        boolean isSynchronized = isSourceMatchingWithProfilerData(statements, checkTraceEvents);

        return isSynchronized;
    }

    private boolean isSourceMatchingWithProfilerData(List<NaturalObjectStatement> statements, List<IDataCollectingEvent> checkTraceEvents)
    {
        boolean matching = true;
        boolean statementFound = false;

        for (NaturalObjectStatement statement : statements)
        {
            for (IDataCollectingEvent checkTraceEvent : checkTraceEvents)
            {
                // Reset for each event, so after the inner loop it is true only when the break was
                // taken on a match.
                statementFound = false;
                String traceStatement = getTraceStatement(checkTraceEvent);

                if (!traceStatement.equals(statement.getStatement()))
                {
                    continue;
                }

                int profilerLine = checkTraceEvent.getProgramLine();
                int programLine = statement.getNaturalLine();

                if (profilerLine == programLine)
                {
                    statementFound = true;
                    break;
                }

            }

            if (checkTraceEvents.size() > 0 && !statementFound)
            {
                matching = false;
                break;
            }
        }

        return matching;
    }

    /**
     * Maps the profiler keyword LOOP to FOR so that it can be compared with the parsed source
     * statement; any other keyword is returned unchanged.
     */
    private String getTraceStatement(IDataCollectingEvent checkTraceEvent)
    {
        String traceEvent = checkTraceEvent.getStatement();

        if (traceEvent.equals("LOOP"))
        {
            traceEvent = "FOR";
        }

        return traceEvent;
    }

    /**
     * Keeps, in input order, only NATURAL_STATEMENT events whose program and library names equal
     * those of the hot spot source.
     */
    private List<IDataCollectingEvent> getProfilerStatementEvents(List<IDataCollectingEvent> traceEvents)
    {
        List<IDataCollectingEvent> checkTraceEvents = new ArrayList<IDataCollectingEvent>();

        for (IDataCollectingEvent traceEvent : traceEvents)
        {
            if (traceEvent.getType().equals(EEventType.NATURAL_STATEMENT))
            {
                String currentProgram = traceEvent.getCurrentProgram();

                if (currentProgram.equals(naturalObjectHotSpot.getName()))
                {
                    String currentLibrary = traceEvent.getCurrentLibrary();

                    if (currentLibrary.equals(naturalObjectHotSpot.getNaturalLibrary().getName()))
                    {
                        checkTraceEvents.add(traceEvent);
                    }
                }
            }
        }

        return checkTraceEvents;
    }

    /**
     * The download uses a fresh provider, and getIgnoreRequestedObjects now answers false. start
     * and stop bracket the lookup, and stop runs even when the lookup throws.
     */
    private void loadNaturalObjectsFromServer()
    {
        objectProvider = NaturalBuilder.createObjectProviderX(naturalObject);
        objectProvider.setPreferenceProvider(this);

        setIgnoreRequestedObjects(false);

        INaturalProject naturalProject = naturalObject.getNaturalProject();
        INaturalProjectConnection connection = naturalProject.getConnection();
        objectProvider.start();
        try
        {
            naturalObjectHotSpot = objectProvider.getNaturalObject(connection, hotSpotName, ENaturalObjectType.ANYSOURCE);
        }
        finally
        {
            objectProvider.stop();
        }
        try
        {
            // The downloaded object is stamped with the connection's last timestamp. Exceptions
            // here, including any from the error dialog, are swallowed.
            if (naturalObjectHotSpot != null)
            {
                naturalObjectHotSpot.setTimeStamp(connection.getLastTimeStamp());
            }
            else
            {
                FeedBack.displayError(Messages.OpenSourceEditorHandler_Edit, Messages.OpenSourceEditorHandler_NaturalSource + hotSpotName
                        + Messages.OpenSourceEditorHandler_DownloadFromServerError);
            }
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * Besides deciding enablement, this records state for execute. It returns false for a single
     * element that is neither a hot spot statement line nor a hot spot object, and when there is
     * no active window or page or the active part is not adaptable.
     */
    @Override
    protected boolean isEnabled(ISelection selection)
    {

        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;

            // For a selection of any other size, the name and line keep their previous values, but
            // the part, object and model are still refreshed; a selection that is not structured
            // is enabled with all fields unchanged.
            if (structuredSelection.size() == 1)
            {
                Object element = structuredSelection.getFirstElement();

                if (!(element instanceof IHotSpotStatementLine) && !(element instanceof IHotSpotObject))
                {
                    return false;
                }

                // Reset so that an object selection does not inherit the line or name of an
                // earlier selection.
                naturalLine = 0;
                hotSpotName = "";

                if (element instanceof IHotSpotStatementLine)
                {
                    IHotSpotStatementLine hotSpotStatementLine = (IHotSpotStatementLine) element;
                    naturalLine = hotSpotStatementLine.getProgramLine();
                    hotSpotName = hotSpotStatementLine.getCopyCodeName().isEmpty() ? hotSpotStatementLine.getProgram() : hotSpotStatementLine
                            .getCopyCodeName();
                }
                else if (element instanceof IHotSpotObject)
                {
                    IHotSpotObject hotSpot = (IHotSpotObject) element;
                    hotSpotName = hotSpot.getProgram();
                }
            }

            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (workbenchWindow == null)
            {
                return false;
            }

            IWorkbenchPage page = workbenchWindow.getActivePage();
            if (page == null)
            {
                return false;
            }

            part = page.getActivePart();
            if (!(part instanceof IAdaptable))
            {
                return false;
            }

            // May be null; execute then falls back to the active editor.
            this.naturalObject = part.getAdapter(INaturalObject.class);
            this.profilerModel = part.getAdapter(IProfilerModel.class);
        }

        return true;
    }

    @Override
    public boolean getIgnoreRequestedObjects()
    {
        return this.searchNaturalObjectsLocally;
    }
    
    private void setIgnoreRequestedObjects(boolean value)
    {
        searchNaturalObjectsLocally = value;
    }

    /**
     * Fixed answers to the provider: reading requested objects from the server is never asked for,
     * and downloading them always is.
     */
    @Override
    public boolean getReadRequestedObjectsFromServer()
    {
        return false;
    }

    @Override
    public boolean getDownloadRequestedObjectsFromServer()
    {
        return true;
    }

}
