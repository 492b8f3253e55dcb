package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainerPool;
import com.zallador.natural.devenv.services.debug.variables.VariableDescriptor;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugStackFrame;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;
import com.zallador.naturalone.natural.execdebug.ui.launcher.internal.NaturalDebugChangeVariableValueActionEnabler;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Pops up the "Change Value" dialog based on the active stack frame position in the Natural program and current selection in the Natural
 * source editor if consistent with the active stack frame. The enablement depends on the active stack frame position and the current
 * selection in the Natural source editor. Implements particular logic for the "Change Value" command in Natural source editor.
 */
public class NaturalDebugChangeValueHandler extends NaturalDebugCommandHandler
{
    /**
     * Shared resolver instance; execute sets the container pool and debug target on it each time
     * before the lookup.
     */
    private VariableResolver variableResolver             = VariableResolver.getInstance ();
    private boolean enabled                               = false;
    /**
     * Set by selectionChanged and cursorPositionChanged and read by execute, so execute acts on
     * the last selection or cursor event.
     */
    private VariableDescriptor variableDescriptor         = null;
    
    /**
     * Constructs handler instance and registers it as selection listener of the menu handler.
     */
    public NaturalDebugChangeValueHandler() 
    {
        // Registration happens only when a menu handler exists. Without one, only cursor events
        // update the enabled state.
        if(DebugUIPlugin.getDefault ().getMenuHandler () != null)
        {
            DebugUIPlugin.getDefault ().getMenuHandler ().addSelectionChangedListener (this);
        }
        // the workbench creates the handler when the menu first asks for it: take the caret's variable now
        if (getWorkbenchWindow () != null && getWorkbenchWindow ().getActivePage () != null)
        {
            cursorPositionChanged (null);
        }
    }
    
    protected void initializeEnabledState()
    {
        // Starts enabled; the first selection or cursor event reconciles the state.
        enabled = true;
    }
    
    public Object execute (ExecutionEvent event) throws ExecutionException
    {
        NatDebugThread naturalThread = null;
        IStackFrame activeStackFrame = null;
        Shell shell = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getShell ();

        try
        {
            naturalThread = NatDebugThread.getActiveThread ();
            
            if(naturalThread != null)
            {
                activeStackFrame = naturalThread.getActiveStackFrame ();
            }
            if(activeStackFrame == null) return null;
            
            AbstractContainerPool pool = naturalThread.getVariableContainers ();
            IVariable foundVar = null;
            
            variableResolver.setContainerPool(pool);
            variableResolver.setDebugTarget (naturalThread.getDebugTarget ());
            IPalTypeDbgStackFrame palTypeDbgStackFrame = ((NatDebugStackFrame)activeStackFrame).getPalStackFrame ();

            // The lookup is done only when the descriptor carries a variable name. If nothing is
            // found, no dialog opens.
            if(variableDescriptor.getVariableName () != null)
            {
                foundVar = (NatDebugVariable) variableResolver.lookupVariable (variableDescriptor, palTypeDbgStackFrame, NatDebugThread.LOOKUP_VAR_FLAGS_NONE);
            }

            if(foundVar != null)
            {
                NaturalDebugChangeVariableValueActionEnabler.triggerChangeValueDialog(shell, foundVar, variableDescriptor);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public boolean isEnabled ()
    {
        return enabled;
    }
    
    /**
     * Invoked when the popup menu list selection changes
     */
    public void selectionChanged (SelectionChangedEvent event)
    {    
        boolean newState = false;
        // Cleared first, so a non-text selection leaves no descriptor for execute.
        variableDescriptor = null;

        if (event.getSelection () instanceof TextSelection)
        {
            TextSelection textSelection = (TextSelection) event.getSelection ();
            newState = false;
            variableDescriptor = variableResolver.getVariableDescriptor (getWorkbenchWindow (), textSelection, 0);
            if (variableDescriptor != null)
            {
                newState = true;

                // disabled outside a debug session, on a qualifier token or on an array without simple constant reference
                if(!isDebuggingNaturalProgram () ||
                   variableDescriptor.isPositionedOnQualifierToken () ||
                   (variableDescriptor.isArray () && !variableDescriptor.isSimpleConstantReference ())
                  )
                {
                    newState = false;
                }
            }
        }
        else
        {
            newState = false;
        }  
        // The handler-changed event is fired only when the state actually flips.
        if(newState != enabled)
        {  
            enabled = newState;
            HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
            fireHandlerChanged(handlerEvent);           
        }
        enabled = newState;
    }
    
    
    /**
     * Overrides method of superclass.
     */
    protected void cursorPositionChanged (TypedEvent event)
    {
        boolean newState = false;

        // Outside the debug perspective, the descriptor and enabled state are left as they are.
        if(isDebugPerspectiveActive ())
        {
            // While the Natural runtime is active, the descriptor is cleared, so the command ends
            // up disabled.
            if(DebugCorePlugin.getNaturalLaunchManager ().isNaturalRuntimeActive ())
            {
                variableDescriptor = null;
            }
            else
            {
                variableDescriptor = variableResolver.getVariableDescriptor (getWorkbenchWindow ());
            }
            if(variableDescriptor != null)
            {
                newState = true;
                // disabled outside a debug session, on a qualifier token or on an array without simple constant reference
                if(!isDebuggingNaturalProgram () ||
                   variableDescriptor.isPositionedOnQualifierToken () ||
                   (variableDescriptor.isArray () && !variableDescriptor.isSimpleConstantReference ())
                   )
                {
                    newState = false;
                }
            }
            if(newState != enabled)
            {
                enabled = newState;
                HandlerEvent handlerEvent = new HandlerEvent(this, true, false);
                fireHandlerChanged(handlerEvent);           
            }
            enabled = newState;
        }
    }
    
    /**
     * True only when there is an active Natural debug thread. A DebugException is printed and
     * treated as no thread.
     */
    private boolean isDebuggingNaturalProgram ()  
    {
        NatDebugThread naturalThread  = null;
        
        try
        {
            naturalThread = NatDebugThread.getActiveThread ();
        }
        catch (DebugException e)
        {
            e.printStackTrace();
        }
        
        return (naturalThread != null);
    }
}
