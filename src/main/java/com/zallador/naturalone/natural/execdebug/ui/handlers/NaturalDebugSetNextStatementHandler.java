/*
 * Enables a command that moves the debugger's instruction pointer to the line holding the caret,
 * and performs that move. Key and mouse releases in tracked editors reach cursorPositionChanged
 * through the base class. That method recomputes the enabled flag and fires a handler change only
 * when the flag flips; the constructor's super() call runs the same check once through
 * initializeEnabledState. The flag is true only under these conditions: the Debug perspective is
 * active, the Natural runtime is not active, and the active source editor shows the same Natural
 * object as the top stack frame of a ready, non-mainframe debug thread. execute then reads the
 * editor selection's end line and passes it, one-based, to that frame.
 */
package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;
import com.zallador.naturalone.natural.ide.editor.internal.EditorTools;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Set Next Debug Statement Handler
 */
public class NaturalDebugSetNextStatementHandler extends NaturalDebugCommandHandler {

    /**
     * Left without an initializer, so the value set during super() through initializeEnabledState
     * survives; an initializer would run after super() and overwrite it without any handler event.
     */
    private boolean enabled;

    /**
     * Constructor
     */
    public NaturalDebugSetNextStatementHandler() {
        super();
        // add as listener to menu handler
        if (DebugUIPlugin.getDefault().getMenuHandler() != null) {
            // The base class dispose removes this listener from the menu handler again.
            DebugUIPlugin.getDefault().getMenuHandler().addSelectionChangedListener(this);
        }
    }

    /**
     * Initialize enabled state
     */
    @Override
    protected void initializeEnabledState() {
        // Runs during the base constructor, before this class's constructor body;
        // cursorPositionChanged does not read its event argument, so null is accepted.
        cursorPositionChanged(null);
    }

    /**
     * Execute command
     * @param event the execution event
     * @return Object execution result
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEvaluationContext applicationContext;
        IWorkbenchWindow workbenchWindow = null;
        ITextSelection selection = null;

        Object applicationContextObject = event.getApplicationContext();

        // move the instruction pointer to the selected line if a text editor is active
        IWorkbenchPart activePart = null;
        // Stays -1 unless the active part is a text editor, and at -1 no jump is made.
        int lineNumber = -1;
        if (applicationContextObject instanceof IEvaluationContext) {
            applicationContext = (IEvaluationContext) applicationContextObject;
            workbenchWindow = (IWorkbenchWindow) applicationContext.getVariable("activeWorkbenchWindow");
            if (workbenchWindow.getActivePage() != null) {
                activePart = workbenchWindow.getActivePage().getActivePart();
            }
            if (activePart instanceof ITextEditor) {
                selection = (ITextSelection) ((ITextEditor) activePart).getSelectionProvider().getSelection();
                lineNumber = selection.getEndLine();
            }

            // The perspective is checked by id here, while the enabled state uses the perspective
            // label through isDebugPerspectiveActive.
            if (workbenchWindow.getActivePage().getPerspective().getId().equals("org.eclipse.debug.ui.DebugPerspective")) {
                // Execute jump to line
                if (lineNumber != -1) {
                    try {
                        NatDebugThread activeThread = NatDebugThread.getActiveThread();
                        NatDebugStackFrame debugStackFrame = (activeThread != null) ? (NatDebugStackFrame) activeThread.getTopStackFrame() : null;
                        if (debugStackFrame != null) {
                            debugStackFrame.setInstructionPointer(lineNumber + 1);
                        }
                    } catch (DebugException exc) {
                    }
                }
            }

        }
        return null;
    }

    /**
     * Is enabled ?
     * @return true enabled
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Selection changed
     * @param event
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
    }

    /**
     * Cursor position changed
     * @param event typed event
     */
    @Override
    protected void cursorPositionChanged(TypedEvent event) {
        // Outside the Debug perspective nothing is recomputed, so the previous enabled flag stays
        // as it was.
        if (isDebugPerspectiveActive()) {
            IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
            IWorkbenchPart activePart = null;
            NaturalSourceEditor activeEditor = null;
            INaturalObject naturalObject = null;
            boolean newState = false;
            // Disable Set Next Statement while the Natural runtime is active.
            if (!DebugCorePlugin.getNaturalLaunchManager().isNaturalRuntimeActive()) {
                if ((workbenchWindow != null) && (workbenchWindow.getActivePage() != null)) {
                    activePart = workbenchWindow.getActivePage().getActivePart();
                    // The site id must be a source editor id and the part must also be a
                    // NaturalSourceEditor; otherwise naturalObject stays null and the command
                    // disables.
                    if (EditorTools.isSourceEditorId(activePart.getSite().getId())) {
                        if (activePart instanceof NaturalSourceEditor) {
                            activeEditor = (NaturalSourceEditor) activePart;
                            // get INaturalObject from active editor
                            if (activeEditor.getDocumentProvider() instanceof NaturalDocumentProvider) {
                                naturalObject = ((NaturalDocumentProvider) activeEditor.getDocumentProvider()).getNaturalObject(activeEditor
                                        .getEditorInput());
                            }
                        }
                    }
                }
                // Is debug active ?
                if (naturalObject != null) {
                    newState = checkNewPosition(naturalObject);
                }
            }
            // has state changed?
            if (newState != enabled) {
                enabled = newState;
                // notify the framework
                HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
                fireHandlerChanged(handlerEvent);
            }
        }
    }

    /**
     * Is debugging active on active source editor?
     * @return true debugging active
     */
    private boolean checkNewPosition(INaturalObject activeSource) {
        boolean newState = false;
        NatDebugThread debugThread = null;
        try {
            // A DebugException here is treated like having no active thread, leaving the result
            // false.
            debugThread = NatDebugThread.getActiveThread();
        } catch (DebugException e) {
            // Do nothing
        }
        if (debugThread != null) {
            // Mainframe debug threads never enable the command, even when the source matches.
            if (debugThread.isReady() && debugThread.getNdvType() != INaturalThread.ENdvType.MAINFRAME) {
                NatDebugStackFrame topStackFrame = null;
                try {
                    topStackFrame = (NatDebugStackFrame) debugThread.getTopStackFrame();
                } catch (DebugException e) {
                    // Do nothing
                }
                if (topStackFrame != null) {
                    INaturalObject debugObject = topStackFrame.getNaturalObject(false);
                    if (debugObject != null) {
                        // All four identities must match; for example, an editor on a same-named
                        // object in another library or project gives false.
                        if (debugObject.getNaturalLibrary().equals(activeSource.getNaturalLibrary())
                                && debugObject.getName().equals(activeSource.getName())
                                && debugObject.getFileName().equals(activeSource.getFileName())
                                && debugObject.getNaturalProject().equals(activeSource.getNaturalProject())) {
                            newState = true;
                        }
                    }
                }
            }
        }
        return newState;
    }
}
