package com.zallador.naturalone.natural.ide.views.rtl;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 
 * Provides handler for the RTL view undo command. 
 *
 */				
public class RtlViewUndoHandler extends RtlViewHandler implements IRtlViewUndoListener {
	
	/**
     * Performs undo action on the active Natural RTL view.
     * 
     * @param event event evoking the action
     * @throws org.eclipse.core.commands.ExecutionException
     * 
     * @see org.eclipse.core.commands.IHandler#execute 
     */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (getRtlview() != null) {
			getRtlview().getFocusUndoManager().undo(getRtlview().getFocusControl());
		}
		return null;
	}

	/**
     * Registers the handler on focus events. If focus has been gained to the Natural RTL view, the effect is 
     * disabling or enabling the command, according to whether some undo information is available or not.
     * 
     * @param event event to be ignored.
     * 
     * @see org.eclipse.swt.events.FocusListener#focusGained 
     */
	public void focusGained(FocusEvent event) {
		boolean enableCommand = false;
		
		// Disabled when no view is bound yet or the focused manager holds no undo entry.
		if (getRtlview() != null && getRtlview().getFocusUndoManager().undoInfoAvailable()) {
			enableCommand = true;
		}
		setEnabled(enableCommand);
	}

	/**
	 * It does nothing, because selection of the text is out of the scope for the undo manager.
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected
	 */
	public void widgetSelected(SelectionEvent event) {
		//It is out of the scope of the undo-manager.
	}

	/**
	 * Registers the handler as a listener of undo/redo status and calculates the command's state. If any undo information
	 * is available then the command is enabled, otherwise the command is disabled.
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.rtl.RtlViewHandler#updateListeners
	 */
	protected void updateListeners(RtlView rtlview) {
		// The base updateElement only ever passes a non-null view.
		if (rtlview != null) {
			rtlview.addUndoListener(this);
			// Needed because the base class has just disabled the command, and the manager reports
			// only transitions between empty and non-empty lists. Without this, an existing undo
			// history would leave the command disabled until the next focus event.
			if (rtlview.getFocusUndoManager().undoInfoAvailable()) {
				setEnabled(true);
			}
		}
	}
	
	/**
	 * It does nothing, because handling of the redo status is not part of the undo handling.
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.rtl.IRtlViewUndoListener#redoStatusChanged
	 */
	public void redoStatusChanged(boolean enableCommand) {
		//It is out of the scope of the undo status handler.
	}
 
	/**
	 * Receives notification if the some undo information is available or not. According to this information the command
	 * is disabled or enabled. 
	 *  
	 * @param enableCommand If true then the command is enabled, otherwise it is disabled.
	 */
	public void undoStatusChanged(boolean enableCommand) {
		// Called by the undo manager only when the undo list becomes empty or stops being empty.
		setEnabled(enableCommand);
	}
}
