package com.zallador.naturalone.natural.common.project;

import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileXmlProperties;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends <code>NaturalFileXmlProperties</code> with specific methods to handle the Natural project file.
 */

public class NaturalProjectXmlProperties  extends NaturalFileXmlProperties
{
	/**
	 * Each instance owns its factory and builder. If builder configuration fails, db stays null
	 * and this constructor sets no document.
	 */
	private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	private DocumentBuilder db = null;
	
	/**
	 * Resolved against the project root.
	 */
	private String naturalProjectFilename = ".natural";
	
	private String rootNodeName = NaturalProjectProperties.NATURAL_PROPERTIES.getLocalName();
	
	/**
	 * Set by writeToProjectFile. doWriteToProjectFile writes nothing while this is null.
	 */
	private INaturalProject natProjectToWriteNaturalFile = null;
	
	public NaturalProjectXmlProperties()
	{
		super();
		try
		{
			// The new document starts with exactly one root element, named after
			// NATURAL_PROPERTIES, and later nodes are inserted below it.
			db = dbf.newDocumentBuilder();
			setDocument(db.newDocument());
			Element root = getDocument().createElement(rootNodeName);
			getDocument().appendChild(root);
		}
		catch (ParserConfigurationException e)
		{
			System.err.println("ParserConfigurationException at NaturalProjectXmlProperties:<constructor>() :" + e);
			NaturalLog.logError(e);
		}
	}	
	
	/**
	 * Reads settings from the project file <code>.natural</code>.
	 * 
	 * @return true if action was performed successfully
	 */
	@Override
	public synchronized Boolean readFromProjectFile(INaturalProject naturalProject)
	{
		// A missing or closed project, or one without a .natural file, returns false and leaves
		// the document unchanged.
		if (!naturalProject.getProject().exists() || !naturalProject.getProject().isOpen())
		{
			return false;
		}
		try
		{
			IFile projectFile = naturalProject.getProject().getFile(naturalProjectFilename);
			if (!projectFile.exists())
			{
				return false;
			}
			InputStream inputStream = projectFile.getContents();
			return readFromProjectFile(inputStream);
		}
		catch (CoreException e1)
		{
			System.err.println("CoreException at NaturalProjectXmlProperties:<readFromProjectFile>() :" + e1);
			NaturalLog.logError(e1);
			return false;
		}
	}
	
	/**
	 * Writes the configuration settings to the project file <code>.natural</code>.
	 * 
	 * @param naturalProject
	 * @return Returns success.
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws CoreException
	 */
	public synchronized Boolean writeToProjectFile(INaturalProject naturalProject) throws TransformerFactoryConfigurationError, TransformerException, CoreException
	{
		natProjectToWriteNaturalFile = naturalProject;
		return doWriteToProjectFile();
	}

	/**
	 * Writes the configuration settings to the project file <code>.natural</code>.
	 * 
	 * @return true or false
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws CoreException
	 */
	private synchronized Boolean doWriteToProjectFile() throws TransformerFactoryConfigurationError, TransformerException, CoreException
	{
		if (natProjectToWriteNaturalFile == null)
		{
			return false;
		}        
		String contents = getContentsFromDocument();
		// getBytes() encodes with the platform default charset.
		InputStream inputStream = new ByteArrayInputStream(contents.getBytes());
		IFile projectFile = natProjectToWriteNaturalFile.getProject().getFile(naturalProjectFilename);
	
		if (!projectFile.exists())
		{
			// A missing file is created. An existing one is overwritten with force and keepHistory
			// set, so local history keeps the previous content.
			projectFile.create(inputStream, true, null);
		}
		else
		{
			projectFile.setContents( inputStream, true, true, null );
		}
		return true;
	}
	
	private String getContentsFromDocument() throws TransformerException
	{
		Transformer transformer =  TransformerFactory.newInstance().newTransformer();
		DOMSource source = new DOMSource(getDocument());
		StreamResult target = new StreamResult(new ByteArrayOutputStream());
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");	// construct a properly-indented XML document
		// An implementation-specific key sets the indent width to four spaces. Without it, INDENT
		// alone may indent by a different amount.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");  
		// The split is on "\n" only, so a line holding just "\r" trims to empty and is dropped.
		// The result always ends with exactly one "\n".
		transformer.transform(source, target);
	    /**
	     * The code above produces the first line <?xml version="1.0" ...
		 * followed by a line with a blank, followed by the next line <NATURAL-PROPERTIES>
		 * the first and any other blank line is removed thru the code below:
	     */
		String lineSeparator = "\n";
		// remove blank lines
        return Arrays.stream(target.getOutputStream().toString().split(lineSeparator))
                .filter(line -> !line.trim().isEmpty())
                .collect(Collectors.joining(lineSeparator))+lineSeparator;
	}
	
	/**
	 * Returns where the property node can be inserted.
	 * 
	 * @return node - Node position
	 */
	@Override
    public synchronized Node getNaturalPropertiesInsertPosition()
	{
        // The first existing root element is reused. A new one is created only when none exists.
        NodeList nodeList = getDocument().getElementsByTagName(rootNodeName);
        if (nodeList.getLength() > 0)
        {
        	return nodeList.item(0);
        }
        Element root = getDocument().createElement(rootNodeName);
        // in case of the root element does not exists, the root element is not appended by <Document> but by its previous sibling 
        // (that is the first child of <Document>).
        // This is because the <Document> node accepts only one child,  which is the root element node already created (see method <constructor>)
        Node firstNode = getDocument().getFirstChild();
        if (firstNode == null)
        {
        	getDocument().appendChild(root);
        	nodeList = getDocument().getElementsByTagName(rootNodeName);
        	if (nodeList.getLength() > 0)
        	{
        		return nodeList.item(0);
        	}
        }
        else
        {
        	firstNode.appendChild(root);
        	nodeList = getDocument().getElementsByTagName(rootNodeName);
        	if (nodeList.getLength() > 0)
        	{
        		return nodeList.item(0);
        	}	
        }
        return null;
    }
	
	/**
	 * Replaces the Natsec runtime profile in the document by the given one, or inserts it if none exists.
	 */
	@Override
	public synchronized void updateNatsecProperties(Node newNatsecProfile)
	{
		NodeList natProfiles = document.getElementsByTagName(NatsecRuntimeProfileProject.NATSEC_RUNTIME_PROFILE_LIBRARY.getLocalName());
		if (natProfiles.getLength() == 0)
		{	// no NATSEC-RUNTIME-PROFILE
			// By default the profile is appended to the root element. If
			// ENVIRONMENT-PROPERTIES exists, the profile is placed directly after it. When that
			// element has no next sibling, the insert position falls back to the root lookup.
			Node insertNode = document.getLastChild();
			NodeList natEnviron = document.getElementsByTagName(NaturalProjectEnvironmentPropertiesImpl.ENVIRONMENT_PROPERTIES.getLocalName());
			if (natEnviron.getLength() > 0)
			{
				insertNode = natEnviron.item(0).getNextSibling();
			}
			if (insertNode == null)
			{
				insertNode = getNaturalPropertiesInsertPosition();
			}
			if (insertNode.getParentNode() == document)
			{
				insertNode.appendChild(newNatsecProfile);
			}
			else
			{
				insertNode.getParentNode().insertBefore(newNatsecProfile, insertNode);
			}
		}
		else
		{	// NATSEC-RUNTIME-PROFILE
			// The first profile is replaced in place, so it keeps its position in the file. Any
			// further profiles are removed, leaving at most one.
			Node delNode = natProfiles.item(0);
			delNode.getParentNode().replaceChild(newNatsecProfile, delNode);
			// in case of more NATSEC-RUNTIME-PROFILE, delete the other ones
			for (int i=1; i< natProfiles.getLength(); i++)
			{
				delNode = natProfiles.item(i);
				delNode.getParentNode().removeChild(delNode);
			}
		}
	}
}
