/*
 * Declares the operations on a source header: detecting it, parsing it into the header data,
 * removing and reinserting the block, and reading it from a file. Parsing and extraction both fill
 * getHeaderData(), and addHeader writes whatever that data holds. Read the existing header before
 * adding one, or the values the source held are replaced by the data's current values.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader.external;

/**
 * The header at the start of a Natural source file: comment lines between
 * "* &gt;Natural Source Header" and "* &lt;Natural Source Header" that hold the values of
 * {@link INaturalSourceHeaderData}, one ":Key value" a line.
 */
public interface INaturalSourceHeader {

	INaturalSourceHeaderData getHeaderData();

	boolean hasHeader(String[] sourceLines);

	/**
	 * The index of the header's first line in the lines; for lines without header (a source whose
	 * header was taken out) the line at which the header was read.
	 */
	int getStartLine(String[] sourceLines);

	/**
	 * Reads the header of the given lines into the header data.
	 */
	void parseHeader(String[] sourceLines);

	/**
	 * Reads the header into the header data and returns the lines without it.
	 */
	String[] extractHeader(String[] sourceLines, boolean renConst);

	/**
	 * The lines with the header of the header data in front.
	 */
	String[] addHeader(String[] sourceLines);

	String[] addHeader(String[] sourceLines, boolean renConst);

	/**
	 * Reads the header of the file at the given path.
	 */
	void readHeader(String path);
}
