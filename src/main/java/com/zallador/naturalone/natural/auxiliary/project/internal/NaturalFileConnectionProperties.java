/*
 * Holds a project's server connection settings, which start as empty text, zero and false, and
 * overwrites them from the ConnectionProperties element of a project document.
 * setProjectDefaultFromXmlDoc finds the first such element and hands it to
 * setProjectDefaultFromConnectionNode, which walks its children and assigns each one it
 * recognizes. Apart from the OIDC flag, the fields are protected and have no accessors here, so
 * only subclasses and this package can reach them.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Server connection settings as held in the ConnectionProperties element of the project file.
 */
public class NaturalFileConnectionProperties {

	/*XML structure, as written by the project connection properties*/
	public static final String CONNECTION_PROPERTIES = "ConnectionProperties";
	private static final String HOSTNAME = "Hostname";
	private static final String PORTID = "Portid";
	private static final String SESSION_PARAMETERS = "SessionParameters";
	private static final String ENVIRONMENT_NAME = "EnvironmentName";
	private static final String SECURITY_SERVER = "SecurityServer";
	private static final String SECURITY_DBID = "SecurityDbId";
	private static final String SECURITY_FNR = "SecurityFnr";
	private static final String SSL = "Ssl";
	private static final String SSLNOAUTH = "SslNoAuth";
	private static final String OIDC = "OIDC";

	protected String hostName = "";
	protected int portID = 0;
	protected String sessionParameters = "";
	protected String environmentName = "";
	protected boolean securityServer = false;
	protected int secDbId = 0;
	protected int secFnr = 0;
	protected boolean isSslActive = false;
	protected boolean isSslNoAuthentication = false;
	protected boolean isOIDCActive = false;

	public boolean isOIDCActive() {
		return isOIDCActive;
	}

	public void setOIDCActive(boolean oidcActive) {
		this.isOIDCActive = oidcActive;
	}

	/**
	 * Reads the first ConnectionProperties element of the document, if there is one.
	 */
	public void setProjectDefaultFromXmlDoc(Document document) throws Exception {
		NodeList nodeList = document.getElementsByTagName(CONNECTION_PROPERTIES);
		if (nodeList.getLength() >= 1) {
			setProjectDefaultFromConnectionNode(nodeList.item(0));
		}
	}

	/**
	 * Takes the values of the children of the given node; values that are missing keep their
	 * current setting. A port or system file number that is not a number throws
	 * NumberFormatException.
	 */
	protected void setProjectDefaultFromConnectionNode(Node connectionNode) throws Exception {
		// Names compare without case, and a repeated child overrides an earlier one because the
		// last assignment wins. Children with other names, including text and comment nodes, match
		// no branch.
		for (Node child = connectionNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			String nodeName = child.getNodeName();
			// Text is trimmed before parsing, so " 4711 " reads as 4711. An empty child gives an
			// empty string, which Integer.parseInt rejects for the number fields.
			String text = child.getTextContent().trim();
			if (nodeName.equalsIgnoreCase(HOSTNAME)) {
				hostName = text;
			}
			else if (nodeName.equalsIgnoreCase(PORTID)) {
				// A parse failure here leaves the loop, so children after the bad one keep their
				// old values while earlier children have already been applied.
				portID = Integer.parseInt(text);
			}
			else if (nodeName.equalsIgnoreCase(SESSION_PARAMETERS)) {
				sessionParameters = text;
			}
			else if (nodeName.equalsIgnoreCase(ENVIRONMENT_NAME)) {
				environmentName = text;
			}
			else if (nodeName.equalsIgnoreCase(SECURITY_SERVER)) {
				// Boolean.parseBoolean gives true only for "true" in any case. "yes", "1" or empty
				// text all give false rather than keeping the old value.
				securityServer = Boolean.parseBoolean(text);
			}
			else if (nodeName.equalsIgnoreCase(SECURITY_DBID)) {
				secDbId = Integer.parseInt(text);
			}
			else if (nodeName.equalsIgnoreCase(SECURITY_FNR)) {
				secFnr = Integer.parseInt(text);
			}
			else if (nodeName.equalsIgnoreCase(SSL)) {
				isSslActive = Boolean.parseBoolean(text);
			}
			else if (nodeName.equalsIgnoreCase(SSLNOAUTH)) {
				isSslNoAuthentication = Boolean.parseBoolean(text);
			}
			else if (nodeName.equalsIgnoreCase(OIDC)) {
				isOIDCActive = Boolean.parseBoolean(text);
			}
		}
	}
}
