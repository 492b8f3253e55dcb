/*
 * Builds a read-only version line for a property page from XML files in the workspace's
 * .naturalone/apache-tomcat deployment. addVersionInfo creates a group holding a two-column
 * composite and a text field, then calls getWorkspaceRevision, which picks the file for a
 * CIS_VERSION kind, parses it with getDomDocument and reads one attribute through
 * getRevisionVersion. postProcessRevision turns the raw version and revision into display text,
 * and an empty result falls back to a localized message.
 */
package com.zallador.cis.ide.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CISPropertyVersion {

	public static final int TEXT_WIDTH = 50;

	public static final int LABEL_WIDTH = 25;

	/**
	 * Selects both the XML file opened by getWorkspaceRevision and the element and attribute pair
	 * read by getRevisionVersion; revision and productversion share revision.xml.
	 */
	enum CIS_VERSION {
		revision, cisversion, productversion
	};

	/**
	 * Returns a composite that fills horizontally and lays out its children in numColumns columns;
	 * addVersionInfo asks for two.
	 */
	public Composite createDefaultComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		return composite;
	}

	public void addVersionInfo(Composite parent) {
		final Group regionalGroup = new Group(parent, SWT.NULL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		regionalGroup.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		regionalGroup.setLayout(layout);

		regionalGroup.setText(Messages.getString("CISPropertyVersion.0")); //$NON-NLS-1$
		Composite composite = createDefaultComposite(regionalGroup, 2);
		Text pathValueText = new Text(composite, SWT.SINGLE | SWT.READ_ONLY | SWT.NO_SCROLL | SWT.WRAP | SWT.NO_FOCUS);
		// Missing files yield empty strings rather than exceptions; the productversion attribute
		// is preferred and cisversion.xml is only consulted when it is empty.
		String workspaceRevision = getWorkspaceRevision(CIS_VERSION.revision);
		String workspaceExtendedVersion = getWorkspaceRevision(CIS_VERSION.productversion);
		if (workspaceExtendedVersion.isEmpty())
			workspaceExtendedVersion = getWorkspaceRevision(CIS_VERSION.cisversion);
		// An unrecognized format makes postProcessRevision return an empty string, which triggers
		// the localized fallback below.
		workspaceExtendedVersion = postProcessRevision(workspaceExtendedVersion, workspaceRevision);
		if (workspaceExtendedVersion.isEmpty())
			workspaceExtendedVersion = Messages.getString("CISPropertyVersion.1"); //$NON-NLS-1$
		String theText = workspaceExtendedVersion;
		pathValueText.setText(theText);
		pathValueText.setFont(parent.getFont());
	}

	private String getWorkspaceRevision(CIS_VERSION useCisversion) {

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String workspacePath = root.getLocation().toOSString();
		// Both XML files live under <workspace>/.naturalone/apache-tomcat/webapps/cisnatural.
		String eclipseTomcatPath = workspacePath + File.separator + ".naturalone" + File.separator + "apache-tomcat";

		String revisionXML = "";
		String revision = "";
		String revisionSubPath;
		switch (useCisversion) {
		case cisversion:
			revisionSubPath = "webapps" + File.separator + "cisnatural" + File.separator + "cis" + File.separator + "config" + File.separator + "cisversion.xml"; //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case productversion:
		case revision:
			revisionSubPath = "webapps" + File.separator + "cisnatural" + File.separator + "META-INF" + File.separator + "revision.xml"; //$NON-NLS-1$ //$NON-NLS-2$
			break;
		default:
			return revision;
		}
		revisionXML = eclipseTomcatPath + File.separator + revisionSubPath;
		// A missing file leaves revision empty, and so does a null document from a failed parse.
		try {
			FileInputStream rawLocationStream = new FileInputStream(revisionXML);
			Document doc = getDomDocument(rawLocationStream);
			if (doc != null) {
				revision = getRevisionVersion(doc, useCisversion);
			}
		} catch (FileNotFoundException e) {
		}

		return revision;
	}

	/**
	 * Returns null when the factory cannot be configured or the stream cannot be read or parsed,
	 * so callers must check for null.
	 */
	private Document getDomDocument(InputStream is) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		Document document = null;
		try {
			// external entities and DTDs are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);
		} catch (ParserConfigurationException | SAXException | IOException e) {
		}

		return document;
	}

	/**
	 * Reads the named attribute from the first element with the chosen tag only; DOM getAttribute
	 * yields an empty string when the attribute is absent.
	 */
	static String getRevisionVersion(Document doc, CIS_VERSION cisVersion) {

		String revision = "";

		String element="";
		String attrib="";

		switch (cisVersion) {
		case cisversion: {
			element = "cisversion";
			attrib = "version";
			break;
		}
		case revision: {
			element = "entry";
			attrib = "revision";
			break;
		}
		case productversion: {
			element = "entry";
			attrib = "productversion";
			break;
		}
		default: {
			return revision;
		}
		}

		if (doc != null) {
			NodeList ndListEntry = doc.getElementsByTagName(element);
			Node entryNode = ndListEntry.item(0);
			Element entryElement = (Element) entryNode;
			revision = entryElement.getAttribute(attrib);
		}
		return revision;
	}

	/**
	 * Accepts two formats: a CIS_ string split on underscores, and a dotted four-part number. For
	 * CIS_V412_a_b_c the parts are CIS, V412, a, b and c; five parts and a four-character second
	 * part pass, V is removed to give 412, and the result is Natural for Ajax 4.1.2 Revision
	 * followed by the revision argument. Fewer than five parts or a shorter second part gives an
	 * empty string.
	 */
	static String postProcessRevision(String versionString, String revision) {
		if (versionString.startsWith("CIS_")) {
			String[] extendedVersionArray = versionString.split("_");
			if (extendedVersionArray.length > 4 && extendedVersionArray[1].length() >= 4)
				versionString = extendedVersionArray[1].replace("V", "");
			else
				versionString="";
			String temp=versionString;
			if (versionString.length() >= 3)
				temp = "Natural for Ajax " + versionString.charAt(0) + "." + versionString.charAt(1) + "." + versionString.charAt(2) + " Revision " + revision;
			versionString=temp;
		} else {
			Pattern productversion = Pattern.compile("(\\d+\\.\\d+\\.\\d+)\\.(\\d+)");
			Matcher match = productversion.matcher(versionString);
			if (match.matches()) {
				versionString = "Natural for Ajax " + match.group(1);
				if (!match.group(2).equals("0"))
					versionString = versionString + " Fix " + match.group(2);
				versionString = versionString + " Revision " + revision;
			} else {
				versionString = "";
			}
		}
		return versionString;
	}
}
