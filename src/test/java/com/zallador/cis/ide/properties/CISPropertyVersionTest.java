/*
 * Checks how the product version shown for the runtime is built from the productversion and
 * revision attributes of a revision entry.
 */
package com.zallador.cis.ide.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class CISPropertyVersionTest {

    @Test
    void versionOfTheRuntimeInTheWorkspaceIsShownFromItsRevisionFile() throws Exception {
        // The revision document is parsed from an in-memory string, so no workspace file is
        // needed.
        Document revision = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<revision><entry revision=\"4711\" productversion=\"9.3.2.1\"/></revision>".getBytes(StandardCharsets.UTF_8)));
        // Both calls read attributes of the same entry, selected by the CIS_VERSION constants.
        String product = CISPropertyVersion.getRevisionVersion(revision, CISPropertyVersion.CIS_VERSION.productversion);
        String number = CISPropertyVersion.getRevisionVersion(revision, CISPropertyVersion.CIS_VERSION.revision);
        assertEquals("Natural for Ajax 9.3.2 Fix 1 Revision 4711", CISPropertyVersion.postProcessRevision(product, number));
        // A fourth part of 0 leaves out the Fix text.
        assertEquals("Natural for Ajax 9.3.2 Revision 12", CISPropertyVersion.postProcessRevision("9.3.2.0", "12"));
        // The three digits after CIS_V, 132, are split into 1.3.2, and the parts after them are
        // ignored.
        assertEquals("Natural for Ajax 1.3.2 Revision 7", CISPropertyVersion.postProcessRevision("CIS_V132_a_b_c", "7"));
        // an unknown format leaves the text empty, and the page shows that no version is available
        assertEquals("", CISPropertyVersion.postProcessRevision("CIS_V1_a", "7"));
        assertEquals("", CISPropertyVersion.postProcessRevision("9.3", "7"));
    }
}
