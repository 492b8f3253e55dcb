/*
 * Holds an immutable offset and length for the parser's IRegion. It is separate from the JFace
 * Region that the reconciler builds for full passes.
 */
package com.zallador.naturalone.natural.sourceeditor.reconcile;

import com.zallador.naturalone.natural.parser.internal.IRegion;

/**
 * The offset and length of a changed range, as handed to the parser.
 */
public class Region implements IRegion {

	private final int offset;
	private final int length;

	public Region(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return length;
	}
}
