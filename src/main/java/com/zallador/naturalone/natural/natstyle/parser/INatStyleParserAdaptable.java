/*
 * Declares one method that returns an adapter object for a requested class.
 */
package com.zallador.naturalone.natural.natstyle.parser;

public interface INatStyleParserAdaptable {

	public abstract Object getAdapter(Class adapter);

}
