/*
 * Builds a comment token whose kind and set are fixed to comment and which carries the COMMENT
 * attribute, plus an object array that is empty until setObjects is called.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

/**
 * A comment of a Natural source, which can carry the task tags found in it.
 */
public class NaturalCommentToken extends NaturalToken implements ICommentToken {

	private static final long serialVersionUID = 1L;

	private Object[] objects = new Object[0];

	public NaturalCommentToken(final String image, final int offset, final int line, final int column,
			final ISourceDescription sourceDescription) {
		super(EToken.T_COMMENT, EToken.S_COMMENT, image, offset, line, column, sourceDescription);
		setAttribute(EAF.COMMENT);
	}

	@Override
	public Object[] getObjects() {
		return objects;
	}

	@Override
	public void setObjects(final Object[] objects) {
		// Keeps the given array itself; passing null makes getObjects return null.
		this.objects = objects;
	}
}
