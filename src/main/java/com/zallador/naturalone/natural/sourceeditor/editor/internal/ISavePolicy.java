/*
 * Hooks around saving; postSave returns the parsing unit to use afterwards.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

public interface ISavePolicy {
	public void preSave(INaturalParsingUnit parsingUnit);

	public INaturalParsingUnit postSave(INaturalParsingUnit parsingUnit);
}
