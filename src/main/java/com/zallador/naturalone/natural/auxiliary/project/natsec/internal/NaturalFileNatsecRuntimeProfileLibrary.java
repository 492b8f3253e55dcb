/*
 * Reads library runtime profiles from a parsed project DOM. The static method lists the names
 * found in all NatsecLibrary elements. The instance method finds the element whose name child
 * equals getNaturalLibraryName() and hands each known child value to an abstract setter, so a
 * subclass must supply its name before the call and stores what arrives. Values missing from the
 * element never reach a setter, so the subclass keeps whatever it held for them.
 */
package com.zallador.naturalone.natural.auxiliary.project.natsec.internal;

import com.zallador.naturalone.natural.auxiliary.project.natsec.external.INaturalFileNatsecRuntimeProfileLibrary;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a library's Natural Security runtime profile from the NatsecLibrary elements of the
 * project file; the subclass holds the values.
 */
public abstract class NaturalFileNatsecRuntimeProfileLibrary implements INaturalFileNatsecRuntimeProfileLibrary {

	/*XML structure, as written by the project's runtime profile library*/
	private static final String NATSEC_LIBRARY = "NatsecLibrary";
	/**
	 * Child element whose trimmed text names the library; both the name listing and the lookup in
	 * readFromXmlDoc match on it.
	 */
	private static final String NATSEC_LIBRARY_NAME = "NatsecLibraryName";

	protected abstract void setCf(char cf);

	protected abstract void setCfOn(boolean isCfOn);

	protected abstract void setDc(char dc);

	protected abstract void setFsOn(boolean isFsOn);

	protected abstract void setIa(char ia);

	protected abstract void setId(char id);

	protected abstract void setLs(int ls);

	protected abstract void setLt(long lt);

	protected abstract void setPs(int ps);

	protected abstract void setSf(int sf);

	protected abstract void setSm(boolean isStructuredMode);

	protected abstract void setFuser(String fuserString);

	public abstract void setPrivateMode(boolean privateMode);

	/**
	 * The library names of all NatsecLibrary elements, in document order.
	 */
	public static String[] readNatsecLibraryNamesFromXmlDoc(Document document) {
		// Elements without a name child are skipped, so the array can be shorter than the element
		// count; duplicate names are kept.
		List<String> names = new ArrayList<String>();
		// getElementsByTagName searches the whole document at any depth, not only top-level
		// elements.
		NodeList libraries = document.getElementsByTagName(NATSEC_LIBRARY);
		for (int i = 0; i < libraries.getLength(); i++) {
			String name = getLibraryName(libraries.item(i));
			if (name != null) {
				names.add(name);
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Only direct children are checked and the first name child wins; null comes back when there
	 * is none, which the listing skips and readFromXmlDoc never matches.
	 */
	private static String getLibraryName(Node library) {
		for (Node child = library.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals(NATSEC_LIBRARY_NAME)) {
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	/**
	 * Takes the values of the NatsecLibrary element of this library. Character values are taken
	 * only when they are one character; a number that cannot be read throws
	 * NumberFormatException.
	 */
	public void readFromXmlDoc(Document document) {
		NodeList libraries = document.getElementsByTagName(NATSEC_LIBRARY);
		for (int i = 0; i < libraries.getLength(); i++) {
			// A subclass without a name matches no element, so nothing is set; the comparison is
			// case-sensitive against the trimmed name child.
			if (getNaturalLibraryName() == null || !getNaturalLibraryName().equals(getLibraryName(libraries.item(i)))) {
				continue;
			}
			for (Node child = libraries.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
				// Character values use the untrimmed text, so a value with surrounding whitespace,
				// such as " ," or a pretty-printed newline, is longer than one character and
				// ignored; whitespace text nodes between elements fall through to the default
				// case.
				String text = child.getTextContent();
				boolean oneChar = text.length() == 1;
				switch (child.getNodeName()) {
				case "NatsecLibraryFuser": setFuser(text.trim()); break;
				case "TerminalCommandChar": if (oneChar) setCf(text.charAt(0)); break;
				// Boolean.valueOf gives true only for "true" in any letter case; any other text,
				// including empty, sets false.
				case "TerminalCommandCharSwitch": setCfOn(Boolean.valueOf(text.trim())); break;
				case "DecimalCharacter": if (oneChar) setDc(text.charAt(0)); break;
				case "FormatSpecify": setFsOn(Boolean.valueOf(text.trim())); break;
				case "InputAssignCharacter": if (oneChar) setIa(text.charAt(0)); break;
				case "InputDelimiterCharacter": if (oneChar) setId(text.charAt(0)); break;
				// Empty or non-numeric text throws NumberFormatException out of the method,
				// leaving the setters already called in effect.
				case "LineSize": setLs(Integer.parseInt(text.trim())); break;
				case "ProcessingLoopLimit": setLt(Long.parseLong(text.trim())); break;
				case "PageSize": setPs(Integer.parseInt(text.trim())); break;
				case "SpacingFactor": setSf(Integer.parseInt(text.trim())); break;
				case "StructuredMode": setSm(Boolean.valueOf(text.trim())); break;
				case "LibraryPrivateMode": setPrivateMode(Boolean.valueOf(text.trim())); break;
				default: break;
				}
			}
			// Only the first element with the matching name is read; later elements with the same
			// name are ignored.
			return;
		}
	}
}
