/*
 * Describes the operand found at a source offset: its node, whether the offset hits the qualifier,
 * whether any index is variable, and its written text.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * An operand at an offset of the source.
 */
public interface INaturalASTLayerOperandPosition {

	INaturalASTOperandNode getOperandNode();

	/** @return whether the offset lies on the qualifier of a qualified name */
	boolean isPositionedOnQualifierToken();

	/** @return whether an index of the operand is not a constant */
	boolean hasVariableIndex();

	/** @return the operand as written, with qualifier and indices */
	String toSource();
}
