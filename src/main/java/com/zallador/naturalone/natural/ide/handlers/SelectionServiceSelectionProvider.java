/*
 * Presents the workbench selection service as an ISelectionProvider whose listeners hear about
 * selection changes in the active window. The first listener added registers this object as a
 * window listener and attaches it to the active window's selection service. Removing the last
 * listener detaches it again. While listeners exist, window activation re-attaches to the new
 * window's service, and deactivation detaches. Each attach immediately fires the current
 * selection. setSelection is not supported. The selectionService field is the single piece of
 * shared state: it holds the attached service, or null when detached.
 */
package com.zallador.naturalone.natural.ide.handlers;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Adapts the {@link ISelectionService} to a {@link ISelectionProvider}.
 * <pre>
 * ISelectionProvider selectionProvider = new SelectionServiceSelectionProvider();
 * </pre>
 */
public class SelectionServiceSelectionProvider extends EventManager implements INullSelectionListener, ISelectionProvider, IWindowListener {

    /**
     * Non-null only while attached; attach and detach keep it in step with the listener
     * registration.
     */
    ISelectionService selectionService = null;

    @Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// No listeners yet means this is the first one, so window tracking and the selection
		// listener are set up before the listener is added.
		if (!isListenerAttached()) {
			PlatformUI.getWorkbench().addWindowListener(this);
			attach(getSelectionService());
		}
		addListenerObject(listener);
	}
    
    @Override
	public ISelection getSelection() {
    	// With nothing attached, this falls back to the active window's service and returns null
    	// when there is no active window.
    	if (getSelectionService() != null) {
    		return getSelectionService().getSelection();
    	}
    	return null;
	}
    
    @Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		removeListenerObject(listener);
		// Once the last listener has been removed, the service and window listeners are released,
		// so no events are received.
		if (!isListenerAttached()) {
			detach();
			PlatformUI.getWorkbench().removeWindowListener(this);
		}
	}
    
    @Override
	public void setSelection(ISelection selection) {
		// We are only a listener, not a provider
		throw new UnsupportedOperationException();
	}
	
	protected ISelectionService getSelectionService() {
		// The fallback service is returned without being stored, so it does not count as attached.
		if (selectionService == null) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				return window.getSelectionService();
			}
		}
		return selectionService;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		fireSelectionChanged(selection);		
	}
    
    private void fireSelectionChanged(ISelection selection) {
  		// A null selection is passed on as StructuredSelection.EMPTY, so listeners never receive a
  		// null selection.
  		SelectionChangedEvent event= new SelectionChangedEvent(this, selection != null ? selection : StructuredSelection.EMPTY);
  		
  		Object[] listeners= getListeners();
  		for (int i= 0; i < listeners.length; i++) {
  			ISelectionChangedListener listener= ((ISelectionChangedListener)listeners[i]);
  			listener.selectionChanged(event);
  		}
  	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void windowActivated(IWorkbenchWindow window) {
			// Re-attaches only when there are listeners, so activating a window does not
			// re-register an unused provider.
			if (isListenerAttached())
				attach(window.getSelectionService());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void windowClosed(IWorkbenchWindow window) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
		// While no window is active, no selection events are forwarded until the next activation
		// re-attaches.
		detach();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void windowOpened(IWorkbenchWindow window) {

	}

	private void detach() {
		if (selectionService != null) {
			selectionService.removeSelectionListener(this);
			selectionService= null;
		}
	}

	private void attach(ISelectionService selectionService) {
	    // Attaching the same service again does nothing, which avoids double registration and
	    // duplicate events. For a different service, the old one is released first.
	    if (selectionService != this.selectionService) {
			detach();
			if (selectionService != null) {
			    this.selectionService= selectionService;
			    selectionService.addSelectionListener(this);

			    // Fires right away so listeners see the new window's current selection without
			    // waiting for the next change. getSelection now reads the service just stored.
			    fireSelectionChanged(getSelection() );
			}
        }
    }

}
