/*
 * The writing class and the reading class are separate, so the test only passes if both agree on
 * the element and attribute names used in the XML.
 */
package com.zallador.naturalone.natural.common.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileParserProperties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Writes the identifier characters of a project into the ParserProperties element of a project
 * file and reads them back.
 */
class NaturalProjectIdentifierPropertiesTest {

	@Test
	void theAlternateCaretCharIsKeptInTheProjectFile() throws Exception {
		final NaturalProjectIdentifierProperties identifier = new NaturalProjectIdentifierProperties(null);
		identifier.setAltCaretChar("^");
		final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The empty document gets PARSER_PROPERTIES as its root, and that root is passed as the
		// parent the identifier writes into.
		document.appendChild(document.createElement(NaturalFileParserProperties.PARSER_PROPERTIES));

		identifier.createNewProjectIdentifierInXmlDoc(document, document.getDocumentElement());
		final NaturalFileParserProperties read = new NaturalFileParserProperties();
		// The new reader is given the whole document, not the element, so it has to find that
		// element on its own.
		read.setProjectDefaultFromXmlDoc(document);

		assertEquals("^", ((NaturalFileParserIdentifierProperties) read.getFileParserIdentifier()).getAltCaretChar());
	}
}
