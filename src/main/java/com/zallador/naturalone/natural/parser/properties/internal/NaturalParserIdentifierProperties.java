package com.zallador.naturalone.natural.parser.properties.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;

import java.io.Serializable;

/**
 * The characters, beside the letters A to Z and, after the first character, the digits, that names
 * may hold. The first-character sets apply to the start of a name, the others to the rest.
 */
public class NaturalParserIdentifierProperties implements INaturalParserIdentifierProperties, Serializable {

	private static final long serialVersionUID = 1L;

	private String nonDbFieldChar = "#";
	private String sqlSeparatorChar = "";
	private String dynSourceChar = "&";
	private String globalVarChar = "+";
	private String altCaretChar = "";
	private String identifier1stChar = "";
	private String identifierChar = "@$#&-_/";
	private String objName1stChar = "#";
	private String objNameChar = "@$#-_/";
	private String ddmName1stChar = "";
	private String ddmNameChar = "@$#-_/";
	private String libName1stChar = "";
	private String libNameChar = "-_";

	@Override
	public String getNonDbFieldChar() {
		return nonDbFieldChar;
	}

	@Override
	public void setNonDbFieldChar(final String nonDbFieldChar) {
		this.nonDbFieldChar = nonDbFieldChar == null ? "" : nonDbFieldChar; //$NON-NLS-1$
	}

	@Override
	public String getSqlSeparatorChar() {
		return sqlSeparatorChar;
	}

	@Override
	public void setSqlSeparatorChar(final String sqlSeparatorChar) {
		this.sqlSeparatorChar = sqlSeparatorChar == null ? "" : sqlSeparatorChar; //$NON-NLS-1$
	}

	@Override
	public String getDynSourceChar() {
		return dynSourceChar;
	}

	@Override
	public void setDynSourceChar(final String dynSourceChar) {
		this.dynSourceChar = dynSourceChar == null ? "" : dynSourceChar; //$NON-NLS-1$
	}

	@Override
	public String getGlobalVarChar() {
		return globalVarChar;
	}

	@Override
	public void setGlobalVarChar(final String globalVarChar) {
		this.globalVarChar = globalVarChar == null ? "" : globalVarChar; //$NON-NLS-1$
	}

	@Override
	public String getAltCaretChar() {
		return altCaretChar;
	}

	@Override
	public void setAltCaretChar(final String altCaretChar) {
		this.altCaretChar = altCaretChar == null ? "" : altCaretChar; //$NON-NLS-1$
	}

	@Override
	public String getIdentifier1stChar() {
		return identifier1stChar;
	}

	@Override
	public void setIdentifier1stChar(final String identifier1stChar) {
		this.identifier1stChar = identifier1stChar == null ? "" : identifier1stChar; //$NON-NLS-1$
	}

	@Override
	public String getIdentifierChar() {
		return identifierChar;
	}

	@Override
	public void setIdentifierChar(final String identifierChar) {
		this.identifierChar = identifierChar == null ? "" : identifierChar; //$NON-NLS-1$
	}

	@Override
	public String getObjName1stChar() {
		return objName1stChar;
	}

	@Override
	public void setObjName1stChar(final String objName1stChar) {
		this.objName1stChar = objName1stChar == null ? "" : objName1stChar; //$NON-NLS-1$
	}

	@Override
	public String getObjNameChar() {
		return objNameChar;
	}

	@Override
	public void setObjNameChar(final String objNameChar) {
		this.objNameChar = objNameChar == null ? "" : objNameChar; //$NON-NLS-1$
	}

	@Override
	public String getDdmName1stChar() {
		return ddmName1stChar;
	}

	@Override
	public void setDdmName1stChar(final String ddmName1stChar) {
		this.ddmName1stChar = ddmName1stChar == null ? "" : ddmName1stChar; //$NON-NLS-1$
	}

	@Override
	public String getDdmNameChar() {
		return ddmNameChar;
	}

	@Override
	public void setDdmNameChar(final String ddmNameChar) {
		this.ddmNameChar = ddmNameChar == null ? "" : ddmNameChar; //$NON-NLS-1$
	}

	@Override
	public String getLibName1stChar() {
		return libName1stChar;
	}

	@Override
	public void setLibName1stChar(final String libName1stChar) {
		this.libName1stChar = libName1stChar == null ? "" : libName1stChar; //$NON-NLS-1$
	}

	@Override
	public String getLibNameChar() {
		return libNameChar;
	}

	@Override
	public void setLibNameChar(final String libNameChar) {
		this.libNameChar = libNameChar == null ? "" : libNameChar; //$NON-NLS-1$
	}

	@Override
	public void setNonDbFieldChar(final char nonDbFieldChar) {
		setNonDbFieldChar(String.valueOf(nonDbFieldChar));
	}

	@Override
	public void setSqlSeparatorChar(final char sqlSeparatorChar) {
		setSqlSeparatorChar(String.valueOf(sqlSeparatorChar));
	}

	@Override
	public void setDynSourceChar(final char dynSourceChar) {
		setDynSourceChar(String.valueOf(dynSourceChar));
	}

	@Override
	public void setGlobalVarChar(final char globalVarChar) {
		setGlobalVarChar(String.valueOf(globalVarChar));
	}

	@Override
	public void setAltCaretChar(final char altCaretChar) {
		setAltCaretChar(String.valueOf(altCaretChar));
	}
}
