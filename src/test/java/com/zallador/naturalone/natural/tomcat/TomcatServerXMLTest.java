/*
 * Checks that TomcatServerXML writes the chosen ports into a server.xml and leaves the rest of the
 * file as it was. It also checks that a file with a Config root is refused when it is loaded.
 */
package com.zallador.naturalone.natural.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writing the selected ports into the server.xml of the workspace copy of Tomcat.
 */
class TomcatServerXMLTest {

    @TempDir
    Path dir;

    @Test
    void setsShutdownAndHttpPortsOnly() throws Exception {
        Path serverXml = dir.resolve("server.xml");
        Files.writeString(serverXml, """
            <?xml version="1.0" encoding="UTF-8"?>
            <Server port="8005" shutdown="SHUTDOWN">
              <!-- comment kept -->
              <Service name="Catalina">
                <Connector port="8080" protocol="HTTP/1.1" redirectPort="8443"/>
                <Connector port="8009" protocol="AJP/1.3"/>
              </Service>
            </Server>
            """);
        TomcatServerXML xml = new TomcatServerXML(serverXml.toString());
        // The first argument goes to the HTTP/1.1 connector and the second to the Server element's
        // shutdown port; the AJP connector keeps 8009.
        xml.setPorts(8083, 8008);
        // saveXmlFile reports success by returning true.
        assertTrue(xml.saveXmlFile());
        String written = Files.readString(serverXml);
        assertTrue(written.contains("<Server port=\"8008\""), written);
        assertTrue(written.contains("port=\"8083\" protocol=\"HTTP/1.1\""), written);
        assertTrue(written.contains("port=\"8009\" protocol=\"AJP/1.3\""), written);
        assertTrue(written.contains("comment kept"), written);

        Files.writeString(serverXml, "<Config/>");
        // Loading already fails in the constructor, with error number 5.
        assertEquals(5, assertThrows(TomcatServerException.class, () -> new TomcatServerXML(serverXml.toString())).getErrorNumber());
    }
}
