/*
 * Line and column pair; the column is fixed once constructed, while setLine lets the line change
 * later.
 */
package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

/**
 * A line and column in a parsed source.
 */
public class NaturalObjectParserResultPosition {

	private int line;
	private final int column;

	public NaturalObjectParserResultPosition(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getColumn() {
		return column;
	}
}
