/*
 * Binds five SWT text fields to one message of the message file. The constructor lays out label
 * and field pairs in a two-column grid and hands traversal keys such as Enter in the number field
 * to the outline page. setForm fills the fields from a message, and two add and remove pairs
 * attach or detach the listener that writes edits back into the file and the one that marks the
 * editor dirty. SWT fires modify events for setText as well, so while these listeners are
 * attached, filling the form is itself written back and marks the editor dirty.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.tools.erroreditor.model.MessageFile;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The form page of the error message editor: the number, short text, long text, explanation and
 * action of one message. Edits go into the message file (page 1 listener) and make the editor
 * dirty; a number typed and confirmed with Enter selects that message in the outline.
 */
public class ErrorEditorForm {

	public Text textNumber;
	private final Text textShort;
	private final Text textLong;
	private final Text textExpl;
	private final Text textActn;
	private final ErrorEditor editor;
	private final MessageFile messageFile;

	/**
	 * Kept in a field so that the very same instance can be removed again; a fresh lambda would
	 * not equal the one that was added.
	 */
	private final ModifyListener page1Listener = event -> updateMessageItem();
	private final ModifyListener setDirtyListener;

	public ErrorEditorForm(Composite composite, ErrorEditor editor, MessageFile messageFile) {
		this.editor = editor;
		this.messageFile = messageFile;
		this.setDirtyListener = event -> editor.setDirtyFlag(true);
		composite.setLayout(new GridLayout(2, false));
		textNumber = createText(composite, "Number:", SWT.SINGLE, 1);
		// Four characters match the four-digit rule that updateMessageItem checks before writing.
		textNumber.setTextLimit(4);
		textShort = createText(composite, "Short text:", SWT.SINGLE, 1);
		textLong = createText(composite, "Long text:", SWT.MULTI | SWT.V_SCROLL, 3);
		textExpl = createText(composite, "Explanation:", SWT.MULTI | SWT.V_SCROLL, 14);
		textActn = createText(composite, "Action:", SWT.MULTI | SWT.V_SCROLL, 3);
		textNumber.addTraverseListener(editor.getOutlinePage());
	}

	private static Text createText(Composite composite, String label, int style, int lines) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, style | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The height is the number of lines times the font's line height, so the explanation field
		// shows 14 lines and the long text 3.
		data.heightHint = lines * text.getLineHeight();
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Shows a message; null empties the form.
	 */
	public void setForm(MessageItem messageItem) {
		textNumber.setText(messageItem == null ? "" : messageItem.getMNumber());
		textShort.setText(messageItem == null ? "" : messageItem.getSText());
		textLong.setText(messageItem == null ? "" : messageItem.getLTextText());
		textExpl.setText(messageItem == null ? "" : messageItem.getLTextExpl());
		textActn.setText(messageItem == null ? "" : messageItem.getLTextActn());
	}

	/**
	 * Writes the form into the message of its number (a new message for a new number) and shows
	 * the change in the outline. Numbers that are not four digits are not written.
	 */
	private void updateMessageItem() {
		String number = textNumber.getText();
		// While the user is still typing, for example "12", nothing is written; "0012" passes and
		// is then found or added by its number.
		if (!number.matches("\\d{4}"))
			return;
		// Looked up before the write so that its source position carries over to the updated
		// message; for a new number it is null, and the outline update also receives null.
		MessageItem messageItem = messageFile.getMessageItem(number);
		messageFile.appendUpdateMessageItem(number, textShort.getText(), textLong.getText(), textExpl.getText(),
				textActn.getText(), messageItem == null ? null : messageItem.getSourcePosition());
		editor.getOutlinePage().update(messageItem);
	}

	public void setModifyListenerPage1() {
		for (Text text : texts())
			text.addModifyListener(page1Listener);
	}

	public void remModifyListenerPage1() {
		for (Text text : texts())
			text.removeModifyListener(page1Listener);
	}

	public void setModifyListenerSetDirty() {
		for (Text text : texts())
			text.addModifyListener(setDirtyListener);
	}

	public void remModifyListenerSetDirty() {
		for (Text text : texts())
			text.removeModifyListener(setDirtyListener);
	}

	/**
	 * The add and remove loops walk all five fields, so no field keeps a listener the others have
	 * lost.
	 */
	private Text[] texts() {
		return new Text[] { textNumber, textShort, textLong, textExpl, textActn };
	}
}
