/*
 * Immutable name with the line and column of its definition; NaturalObjectParserResult builds one
 * with a null name at line and column 0 when none is set.
 */
package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

/**
 * The long name a parsed source defines, such as the name of a function or subroutine, with its
 * position.
 */
public class NaturalObjectParserResultLongName {

	private final String name;
	private final int line;
	private final int column;

	public NaturalObjectParserResultLongName(String name, int line, int column) {
		this.name = name;
		this.line = line;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
