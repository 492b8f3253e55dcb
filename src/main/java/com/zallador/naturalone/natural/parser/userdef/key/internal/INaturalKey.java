/*
 * Describes one key assignment of a SET KEY statement: the key, whether it is turned off, an
 * optional name from a NAMED clause, and an optional GUI element it is bound to.
 */
package com.zallador.naturalone.natural.parser.userdef.key.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIElementDesc;

/**
 * A key assignment of a SET KEY statement, such as PF3 = 'MENU' or PF5 NAMED 'Save'.
 */
public interface INaturalKey {

	ENaturalKey getKey();

	/** @return whether the key is assigned OFF */
	boolean isDisabled();

	/** @return whether a NAMED clause gives the key a name */
	boolean hasName();

	/** @return the operand of the NAMED clause, or null */
	INaturalASTOperandNode getName();

	boolean isGUIElement();

	/** @return the GUI element the key is assigned to, or null */
	INaturalParserGUIElementDesc getGUIElementDesc();
}
