/*
 * A message whose number is fixed at creation. Its texts and source position change only all
 * together through update, which announces every change to its listeners.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

/**
 * One message of an error message file: its four-digit number, short text, long text,
 * explanation and action, and where it stands in the file.
 */
public class MessageItem extends PropertyAwareObject {

	private final String mNumber;
	private String sText;
	private String lTextText;
	private String lTextExpl;
	private String lTextActn;
	private ISourcePosition sourcePosition;

	public MessageItem(String mNumber, String sText, String lTextText, String lTextExpl, String lTextActn,
			ISourcePosition sourcePosition) {
		this.mNumber = mNumber;
		update(sText, lTextText, lTextExpl, lTextActn, sourcePosition);
	}

	/**
	 * Package-private, so outside the model package a message changes only through
	 * MessageFile.appendUpdateMessageItem.
	 */
	void update(String sText, String lTextText, String lTextExpl, String lTextActn, ISourcePosition sourcePosition) {
		this.sText = sText;
		this.lTextText = lTextText;
		this.lTextExpl = lTextExpl;
		this.lTextActn = lTextActn;
		this.sourcePosition = sourcePosition;
		// With a null old value, PropertyChangeSupport never treats the old and new values as
		// equal, so the event is always delivered.
		firePropertyChange("text", null, this);
	}

	public String getMNumber() {
		return mNumber;
	}

	public String getSText() {
		return sText;
	}

	public String getLTextText() {
		return lTextText;
	}

	public String getLTextExpl() {
		return lTextExpl;
	}

	public String getLTextActn() {
		return lTextActn;
	}

	public ISourcePosition getSourcePosition() {
		return sourcePosition;
	}

	@Override
	public String toString() {
		// This is the outline's label text, for example "0012 File not found".
		return mNumber + " " + sText;
	}
}
