package com.zallador.naturalone.natural.parser.internal;

/**
 * The kinds of processing rules of a map field.
 */
public enum EMapRuleType {
	/** a rule taken from the dictionary for a field of a DDM */
	AUTOMATIC_RULE,
	/** a rule stored with its name in the dictionary */
	FREE_RULE,
	/** a rule written in the map */
	INLINE_RULE;
}
