/*
 * A plain mutable holder for header values. The constructor seeds mode, code page, line increment
 * and substitution character from the provider, or else from the class defaults. setRead fills the
 * values only a parsed header supplies and clears the initial flag. copy takes every field from
 * another data object through its getters and ends in setRead.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader.external;

/**
 * Header data starting with the values of a defaults provider, or with the general defaults when
 * there is none.
 */
public class NaturalSourceHeaderDefaultData implements INaturalSourceHeaderData {

	private static final String DEFAULT_CODEPAGE = ""; //$NON-NLS-1$
	private static final int DEFAULT_LINE_INCREMENT = 10;
	/**
	 * NaturalSourceHeader compares against this value to decide whether to write the
	 * SubstitutionChar key.
	 */
	private static final char DEFAULT_SUBSTITUTION_CHAR = '!';

	private String name = ""; //$NON-NLS-1$
	private boolean structured = true;
	private String codepage = DEFAULT_CODEPAGE;
	private int lineIncrement = DEFAULT_LINE_INCREMENT;
	private char substitutionChar = DEFAULT_SUBSTITUTION_CHAR;
	private String userID = ""; //$NON-NLS-1$
	private String date = ""; //$NON-NLS-1$
	private String time = ""; //$NON-NLS-1$
	private boolean readOnly = false;
	/**
	 * Stays true until setRead; copy goes through setRead, so even copying from initial data marks
	 * this one as read.
	 */
	private boolean initial = true;
	/**
	 * This and the two following fields stay 0 until a header is read or copied.
	 */
	private int headerSize = 0;
	private int startLine = 0;
	private int numberOfLines = 0;

	public NaturalSourceHeaderDefaultData(final INaturalSourceHeaderDefaultsProvider defaultsProvider) {
		// With no provider the field initializers stay; otherwise the provider's four values
		// replace them once.
		if (defaultsProvider != null) {
			structured = defaultsProvider.isStructured();
			codepage = defaultsProvider.getCodepage();
			lineIncrement = defaultsProvider.getLineIncrement();
			substitutionChar = defaultsProvider.getSubstitutionChar();
		}
	}

	public static String getDefaultCodepage() {
		return DEFAULT_CODEPAGE;
	}

	public static int getDefaultLineIncrement() {
		return DEFAULT_LINE_INCREMENT;
	}

	public static char getDefaultSubstitutionChar() {
		return DEFAULT_SUBSTITUTION_CHAR;
	}

	/**
	 * Sets the values read from a header and marks the data as read.
	 */
	public void setRead(final String userID, final String date, final String time, final boolean readOnly,
			final int headerSize, final int startLine, final int numberOfLines) {
		this.userID = userID;
		this.date = date;
		this.time = time;
		this.readOnly = readOnly;
		this.headerSize = headerSize;
		this.startLine = startLine;
		this.numberOfLines = numberOfLines;
		this.initial = false;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public boolean isStructured() {
		return structured;
	}

	public void setStructured(final boolean structured) {
		this.structured = structured;
	}

	public String getCodepage() {
		return codepage;
	}

	public void setCodepage(final String codepage) {
		this.codepage = codepage;
	}

	public int getLineIncrement() {
		return lineIncrement;
	}

	public void setLineIncrement(final int lineIncrement) {
		this.lineIncrement = lineIncrement;
	}

	public char getSubstitutionChar() {
		return substitutionChar;
	}

	public void setSubstitutionChar(final char substitutionChar) {
		this.substitutionChar = substitutionChar;
	}

	public String getUserID() {
		return userID;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isInitial() {
		return initial;
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public void copy(final INaturalSourceHeaderData headerData) {
		name = headerData.getName();
		structured = headerData.isStructured();
		codepage = headerData.getCodepage();
		lineIncrement = headerData.getLineIncrement();
		substitutionChar = headerData.getSubstitutionChar();
		// Going through setRead also clears the initial flag, whatever the source's own flag is.
		setRead(headerData.getUserID(), headerData.getDate(), headerData.getTime(), headerData.isReadOnly(),
				headerData.getHeaderSize(), headerData.getStartLine(),
				headerData.getNumberOfLines());
	}
}
