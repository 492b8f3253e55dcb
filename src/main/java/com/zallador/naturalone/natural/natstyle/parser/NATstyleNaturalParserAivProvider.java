/*
 * Loads AIV variable names for each library from a project XML file and answers lookups for one
 * chosen library. The constructor parses the file, and setDefaultFromXmlDoc turns each AivLibrary
 * element into an entry of libAivList. The constructor then keeps the field array of the entry
 * whose name matches the requested library. getAivField searches only that array, comparing names
 * without regard to case.
 */
package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.common.aiv.NaturalAivField;
import com.zallador.naturalone.natural.common.aiv.NaturalLibraryAivFields;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.parser.internal.IAivField;
import com.zallador.naturalone.natural.parser.internal.IAivProvider;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NATstyleNaturalParserAivProvider implements IAivProvider
{	
	private static final String AIV_LIBRARY = "AivLibrary";
	private static final String AIV_LIBRARY_NAME = "AivLibraryName"; 
	private static final String AIV_VARIABLE = "AivVariable";
	
	
	/**
	 * Holds one entry per AivLibrary element, in document order, and is filled during
	 * construction.
	 */
	private ArrayList<NaturalLibraryAivFields> libAivList 	= null;
	/**
	 * Stays null when no library name matches; getAivField then returns null for every name.
	 */
	private NaturalAivField[] aivFields 					= null;
	private String libraryName 								= "";
	
	public NATstyleNaturalParserAivProvider(File projectFile, String library) 
	{
	    this.libAivList = new ArrayList<NaturalLibraryAivFields>();
	    this.libraryName = library;	
		// Any exception from building the parser, reading or parsing is caught here. Construction
		// then goes on to the matching loop with whatever entries were added before the failure.
		try
		{			
		  	DocumentBuilderFactory factory 	= DocumentBuilderFactory.newInstance();
		  	// do not resolve external entities or DTDs from the project file
		  	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		  	DocumentBuilder builder 		= factory.newDocumentBuilder();
		  	Document document = builder.parse(projectFile); 
		
		  	setDefaultFromXmlDoc(document);
		}
		catch(Exception e)
		{				
		}
		ArrayList<NaturalLibraryAivFields> libAivFields = getLibAivList();
		// The loop does not stop at the first match: if two libraries share a name when case is
		// ignored, the later one's fields win.
		for(int i = 0; i < libAivFields.size(); ++i)
		{
			if (libAivFields.get(i).getLibraryName().equalsIgnoreCase(libraryName))
			{
				this.aivFields = libAivFields.get(i).getAivFields();
			}
		}
	}

	public IAivField getAivField(String aivName) 
	{
		if(this.aivFields != null)
			return getAivFieldFromList(aivName, this.aivFields);
		return null;
	}

	private IAivField getAivFieldFromList(String aivName, NaturalAivField[] aivList)
	{
		// A linear scan that ignores case; it returns the first field with that name, or null when
		// none matches.
		for(int i = 0; i < aivList.length; ++i)
		{
			if(aivList[i].getName().equalsIgnoreCase(aivName))
				return aivList[i];
		}
		return(null);
	}	
	
	private void setDefaultFromXmlDoc(Document document) throws DOMException, NaturalLibraryException
	{
		NodeList nodeList = null;
		// Cleared first so that a repeated call does not append to earlier results.
		getLibAivList().clear(); 
		nodeList = document.getElementsByTagName(AIV_LIBRARY);
		if(nodeList.getLength() <= 0)
			return;
		int libCount = nodeList.getLength();		
		for (int i = 0; i < libCount; ++i)
		{
			NaturalLibraryAivFields libraryAivFields = new NaturalLibraryAivFields();
			Node nLibrary = nodeList.item(i);
			NodeList libChilds = nLibrary.getChildNodes();
			// A library element without children is still added to the list, with neither a name
			// nor fields set.
			if(libChilds.getLength() > 0)
			{ 
				int childCount = libChilds.getLength();
				// AivVariable children are collected only after the AivLibraryName child. If there
				// is no such child, the offset stays 0 and all children are scanned.
				int aivOffset = 0;
				Node nChild = null;
				for (int j = 0; j < childCount; ++j) 			
				{
					nChild = libChilds.item(j);
					if(nChild.getNodeName().equalsIgnoreCase(AIV_LIBRARY_NAME))
					{
						libraryAivFields.setLibraryName(nChild.getTextContent());
						aivOffset = j + 1;
						break;		
					}
				}
				// The array is sized to the child count as an upper bound, because whitespace text
				// nodes are children too, and is then trimmed to the number of variables found.
				// Example: the children text, AivLibraryName, text, AivVariable, text,
				// AivVariable, text give childCount 7, offset 2 and a final array of two elements.
				NaturalAivField[] aivFields = new NaturalAivField[childCount];
				int aivCount = 0;
				for (int j = aivOffset; j < childCount; ++j) 			
				{
					nChild = libChilds.item(j);
					if(nChild.getNodeName().equalsIgnoreCase(AIV_VARIABLE))
					{
						aivFields[aivCount] = new NaturalAivField(nChild.getTextContent());
						++aivCount;				
					}
				}
				NaturalAivField[] aivNewFields = new NaturalAivField[aivCount];
				System.arraycopy(aivFields, 0, aivNewFields, 0, aivCount);
				libraryAivFields.setAivFields(aivNewFields);							
			}
			getLibAivList().add(libraryAivFields);
		}
	}
	
	private ArrayList<NaturalLibraryAivFields> getLibAivList()
	{
		return libAivList;	
	}	
}
