/*
 * Reuses the callee structure for a subroutine definition and fixes its type to SUBROUTINE, so it
 * fits the callee arrays of a parse result.
 */
package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * A subroutine that a parsed source defines inline, with the position of its definition.
 */
public class NaturalObjectParserResultInlineSubroutine extends NaturalObjectParserResultCallee {

	public NaturalObjectParserResultInlineSubroutine(String name, NaturalObjectParserResultPosition position) {
		super(name, position, ENaturalObjectType.SUBROUTINE);
	}
}
