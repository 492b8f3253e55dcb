/*
 * Toggles Natural watchpoints for the selection in the active source editor through a
 * NatBreakpointAdapter, and tracks whether that toggle is currently possible. Selection events
 * from the menu handler or tracked editors both ask the adapter's canToggleWatchpoints, as do key
 * or mouse releases in the Debug perspective. The answer goes to the enabled flag, and a handler
 * change fires only when the flag flips. execute reads the active editor's selection and calls
 * toggleWatchpoints only when the Debug perspective is active.
 */
package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;
import com.zallador.naturalone.natural.execdebug.ui.breakpoints.NatBreakpointAdapter;
import com.zallador.naturalone.natural.ide.editor.internal.EditorTools;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Watchpoint Handler
 */
public class NaturalDebugWatchpointHandler extends NaturalDebugCommandHandler {

    /**
     * Created in initializeEnabledState, which the base constructor calls before this class's
     * field initializers run. It has no initializer, so that assignment survives; adding one would
     * reset it to null after construction.
     */
    private NatBreakpointAdapter breakpointAdapter;
    /**
     * Likewise left without an initializer, so the state computed during super() is kept.
     */
    private boolean enabled;

    /**
     * Constructor
     */
    public NaturalDebugWatchpointHandler() {
        super();
        // add as listener to menu handler
        DebugUIPlugin.getDefault().getMenuHandler().addSelectionChangedListener(this);
    }

    /**
     * Initialize enabled state
     */
    @Override
    protected void initializeEnabledState() {
    	// Must be assigned before cursorPositionChanged, which calls canToggleWatchpoints on it.
    	breakpointAdapter = new NatBreakpointAdapter();
        cursorPositionChanged(null);
    }

    /**
     * Execute
     * @param event
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEvaluationContext applicationContext;
        IWorkbenchWindow workbenchWindow = null;
        ISelection selection = null;

        Object applicationContextObject = event.getApplicationContext();
        IWorkbenchPart activePart = null;
        if (applicationContextObject instanceof IEvaluationContext) {
            applicationContext = (IEvaluationContext) applicationContextObject;
            workbenchWindow = (IWorkbenchWindow) applicationContext.getVariable("activeWorkbenchWindow");
            if (workbenchWindow.getActivePage() != null) {
                activePart = workbenchWindow.getActivePage().getActivePart();
            }
            if (activePart instanceof ITextEditor) {
                // The selection stays null when the active part is not a text editor, and is
                // passed to the adapter as is.
                selection = ((ITextEditor) activePart).getSelectionProvider().getSelection();
            }
            if (workbenchWindow.getActivePage().getPerspective().getId().equals("org.eclipse.debug.ui.DebugPerspective")) {
                try {
                    // A CoreException from the toggle is dropped, so the command returns null
                    // either way.
                    breakpointAdapter.toggleWatchpoints(activePart, selection);
                } catch (CoreException exc) {
                }
            }
        }
        return null;
    }

    /**
     * Is enabled ?
     * @return true if enabled
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Selection has changed
     * @param event
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        boolean newState = false;
        if (event.getSelection() instanceof TextSelection) {
            TextSelection textSelection = (TextSelection) event.getSelection();
            IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
            if ((workbenchWindow != null) && (workbenchWindow.getActivePage() != null)) {
            	// Without a window or active page the flag becomes false.
            	newState = breakpointAdapter.canToggleWatchpoints(workbenchWindow.getActivePage().getActivePart(), textSelection);
            }
        } else {
            newState = false;
        }
        // has state changed?
        if (newState != enabled) {
            enabled = newState;
            // notify the framework
            HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
            fireHandlerChanged(handlerEvent);
        }
    }

    /**
     * Cursor position changed
     * @param event
     */
    @Override
    protected void cursorPositionChanged(TypedEvent event) {
        boolean newState = false;
        ITextEditor activeEditor = null;
        SourceViewer sourceViewer = null;
        IWorkbenchPart activePart = null;

        if (isDebugPerspectiveActive()) {
            IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
            if ((workbenchWindow != null) && (workbenchWindow.getActivePage() != null)) {
                activePart = workbenchWindow.getActivePage().getActivePart();
                // Requires a source editor site id, a text editor part and a SourceViewer behind
                // it; any other part leaves sourceViewer null.
                if (EditorTools.isSourceEditorId(activePart.getSite().getId())) {
                    if (activePart instanceof ITextEditor) {
                        activeEditor = (ITextEditor) activePart;
                        ITextOperationTarget textOperationTarget = activeEditor.getAdapter(ITextOperationTarget.class);
                        if (textOperationTarget instanceof SourceViewer) {
                            sourceViewer = (SourceViewer) textOperationTarget;
                        }
                    }
                }
            }
            if (sourceViewer == null) {
                // Pushing false here disables the command when the caret is no longer in a source
                // editor; outside the Debug perspective, by contrast, the flag is left unchanged.
                handleNewState(newState);
                return;
            }
            TextSelection textSelection = null;
            if (sourceViewer.getSelection() instanceof TextSelection) {
                textSelection = (TextSelection) sourceViewer.getSelection();
            }
            if (textSelection == null) {
                handleNewState(newState);
                return;
            }
            // Reads the selection from the viewer at the moment of the key or mouse release, so
            // the event argument itself is not needed.
            newState = breakpointAdapter.canToggleWatchpoints(activePart, textSelection);
            handleNewState(newState);
        }
    }
    
    /**
     * Shared by each exit of cursorPositionChanged; it fires a handler change with a changed
     * enabled state only when the value differs from the stored one.
     */
    private void handleNewState(boolean newState) {
        if (newState != enabled) {
            enabled = newState;
            // notify the framework
            HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
            fireHandlerChanged(handlerEvent);
        }    	
    }

}
