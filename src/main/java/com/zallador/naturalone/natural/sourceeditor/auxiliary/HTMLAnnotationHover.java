/*
 * Turns the annotation messages of one ruler line into HTML for the hover, wrapping a lone message
 * in a paragraph and several in a list under a heading; every message is escaped first, so markup
 * characters in it show as text.
 */
package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.source.DefaultAnnotationHover;

/**
 * Annotation hover of the vertical and overview rulers that shows the messages of the annotations
 * at a line as HTML: one message as a paragraph, several as a list.
 */
public class HTMLAnnotationHover extends DefaultAnnotationHover {

	public HTMLAnnotationHover(boolean showLineNumber) {
		super(showLineNumber);
	}

	@Override
	protected String formatSingleMessage(String message) {
		return "<html><body><p>" + escape(message) + "</p></body></html>";
	}

	@Override
	protected String formatMultipleMessages(List messages) {
		StringBuilder buffer = new StringBuilder("<html><body><p>Multiple markers at this line</p><ul>");
		for (Iterator iterator = messages.iterator(); iterator.hasNext();)
			buffer.append("<li>").append(escape(String.valueOf(iterator.next()))).append("</li>");
		return buffer.append("</ul></body></html>").toString();
	}

	private static String escape(String text) {
		// The ampersand must be replaced first: done last, it would turn the "&lt;" made for "a<b"
		// into "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
