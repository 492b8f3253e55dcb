/*
 * Holds the build sequence text of a project and turns it into object types.
 * setProjectDefaultFromXmlDoc fills the text from the document, and getBuildSequenceTypes splits
 * it on commas and looks up each part by its type character.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builder settings as held in the BuilderProperties element of the project file.
 */
public class NaturalFileBuilderProperties implements INaturalFileBuilderProperties {

	/*XML structure, as written by the project builder properties*/
	public static final String BUILDER_PROPERTIES = "BuilderProperties";
	private static final String BUILD_SEQUENCE = "BuildSequence";

	private static final String SEQUENCE_SEPARATOR = ",";

	/**
	 * setBuildSequence can store null, so getBuildSequenceTypes checks for it before splitting.
	 */
	protected String buildSequence = "";

	public String getBuildSequence() {
		return buildSequence;
	}

	public void setBuildSequence(String buildSequence) {
		this.buildSequence = buildSequence;
	}

	/**
	 * "A,L,G" gives the types with the characters A, L and G, in this order. Characters of no
	 * known type are left out.
	 */
	public ENaturalObjectType[] getBuildSequenceTypes() {
		List<ENaturalObjectType> types = new ArrayList<ENaturalObjectType>();
		String sequence = getBuildSequence();
		if (sequence != null) {
			// Parts are trimmed before the lookup, so "A, L ,G" reads the same as "A,L,G".
			for (String typeChar : sequence.split(SEQUENCE_SEPARATOR)) {
				ENaturalObjectType type = ENaturalObjectType.getTypeByTypeChar(typeChar.trim());
				// Parts with no type are dropped rather than failing. Duplicates are kept, so
				// "A,A" yields A twice.
				if (type != ENaturalObjectType._NONE) {
					types.add(type);
				}
			}
		}
		return types.toArray(new ENaturalObjectType[0]);
	}

	/**
	 * Reads the build sequence of the first BuilderProperties element; without one, the current
	 * sequence stays.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) {
		NodeList nodeList = document.getElementsByTagName(BUILDER_PROPERTIES);
		if (nodeList.getLength() < 1) {
			return;
		}
		// Element names compare without case, and a later BuildSequence child overrides an earlier
		// one.
		for (Node child = nodeList.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equalsIgnoreCase(BUILD_SEQUENCE)) {
				setBuildSequence(child.getTextContent().trim());
			}
		}
	}
}
