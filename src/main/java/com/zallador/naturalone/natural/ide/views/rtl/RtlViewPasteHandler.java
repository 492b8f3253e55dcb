package com.zallador.naturalone.natural.ide.views.rtl;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 
 * Provides handler for the RTL view paste command. 
 *
 */
public class RtlViewPasteHandler extends RtlViewHandler {

	public RtlViewPasteHandler() {
		super();
		// The base class starts disabled, so paste is enabled at construction.
		setEnabled(true);
	}
	
	/**
     * Performs paste action on the active Natural RTL view.
     * 
     * @param event event evoking the action
     * @throws org.eclipse.core.commands.ExecutionException
     * 
     * @see org.eclipse.core.commands.IHandler#execute 
     */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (getRtlview() != null) {
			// Does nothing until an RTL view has been active at least once.
			getRtlview().getFocusControl().paste();
		}
		return null;
	}

	/**
     * Always enables the command.
     * 
     * @param event Event to be ignored.
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected 
     */
	public void widgetSelected(SelectionEvent event) {
		setEnabled(true);
	}

	/**
     * Registers the handler on focus events. Always enables the command.
     * 
     * @param event Event to be ignored.
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusGained 
     */
	public void focusGained(FocusEvent event) {
		// Re-enables the command after updateElement has disabled it because another RTL view
		// became active.
		setEnabled(true);
	}
}
