/*
 * Adds two calls to the parser identifier patterns, one that stores all of them and one that reads
 * all of them back.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;

/**
 * Identifier and character set patterns of a Natural project file.
 */
public interface INaturalFileParserIdentifierProperties extends INaturalParserIdentifierProperties {

	public void setAllPersistent();

	public void readAllPersistentFromWS();
}
