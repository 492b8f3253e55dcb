/*
 * A read-only view of the character offsets of one message's parts, which the marker navigation
 * compares against a marker's start offset.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

/**
 * Where the parts of a message stand in the error message file: the offsets of its number and the
 * start and end offsets of its short text, long text, explanation and action (0 for a part that
 * is missing).
 */
public interface ISourcePosition {

	int getNumber();

	int getShortText();

	int getShortTextEnd();

	int getLongText();

	int getLongTextEnd();

	int getExpl();

	int getExplEnd();

	int getActn();

	int getActnEnd();
}
