/*
 * Holds the RenConst flag and the layout orientation of a project, which start as false and 0, and
 * overwrites them from the children of the first EditorProperties element of a project document.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Editor settings as held in the EditorProperties element of the project file.
 */
public class NaturalFileEditorProperties implements INaturalFileEditorProperties {

	/*XML structure, as written by the project editor properties*/
	public static final String EDITOR_PROPERTIES = "EditorProperties";
	private static final String RENCONST = "RenumberConstant";
	private static final String ORIENTATION = "LayoutOrientation";

	protected boolean renConst = false;
	protected int orientation = 0;

	public boolean isRenConst() {
		return renConst;
	}

	public void setRenConst(boolean renConst) {
		this.renConst = renConst;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Reads the first EditorProperties element; values that are missing keep their current setting.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) {
		NodeList nodeList = document.getElementsByTagName(EDITOR_PROPERTIES);
		if (nodeList.getLength() < 1) {
			return;
		}
		for (Node child = nodeList.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			String nodeName = child.getNodeName();
			if (nodeName.equalsIgnoreCase(RENCONST)) {
				// Boolean.valueOf is true only for "true" in any case, so any other text sets
				// false instead of leaving the flag as it was.
				setRenConst(Boolean.valueOf(child.getTextContent().trim()));
			}
			else if (nodeName.equalsIgnoreCase(ORIENTATION)) {
				// A non-numeric orientation throws out of the read after any earlier child has
				// already been applied.
				setOrientation(Integer.parseInt(child.getTextContent().trim()));
			}
		}
	}
}
