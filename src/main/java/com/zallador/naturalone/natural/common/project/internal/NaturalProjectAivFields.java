/*
 * Holds the per-library AIV field lists of one Natural project and moves them between a connected
 * server, the in-memory list and the project's XML document. readFromServer builds one library's
 * fields from the server but does not add them to the list. In XML, an AivVariables element holds
 * AivLibrary elements, each with an AivLibraryName child followed by AivVariable children holding
 * each field's toString text. setDefaultFromXmlDoc clears and rebuilds the list from that layout,
 * and readFromProjectFile runs it on the project file. getLibAivList returns the live list, so
 * changes made through it show up in later XML writes.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.aiv.NaturalAivField;
import com.zallador.naturalone.natural.common.aiv.NaturalLibraryAivFields;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.NaturalProjectEnvironmentPropertiesImpl;
import com.zallador.naturalone.natural.common.project.NaturalProjectXmlProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.IAiv;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;

import java.util.ArrayList;

import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NaturalProjectAivFields
{
  private static final String propId = "com.zallador.natural.common";
  /**
   * Only the local name "AivVariables" is used, as the tag of the section element.
   */
  private static final QualifiedName AIV_VARIABLES = new QualifiedName("com.zallador.natural.common.AIV_VARIABLES", "AivVariables");
  private static final String AIV_LIBRARY = "AivLibrary";
  private static final String AIV_LIBRARY_NAME = "AivLibraryName";
  private static final String AIV_VARIABLE = "AivVariable";
  private INaturalProject naturalProject = null;
  private ArrayList<NaturalLibraryAivFields> libAivList = null;

  public NaturalProjectAivFields(INaturalProject project)
  {
    this.naturalProject = project;
    this.libAivList = new ArrayList<NaturalLibraryAivFields>();
  }

  public INaturalProject getNaturalProject()
  {
    return this.naturalProject;
  }

  public void setNaturalProject(INaturalProject project)
  {
    this.naturalProject = project;
  }

  public ArrayList<NaturalLibraryAivFields> getLibAivList()
  {
    return this.libAivList;
  }

  public synchronized void setLibAivList(ArrayList<NaturalLibraryAivFields> libAivList)
  {
    this.libAivList = libAivList;
  }

  /**
   * Returns null when the server is not connected or returns no AIVs. Otherwise it returns a new
   * entry named libName with one field per server AIV, in server order; for example, 3 AIVs give a
   * 3-element field array. With doLogon false the server is queried with a null library, so
   * libName only labels the result.
   */
  public synchronized NaturalLibraryAivFields readFromServer(INaturalServer connection, String libName, boolean doLogon)
  {
    IAiv[] sAiv = null;
    NaturalLibraryAivFields libAivFields = null;
    if (connection.isConnected()) {
      if (doLogon) {
        sAiv = connection.getAivs(libName);
      } else {
        sAiv = connection.getAivs(null);
      }
      if ((sAiv != null) && (sAiv.length > 0))
      {
        NaturalAivField[] aivFields = new NaturalAivField[sAiv.length];
        libAivFields = new NaturalLibraryAivFields(libName);
        for (int i = 0; i < sAiv.length; i++) {
          aivFields[i] = new NaturalAivField(sAiv[i]);
        }
        libAivFields.setAivFields(aivFields);
      }
    }
    return libAivFields;
  }

  /**
   * Each call appends another section under element rather than replacing one; updateAivsInXmlDoc
   * is the replacing path.
   */
  public synchronized void createAivsInXmlDoc(Document document, Node element)
  {
    Element eAivHead = createAivHeaderInXmlDoc(document, element);
    createAivValuesInXmlDoc(document, eAivHead);
  }

  private synchronized Element createAivHeaderInXmlDoc(Document document, Node element)
  {
    Element eAivHead = document.createElement(AIV_VARIABLES.getLocalName());
    element.appendChild(eAivHead);
    return eAivHead;
  }

  /**
   * Libraries whose field array is null or empty are skipped, so no empty AivLibrary element is
   * written.
   */
  private synchronized void createAivValuesInXmlDoc(Document document, Element aivHeader)
  {
    ArrayList<NaturalLibraryAivFields> libList = getLibAivList();

    for (int i = 0; i < libList.size(); i++)
    {
      NaturalAivField[] aivFields = libList.get(i).getAivFields();
      if ((aivFields != null) && (aivFields.length > 0))
      {
        Element eLibHead = document.createElement("AivLibrary");
        aivHeader.appendChild(eLibHead);

        Element eName = document.createElement("AivLibraryName");
        eName.setTextContent(libList.get(i).getLibraryName());
        eLibHead.appendChild(eName);

        for (int j = 0; j < aivFields.length; j++)
        {
          String aivField = aivFields[j].toString();

          Element eAivField = document.createElement("AivVariable");
          eAivField.setTextContent(aivField);
          eLibHead.appendChild(eAivField);
        }
      }
    }
  }

  /**
   * Builds a fresh section from the list, then places it by the first rule that applies. First it
   * replaces the first existing AivVariables element. Next it inserts before the node that follows
   * the first environment-properties element. Last it inserts near the end of the root. Returns
   * false when no rule applies, and the built section is then left unattached.
   */
  public synchronized boolean updateAivsInXmlDoc(NaturalProjectXmlProperties xmlProperties)
  {
    Document xmlDoc = xmlProperties.getDocument();

    Element newAivNode = xmlDoc.createElement(AIV_VARIABLES.getLocalName());
    createAivValuesInXmlDoc(xmlDoc, newAivNode);

    // replace an existing AIV section
    NodeList aivNodeList = xmlDoc.getElementsByTagName(AIV_VARIABLES.getLocalName());
    if (aivNodeList.getLength() > 0) {
      Node replaceNode = aivNodeList.item(0);
      replaceNode.getParentNode().replaceChild(newAivNode, replaceNode);
      return true;
    }

    // otherwise insert it right after the environment properties
    aivNodeList = xmlDoc.getElementsByTagName(NaturalProjectEnvironmentPropertiesImpl.ENVIRONMENT_PROPERTIES.getLocalName());
    if (aivNodeList.getLength() > 0)
    {
      // If the environment element is the last child, it has no next sibling and placement falls
      // through to the root rule.
      Node envNode = aivNodeList.item(0).getNextSibling();
      if (envNode != null)
      {
        envNode.getParentNode().insertBefore(newAivNode, envNode);
        return true;
      }
    }

    // otherwise insert it near the end of the root element
    Node lastChild = xmlDoc.getLastChild().getLastChild();
    if (lastChild != null)
    {
      // The section goes before the previous sibling of the root's last child. Whitespace text
      // nodes count as siblings here, and with fewer than two children nothing is inserted.
      Node lastPosition = lastChild.getPreviousSibling();
      if (lastPosition != null)
      {
        lastPosition.getParentNode().insertBefore(newAivNode, lastPosition);
        return true;
      }
    }

    return false;
  }

  /**
   * Clears the list first, so a document without AivLibrary elements leaves it empty. Every
   * AivLibrary element anywhere in the document becomes one entry. One with no children keeps the
   * NaturalLibraryAivFields defaults.
   */
  public synchronized void setDefaultFromXmlDoc(Document document)
    throws DOMException, NaturalLibraryException
  {
    NodeList nodeList = null;

    getLibAivList().clear();

    nodeList = document.getElementsByTagName("AivLibrary");
    if (nodeList.getLength() <= 0) { return;
    }
    int libCount = nodeList.getLength();
    for (int i = 0; i < libCount; i++)
    {
      NaturalLibraryAivFields libraryAivFields = new NaturalLibraryAivFields();

      Node nLibrary = nodeList.item(i);
      NodeList libChilds = nLibrary.getChildNodes();

      if (libChilds.getLength() > 0)
      {
        int childCount = libChilds.getLength();
        Node nChild = null;
        int aivOffset = 0;
        // Only the first AivLibraryName, matched ignoring case, is used. Variables are read only
        // after it, so AivVariable elements placed before the name are skipped. Without a name,
        // aivOffset stays 0 and all children are scanned.
        for (int j = 0; j < childCount; j++)
        {
          nChild = libChilds.item(j);
          if (nChild.getNodeName().equalsIgnoreCase("AivLibraryName"))
          {
            libraryAivFields.setLibraryName(nChild.getTextContent());
            aivOffset = j + 1;
            break;
          }
        }
        // The array is sized to the child count as an upper bound and then trimmed. For example, a
        // name, 2 variables and 2 whitespace text nodes make 5 children and give a 2-element
        // array.
        NaturalAivField[] aivFields = new NaturalAivField[childCount];
        int aivCount = 0;
        for (int j = aivOffset; j < childCount; j++)
        {
          nChild = libChilds.item(j);
          if (nChild.getNodeName().equalsIgnoreCase("AivVariable"))
          {
            aivFields[aivCount] = new NaturalAivField(nChild.getTextContent());
            aivCount++;
          }
        }
        NaturalAivField[] aivNewFields = new NaturalAivField[aivCount];
        System.arraycopy(aivFields, 0, aivNewFields, 0, aivCount);

        libraryAivFields.setAivFields(aivNewFields);
      }
      getLibAivList().add(libraryAivFields);
    }
  }

  /**
   * Returns false when there is no project or the project file cannot be read. DOM or library
   * errors during the rebuild are logged and still return true, leaving whatever entries were
   * added before the error.
   */
  public synchronized Boolean readFromProjectFile()
  {
    Boolean rc = Boolean.valueOf(false);
    if (this.naturalProject == null)
    {
      return Boolean.valueOf(false);
    }

    NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
    if (xmlProperties.readFromProjectFile(this.naturalProject)) {
      try {
        setDefaultFromXmlDoc(xmlProperties.getDocument());
      } catch (DOMException e) {
        NaturalLog.logError(e);
      } catch (NaturalLibraryException e) {
        NaturalLog.logError(e);
      }
      rc = Boolean.valueOf(true);
    }
    return rc;
  }
}
