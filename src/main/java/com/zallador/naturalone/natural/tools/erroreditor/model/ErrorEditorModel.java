/*
 * Wraps the message file as the outline's input and subscribes the file to the model's change
 * events, which MessageFile answers by marking itself modified.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

/**
 * The model of the error message editor and its outline: the message file it shows. The message
 * file listens to the model, so a change there marks the file as modified.
 */
public class ErrorEditorModel extends PropertyAwareObject {

	private final MessageFile messageFile;

	public ErrorEditorModel(MessageFile messageFile) {
		this.messageFile = messageFile;
		addPropertyChangeListener(messageFile);
	}

	public MessageFile getMessageFile() {
		return messageFile;
	}
}
