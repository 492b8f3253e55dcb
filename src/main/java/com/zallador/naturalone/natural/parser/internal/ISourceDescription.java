/*
 * Gives the kind, full text, name and INCLUDE depth of the source a token came from. The tokenizer
 * reads the text, and a message shows the name when the depth is above 0.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;

/**
 * The source a token or node comes from: the parsed source itself or a copycode it includes.
 */
public interface ISourceDescription {

	ESrcType getSourceType();

	String getSourceCode();

	String getSourceName();

	/**
	 * @return 0 for the parsed source, 1 for a copycode it includes, and so on
	 */
	int getNestedLevel();
}
