/*
 * parse builds a DOM from a result file or string and gathers the messages of all fatal elements.
 * It then resolves each file element to a workspace resource, removes that resource's NATstyle
 * markers and creates one marker for each error. errorMessage is shared state: appendError adds
 * fatal messages and marker failures to it, parse returns true only when it stays empty, and
 * getErrorMessage reads it afterwards. Each call to parse appends to the same buffer.
 */
package com.zallador.naturalone.natural.natstyle.ui.handler;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a NATstyle result (the XML that a run writes) and shows its violations as markers on the
 * checked workspace files: each error of a file element becomes a marker of its severity
 * (com.zallador.naturalone.natstyle.marker.error, .warning or .info) at its line, in place of the
 * file's markers of an earlier result. The messages of
 * fatal elements, and of a result that cannot be read, make the error message.
 */
public class NATstyleViolationsResultReader {

	private static final String MARKER_PREFIX = "com.zallador.naturalone.natstyle.marker.";

	/**
	 * Exactly one of these two is non-null, as chosen by the constructor.
	 */
	private final String resultText;
	private final File resultFile;
	private final StringBuilder errorMessage = new StringBuilder();

	public NATstyleViolationsResultReader(String result) {
		this.resultText = result;
		this.resultFile = null;
	}

	public NATstyleViolationsResultReader(File result) {
		this.resultText = null;
		this.resultFile = result;
	}

	/**
	 * @return true when the result was read and its violations are shown
	 */
	public boolean parse() {
		Document document;
		try {
			// Any failure while building or parsing, such as a parser setup, I/O or XML error,
			// ends parse with false.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = resultFile != null ? builder.parse(resultFile)
					: builder.parse(new InputSource(new StringReader(resultText)));
		} catch (Exception e) {
			errorMessage.append("The NATstyle result could not be read: ").append(e.getMessage());
			return false;
		}
		// getElementsByTagName finds fatal elements at any depth of the document.
		NodeList fatals = document.getElementsByTagName("fatal");
		for (int i = 0; i < fatals.getLength(); i++)
			appendError(((Element) fatals.item(i)).getAttribute("message"));
		NodeList files = document.getElementsByTagName("file");
		for (int i = 0; i < files.getLength(); i++) {
			Element file = (Element) files.item(i);
			IResource resource = findResource(file.getAttribute("location"));
			// Locations outside the workspace are skipped without an error.
			if (resource == null)
				continue;
			// A resource handle may exist only as a handle, and markers are deleted only on an
			// existing resource.
			if (resource.exists())
				deleteMarkers(resource);
			// Only the error elements inside this file element are read.
			NodeList errors = file.getElementsByTagName("error");
			for (int j = 0; j < errors.getLength(); j++)
				createMarker(resource, (Element) errors.item(j));
		}
		// Failures to delete or create markers also make the result false.
		return errorMessage.length() == 0;
	}

	private IResource findResource(String location) {
		File file = new File(location);
		if (file.isDirectory()) {
			// A directory location maps to a container, that is, a folder or project; when several
			// match, the first is used.
			return firstOrNull(ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(file.toURI()));
		}
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
		return firstOrNull(files);
	}

	private static IResource firstOrNull(IResource[] resources) {
		return resources.length > 0 ? resources[0] : null;
	}

	/**
	 * A checked file's violations of an earlier run go, so a run shows each one once.
	 */
	private void deleteMarkers(IResource resource) {
		try {
			for (String severity : new String[] { "error", "warning", "info" })
				resource.deleteMarkers(MARKER_PREFIX + severity, false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			appendError(e.getMessage());
		}
	}

	private void createMarker(IResource resource, Element error) {
		String severity = error.getAttribute("severity");
		try {
			IMarker marker = resource.createMarker(MARKER_PREFIX + severity);
			// The message is followed by the rule name in parentheses; for example, message Too
			// long and name X give Too long (X).
			marker.setAttribute(IMarker.MESSAGE, error.getAttribute("message") + " (" + error.getAttribute("name") + ")");
			// Any severity other than error or warning becomes info.
			marker.setAttribute(IMarker.SEVERITY, "error".equals(severity) ? IMarker.SEVERITY_ERROR
					: "warning".equals(severity) ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
			// A missing line attribute reads as the empty string, and then the marker gets no line
			// number.
			if (!error.getAttribute("line").isEmpty())
				marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(error.getAttribute("line")));
		} catch (CoreException e) {
			appendError(e.getMessage());
		}
	}

	private void appendError(String message) {
		// A line separator goes only between messages, never before the first.
		if (errorMessage.length() > 0)
			errorMessage.append(System.lineSeparator());
		errorMessage.append(message);
	}

	/**
	 * @return the fatal messages of the result, empty when there are none
	 */
	public String getErrorMessage() {
		return errorMessage.toString();
	}
}
