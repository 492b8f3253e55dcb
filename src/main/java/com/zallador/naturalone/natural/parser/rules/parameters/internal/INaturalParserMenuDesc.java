/*
 * Describes a menu element by the operand naming it and its items, which are returned as an array.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;

/**
 * A menu of a SET KEY statement.
 */
public interface INaturalParserMenuDesc extends INaturalParserGUIElementDesc {

	INaturalASTOperandNode getNameOperand();

	INaturalParserMenuItemDesc[] getMenuItems();
}
