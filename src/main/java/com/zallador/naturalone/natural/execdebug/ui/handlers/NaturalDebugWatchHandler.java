/*
 * Adds a debug watch expression for the Natural variable under the caret or selection, and shows
 * the Expressions view. Two paths fill the shared strWatchExpression. Selection events from the
 * menu handler or tracked editors resolve it from the text selection. Key or mouse releases in the
 * Debug perspective resolve it from the workbench window, or clear it while the Natural runtime is
 * active. Either path sets the enabled flag to whether an expression was found and fires a handler
 * change when the flag flips; execute uses the expression left by the latest event.
 */
package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * The Watch Handler
 */
public class NaturalDebugWatchHandler extends NaturalDebugCommandHandler {

    private boolean enabled = false;
    /**
     * Null whenever no variable could be resolved; execute adds no expression in that case.
     */
    private String strWatchExpression = null;
    private VariableResolver variableResolver = null;

    /**
     * Constructor
     */
    public NaturalDebugWatchHandler() {
        super();
        // Held for the handler's lifetime; the same resolver serves both listener paths.
        variableResolver = VariableResolver.getInstance();
        // add as listener to menu handler
        DebugUIPlugin.getDefault().getMenuHandler().addSelectionChangedListener(this);
    }

    /**
     * Execute handler
     * @param event Execution event
     * @return Object return object or null
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEvaluationContext applicationContext;
        IWorkbenchWindow workbenchWindow = null;

        Object applicationContextObject = event.getApplicationContext();
        if (applicationContextObject instanceof IEvaluationContext) {
            applicationContext = (IEvaluationContext) applicationContextObject;
            workbenchWindow = (IWorkbenchWindow) applicationContext.getVariable("activeWorkbenchWindow");
            if (strWatchExpression != null) {
                IExpressionManager expressionManager = DebugPlugin.getDefault().getExpressionManager();
                IWatchExpression watchExpression = expressionManager.newWatchExpression(strWatchExpression);
                expressionManager.addExpression(watchExpression);
                // If the Expressions view is already open it is raised. Otherwise it is opened as
                // visible without taking focus, and a PartInitException leaves the added
                // expression in place without showing the view.
                IViewPart viewPart = workbenchWindow.getActivePage().findView("org.eclipse.debug.ui.ExpressionView");
                if (viewPart != null) {
                    workbenchWindow.getActivePage().bringToTop(viewPart);
                } else {
                    try {
                        workbenchWindow.getActivePage().showView("org.eclipse.debug.ui.ExpressionView", null, IWorkbenchPage.VIEW_VISIBLE);
                    } catch (PartInitException exc) {
                    }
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
     * @param event Selection change event
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        boolean newState = false;
        // Cleared before the check so a non-text selection leaves nothing for execute to add.
        strWatchExpression = null;

        if (event.getSelection() instanceof TextSelection) {
            TextSelection textSelection = (TextSelection) event.getSelection();
            newState = false;
            // try to extract watch variable name
            strWatchExpression = variableResolver.getWatchVariable(getWorkbenchWindow(), textSelection, 0);
            if (strWatchExpression != null) {
                newState = true;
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
     * @param event typed event
     */
    @Override
    protected void cursorPositionChanged(TypedEvent event) {
        boolean newState = false;
        // Outside the Debug perspective the expression and flag keep their previous values.
        if (isDebugPerspectiveActive()) {
            // Disable the watch command while the Natural runtime is active
            if (DebugCorePlugin.getNaturalLaunchManager().isNaturalRuntimeActive()) {
                // Clearing here disables the command until a later event resolves a variable
                // again.
                strWatchExpression = null;
            } else {
                strWatchExpression = variableResolver.getWatchVariable(getWorkbenchWindow());
            }
            if (strWatchExpression != null) {
                newState = true;
            }
            // has state changed?
            if (newState != enabled) {
                enabled = newState;
                // notify the framework
                HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
                // Notifies the framework only when the flag flips, reporting a changed enabled
                // state.
                fireHandlerChanged(handlerEvent);
            }
        }
    }

}
