/*
 * Holds a project's general settings: the data area transformation text, the user language and a
 * set of flags. It overwrites them from the first GeneralProperties element of a project document.
 * The flags start as false, the language as ENGLISH and the transformation as "INIT". Only the
 * transformation has accessors here; the other fields are protected.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * General settings as held in the GeneralProperties element of the project file.
 */
public class NaturalFileGeneralProperties {

	/*XML structure, as written by the project general properties*/
	public static final String GENERAL_PROPERTIES = "GeneralProperties";
	private static final String DATA_AREA_TRANS = "DataAreaTransformation";
	private static final String GROUP_BY_OBJECT_TYPE = "GroupByObjectType";
	private static final String DELETE_ERROR_MESSAGE_ON_SERVER = "DeleteErrorMessageOnServer";
	private static final String ULANG = "UserLanguage";
	private static final String VISUALMODE = "VisualMode";
	private static final String AUTOSHAPING = "AutoShaping";
	private static final String VISUALORDER = "VisualOrder";

	protected boolean groupByObjectType = false;
	protected boolean deleteErrorMessagesOnServer = false;
	protected boolean visualMode = false;
	protected boolean autoShaping = false;
	protected boolean visualOrder = false;
	protected ENaturalLanguage ulang = ENaturalLanguage.ENGLISH;

	/**
	 * Private, unlike the flags. It is reached through the string accessors, which
	 * setProjectDefaultFromXmlDoc also uses.
	 */
	private String dataAreaTransformation = "INIT"; //$NON-NLS-1$

	public String getDataAreaTransformationString() {
		return dataAreaTransformation;
	}

	public void setDataAreaTransformationString(String dataAreaTransformationString) {
		this.dataAreaTransformation = dataAreaTransformationString;
	}

	/**
	 * Reads the first GeneralProperties element; values that are missing keep their current
	 * setting. The user language is written as its code followed by its name, for example
	 * "1English", so its first character is the code.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) {
		NodeList nodeList = document.getElementsByTagName(GENERAL_PROPERTIES);
		if (nodeList.getLength() < 1) {
			return;
		}
		// Element names compare without case, and a later duplicate child overrides an earlier
		// one.
		for (Node child = nodeList.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			String nodeName = child.getNodeName();
			// The text is trimmed once for all branches. Booleans are true only for "true" in any
			// case, so any other text clears a flag rather than keeping it.
			String text = child.getTextContent().trim();
			if (nodeName.equalsIgnoreCase(DATA_AREA_TRANS)) {
				setDataAreaTransformationString(text);
			}
			else if (nodeName.equalsIgnoreCase(GROUP_BY_OBJECT_TYPE)) {
				groupByObjectType = Boolean.valueOf(text);
			}
			else if (nodeName.equalsIgnoreCase(DELETE_ERROR_MESSAGE_ON_SERVER)) {
				deleteErrorMessagesOnServer = Boolean.valueOf(text);
			}
			else if (nodeName.equalsIgnoreCase(ULANG) && text.length() > 0) {
				ulang = ENaturalLanguage.findLanguage(text.charAt(0));
			}
			else if (nodeName.equalsIgnoreCase(VISUALMODE)) {
				visualMode = Boolean.valueOf(text);
			}
			else if (nodeName.equalsIgnoreCase(AUTOSHAPING)) {
				autoShaping = Boolean.valueOf(text);
			}
			else if (nodeName.equalsIgnoreCase(VISUALORDER)) {
				visualOrder = Boolean.valueOf(text);
			}
		}
	}
}
