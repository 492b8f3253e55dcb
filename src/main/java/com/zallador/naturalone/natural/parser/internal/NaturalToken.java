package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * A token of a Natural source. The parser may change its kind once it knows how the token is
 * used, for example a keyword used as a name becomes a reference. Comments are
 * {@link NaturalCommentToken}s.
 */
public class NaturalToken implements ITokenForEditor, Serializable {

	private static final long serialVersionUID = 1L;

	private EToken id;
	private EToken tokenSetId;
	private final String image;
	private final int offset;
	private final int line;
	private final int column;
	private final ISourceDescription sourceDescription;
	private final EnumSet<EAF> attributes = EnumSet.noneOf(EAF.class);

	public NaturalToken(final EToken id, final EToken tokenSetId, final String image, final int offset,
			final int line, final int column, final ISourceDescription sourceDescription) {
		this.id = id;
		this.tokenSetId = tokenSetId;
		this.image = image;
		this.offset = offset;
		this.line = line;
		this.column = column;
		this.sourceDescription = sourceDescription;
	}

	@Override
	public EToken getId() {
		return id;
	}

	public void setId(final EToken id) {
		this.id = id;
	}

	@Override
	public EToken getTokenSetId() {
		return tokenSetId;
	}

	public void setTokenSetId(final EToken tokenSetId) {
		this.tokenSetId = tokenSetId;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return image.length();
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getColumn() {
		return column;
	}

	@Override
	public ISourceDescription getSourceDescription() {
		return sourceDescription;
	}

	@Override
	public boolean isComment() {
		return id == EToken.T_COMMENT;
	}

	@Override
	public boolean isWhitespace() {
		return id == EToken.T_WHITESPACE;
	}

	/** Gives the token an attribute. */
	public void setAttribute(final EAF attribute) {
		attributes.add(attribute);
	}

	/** Takes an attribute away from the token. */
	public void clearAttribute(final EAF attribute) {
		attributes.remove(attribute);
	}

	public boolean hasAttribute(final EAF attribute) {
		return attributes.contains(attribute);
	}

	@Override
	public EAF getFirstSet(final EAF[] flags) {
		for (EAF flag : flags) {
			if (attributes.contains(flag)) {
				return flag;
			}
		}
		return EAF._NONE;
	}

	/** @return the image in upper case */
	public String upper() {
		return image.toUpperCase();
	}

	@Override
	public String toString() {
		return image;
	}
}
