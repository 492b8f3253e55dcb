/*
 * Adds to a dimension what an index was written as: its text, its lower-bound operand and, for a
 * sum, the two operands. In Dimension, indices that are not integer constants get bounds of 0.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.external.IDimension;

/**
 * One index given with a reference, such as 3, #I, 1:5 or #I + 1. Its bounds are the values of
 * constant indices; an index that is a single value has equal bounds.
 */
public interface IDimensionReference extends IDimension {

	/** An index written as a sum of two operands, such as #I + 1. */
	class NaturalAdditionExpression {

		private final INaturalASTOperandNode expressionOp1;
		private final INaturalASTOperandNode expressionOp2;

		public NaturalAdditionExpression(final INaturalASTOperandNode expressionOp1,
				final INaturalASTOperandNode expressionOp2) {
			this.expressionOp1 = expressionOp1;
			this.expressionOp2 = expressionOp2;
		}

		public INaturalASTOperandNode getExpressionOp1() {
			return expressionOp1;
		}

		public INaturalASTOperandNode getExpressionOp2() {
			return expressionOp2;
		}
	}

	/** @return the lower bound as written */
	String getLowerBoundString();

	/** @return the operand of the lower bound, null for * */
	INaturalASTOperandNode getLowerBoundOperandNode();

	/** @return whether the lower bound is a variable */
	boolean isLowerBoundReference();

	/**
	 * True when the lower bound is a sum; Dimension then does not count it as a reference.
	 */
	boolean isLowerBoundAdditionExpression();

	/** @return the sum of the lower bound, or null */
	NaturalAdditionExpression getLowerBoundAdditionExpression();
}
