/*
 * Holds a Natural project's parser identifier characters by passing every get and set to one
 * INaturalParserIdentifierProperties object, which the constructor obtains from a factory.
 * createNewProjectIdentifierInXmlDoc writes the current values under a single ParserIdentifier
 * element, and getAllIdentifierAsString joins the same values in the same order. The persistence
 * hooks from the base class do nothing here, so the values reach the XML only when a caller builds
 * it. getAdapter hands out that same object, so a change made through the adapter or through a
 * setter shows up in later XML output and in every getter.
 */
package com.zallador.naturalone.natural.common.project;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileParserIdentifierProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.parser.properties.external.NaturalParserIdentifierPropertiesFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class handles all project identifier properties of a Natural project.
 * 
 */
public class NaturalProjectIdentifierProperties extends NaturalFileParserIdentifierProperties
    implements IAdaptable
{

    /**
     * This prefix becomes the qualifier of every key below. For example, NON_DB_FIELD gets the
     * qualifier "com.zallador.natural.common.NON_DB_FIELD" and the local name "NonDbFieldChar".
     */
    private static final String propId = "com.zallador.natural.common";

    /**
     * Its local name "ParserIdentifier" becomes the tag of the parent element that holds all the
     * other identifier elements; the qualifier is "com.zallador.natural.common.PARSER_IDENTIFIER".
     */
    public static final QualifiedName PARSER_IDENTIFIER =
        new QualifiedName(propId + ".PARSER_IDENTIFIER", "ParserIdentifier");

    /**
     * In this class only the local names of these keys are read, and each becomes an XML element
     * name, so renaming a local name changes the tag written for that value.
     */
    public static final QualifiedName NON_DB_FIELD =
        new QualifiedName(propId + ".NON_DB_FIELD", "NonDbFieldChar");

    public static final QualifiedName SQL_SEPARATOR =
        new QualifiedName(propId + ".SQL_SEPARATOR", "SqlSeparatorChar");

    public static final QualifiedName DYN_SOURCE =
        new QualifiedName(propId + ".DYN_SOURCE", "DynamicSourceGenerationChar");

    public static final QualifiedName GLOBAL_VAR =
        new QualifiedName(propId + ".GLOBAL_VAR", "GlobalVariableChar");

    public static final QualifiedName ALT_CARET =
        new QualifiedName(propId + ".ALT_CARET", "AlternateCaretChar");

    public static final QualifiedName IDENTIFIER_1ST =
        new QualifiedName(propId + ".IDENTIFIER_1ST", "Identifier1stChar");

    public static final QualifiedName IDENTIFIER =
        new QualifiedName(propId + ".IDENTIFIER", "IdentifierSubsequentChar");

    public static final QualifiedName OBJ_NAME_1ST =
        new QualifiedName(propId + ".OBJ_NAME_1ST", "ObjectName1stChar");

    public static final QualifiedName OBJ_NAME =
        new QualifiedName(propId + ".OBJ_NAME", "ObjectNameSubsequentChar");

    public static final QualifiedName DDM_NAME_1ST =
        new QualifiedName(propId + ".DDM_NAME_1ST", "DdmName1stChar");

    public static final QualifiedName DDM_NAME =
        new QualifiedName(propId + ".DDM_NAME", "DdmNameSubsequentChar");

    public static final QualifiedName LIB_NAME_1ST =
        new QualifiedName(propId + ".LIB_NAME_1ST", "LibraryName1stChar");

    public static final QualifiedName LIB_NAME =
        new QualifiedName(propId + ".LIB_NAME", "LibraryNameSubsequentChar");

    /**
     * Set once in the constructor and never replaced. Every getter, every setter, the XML writer
     * and getAdapter all use this one object, so it is the only place the values live.
     */
    private INaturalParserIdentifierProperties parserIdentifierProperties;

    /**
     * Only readAllPersistentFromWS reads this, and only to test it for null; nothing else in this
     * class uses it.
     */
    private INaturalProject naturalProject = null;

    /**
     * naturalProject may be null; the constructor does not check it. The starting identifier
     * characters are whatever the factory's new object holds, not values loaded from the project.
     */
    public NaturalProjectIdentifierProperties(final INaturalProject naturalProject)
    {
        this.naturalProject = naturalProject;
        this.parserIdentifierProperties = NaturalParserIdentifierPropertiesFactory.create();
    }

    /**
     * Does nothing; the identifier properties are written as XML
     * (see createNewProjectIdentifierInXmlDoc).
     */
    @Override
    public void setAllPersistent()
    {
    }

    /**
     * Does nothing; the identifier properties are not read from the workspace here.
     */
    @Override
    public void readAllPersistentFromWS()
    {
        // Both this early return and the normal end of the method leave everything unchanged, so a
        // null project and a non-null one behave the same.
        if (this.naturalProject == null)
        {
            return;
        }
    }

    /**
     * Appends a parser identifier element with all identifier characters to the given node.
     * 
     * @param document document used to create the elements
     * @param element parent node of the new parser identifier element
     */
    public void createNewProjectIdentifierInXmlDoc(final Document document, final Node element)
    {
        // The parent element is appended to the given node before its children are added; DOM
        // allows that, and each child below is added in a fixed order. For example, a non-DB field
        // char of "#" gives ParserIdentifier with a first child NonDbFieldChar whose text is "#".
        Element eIdentifierProperties = document.createElement(PARSER_IDENTIFIER.getLocalName());
        element.appendChild(eIdentifierProperties);

        // Non-DB field char
        Element identElem = document.createElement(NON_DB_FIELD.getLocalName());
        // Under the DOM standard, setTextContent with null or "" leaves the element with no text,
        // so an unset value still produces an empty element and not a missing one.
        identElem.setTextContent(parserIdentifierProperties.getNonDbFieldChar());
        eIdentifierProperties.appendChild(identElem);

        // SQL Separator char
        identElem = document.createElement(SQL_SEPARATOR.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getSqlSeparatorChar());
        eIdentifierProperties.appendChild(identElem);

        // Dynamic source code generation char
        identElem = document.createElement(DYN_SOURCE.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getDynSourceChar());
        eIdentifierProperties.appendChild(identElem);

        // Global variable char
        identElem = document.createElement(GLOBAL_VAR.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getGlobalVarChar());
        eIdentifierProperties.appendChild(identElem);

        // Alternate caret char
        identElem = document.createElement(ALT_CARET.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getAltCaretChar());
        eIdentifierProperties.appendChild(identElem);

        // Identifier first char
        identElem = document.createElement(IDENTIFIER_1ST.getLocalName());
        // The first-character and subsequent-character values for identifiers, object names, DDM
        // names and library names are written in pairs, first-character element first;
        // getAllIdentifierAsString follows the same order.
        identElem.setTextContent(parserIdentifierProperties.getIdentifier1stChar());
        eIdentifierProperties.appendChild(identElem);

        // Identifier chars
        identElem = document.createElement(IDENTIFIER.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getIdentifierChar());
        eIdentifierProperties.appendChild(identElem);

        // Object name first char
        identElem = document.createElement(OBJ_NAME_1ST.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getObjName1stChar());
        eIdentifierProperties.appendChild(identElem);

        // Object name sub char
        identElem = document.createElement(OBJ_NAME.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getObjNameChar());
        eIdentifierProperties.appendChild(identElem);

        // Ddm name first char
        identElem = document.createElement(DDM_NAME_1ST.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getDdmName1stChar());
        eIdentifierProperties.appendChild(identElem);

        // Ddm name sub char
        identElem = document.createElement(DDM_NAME.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getDdmNameChar());
        eIdentifierProperties.appendChild(identElem);

        // Library name first char
        identElem = document.createElement(LIB_NAME_1ST.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getLibName1stChar());
        eIdentifierProperties.appendChild(identElem);

        // Library name sub char
        identElem = document.createElement(LIB_NAME.getLocalName());
        identElem.setTextContent(parserIdentifierProperties.getLibNameChar());
        eIdentifierProperties.appendChild(identElem);
    }

    /**
     * These accessors hold no copy of their own: each reads or writes the delegate directly, so a
     * value set here is what the XML writer and the adapter's callers see next.
     */
    public String getNonDbFieldChar()
    {
        return parserIdentifierProperties.getNonDbFieldChar();
    }

    /**
     * The value is passed on unchanged; this class does no length or null check, so any checking
     * is up to the delegate.
     */
    public void setNonDbFieldChar(String nonDbFieldChar)
    {
        parserIdentifierProperties.setNonDbFieldChar(nonDbFieldChar);
    }

    public String getSqlSeparatorChar()
    {
        return parserIdentifierProperties.getSqlSeparatorChar();
    }

    public void setSqlSeparatorChar(String sqlSeparatorChar)
    {
        parserIdentifierProperties.setSqlSeparatorChar(sqlSeparatorChar);
    }

    public String getDynSourceChar()
    {
        return parserIdentifierProperties.getDynSourceChar();
    }

    public void setDynSourceChar(String dynSourceChar)
    {
        parserIdentifierProperties.setDynSourceChar(dynSourceChar);
    }

    public String getGlobalVarChar()
    {
        return parserIdentifierProperties.getGlobalVarChar();
    }

    public void setGlobalVarChar(String globalVarChar)
    {
        parserIdentifierProperties.setGlobalVarChar(globalVarChar);
    }

    public String getAltCaretChar()
    {
        return parserIdentifierProperties.getAltCaretChar();
    }

    public void setAltCaretChar(String altCaretChar)
    {
        parserIdentifierProperties.setAltCaretChar(altCaretChar);
    }

    public String getIdentifier1stChar()
    {
        return parserIdentifierProperties.getIdentifier1stChar();
    }

    public void setIdentifier1stChar(String identifier1stChar)
    {
        parserIdentifierProperties.setIdentifier1stChar(identifier1stChar);
    }

    public String getIdentifierChar()
    {
        return parserIdentifierProperties.getIdentifierChar();
    }

    public void setIdentifierChar(String identifierChar)
    {
        parserIdentifierProperties.setIdentifierChar(identifierChar);
    }

    public String getObjName1stChar()
    {
        return parserIdentifierProperties.getObjName1stChar();
    }

    public void setObjName1stChar(String objName1stChar)
    {
        parserIdentifierProperties.setObjName1stChar(objName1stChar);
    }

    public String getObjNameChar()
    {
        return parserIdentifierProperties.getObjNameChar();
    }

    public void setObjNameChar(String objNameChar)
    {
        parserIdentifierProperties.setObjNameChar(objNameChar);
    }

    public String getDdmName1stChar()
    {
        return parserIdentifierProperties.getDdmName1stChar();
    }

    public void setDdmName1stChar(String ddmName1stChar)
    {
        parserIdentifierProperties.setDdmName1stChar(ddmName1stChar);
    }

    public String getDdmNameChar()
    {
        return parserIdentifierProperties.getDdmNameChar();
    }

    public void setDdmNameChar(String ddmNameChar)
    {
        parserIdentifierProperties.setDdmNameChar(ddmNameChar);
    }

    public String getLibName1stChar()
    {
        return parserIdentifierProperties.getLibName1stChar();
    }

    public void setLibName1stChar(String libName1stChar)
    {
        parserIdentifierProperties.setLibName1stChar(libName1stChar);
    }

    public String getLibNameChar()
    {
        return parserIdentifierProperties.getLibNameChar();
    }

    public void setLibNameChar(String libNameChar)
    {
        parserIdentifierProperties.setLibNameChar(libNameChar);
    }

    /**
     * retrieves concatenated all identifiers
     * 
     * @return concatenated all identifiers
     */
    public String getAllIdentifierAsString()
    {
        // The values are joined in the same fixed order as the XML output. For example, "#", ";"
        // and "&" followed by ten empty values give "#;&". If any getter returns null, concat
        // throws a NullPointerException.
        String cbReturn = parserIdentifierProperties.getNonDbFieldChar()
            .concat(parserIdentifierProperties.getSqlSeparatorChar())
            .concat(parserIdentifierProperties.getDynSourceChar())
            .concat(parserIdentifierProperties.getGlobalVarChar())
            .concat(parserIdentifierProperties.getAltCaretChar())
            .concat(parserIdentifierProperties.getIdentifier1stChar())
            .concat(parserIdentifierProperties.getIdentifierChar())
            .concat(parserIdentifierProperties.getObjName1stChar())
            .concat(parserIdentifierProperties.getObjNameChar())
            .concat(parserIdentifierProperties.getDdmName1stChar())
            .concat(parserIdentifierProperties.getDdmNameChar())
            .concat(parserIdentifierProperties.getLibName1stChar())
            .concat(parserIdentifierProperties.getLibNameChar());

        // The joined string has no separators, so the single values cannot be split back out of it
        // unless their lengths are known; for example, "#;" could be "#" plus ";" or "#;" plus "".
        return cbReturn;
    }

    @SuppressWarnings(
{ "rawtypes", "unchecked" })
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {

        // A request for either the public or the internal parser identifier interface returns the
        // same delegate object, so changes made through it affect this object's getters and its
        // XML output.
        if (INaturalParserIdentifierPropertiesInternal.class.equals(adapter) ||
            INaturalParserIdentifierProperties.class.equals(adapter))
        {
            // The unchecked cast is not tested at runtime; the caller gets the delegate under the
            // requested interface type.
            return (T) parserIdentifierProperties;
        }
        // Any other adapter class returns null. A null argument also lands here, because
        // Class.equals(null) is false and throws nothing.
        return null;
    }
}
