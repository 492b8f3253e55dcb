/*
 * Holds the values a source header carries, plus facts about where the header stood when it was
 * read. Name, mode, code page, line increment and substitution character have setters here. User,
 * date, time, read-only and the position fields change in this interface only through copy, and
 * copy also ends the initial state.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader.external;

/**
 * The values of a Natural source header: programming mode, code page, line increment, the
 * substitution character of line references, the Natural name and the user and time of the last
 * change.
 */
public interface INaturalSourceHeaderData {

	String getName();

	void setName(String name);

	boolean isStructured();

	void setStructured(boolean structured);

	String getCodepage();

	void setCodepage(String codepage);

	int getLineIncrement();

	void setLineIncrement(int lineIncrement);

	char getSubstitutionChar();

	void setSubstitutionChar(char substitutionChar);

	String getUserID();

	/**
	 * The date of the last change as yyyyMMdd, or "".
	 */
	String getDate();

	/**
	 * The time of the last change as HHmmss, or "".
	 */
	String getTime();

	boolean isReadOnly();

	/**
	 * True until a header was read into the data or the data was copied from another.
	 */
	boolean isInitial();

	/**
	 * The characters of the header as it was read, line separators included; 0 without header.
	 */
	int getHeaderSize();

	/**
	 * The index of the first header line in the source as it was read; 0 without header.
	 */
	int getStartLine();

	/**
	 * The lines of the header as it was read; 0 without header.
	 */
	int getNumberOfLines();

	/**
	 * Takes all values of the given data.
	 */
	void copy(INaturalSourceHeaderData headerData);
}
