/*
 * Reports one search hit: the library and object it was found in, names and type codes, a position
 * by line number, row, column and line offset, flags, an error number, and the source line before
 * and after a replace. Only getters exist here, so a fresh instance reads null and 0.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeSearchResult;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeSearchResult}: its fields are what the server sends and receives.
 */
public class PalTypeSearchResult implements IPalTypeSearchResult, Serializable {

	private static final long serialVersionUID = 1L;

	private String library;
	private String object;
	private String name;
	private String longName;
	private int natType;
	private int natKind;
	private int lineNumber;
	private int row;
	private int column;
	private int lineOffset;
	private int flags;
	private int errorNumber;
	/**
	 * sourceLineOld and sourceLineNew are separate strings, and either may be null.
	 */
	private String sourceLineOld;
	private String sourceLineNew;
	/**
	 * Kept as one string; hasMatchPositions is false when it is null or empty, so test that before
	 * reading it.
	 */
	private String matchPosBuffer;

	public PalTypeSearchResult() {
	}

	@Override
	public int getColumn() {
		return column;
	}

	@Override
	public int getErrorNumber() {
		return errorNumber;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public int getLineOffset() {
		return lineOffset;
	}

	@Override
	public String getLongName() {
		return longName;
	}

	@Override
	public String getMatchPosBuffer() {
		return matchPosBuffer;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getNatKind() {
		return natKind;
	}

	@Override
	public int getNatType() {
		return natType;
	}

	@Override
	public String getObject() {
		return object;
	}

	@Override
	public int getRow() {
		return row;
	}

	@Override
	public String getSourceLineNew() {
		return sourceLineNew;
	}

	@Override
	public String getSourceLineOld() {
		return sourceLineOld;
	}

	@Override
	public boolean hasMatchPositions() {
		return matchPosBuffer != null && !matchPosBuffer.isEmpty();
	}
}
