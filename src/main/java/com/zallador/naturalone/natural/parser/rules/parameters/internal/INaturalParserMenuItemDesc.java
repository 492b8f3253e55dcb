/*
 * Describes one menu entry by its kind, one of four item types, and the operand naming it.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;

/**
 * An item of a menu.
 */
public interface INaturalParserMenuItemDesc {

	/** The kinds of menu items. */
	enum EMenuItemType {
		MENU_ITEM, MENU_SEPARATOR, SUB_MENU, ITEM_VIEW_VARIABLE
	}

	EMenuItemType getType();

	INaturalASTOperandNode getNameOperand();
}
