/*
 * Extends the parser settings with the identifier patterns of a project file, and with a read of
 * both from the project document.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserProperties;

import org.w3c.dom.Document;

/**
 * Parser settings of a Natural project file.
 */
public interface INaturalFileParserProperties extends INaturalParserProperties {

	public INaturalFileParserIdentifierProperties getFileParserIdentifier();

	public void setProjectDefaultFromXmlDoc(Document document);
}
