/*
 * Exposes a token's kind, set, column, comment and whitespace flags and attributes to the editor
 * and to listeners. The kind and set can change during a parse, since the statement parser retags
 * a keyword used as a name as an identifier reference.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

/**
 * A token of a Natural source as the editor and the checks read it.
 */
public interface ITokenForEditor extends IPartition {

	/** @return what the token is, for example SK_IF for the keyword IF */
	EToken getId();

	/** @return the set the token belongs to, for example S_STATEMENT_START */
	EToken getTokenSetId();

	/** @return the 0-based column of the first character */
	int getColumn();

	boolean isComment();

	boolean isWhitespace();

	/**
	 * @return the first of the given attributes the token has, EAF._NONE when it has none
	 */
	EAF getFirstSet(EAF[] flags);
}
