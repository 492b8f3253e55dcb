package com.zallador.naturalone.natural.ide.views.rtl;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Provides abstract handler handling if the command is disabled or enabled. CUT and COPY commands are enabled
 * if the StyledText control of the RTLView has some text selection and it is disabled otherwise. PASTE
 * command is enabled always.
 */				
public class RtlViewHandler extends AbstractHandler implements IElementUpdater, IHandler, SelectionListener,
		FocusListener {
	
	/**
	 * Starts disabled. A handler that must be usable from the start, such as the paste handler,
	 * enables itself in its constructor.
	 */
	private boolean enabled = false;

	private RtlView rtlview = null;

	/**
     * Returns true if the command is enabled. Otherwise, false is returned.
     *  
     * @see org.eclipse.core.commands.IHandler#isEnabled
     */
	public boolean isEnabled() {
		return enabled;
	}

	/**
     * Performs this handlers action on the active Natural RTL view.
     * 
     * @param event Event evoking the action.
     * 
     * @see org.eclipse.core.commands.IHandler#execute
     */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

	/**
     * Notices the default button selection. Since the RtlViewHandler is looking for the text selection event, 
     * notices the default button zero event. To change the behavior the widgetSelected method should be overridden
     * by a subclass.
     * 
     * @param event Event resulting from default button selection.
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected 
     */
	public void widgetDefaultSelected(SelectionEvent event) {
		// default button handling has not been requested
	}

	/**
     * Notices the button selection. To change the behavior the widgetSelected method should be overridden by a 
	 * subclass. Subclass should respect the content of the event structure to decide whether its action is appropriate
	 * for the event. RtlViewHandler enables the command if the selection event represents any selected text in the 
	 * StyledText control and disables it otherwise.
	 * 
     * @param event Event resulting from button selection.
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected 
     */
	public void widgetSelected(SelectionEvent event) {
		// The selection offsets are equal when nothing is selected. The state is set only when it
		// changes, because every setEnabled call fires a handler-changed notification.
		if (event.x == event.y) {
			if (enabled) {
				setEnabled(false);
			}
		} else if (!enabled) {
			setEnabled(true);
		}
	}
	
	/**
	 * @return Current(active) Natural RTL viewpart.
	 */
	public RtlView getRtlview() {
		return rtlview;
	}

	/**
	 * Enables the command if the StyledText control getting the focus has some text selection and disables
	 * it otherwise.
	 *  
	 * @see org.eclipse.swt.events.FocusListener#focusGained
	 */
	public void focusGained(FocusEvent event) {
		// This listener is meant only for StyledText controls; any other event source fails this
		// cast. The selection is read from the control because a focus event carries no offsets.
		StyledText control = (StyledText) event.getSource();
		if (control.getSelection().x != control.getSelection().y && !enabled) {
			setEnabled(true);
		} else if (control.getSelection().x == control.getSelection().y && enabled) {
			setEnabled(false);
		}
	}

	/**
	 * @see org.eclipse.swt.events.FocusListener#focusLost
	 */
	public void focusLost(FocusEvent event) {
		// focus lost notification is not handled
	}

	/**
	 * Enables or disables the command. Notification about changed handler state is sent to the listeners.
	 * It is a handling method for all command started from the menu or the toolbar.
	 *  
	 * @param enabled If true then enable the command otherwise disable it.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Reports a change of the enabled state only, with the handled state unchanged. It fires
		// even when the value is the same as before.
		fireHandlerChanged(new HandlerEvent(this, true, false));
	}

	/**
     * Updates this element after a model change.
	 * 
     * @param element The element to update; never <code>null</code>.
     * @param parameters A map of parameter names (<code>String</code>) to
     *            values of arbitrary type (<code>Object</code>). This map
     *            may be empty if there are no parameters.
	 *
	 * @see org.eclipse.ui.commands.IElementUpdater#updateElement 
     */
	@SuppressWarnings("unchecked")
	public void updateElement(UIElement element, Map parameters) {
		IWorkbenchWindow activeWindow = null;
		RtlView currentView = null;
		
		if (PlatformUI.getWorkbench() != null) {
			activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		if (activeWindow != null && activeWindow.getActivePage() != null) {
			IWorkbenchPart activePart = activeWindow.getActivePage().getActivePart();
			if (activePart instanceof RtlView) {
				currentView = (RtlView) activePart;
			}
			// The cached view is replaced only when a different RTL view becomes active. While
			// some other part is active, the last RTL view stays bound, so execute still acts on
			// it.
			if (currentView != null && currentView != rtlview) {
				// Disabled before rebinding so that no state carries over from the previous view.
				// The new view's focus and selection events, or updateListeners, then decide the
				// state again.
				setEnabled(false);
				rtlview = currentView;
				rtlview.addControlListener(this);
				updateListeners(rtlview);
			}
		}
	}

	protected void updateListeners(RtlView rtlview) {
		//override to add any other listener
	}
}
