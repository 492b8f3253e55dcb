package com.zallador.naturalone.natural.ide.views.rtl;

/**
 * Represents one undo/redo element in the undo manager.
 * 
 */
public class RtlViewUndoObject {

	private boolean insert;
	private int position;
	private StringBuffer text;
	private int length;

	/**
	 * Creates the undo object. This information is able to undo one action.
	 * 
	 * @param position Position in the text, when the change has been done.
	 * @param text The text of the removed characters.
	 * @param length Specifies direction of the change in the text. If zero, it represents inserting and if non zero, 
	 * it represents deleting.
	 */
	public RtlViewUndoObject(int position, String text, int length) {
		this(position, new StringBuffer(text), length);
	}

	/**
	 * Creates the undo object. This information is able to undo one action. It represents one change on the existing
	 * structure. Also creates the opposite of this.
	 * 
	 * @param position Position in the text, when the change has been done.
	 * @param text The text of the removed characters.
	 * @param length Specifies direction of the change in the text. If zero, it represents inserting and if non zero, 
	 * it represents deleting.
	 */
	public RtlViewUndoObject(int position, StringBuffer text, int length) {
		setPosition(position);
		setText(text);
		setLength(length);
		// The object describes its own undo: at position, replace length characters with text. A
		// zero length means the recorded edit only deleted, so undoing it inserts.
		if (length == 0) {
			setInsert(true);
		} else {
			setInsert(false);
		}
	}

	/**
	 * @return Position of the change in the text.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Sets the position of the change in the text.
	 * 
	 * @param position Position in the text, where the change has been done.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return Changed text.
	 */
	public StringBuffer getText() {
		return text;
	}

	/**
	 * Sets changed text.
	 * 
	 * @param text Changed text.
	 */
	public void setText(StringBuffer text) {
		this.text = text;
	}

	/**
	 * @return Length of the changed text. If length is zero, it represents inserting else it represents deleting. 
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Sets the length of the changed text. 
	 * 
	 * @param length Length of the changed text.
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Is true, if the text contained in the object represents inserted characters, otherwise it is false. 
	 * 
	 * @return True for insert else false
	 */
	public boolean isInsert() {
		return insert;
	}

	/**
	 * Sets whether the text represents inserted characters. This method is used internally by the 
	 * RtlViewUndoObject class.
	 * 
	 * @param insert If true, then text represents inserted characters, otherwise deleted.
	 */
	public void setInsert(boolean insert) {
		this.insert = insert;
	}

	/**
	 * Merge next object, if possible. Merging is not possible, if position of the next object is not before or
	 * after this one or if next object is not the same type of change (insert/delete).
	 * 
	 * @param object next object
	 * @return True, if the next object also represents change of the same type at the position, where this object 
	 * represents. For this case merging of this two objects is also possible. 
	 */
	public boolean mergeObject(RtlViewUndoObject object) {
		boolean merged = false;
		
		if (isInsert() && object.isInsert()) {
			// For two deletions the length stays zero, so this matches repeated forward deletes at
			// one position. Deleting "a" and then "b" at 5 gives text "ab" at 5.
			if (getPosition() + getLength() == object.getPosition()) {
				setLength(getLength() + object.getLength());
				text.append(object.getText());
				merged = true;
			} else if (getPosition() == object.getPosition() + object.getText().length()) {
				setLength(getLength() + object.getLength());
				setPosition(object.getPosition());
				text.insert(0, object.getText());
				merged = true;
			}
		} else if (!isInsert() && !object.isInsert()) {
			// Contiguous typing. Typing "a" at 5 (length 1) and then "b" at 6 gives length 2 at 5.
			// The replaced texts of both entries are kept in order.
			if (getPosition() + getLength() == object.getPosition()) {
				setLength(getLength() + object.getLength());
				text.append(object.getText());
				merged = true;
			}
		}
		return merged;
	}

	/**
	 * Creates reverse object for currently in list represented change.
	 * 
	 * @param controlText The complete text of the one of the Natural RTL views.
	 * @return Changed text structure for undo or redo operation.
	 */
	public RtlViewUndoObject createReverseObject(String controlText) {
		if (isInsert()) {
			// The reverse of an insert removes the text that the undo inserts. It is itself an
			// insert only when that text is empty.
			return new RtlViewUndoObject(getPosition(), "", getText().length());
		}
		// Reads the current text before the undo is applied. For example, {5, "", 2} after typing
		// "ab" at 5 yields {5, "ab", 0}, an insert that redoes the typing.
		return new RtlViewUndoObject(getPosition(), controlText.substring(getPosition(), getPosition() + getLength()),
				getText().length());
	}
}
