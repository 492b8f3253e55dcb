package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.handlers.SelectionServiceSelectionProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Base handler whose enablement follows a selection provider; each selection change fires a
 * handler-changed event so the framework asks isEnabled again.
 */
public abstract class SelectionSensitiveHandler extends AbstractHandler
	implements ISelectionChangedListener {

  private ISelectionProvider selectionProvider = null;
  
  /** Shared by all handlers (singleton) */
  private static SelectionServiceSelectionProvider defaultProvider = null;
  
  /**
   * Creates a new enabled state handler.
   */
  public SelectionSensitiveHandler() {
    // Every instance registers itself on the shared static provider, so dispose() must run to
    // unregister it, because the provider outlives the handler.
    setSelectionProvider(getDefaultProvider());
  }

  @Override
public void dispose() {
    if (selectionProvider != null) {
      selectionProvider.removeSelectionChangedListener(this);
    }
    super.dispose();
  }
  
  @Override
public boolean isEnabled() {
    // A null selection is passed on as StructuredSelection.EMPTY, so subclasses never receive
    // null; without a provider, AbstractHandler's own state decides.
    if (selectionProvider != null) {
      ISelection selection = selectionProvider.getSelection();
      if (selection == null) {
    	return isEnabled(StructuredSelection.EMPTY);
      } else {
    	return isEnabled(selection);
      }
    }
    return super.isEnabled();
  }

  /**
   * Returns an indication of whether this handler is able to currently handle
   * an execution request. This method will be called on property changes to 
   * the state and on workbench selection change events.
   * 
   * @return <code>true</code> if the handler is currently enabled;
   *         <code>false</code> otherwise.
   */
  protected abstract boolean isEnabled(ISelection selection);

  /**
   * Called by the source selection provider whenever it's selection changes.
   *
   * @param event The change event.
   */
  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // Notify the handler listeners.
    fireHandlerChanged(new HandlerEvent(SelectionSensitiveHandler.this, true, false));
  }
  
  /**
   * Returns the default selection provider to use. If the default has not been
   * established, then it defaults to a selection provider based on the
   * selection service.
   * 
   * @return The default selection provider; never <code>null</code>.
   */
  public SelectionServiceSelectionProvider getDefaultProvider() {
	// Created on first use and then shared by every handler instance.
	if (defaultProvider == null) {
	  defaultProvider = new SelectionServiceSelectionProvider();
	}
    return defaultProvider;
  }

  /**
   * Returns the source provider for this enabled state handler.
   * 
   * @return The source provider; may be <code>null</code>.
   */
  public ISelectionProvider getSelectionProvider() {
    return selectionProvider;
  }
  
  /**
   * Assigns the default selection service source provider to this enabled state
   * handler.
   * 
   * @param newSelectionProvider
   *            The source provider; may be <code>null</code>.
   */
  public void setSelectionProvider(ISelectionProvider newSelectionProvider) {
    // Setting the same provider again does nothing, so the listener is never added twice;
    // switching providers unregisters from the old one first.
    if (newSelectionProvider != selectionProvider) {
      if (selectionProvider != null) {
        selectionProvider.removeSelectionChangedListener(this);
      }
      selectionProvider = newSelectionProvider;
      if (selectionProvider != null) {
        selectionProvider.addSelectionChangedListener(this);
      }
    }
  }
  
/**
 * Posts selectionChanged(null) to the UI thread so listeners re-query enablement; selectionChanged
 * ignores its event, so null is accepted.
 */
public void handlerChanged() {
	IWorkbench workbench = PlatformUI.getWorkbench();
	workbench.getDisplay().asyncExec(new Runnable() {
		@Override
		public void run() {
			selectionChanged(null);
		}
	});
  }  

}
