/*
 * Severity kinds; each EMsg constant carries one, matching the letter in its name.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * Severity of a parser message.
 */
public enum EMsgType {
	ERROR,
	WARNING,
	INFORMATIONAL;
}
