/*
 * Content describer that accepts content as a trace session only if it passes the inherited XML
 * check and its root element is named tracesession. Both overloads follow the same steps for byte
 * and character input.
 */
package com.zallador.naturalone.natural.profiler.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;
import org.eclipse.core.runtime.content.XMLContentDescriber;

public class TraceSessionContentDescriber extends XMLContentDescriber implements ITextContentDescriber {

	@Override
	public int describe(InputStream contents, IContentDescription description) throws IOException {
		int xmlCheck = super.describe(contents, description);
		if (xmlCheck != VALID)
			return xmlCheck;
		// The XML check has already read from the input, so it must support reset or the
		// root-element parse below starts mid-document.
		contents.reset();
		TraceSessionHandler handler = new TraceSessionHandler();
		handler.parse(contents);
		return handler.isProfilerModel() ? VALID : INVALID;  
	}

	@Override
	public int describe(Reader contents, IContentDescription description) throws IOException {
		int xmlCheck = super.describe(contents, description);
		if (xmlCheck != VALID)
			return xmlCheck;
		contents.reset();
		TraceSessionHandler handler = new TraceSessionHandler();
		handler.parse(contents);
		return handler.isProfilerModel() ? VALID : INVALID;  
	}
}
