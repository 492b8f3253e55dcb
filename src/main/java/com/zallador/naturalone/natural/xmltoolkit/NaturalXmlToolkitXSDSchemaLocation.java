/*
 * A Castor URI location for a schema file. The local name serves as both the absolute and the
 * relative URI.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.exolab.castor.net.URILocation;

public class NaturalXmlToolkitXSDSchemaLocation extends URILocation {

	private String m_local = null;
	private String m_base = null;
	
	public NaturalXmlToolkitXSDSchemaLocation(String local_p, String base_p) {
		m_local = local_p;
		m_base = base_p;
	}

	public String getAbsoluteURI() {
		return m_local;
	}
	
	public String getBaseURI() {
		return m_base;
	}
	
	public Reader getReader() throws IOException {
		// Joins base and local with '/' and opens the file with FileReader, which uses the
		// platform default charset.
		return new FileReader(m_base + "/" + m_local);
	}
	
	public String getRelativeURI() {
		return m_local;
	}

	public static void main(String[] args) {
	}

}
