package com.zallador.naturalone.natural.parser.rules.constvalue.internal;

/**
 * A string repeated a number of times, such as '-'(20).
 */
public interface IConstRepetitionString extends IConstString {

	/** @return how often the string is repeated */
	int getRepetition();
}
