/*
 * Two constants naming the mode in which a source is parsed.
 */
package com.zallador.naturalone.natural.auxiliary.parser.external;

/**
 * Programming mode of a Natural source: structured mode (SM=ON) or reporting mode.
 */
public enum EProgrammingMode {
	STRUCTURED_MODE,
	REPORTING_MODE;
}
