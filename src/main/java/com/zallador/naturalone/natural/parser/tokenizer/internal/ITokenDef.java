package com.zallador.naturalone.natural.parser.tokenizer.internal;

/**
 * A set of tokens that may follow at a place of a source, as content assist offers it.
 */
public interface ITokenDef {

	/** @return the set, such as S_STATEMENT_START */
	EToken getTokenSetId();
}
