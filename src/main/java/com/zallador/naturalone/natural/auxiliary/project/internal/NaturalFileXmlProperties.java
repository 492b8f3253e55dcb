/*
 * Keeps the XML document of a project's .natural file and gives synchronized access to it. The
 * constructor sets up a parser that loads no external entities or DTDs and starts with an empty
 * document holding only a NaturalProperties root. Reading a project file replaces that document
 * with the parsed one. A read counts as successful only when the parsed document has exactly one
 * NaturalProperties element.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceStructure;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NaturalFileXmlProperties {
	
	
	/*XML global structure */
	private static final String NATURAL_PROPERTIES = "NaturalProperties";
	public static final String NATURAL_PROJECT_FILE = ".natural";
	
	
	private DocumentBuilderFactory dbf;
	private DocumentBuilder db;

	protected Document document;	
		
			
	public NaturalFileXmlProperties() {
		
		dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs of project files
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			// If a feature is unsupported, the remaining features of this block are not set, but
			// the builder is still created afterwards.
			System.err.println("ParserConfigurationException at NaturalProjectXmlProperties:<constructor>() :" + ex);
		}
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		try {
			
			db = dbf.newDocumentBuilder();			
			setDocument(db.newDocument());
			Element root = getDocument().createElement(NATURAL_PROPERTIES);
			getDocument().appendChild(root);
					
		} catch (ParserConfigurationException ex) {
			System.err.println("ParserConfigurationException at NaturalProjectXmlProperties:<constructor>() :" + ex);
		}

	}

	
	/**
	 * Reads projectPath/.natural; an empty path, a missing file or an I/O error opening it gives
	 * false.
	 */
	public synchronized Boolean readFromProjectFile(WorkspaceStructure workspaceStructure) {
		
		String projectPath = workspaceStructure.getProjectPath();
		
		if (projectPath == null || projectPath.isEmpty()) {
			return false;
		}
		
		String naturalProjectFilePath = projectPath	+ "/" + NATURAL_PROJECT_FILE;
		File naturalProjectFile = new File(naturalProjectFilePath);
		
		if (!naturalProjectFile.exists()) {
			return false;
		}
		
		Boolean result = false;
	
		try (InputStream inputStream = new FileInputStream(naturalProjectFile)) {
			result = readFromProjectFile(inputStream);
		} catch (IOException e) {
			return false;
		}

		return result;
	}
	
	
	/**
	 * Closes the given stream in every case. The document is replaced only when parsing succeeds,
	 * so after a parse error the earlier document stays. A parsed file without exactly one
	 * NaturalProperties element still replaces it but gives false.
	 */
	protected synchronized Boolean readFromProjectFile ( InputStream inputStream) {
		
		try {
			
			setDocument(db.parse(inputStream));			
					
			if (containsNaturalProperties()) {					
				return true;							
			}							
		} catch (SAXException ex) {
			System.err.println("SAXException at NaturalProjectXmlProperties:<readFromProjectFile>() :" + ex);
		} catch (IOException ex) {
			System.err.println("IOException at NaturalProjectXmlProperties:<readFromProjectFile>() :" + ex);
		} finally {
			if (inputStream != null) {				
				try {			
					inputStream.close();
				} catch (IOException ex) {		  	
				}					
			}
		}		
		return false;

	}	
	
	/**
	 * Reads the project file of the given project from its place in the file system.
	 */
	public synchronized Boolean readFromProjectFile(INaturalProject naturalProject) {
		return readFromProjectFile(naturalProject.getProjectStructure());
	}

	/**
	 * The first NaturalProperties element, below which the property groups are inserted; null
	 * when the document has none.
	 */
	public synchronized Node getNaturalPropertiesInsertPosition() {
		NodeList nodeList = getDocument().getElementsByTagName(NATURAL_PROPERTIES);
		return nodeList.getLength() > 0 ? nodeList.item(0) : null;
	}

	/**
	 * Replaces the first element named like the given Natural Security profile by it, or appends
	 * the profile below the insert position when there is none.
	 */
	public synchronized void updateNatsecProperties(Node newNatsecProfile) {
		// The tag search covers the whole document and is case-sensitive. The new node must belong
		// to this document, since DOM replaceChild and appendChild reject nodes of another
		// document. When there is neither a match nor an insert position, the node is not added.
		NodeList natProfiles = getDocument().getElementsByTagName(newNatsecProfile.getNodeName());
		if (natProfiles.getLength() > 0) {
			Node oldNode = natProfiles.item(0);
			oldNode.getParentNode().replaceChild(newNatsecProfile, oldNode);
		} else if (getNaturalPropertiesInsertPosition() != null) {
			getNaturalPropertiesInsertPosition().appendChild(newNatsecProfile);
		}
	}

	public synchronized Boolean containsNaturalProperties() {

		if (getDocument() != null) {
			NodeList nodeList = getDocument().getElementsByTagName(NATURAL_PROPERTIES);
			// Zero or several NaturalProperties elements both give false.
			if (nodeList.getLength() == 1) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized Document getDocument() {
		return document;
	}

	protected synchronized void setDocument(Document document) {
		this.document = document;
	}

	
}
