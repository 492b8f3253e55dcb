/*
 * Tracks which Natural launch is active and whether any Natural thread is running, and tells
 * registered runtime listeners when running starts and stops. The thread callbacks created and
 * stackFramesRequested set activeLaunch, and terminateEventGenerated and terminated clear it.
 * resumed, suspended and terminated keep the resumedThreads list, and the runtime counts as active
 * exactly while that list is non-empty. Listeners get activated() when a thread resumes into an
 * empty list, and deactivated() when the list becomes empty after holding entries. The constructor
 * also loads the variables view chunk size from the preferences and keeps it updated when that
 * preference changes.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.tools.internal.Workbench;
import com.zallador.naturalone.natural.pal.PalTypeDbgVarDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class handles the current Natural Launch.
 */
public class NaturalLaunchManager implements INaturalThreadListener {
    
    /**
     * Set when a thread is created while no thread is selected in the debug view, or when stack
     * frames are requested for the selected thread; cleared when its own launch terminates.
     */
    private ILaunch activeLaunch = null;
    /**
     * Written inside syncExec on the display thread and read afterwards on the calling thread.
     */
    private INaturalThread activeNaturalThreadWhenLaunched = null;
    
    /**
     * Threads currently running; an ArrayList, so the same thread can appear more than once.
     */
    private ArrayList<INaturalThread> resumedThreads = new ArrayList<INaturalThread>();
    /**
     * Every add, remove and notification loop synchronizes on this list itself.
     */
    private ArrayList<INaturalRuntimeListener> naturalRuntimeListeners = new ArrayList<INaturalRuntimeListener>();

    /**
     * Creates the instance of the Natural launch manager  
     */
    public NaturalLaunchManager() {
        // The current chunk size is loaded first; the listener registered next only reacts to
        // later changes of the preference.
        initializeVariablesViewChunkSize();
        NaturalPreferenceContext.addPropertyChangeListener(getPreferencesPropertyChangeListener());
    }
    
    private void initializeVariablesViewChunkSize() {
        // The chunk size is static and is read from the store only while it is still 0, so a value
        // set earlier is kept. Integer.parseInt throws NumberFormatException if the stored string
        // is not a number.
        if (PalTypeDbgVarDesc.getVariablesViewChunkSize() == 0) {
            IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
            if (naturalPreferenceStore != null) {
                PalTypeDbgVarDesc.setVariablesViewChunkSize(Integer.parseInt(naturalPreferenceStore.getString("natural.debug.chunksize")));
            }
        }
    }

    private IPropertyChangeListener getPreferencesPropertyChangeListener() {

        IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            /* (non-Javadoc)
             * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
             */
            public void propertyChange(PropertyChangeEvent event) {
                // Other preference keys are ignored, and the value is read again from the store
                // rather than taken from the event.
                if (event.getProperty().equals("natural.debug.chunksize")) {
                    IPreferenceStore naturalPreferenceStore = NaturalPreferenceContext.getPreferenceStore();
                    if (naturalPreferenceStore != null) {
                        PalTypeDbgVarDesc.setVariablesViewChunkSize(Integer.parseInt(naturalPreferenceStore.getString("natural.debug.chunksize")));
                    }
                }
            }
        };
        return propertyChangeListener;
    }
    
    
    
    /**
     * Returns the debug view that is used to launch Natural programs.
     * 
     * 
     * <br>pre conditions: none
     * <br>post conditions: none
     * <br>throws: none
     * <br>
     * @return The debug view
     */
    public AbstractDebugView getLaunchView() {
        
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null) {
            // Returns null when there is no active window or page, e.g. during workbench shutdown.
            return null;
        }
        
        IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
        if (workbenchPage == null) {
            return null;
        }
        
        // The cast assumes that a found debug view is an AbstractDebugView; null is returned when
        // the view is not open in any perspective.
        AbstractDebugView debugView = 
            (AbstractDebugView) Workbench.findViewInOpenPerspectives(workbenchPage, IDebugUIConstants.ID_DEBUG_VIEW);
        
        return debugView;
    }
    
    /**
     * Returns the active NatDebugStackFrame from the launch view
     * 
     * @return The active NatDebugStackFrame 
     */
    public NatDebugStackFrame getActiveStackFrameFromLaunchView() {
        
        NatDebugStackFrame activeStackFrame = null;
        
        AbstractDebugView launchView = getLaunchView();
        if (launchView != null) {
            
            ISelection sel = launchView.getViewer().getSelection();
            if (sel instanceof TreeSelection) {
                
                List elements = ((TreeSelection) sel).toList();
                // Only the first selected element counts: with a stack frame selected first it is
                // returned, but with a thread selected first the result is null.
                if ((elements.size() > 0) && (elements.get(0) instanceof NatDebugStackFrame)) {
                    activeStackFrame = (NatDebugStackFrame) elements.get(0);
                }
            }
        }
        return activeStackFrame;
    }
    
    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener#created(org.eclipse.debug.core.model.IDebugTarget, com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread)
     */
    public void created(IDebugTarget debugTarget, INaturalThread naturalThread) {
        
        // Reset first so that a thread found for an earlier launch cannot affect this one.
        activeNaturalThreadWhenLaunched = null;
        
        // syncExec blocks until run has finished on the UI thread, so the value is already set
        // when it is tested below.
        PlatformUI.getWorkbench().getDisplay().syncExec(
                new Runnable() {
                    /* (non-Javadoc)
                     * @see java.lang.Runnable#run()
                     */
                    public void run() {
                        activeNaturalThreadWhenLaunched = NatDebugThread.getActiveThreadFromLaunchView();
                    }
                } );
        
        // If some thread was selected when this one was created, activeLaunch keeps its old value;
        // otherwise the new target's launch becomes active.
        if (activeNaturalThreadWhenLaunched == null) {
            activeLaunch = debugTarget.getLaunch();
        }
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener#stackFramesRequested(org.eclipse.debug.core.model.IDebugTarget, com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread)
     */
    public void stackFramesRequested(IDebugTarget debugTarget, INaturalThread naturalThread) {
        // Switches activeLaunch to this target's launch when the thread whose frames are requested
        // is the one selected in the debug view.
        if (naturalThread.equals(NatDebugThread.getActiveThreadFromLaunchView())) {
            activeLaunch = debugTarget.getLaunch();
        }
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener#terminateEventGenerated(org.eclipse.debug.core.model.IDebugTarget, com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread)
     */
    public void terminateEventGenerated(IDebugTarget debugTarget, INaturalThread naturalThread) {
        // equals is called on the target's launch, so a null activeLaunch simply leaves nothing to
        // clear.
        if (debugTarget.getLaunch().equals(activeLaunch)) {
            activeLaunch = null;
        }
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener#terminated(org.eclipse.debug.core.model.IDebugTarget, com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread)
     */
    public void terminated(IDebugTarget debugTarget, INaturalThread naturalThread) {
        
        // This should be already done in terminateEventGenerated, but just to be sure
        if (debugTarget.getLaunch().equals(activeLaunch)) {
            activeLaunch = null;
        }
        
        // The state is taken before removal so that deactivated fires only on the change from
        // non-empty to empty. With [A], terminating A empties the list and notifies; with [],
        // terminating B notifies nothing.
        boolean isRuntimeActive = resumedThreads.size()>0; 
        
        resumedThreads.remove(naturalThread);
        if (resumedThreads.size() == 0) {
            // runtime has become deactivated
            if (isRuntimeActive) {
                synchronized (naturalRuntimeListeners) {
                    for (INaturalRuntimeListener listener : naturalRuntimeListeners) {
                        listener.deactivated();
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener#suspended(org.eclipse.debug.core.model.IDebugTarget, com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread)
     */
    public void suspended(IDebugTarget debugTarget, INaturalThread naturalThread) {
        boolean isRuntimeActive = resumedThreads.size()>0; 
        
        // remove drops only the first entry for the thread, and does nothing if it is not listed.
        resumedThreads.remove(naturalThread);
        if (resumedThreads.size() == 0) {
            // runtime has become deactivated
            if (isRuntimeActive) {
                synchronized (naturalRuntimeListeners) {
                    for (INaturalRuntimeListener listener : naturalRuntimeListeners) {
                        listener.deactivated();
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThreadListener#resumed(org.eclipse.debug.core.model.IDebugTarget, com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread)
     */
    public void resumed(IDebugTarget debugTarget, INaturalThread naturalThread) {        
        // activated fires only on the change from zero to one running thread and before the thread
        // is added. A thread resumed twice is listed twice, so one suspend leaves the runtime
        // active.
        if ( resumedThreads.size()==0 ) {
 
            synchronized (naturalRuntimeListeners) {
                for (INaturalRuntimeListener listener : naturalRuntimeListeners) {
                    listener.activated();
                }
            }
        }
        resumedThreads.add(naturalThread);
    }

    /**
     * Returns the current active launch
     * 
     * @return The currently active launch
     */
    public ILaunch getActiveLaunch() {
        return activeLaunch;
    }
    
    /**
     * Returns if Natural program is currently running
     * 
     * @return true, if Natural program is running, false otherwise
     */
    public boolean isNaturalRuntimeActive() {
        // Same rule as the transitions above: active exactly while at least one resumed thread is
        // listed.
        if (resumedThreads.size()>0) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds a INaturalRuntimeListener
     *  
     * @param listener the INaturalRuntimeListener to add as listener
     */
    public void addNaturalRuntimeListener(INaturalRuntimeListener listener) {
        // Adding the same listener twice makes it notified twice per transition.
        synchronized (naturalRuntimeListeners) {
            naturalRuntimeListeners.add(listener);
        }    
    }
    
    /**
     * Removes a INaturalRuntimeListener
     *  
     * @param listener the INaturalRuntimeListener to remove as a listener
     */
    public void removeNaturalRuntimeListener(INaturalRuntimeListener listener) {
        synchronized (naturalRuntimeListeners) {
            // remove takes out only one entry, so a listener added twice stays registered once.
            naturalRuntimeListeners.remove(listener);
        }        
    }
}
