/*
 * A reference node for a literal operand, giving its parsed constant value and whether it is a
 * repetition.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstValue;

/**
 * A constant operand.
 */
public interface INaturalASTSimpleConstantReferenceNode extends INaturalASTReferenceNode {

	IConstValue getConstValue();

	/** @return whether the constant is a repetition such as '-'(20) */
	boolean isRepetitionChar();
}
