/*
 * Read-only view of the name characters the parser uses; INaturalParserIdentifierProperties adds
 * the setters.
 */
package com.zallador.naturalone.natural.auxiliary.parser.internal;

/**
 * The characters the parser accepts in names. Each value is a set of characters written out as a
 * string; the first-character sets hold the characters allowed at the start of a name, the others
 * those allowed after it.
 */
public interface INaturalParserIdentifierPropertiesInternal {

	/** @return the characters that start a non-database field, for example "#" */
	String getNonDbFieldChar();

	/** @return the SQL separator characters */
	String getSqlSeparatorChar();

	/** @return the characters that start dynamic source generation, for example "&amp;" */
	String getDynSourceChar();

	/** @return the characters that start a global variable, for example "+" */
	String getGlobalVarChar();

	/** @return the alternate caret characters */
	String getAltCaretChar();

	/**
	 * The four pairs below cover, in order, identifiers, object names, DDM names and library
	 * names.
	 */
	String getIdentifier1stChar();

	String getIdentifierChar();

	String getObjName1stChar();

	String getObjNameChar();

	String getDdmName1stChar();

	String getDdmNameChar();

	String getLibName1stChar();

	String getLibNameChar();
}
