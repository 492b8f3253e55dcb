/*
 * Describes a selection box field by the operands of its items, returned as an array.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;

/**
 * A selection box.
 */
public interface INaturalParserSelectionBoxDesc extends INaturalParserGUIFieldDesc {

	INaturalASTOperandNode[] getItems();
}
