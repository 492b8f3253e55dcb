/*
 * Checks that updateNatsecProperties attaches the given profile element to the document's root
 * element when the document has no profile yet.
 */
package com.zallador.naturalone.natural.common.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the Natural SECURITY runtime profile into the DOM of a ".natural" project file.
 */
class NaturalProjectXmlPropertiesTest {

	@Test
	void aProfileIsAddedToAProjectFileThatHasNone() {
		final NaturalProjectXmlProperties properties = new NaturalProjectXmlProperties();
		final Document document = properties.getDocument();
		// The element is created by the same document, so it can be appended to its tree.
		final Element profile = document.createElement("NatsecRuntimeProfileLibrary");

		properties.updateNatsecProperties(profile);

		assertEquals(document.getDocumentElement(), profile.getParentNode());
	}
}
