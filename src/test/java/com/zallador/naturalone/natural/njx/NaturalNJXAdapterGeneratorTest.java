/*
 * Writes the schema of a page to a temporary file and loads it with the IXSDLoader that
 * XSDLoaderFactory returns. The loaded schema goes to NaturalNJXAdapterGenerator, whose text
 * result must hold a DEFINE DATA PARAMETER block, the data fields and the method enumeration
 * value. Afterwards a truncated schema is loaded with a new loader, and this load must fail with
 * an IOException.
 */
package com.zallador.naturalone.natural.njx;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generation of a Natural adapter from the XSD of a page, read by the XSD loader.
 */
class NaturalNJXAdapterGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void generatesTheAdapterFromThePageSchema() throws IOException {
        Path xsd = dir.resolve("order.xsd");
        // Under the xdo element, the data element holds customer and amount, which the adapter is
        // expected to name. The methodType enumeration holds the value onSave, which the adapter
        // must also contain.
        Files.writeString(xsd, """
            <xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema">
              <xs:element name="xdo">
                <xs:complexType>
                  <xs:sequence>
                    <xs:element name="data">
                      <xs:complexType>
                        <xs:sequence>
                          <xs:element name="customer" type="xs:string"/>
                          <xs:element name="amount" type="xs:decimal"/>
                        </xs:sequence>
                      </xs:complexType>
                    </xs:element>
                  </xs:sequence>
                </xs:complexType>
              </xs:element>
              <xs:simpleType name="methodType">
                <xs:restriction base="xs:string">
                  <xs:enumeration value="onSave"/>
                </xs:restriction>
              </xs:simpleType>
            </xs:schema>
            """);
        IXSDLoader loader = XSDLoaderFactory.getInstance().getXSDLoader();
        loader.loadXSD(xsd.toString());
        NaturalNJXAdapterGenerator generator = new NaturalNJXAdapterGenerator();
        // The event is set to an empty string before generation. The two string arguments of
        // generateAdapter are taken as given by the test.
        generator.setNatEvent("");
        String adapter = generator.generateAdapter(loader.getSchema(), "orders", "order");
        assertTrue(adapter.contains("DEFINE DATA PARAMETER"), adapter);
        // Field names come out in upper case, so customer is looked for as CUSTOMER and amount as
        // AMOUNT.
        assertTrue(adapter.contains("CUSTOMER"), adapter);
        assertTrue(adapter.contains("AMOUNT"), adapter);
        // The enumeration value is looked for with its original case.
        assertTrue(adapter.contains("onSave"), adapter);

        // The schema is cut off inside an element tag, so the file is not well-formed XML.
        Files.writeString(xsd, "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element");
        // A new loader is taken from the factory for the broken file, so the first loader's state
        // plays no part.
        assertThrows(IOException.class, () -> XSDLoaderFactory.getInstance().getXSDLoader().loadXSD(xsd.toString()));
    }
}
