/*
 * Makes the inherited identifier patterns usable as file properties. Both persistence calls do
 * nothing, so the patterns exist only as set on the object, for example by
 * NaturalFileParserProperties while it reads the document.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierProperties;

/**
 * Identifier and character set patterns of a project file. The values come from the
 * ParserIdentifier element that the parser properties read.
 */
public class NaturalFileParserIdentifierProperties extends NaturalParserIdentifierProperties
	implements INaturalFileParserIdentifierProperties {

	private static final long serialVersionUID = 1L;

	/**
	 * The patterns of a project file are kept in the file itself, so there is nothing else to
	 * store.
	 */
	public void setAllPersistent() {
	}

	/**
	 * The patterns of a project file are read with the file, so there is nothing else to read.
	 */
	public void readAllPersistentFromWS() {
	}
}
