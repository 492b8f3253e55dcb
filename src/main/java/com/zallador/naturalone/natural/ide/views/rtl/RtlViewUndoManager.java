package com.zallador.naturalone.natural.ide.views.rtl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyledText;

/**
 * Represents the undo manager and reacts to the undo, redo commands.
 *
 */
public class RtlViewUndoManager {

	/**
	 * Both lists act as stacks; the last element is the most recent entry.
	 */
	private List<RtlViewUndoObject> undoList = new ArrayList<RtlViewUndoObject>();
	private List<RtlViewUndoObject> redoList = new ArrayList<RtlViewUndoObject>();
	/**
	 * Set while undo or redo replaces text, so the modify events raised by that replacement are
	 * not recorded as new modifications.
	 */
	private boolean undoInProgress = false;
	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice.
	 */
	private List<IRtlViewUndoListener> listeners = new ArrayList<IRtlViewUndoListener>();

	/**
	 * Register a new modification to one of the Natural RTL views.
	 * 
	 * @param ev Modification is identified by the {@link org.eclipse.swt.custom.ExtendedModifyEvent} event.
	 */
	public void addModification(ExtendedModifyEvent ev) {
		boolean objectMerged = false;
		
		if (!undoInProgress) {
			if (redoInfoAvailable()) {
				redoList.clear();
				redoStatusChanged(false);
			}
			RtlViewUndoObject object = new RtlViewUndoObject(ev.start, ev.replacedText,
					ev.length);
			// A merge is tried only against the latest entry. Listeners are told about undo only
			// on the change from an empty to a non-empty list.
			if (undoInfoAvailable()) {
				RtlViewUndoObject lastObject = undoList.get(undoList.size() - 1);
				objectMerged = lastObject.mergeObject(object);
			} else {
				undoStatusChanged(true);
			}
			if (!objectMerged) {
				undoList.add(object);
			}
        }			
	}

	/**
	 * Delete all information about previous Natural RTL views modification, i.e. clear all undo information for all 
	 * Natural RTL views.
	 */
	public void clear() {
		undoList.clear();
		redoList.clear();
	}

	/**
	 * Reverts the last modification from the perspective of the whole Natural RTL view. Undo object from the undo stack
	 * is created and it is applied to the Natural RTL view. It also cause to copy reverse undo object to the redo stack.
	 * 
	 * @param control It is always an active StyledText control which emits the focus.
	 */
	public void undo(StyledText control) {
		if (undoInfoAvailable()) {
			
			RtlViewUndoObject info = undoList.remove(undoList.size() - 1);
			// The reverse object must be built before the text is replaced, because it reads the
			// text that this undo is about to overwrite.
			RtlViewUndoObject redoInfo = info.createReverseObject(control.getText());
			// Status notifications go out only when a list becomes empty or stops being empty.
			if (undoList.size() == 0) {
				undoStatusChanged(false);
			}
			if (redoList.size() == 0) {
				redoStatusChanged(true);
			}
			redoList.add(redoInfo);
			undoInProgress = true;
			control.replaceTextRange(info.getPosition(), info.getLength(), info.getText().toString());
			// Selects the restored text. When the entry restores no text, this leaves just the
			// caret at the position.
			control.setSelection(info.getPosition(), info.getPosition() + info.getText().length());
			undoInProgress = false;
		}
	}

	/**
	 * Does the opposite operation, compared to the undo operation. For an undoed state of the Natural RTL view,
	 * corresponding redo object is created and it is applied.
	 *  
	 * @param control It is always an active StyledText control which emits the focus.
	 */
	public void redo(StyledText control) {
		if (redoInfoAvailable()) {
			
			RtlViewUndoObject info = redoList.remove(redoList.size() - 1);
			RtlViewUndoObject undoInfo = info.createReverseObject(control.getText());
			if (redoList.size() == 0) {
				redoStatusChanged(false);
			}
			if (undoList.size() == 0) {
				undoStatusChanged(true);
			}
			undoList.add(undoInfo);
			// The same suppression as in undo, so this replacement is not recorded again.
			undoInProgress = true;
			control.replaceTextRange(info.getPosition(), info.getLength(), info.getText().toString());
			control.setSelection(info.getPosition(), info.getPosition() + info.getText().length());
			undoInProgress = false;
		}
	}

	/**
	 * @return True when some undo information is available, otherwise it returns false.
	 */
	public boolean undoInfoAvailable() {
		return undoList.size() > 0;
	}

	/**
	 * @return True when some redo information is available, otherwise it returns false.
	 */
	public boolean redoInfoAvailable() {
		return redoList.size() > 0;
	}
	
	/**
	 * Registers listener of undo/redo status. Listener is notified when any change in the redo list or in the undo 
	 * list comes. This ensures proper setting of the undo/redo menu items.
	 * 
	 * @param listener Listener to be added.
	 */
	public void addUndoListener(IRtlViewUndoListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes listener of undo/redo status.
	 * 
	 * @param listener Listener to be removed.
	 */
	public void removeUndoListener(IRtlViewUndoListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sends notification about undo status change to all listeners.
	 * 
	 * @param enableOperation If true then notify listeners, that any undo information is available, otherwise notify
	 * them that no undo information is available any more.
	 */
	public void undoStatusChanged(boolean enableOperation) {
		for (IRtlViewUndoListener listener : listeners) {
			listener.undoStatusChanged(enableOperation);
		}
	}
	
	/**
	 * Sends notification about redo status change to all listeners.
	 * 
	 * @param enableOperation If true then notify listeners, that any redo information is available, otherwise notify
	 * them that no redo information is available any more.
	 */
	public void redoStatusChanged(boolean enableOperation) {
		for (IRtlViewUndoListener listener : listeners) {
			listener.redoStatusChanged(enableOperation);
		}
	}
}
