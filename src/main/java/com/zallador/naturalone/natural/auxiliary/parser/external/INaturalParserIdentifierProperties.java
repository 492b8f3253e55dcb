/*
 * Adds setters to the getters of INaturalParserIdentifierPropertiesInternal, so code that holds
 * only the internal type can read the characters but not change them. Each of the five special
 * characters has both a String setter and a char setter. The name rules are set as pairs: a
 * first-character set, then the set for the characters that follow.
 */
package com.zallador.naturalone.natural.auxiliary.parser.external;

import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;

/**
 * The characters the parser accepts in names, with their setters.
 */
public interface INaturalParserIdentifierProperties extends INaturalParserIdentifierPropertiesInternal {

	void setNonDbFieldChar(String nonDbFieldChar);

	void setSqlSeparatorChar(String sqlSeparatorChar);

	void setDynSourceChar(String dynSourceChar);

	void setGlobalVarChar(String globalVarChar);

	void setAltCaretChar(String altCaretChar);

	/** The single special characters may also be set from a character. */
	void setNonDbFieldChar(char nonDbFieldChar);

	void setSqlSeparatorChar(char sqlSeparatorChar);

	void setDynSourceChar(char dynSourceChar);

	void setGlobalVarChar(char globalVarChar);

	void setAltCaretChar(char altCaretChar);

	void setIdentifier1stChar(String identifier1stChar);

	void setIdentifierChar(String identifierChar);

	void setObjName1stChar(String objName1stChar);

	void setObjNameChar(String objNameChar);

	void setDdmName1stChar(String ddmName1stChar);

	void setDdmNameChar(String ddmNameChar);

	void setLibName1stChar(String libName1stChar);

	void setLibNameChar(String libNameChar);
}
