package com.zallador.naturalone.natural.parser.internal;

import java.io.Serializable;

/**
 * A changeable range of a source with its 0-based line and column.
 */
public class Position implements IPosition, Serializable {

	private static final long serialVersionUID = 1L;

	private int offset;
	private int length;
	private int line;
	private int column;

	public Position(final int offset, final int length, final int line, final int column) {
		this.offset = offset;
		this.length = length;
		this.line = line;
		this.column = column;
	}

	public Position(final IPosition position) {
		this(position.getOffset(), position.getLength(), position.getLine(),
				position instanceof Position ? ((Position) position).getColumn() : 0);
	}

	/**
	 * @return a new position at the start of the source
	 */
	public static Position getDefault() {
		return new Position(0, 0, 0, 0);
	}

	@Override
	public int getOffset() {
		return offset;
	}

	public void setOffset(final int offset) {
		this.offset = offset;
	}

	@Override
	public int getLength() {
		return length;
	}

	public void setLength(final int length) {
		this.length = length;
	}

	@Override
	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
