package com.zallador.naturalone.natural.natstyle;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.io.File;
import java.util.ArrayList;

/**
 * This abstract class implements an interface for good code practice check
 * executed by NaturalStyle.
 * 
 */

public abstract class NATstyleCheckerParserImpl extends NATstyleCheckerImpl {

	/**
	 * The Natural parser instance.
	 */
	private INaturalParserInternal naturalParser = null;

	/**
	 * True if the Natural parser reported errors.
	 */
	private boolean naturalParserError = false;

	/**
	 * An automation-enumeration which identifies the Natural object types.
	 */
	private ENaturalObjectType naturalObjectType = ENaturalObjectType._NONE;

	/**
	 * The complete source of the object as a single string
	 */
	private String source = "";

	/**
	 * The lines of the source of the object as a string array
	 */
	private String[] sourcelines = {};

	/**
	 * This instance is able to deliver the data from the source header.
	 */
	private INaturalSourceHeader naturalSourceHeader;

	/**
	 * This instance is able to deliver the token data.
	 */
	private ArrayList<ITokenForEditor> naturalParserTokenForEditor;

	/** True if the Natural Parser let errors */
	protected boolean isNaturalParserError() {
		// No parser counts as a parser error, so checks that run before setNaturalParser also see
		// true here.
		if (naturalParser == null) {
			return true;
		}
		return naturalParserError;
	}

	/** The natural parser instance. */
	protected INaturalParserInternal getNaturalParser() {
		return naturalParser;
	}

	/**
	 * An automation-enumeration which identifies the Natural object type of the
	 * current file
	 */
	protected ENaturalObjectType getNaturalObjectType() {
		return naturalObjectType;
	}

	/**
	 * This instance is able to deliver the data from the source header of the
	 * current file
	 */
	protected INaturalSourceHeader getNaturalSourceHeader() {
		return naturalSourceHeader;
	}

	/**
	 * This instance is able to deliver the data from the token of the current
	 * file
	 */
	protected ArrayList<ITokenForEditor> getNaturalParserTokenForEditor() {
		// Source and lines default to empty, but the header and the token list stay null until
		// their setters run.
		return naturalParserTokenForEditor;
	}
	/** Return the complete source of the object as a single string */
	protected String getSource() {
		return source;
	}

	/** Return the lines of the source of the object as a string array */
	protected String[] getSourcelines() {
		return sourcelines;
	}

	/**
	 * Sets the input file and its source.
	 * 
	 * @param aFile The input file
	 * @param theSourcelines The lines of the source of the object as a string
	 *            array
	 * @param aSource The complete source of the object as a single string
	 */
	public void setFile(File aFile, String[] theSourcelines, String aSource) {
		// Unlike the header checker, nothing is derived from the file name. The object type comes
		// only from setSourceHeader.
		setInputFile(aFile);
		source = aSource;
		sourcelines = theSourcelines;
	}

	/**
	 * Sets the source header for this check <br>
	 * <b>Parameters</b><br>
	 * 
	 * @param sourceHeader The source header of the current file
	 * @param aNaturalObjectType The Natural object type of the current file
	 * */
	public void setSourceHeader(INaturalSourceHeader sourceHeader,
			ENaturalObjectType aNaturalObjectType) {
		// The object type stays _NONE until this is called.
		naturalSourceHeader = sourceHeader;
		naturalObjectType = aNaturalObjectType;
	}

	/**
	 * Sets the Natural Parser which contains the abstract syntax tree of the
	 * current file
	 * 
	 * @param aNaturalParser The natural parser instance
	 * @param aNaturalParserError True if the Natural Parser let errors
	 * @param aNaturalParserTokenForEditor The token list of the current file
	 */
	public void setNaturalParser(INaturalParserInternal aNaturalParser,
			boolean aNaturalParserError,
			ArrayList<ITokenForEditor> aNaturalParserTokenForEditor) {
		naturalParser = aNaturalParser;
		naturalParserError = aNaturalParserError;
		naturalParserTokenForEditor = aNaturalParserTokenForEditor;
	}
}
