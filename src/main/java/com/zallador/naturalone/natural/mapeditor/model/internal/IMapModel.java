/*
 * Declares the top-level map model. It holds the root of the element hierarchy, the Natural parser
 * with its options and mode, the object and library names, a version string, text direction,
 * connection type and the element factory. Because it extends IPropertyAwareObject, the model
 * itself carries listeners and tags like any element. parseSource takes source text and a
 * terminate handle and returns an INaturalParsedSource. The three rule-database methods convert
 * between positions inside rule text and line numbers.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.mapeditor.model.IMapModelElementFactory;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.INaturalParserTerminate;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

public abstract interface IMapModel extends IPropertyAwareObject
{
    public IHierarchyObject getRoot ();
    public void setRoot (IHierarchyObject root);
    public INaturalParserInternal getNaturalParser ();
    public void setNaturalParser (INaturalParserInternal naturalParser);
    public INaturalParserOptionsInternal getParserOptions ();
    public void setParserOptions (INaturalParserOptionsInternal pOptions);
    public EParserMode getParserMode ();
    public void setParserMode (EParserMode parserMode);
    public INaturalParsedSource parseSource (String source, INaturalParserTerminate ntrTerminate);
    public String getObjectName ();
    public void setObjectName (String objectName);
    public String getLibraryName ();
    public void setLibraryName (String libraryName);
    public void resetModifiedStatus ();
    public void setElementFactory (IMapModelElementFactory elementFactory);
    public IMapModelElementFactory getElementFactory ();
    public void setVersion (String version);
    public String getVersion ();
    public void setTextDirection (ETextDirection textDirection);
    public ETextDirection getTextDirection ();
    public boolean isJapaneseCodePage ();
    public void propagateArrayModifications ();
    /**
     * All three database-reference helpers take rule text either as one line string or as an array
     * of line strings, and take positions and line numbers as plain ints.
     */
    public int getRuleDatabaseReferencedLineNumber (int dbRefLineNum, String [] ruleText);
    public int getRuleDatabaseReferenceLineNumber (int refPos, String [] ruleLines);
    public int getRuleDatabaseRefPosition (String ruleLine, int refPos);

    public ENaturalProjectConnectionType getConnectionType ();
    public void setConnectionType (ENaturalProjectConnectionType connectionType);
}
