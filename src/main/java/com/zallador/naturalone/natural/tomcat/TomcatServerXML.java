/*
 * Parses a Tomcat server.xml into a DOM, changes port attributes in memory and writes the DOM back
 * to the same file. The constructor rejects files that don't parse or whose root isn't Server, so
 * setPorts can rely on that root. Nothing reaches disk until saveXmlFile is called.
 */
package com.zallador.naturalone.natural.tomcat;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server.xml of the Tomcat copy in the workspace: sets the shutdown port of the Server and
 * the port of the HTTP connector.
 */
public class TomcatServerXML {

  private final File file;
  private final Document document;

  /**
   * @param path
   *          location of server.xml
   * @throws TomcatServerException
   *           if the file cannot be parsed
   */
  public TomcatServerXML(String path) throws TomcatServerException, IOException {
    file = new File(path);
    try (InputStream in = new FileInputStream(file)) {
      document = TomcatServer.getDomDocument(in);
    }
    // A null document or another root element gives severity 2, error 5; a missing or unreadable
    // file instead raises IOException.
    if (document == null || !"Server".equals(document.getDocumentElement().getTagName())) { //$NON-NLS-1$
      throw new TomcatServerException(2, 5, "Invalid Tomcat configuration file: " + path); //$NON-NLS-1$
    }
  }

  /**
   * Sets the port of the HTTP connectors (those without protocol or with an HTTP protocol) and
   * the shutdown port.
   */
  public void setPorts(int connectorPort, int shutdownPort) {
    // The root is the Server element checked in the constructor, so its port is the shutdown port.
    document.getDocumentElement().setAttribute("port", String.valueOf(shutdownPort)); //$NON-NLS-1$
    NodeList connectors = document.getElementsByTagName("Connector"); //$NON-NLS-1$
    for (int i = 0; i < connectors.getLength(); i++) {
      Element connector = (Element) connectors.item(i);
      String protocol = connector.getAttribute("protocol"); //$NON-NLS-1$
      // getAttribute gives an empty string when protocol is absent; for example, "HTTP/1.1" and a
      // class name containing ".http11." match, while "AJP/1.3" is left alone.
      if (protocol.isEmpty() || protocol.startsWith("HTTP") //$NON-NLS-1$
          || protocol.contains(".http11.")) { //$NON-NLS-1$
        connector.setAttribute("port", String.valueOf(connectorPort)); //$NON-NLS-1$
      }
    }
  }

  /**
   * Writes the document back to server.xml.
   * 
   * @return true if written
   */
  public boolean saveXmlFile() {
    try {
      // A default transformer copies the DOM unchanged into the file; a failure is logged and
      // reported as false instead of being thrown.
      TransformerFactory.newInstance().newTransformer()
          .transform(new DOMSource(document), new StreamResult(file));
      return true;
    } catch (TransformerException e) {
      NaturalLog.logError("Cannot write " + file, e); //$NON-NLS-1$
      return false;
    }
  }
}
