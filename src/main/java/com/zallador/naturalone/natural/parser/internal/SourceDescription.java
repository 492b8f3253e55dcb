package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;

import java.io.Serializable;

/**
 * The source a token comes from.
 */
public class SourceDescription implements ISourceDescription, Serializable {

	private static final long serialVersionUID = 1L;

	private final ESrcType sourceType;
	private final String sourceCode;
	private final String sourceName;
	private final int nestedLevel;

	public SourceDescription(final ESrcType sourceType, final String sourceCode, final String sourceName,
			final int nestedLevel) {
		this.sourceType = sourceType;
		this.sourceCode = sourceCode;
		this.sourceName = sourceName;
		this.nestedLevel = nestedLevel;
	}

	@Override
	public ESrcType getSourceType() {
		return sourceType;
	}

	@Override
	public String getSourceCode() {
		return sourceCode;
	}

	@Override
	public String getSourceName() {
		return sourceName;
	}

	@Override
	public int getNestedLevel() {
		return nestedLevel;
	}
}
