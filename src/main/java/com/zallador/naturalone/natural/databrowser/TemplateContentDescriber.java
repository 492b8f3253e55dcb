package com.zallador.naturalone.natural.databrowser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Accepts content only if its first element is a TEMPLATE whose type attribute is DataBrowser. The
 * SAX check ignores case.
 */
public class TemplateContentDescriber extends DefaultHandler implements ITextContentDescriber {
	private boolean firstelement;
    private SAXParser parser;

    /**
     * Thrown from startElement to stop parsing as soon as a valid first element is seen. It must
     * be caught before SAXException, its superclass.
     */
    @SuppressWarnings("serial")
	private static class DocumentIsValid extends SAXException
    {
		// nothing to do - it's just to throw an Exception if we have parsed a
		// valid Template file
    }	
    
	public int describe(InputStream contents, IContentDescription description) throws IOException {
		InputStreamReader r = new InputStreamReader(contents);
		return describe(r, description);
	}

	public int describe(Reader contents, IContentDescription description) throws IOException {
		try {
			BufferedReader br = new BufferedReader(contents);
			// Marks the start so the SAX parser can reread the content from the beginning after
			// the quick regex check.
			br.mark(300);
			StringBuffer sb = new StringBuffer(200);
			// Reads whole lines until at least 200 characters are gathered or the input ends.
			// Lines are joined without breaks, so ".*" in the pattern can span what were separate
			// lines.
			while (sb.length()<200) {
				String s = br.readLine();
				if (s==null) {
					break;
				}
				sb.append(s);
			}
			br.reset();			
			String s = sb.toString();
			// Quick pre-check before parsing. The pattern is unescaped, so "<?" means an optional
			// "<". The joined text must contain a ">" followed later by "<TEMPLATE", "type", "=",
			// "DataBrowser" and a closing ">". The match is case-sensitive and must cover the
			// whole string.
			if (s!=null && Pattern.matches("<?.*?>.*<TEMPLATE.*type.*=.*DataBrowser.*>",s)) {
				// the first element is a Template with type DataBrowser -> proceed
			} else {
				return INVALID;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();
			parser.parse(new InputSource(br),this);
		}
		catch(DocumentIsValid e)
		{
			return VALID;
		}
		catch (ParserConfigurationException e) {
			// A parser that cannot be configured falls through to INVALID.
			e.printStackTrace();
		} catch (SAXException e) {
			return INVALID;
		}
		return INVALID;
	}

	/**
	 * Null signals that no content description options are provided.
	 */
	public QualifiedName[] getSupportedOptions() {
		// we have none supported
		return null;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		// Reset for each parse so only the first element of that document is checked.
		firstelement=true;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Only the first element decides. A template yields VALID or a SAXException carrying a
		// message; any other element is rejected as not a template.
		if (firstelement) {
			if (name.equalsIgnoreCase("template")) {
				// we found the first <template> element -> need to further verify that it is a databrowser template
				firstelement=false;
				if (attributes.getValue("type")!=null && attributes.getValue("type").equalsIgnoreCase("DataBrowser")) {
					// the Template has a valid type -> a Databrowser Template -> this is a Databrowser Template
					throw new TemplateContentDescriber.DocumentIsValid();
				} else {
					// The template is not of type DataBrowser 
					throw new SAXException(Messages.TemplateContentDescriber_NotDataBrowserTemplate);
				}
			} else {
				throw new SAXException(Messages.TemplateContentDescriber_NotTemplate);
			}
		}
	}
}
