package com.zallador.naturalone.natural.natdoc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * In order to read the values of a project file in XML format a simple XML
 * parser is presented where the XML nodes are scanned recursively and their
 * values are returned. 
 */
public class NATdocNaturalProjectFileXMLReader
{
   /**
    * Temporary map of the XML values (key: XML tag, value: XML value).
    */
   private Map<String,String> projectMap = null;

   /**
    * The File object of the project file.
    */
   private File xmlFile = null;

   /**
    * Exception messages of the XML parser.
    */
   private String errorMessage;


   /**
    * Constructs a NATdocNaturalProjectFileXMLReader object for the given File
    * object where the XML nodes are scanned and their values are returned.
    *
    * @param    aFile
    *           the File object of the project file
    */
   public NATdocNaturalProjectFileXMLReader(File aFile)
   {
      // The file is stored and the map created before parsing, so the map is never null, even when
      // the file is null or parsing fails.
      this.xmlFile = aFile;
      init();
      // Parse failures are not thrown. Callers read getErrorMessage, which stays null when the
      // file was parsed or no file was given.
      parse();
   }


   /**
    * The Map visualization of the already parsed XML project file is returned.
    * 
    * @return
    *         the XML values (key: XML tag, value: XML value)
    */
   @Override
   public String toString()
   {
      return projectMap.toString();
   }


   /**
    * The value of a single XML key, where the key represents the XML tag, is
    * returned. 
    * 
    * @param    key
    *           the XML tag 
    * @return
    *           the XML value for the XML tag 
    */
   public String getValue(String key)
   {
      // Returns null for a tag that held no text node, and also when parsing failed, because the
      // map is then empty.
      return projectMap.get(key);
   }


   /**
    * Exception messages of the XML parser are returned.
    * 
    * @return
    *           exception messages of the XML parser
    */
   public String getErrorMessage()
   {
      return this.errorMessage;
   }


   /**
    * Initializes the map that will contain the XML nodes.
    */
   private void init()
   {
      projectMap = new HashMap<String,String>();
   }


   /**
    * The XML document is parsed recursively and all tags plus values are put
    * into the map projectMap.
    */
   private boolean parse()
   {
      // With no file, the map stays empty and no error message is set.
      if (xmlFile == null) 
      {
         return false;
      }

      try
      {
         DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
         // external entities are not resolved
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder        builder  = factory.newDocumentBuilder();
         Document               document = builder.parse(xmlFile);
         // This is reached only if building and parsing succeeded. Any exception above leaves the
         // map empty.
         recurseNode(document);
      }
      catch (FactoryConfigurationError e)
      {
         errorMessage = e.getMessage();
      }
      catch (ParserConfigurationException e)
      {
         errorMessage = e.getMessage();
      }
      catch (SAXException e)
      {
         errorMessage = e.getMessage();
      }
      catch (IOException e)
      {
         errorMessage = e.getMessage();
      }

      // Returns true whenever a file was given, whether parsing succeeded or not. Only a null file
      // yields false.
      return true;
   }


   /**
    * For a given XML node all sub-nodes are scanned, their values are stored
    * and returned to the calling method.
    * 
    * @param    node
    *           the XML node
    */
   private void recurseNode(Node node) 
   {
      if (node == null) 
      {
         return;
      }
      // Only the document and element nodes are descended. Attributes, comments and CDATA sections
      // are never recorded.
      switch (node.getNodeType()) 
      {
         case Node.ELEMENT_NODE:
         case Node.DOCUMENT_NODE:
            for (int i = 0; i < node.getChildNodes().getLength(); i++) 
            {
               recurseNode(node.getChildNodes().item(i));
            }
            break;
         case Node.TEXT_NODE:
            Node parent = node.getParentNode();
            if (parent != null) 
            {
               // The key is the tag name of the enclosing element, so a later text under the same
               // tag name replaces the earlier one. For "<a> <b>x</b> </a>", "b" maps to "x" and
               // "a" maps to "", taken from the trimmed whitespace after b.
               projectMap.put(parent.getNodeName().trim(), node.getNodeValue().trim());
            }
            break;
         default:
            break;
      }
   }

}
