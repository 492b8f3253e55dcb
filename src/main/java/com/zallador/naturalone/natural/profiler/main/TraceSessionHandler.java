/*
 * SAX handler that decides whether XML content is a profiler trace session by looking only at the
 * root element's name. startElement records whether the root is tracesession and then throws a
 * marker exception, so parsing stops after one element. parse swallows that marker and any other
 * SAXException, so malformed input leaves isProfilerModel false. External entities and external
 * DTD loading are switched off before parsing.
 */
package com.zallador.naturalone.natural.profiler.main;

import com.zallador.naturalone.natural.profiler.model.serialization.IXmlEntities;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class TraceSessionHandler extends DefaultHandler implements IXmlEntities {

	// Marker exception to stop parsing after the root element
	class StopParsingException extends SAXParseException {
		private static final long serialVersionUID = -4622406374476735063L;
		public StopParsingException() {
			super("", null);
		}
	}

	/**
	 * Never reset, so reusing one handler for a second parse keeps an earlier true.
	 */
	private boolean foundStartEntity = false;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("tracesession")) {
			foundStartEntity = true;
		}
		// Thrown unconditionally, so only the root element is ever examined.
		throw new StopParsingException();
	}
	
	public boolean isProfilerModel() {
		return foundStartEntity;
	}

	public void parse(Reader source) {
		parse(new InputSource(source));
	}
	
	private void parse(InputSource source) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(source, this);
		} catch (Exception e) {
			// Covers the marker exception and real parse errors alike, including an unrecognized
			// feature name from setFeature; configuration and IO failures are rethrown unchecked.
			if (e instanceof SAXException)
				return;
			else
				throw new RuntimeException(e);
		}
	}

	public void parse(InputStream source) {
		parse(new InputSource(source));
	}
	
}
