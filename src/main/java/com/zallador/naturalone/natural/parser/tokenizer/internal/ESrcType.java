/*
 * Tags a token with the kind of source it was read from.
 */
package com.zallador.naturalone.natural.parser.tokenizer.internal;

/**
 * Where a token comes from: the parsed source, a copycode included by INCLUDE, or a data area
 * included by USING.
 */
public enum ESrcType {
	Root,
	Include,
	ParmSrc;
}
