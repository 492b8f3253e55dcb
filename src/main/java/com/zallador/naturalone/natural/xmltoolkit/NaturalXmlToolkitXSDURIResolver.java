/*
 * Resolves schema locations for Castor. Only requests without a document base use the configured
 * path; all others, and URNs, go to Castor's default resolver.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import org.exolab.castor.net.URIException;
import org.exolab.castor.net.URILocation;
import org.exolab.castor.net.URIResolver;
import org.exolab.castor.net.util.URILocationImpl;
import org.exolab.castor.net.util.URIResolverImpl;

public class NaturalXmlToolkitXSDURIResolver implements URIResolver {

	private String path = null;
	private URIResolverImpl resolver = new URIResolverImpl();

	NaturalXmlToolkitXSDURIResolver(String path) {
		this.path = path;
	}
	
	public URILocation resolve(String location, String docBase) throws URIException {
		if (docBase == null) {
			// No separator is inserted, so the path must end with one: "/schemas/" plus "a.xsd"
			// works, but "/schemas" gives "/schemasa.xsd".
			return new URILocationImpl(path + location);
		}
		else {
			return resolver.resolve(location, docBase);
		}
	}

	public URILocation resolveURN(String urn) throws URIException {
		return resolver.resolveURN(urn);
	}

	public static void main(String[] args) {
	}
}
