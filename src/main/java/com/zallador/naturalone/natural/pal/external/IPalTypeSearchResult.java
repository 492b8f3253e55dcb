/*
 * Locates a hit by library, object, type and kind, and inside the source by line, column, row and
 * offset; getSourceLineOld and getSourceLineNew give an old and a new form of the line.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * One hit of a search.
 */
public interface IPalTypeSearchResult {

	int getColumn();

	int getErrorNumber();

	int getFlags();

	String getLibrary();

	int getLineNumber();

	int getLineOffset();

	String getLongName();

	String getMatchPosBuffer();

	String getName();

	int getNatKind();

	int getNatType();

	String getObject();

	int getRow();

	String getSourceLineNew();

	String getSourceLineOld();

	boolean hasMatchPositions();
}
