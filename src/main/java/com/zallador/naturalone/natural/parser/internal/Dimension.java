/*
 * Holds one array dimension or one index as int bounds plus their text. The public constructor
 * serves definitions and derives the text from the ints. reference serves indices: it parses ints
 * from the written text and keeps that text, the lower-bound operand and the sum. inherit copies
 * the bounds with the inherited flag set, and toString prints the text form.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;

import java.io.Serializable;

/**
 * A dimension of an array definition, or an index of a reference with its operands.
 */
public class Dimension implements IDimensionReference, Serializable {

	private static final long serialVersionUID = 1L;

	private final int lowerBound;
	private final int upperBound;
	private final boolean lowerBoundDynamic;
	private final boolean upperBoundDynamic;
	private final boolean inherited;
	private final boolean vDimension;
	/**
	 * Not final because reference and inherit overwrite them after the constructor has set them.
	 */
	private String lowerBoundString;
	private String upperBoundString;
	/**
	 * Only reference sets these two, and they stay null otherwise.
	 */
	private INaturalASTOperandNode lowerBoundOperand;
	private NaturalAdditionExpression lowerBoundAddition;

	public Dimension(final int lowerBound, final int upperBound, final boolean lowerBoundDynamic,
			final boolean upperBoundDynamic, final boolean inherited, final boolean vDimension) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.lowerBoundDynamic = lowerBoundDynamic;
		this.upperBoundDynamic = upperBoundDynamic;
		this.inherited = inherited;
		this.vDimension = vDimension;
		// For bounds 1 and 10, neither dynamic, the text is "1" and "10"; a dynamic bound reads
		// "*" whatever its int.
		this.lowerBoundString = lowerBoundDynamic ? "*" : Integer.toString(lowerBound); //$NON-NLS-1$
		this.upperBoundString = upperBoundDynamic ? "*" : Integer.toString(upperBound); //$NON-NLS-1$
	}

	/**
	 * An index of a reference.
	 *
	 * @param lowerBoundString the lower bound as written
	 * @param upperBoundString the upper bound as written, the same for a single value
	 * @param lowerBoundOperand the operand of the lower bound, null for *
	 * @param lowerBoundAddition the sum of the lower bound, or null
	 */
	public static Dimension reference(final String lowerBoundString, final String upperBoundString,
			final INaturalASTOperandNode lowerBoundOperand, final NaturalAdditionExpression lowerBoundAddition) {
		// Only an exact "*" marks a bound as dynamic, and the ints come from toInt.
		final boolean lowerX = "*".equals(lowerBoundString); //$NON-NLS-1$
		final boolean upperX = "*".equals(upperBoundString); //$NON-NLS-1$
		final Dimension dimension = new Dimension(toInt(lowerBoundString), toInt(upperBoundString), lowerX, upperX,
				false, false);
		// The written text replaces the text the constructor derived, so "#I" stays "#I" instead
		// of becoming "0".
		dimension.lowerBoundString = lowerBoundString;
		dimension.upperBoundString = upperBoundString;
		dimension.lowerBoundOperand = lowerBoundOperand;
		dimension.lowerBoundAddition = lowerBoundAddition;
		return dimension;
	}

	private static int toInt(final String bound) {
		try {
			return Integer.parseInt(bound.trim());
		} catch (NumberFormatException e) {
			// Text that is no integer, such as "*" or "#I", yields 0. Spaces are trimmed first, so
			// " 3 " yields 3.
			return 0;
		}
	}

	/** @return a copy marked as coming from a group above the field */
	public Dimension inherit() {
		final Dimension dimension = new Dimension(lowerBound, upperBound, lowerBoundDynamic, upperBoundDynamic, true,
				vDimension);
		// The strings are copied but not the operand or sum, so on the copy isLowerBoundReference
		// and isLowerBoundAdditionExpression are false.
		dimension.lowerBoundString = lowerBoundString;
		dimension.upperBoundString = upperBoundString;
		return dimension;
	}

	@Override
	public int getLowerBound() {
		return lowerBound;
	}

	@Override
	public int getUpperBound() {
		return upperBound;
	}

	@Override
	public int getOccurences() {
		return upperBound - lowerBound + 1;
	}

	@Override
	public boolean isLowerBoundDynamic() {
		return lowerBoundDynamic;
	}

	@Override
	public boolean isUpperBoundDynamic() {
		return upperBoundDynamic;
	}

	@Override
	public boolean isInherited() {
		return inherited;
	}

	@Override
	public boolean isVDimension() {
		return vDimension;
	}

	@Override
	public boolean isXDimension() {
		return lowerBoundDynamic || upperBoundDynamic;
	}

	@Override
	public String getLowerBoundString() {
		return lowerBoundString;
	}

	@Override
	public INaturalASTOperandNode getLowerBoundOperandNode() {
		return lowerBoundOperand;
	}

	@Override
	public boolean isLowerBoundReference() {
		// A sum counts as an addition rather than a reference, and a constant operand counts as
		// neither, so only a single non-constant operand is a reference.
		return lowerBoundOperand != null && lowerBoundAddition == null
				&& !(lowerBoundOperand.getReference() instanceof INaturalASTSimpleConstantReferenceNode);
	}

	@Override
	public boolean isLowerBoundAdditionExpression() {
		return lowerBoundAddition != null;
	}

	@Override
	public NaturalAdditionExpression getLowerBoundAdditionExpression() {
		return lowerBoundAddition;
	}

	@Override
	public String toString() {
		// Equal texts print once: "3" and "3" give 3, while "1" and "*" give 1:*.
		return lowerBoundString.equals(upperBoundString) ? lowerBoundString
				: lowerBoundString + ":" + upperBoundString; //$NON-NLS-1$
	}
}
