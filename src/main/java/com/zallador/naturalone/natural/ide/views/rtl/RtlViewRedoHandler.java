package com.zallador.naturalone.natural.ide.views.rtl;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 
 * Provides handler for the RTL view redo command. 
 *
 */				
public class RtlViewRedoHandler extends RtlViewHandler implements IRtlViewUndoListener {
	
	/**
     * Performs redo action on the active Natural RTL view.
     * 
     * @param event event evoking the action
     * @throws org.eclipse.core.commands.ExecutionException
     * 
     * @see org.eclipse.core.commands.IHandler#execute
     */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (getRtlview() != null) {
			// Redo uses the undo manager of the control that has the focus and applies the change
			// to that same control.
			getRtlview().getFocusUndoManager().redo(getRtlview().getFocusControl());
		}
		return null;
	}

	/**
     * Registers the handler on focus events. If focus has been gained to the Natural RTL view, the effect is 
     * disabling or enabling the command, according to whether some redo information is available or not.
     * 
     * @param event event to be ignored.
     * 
     * @see org.eclipse.swt.events.FocusListener#focusGained
     */
	public void focusGained(FocusEvent event) {
		boolean enableCommand = false;
		
		// Disabled when no view is bound yet or the focused manager holds no redo entry.
		if (getRtlview() != null && getRtlview().getFocusUndoManager().redoInfoAvailable()) {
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
		//It is out of the scope of the undo-manager
	}

	/**
	 * Registers the handler as a listener of undo/redo status.
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.rtl.RtlViewHandler#updateListeners
	 */
	protected void updateListeners(RtlView rtlview) {
		// No initial state is computed here. After a view switch the command stays disabled until
		// a focus event or a redo status notification arrives.
		rtlview.addUndoListener(this);
	}

	/**
	 * Receives notification if the some redo information is available or not. According to this information the command
	 * is disabled or enabled. 
	 *  
	 * @param enableCommand If true then the command is enabled, otherwise it is disabled.
	 */
	public void redoStatusChanged(boolean enableCommand) {
		// The manager reports only transitions between an empty and a non-empty redo list.
		setEnabled(enableCommand);
	}

	/**
	 * It does nothing, becasue handling of the undo status is not part of the redo handling.
	 * 
	 * @see com.zallador.naturalone.natural.ide.views.rtl.IRtlViewUndoListener#undoStatusChanged
	 */
	public void undoStatusChanged(boolean enableCommand) {
		//It is out of the scope of the redo status handler
	}
}
