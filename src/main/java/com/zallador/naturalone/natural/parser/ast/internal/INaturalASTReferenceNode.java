/*
 * Common node for variable, constant and system variable references, giving symbol, format, length
 * and array flags; subtypes add the resolved definition or the constant value.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.IArrayInfo;

/**
 * What an operand refers to: a variable, a constant or a system variable.
 */
public interface INaturalASTReferenceNode extends INaturalASTNode {

	String getSymbol();

	EFormat getFormat();

	long getLength();

	int getLengthAfterDC();

	boolean isArray();

	boolean isScalar();

	/** @return the indices given with the reference; none for a reference without indices */
	IArrayInfo.IArrayIndices getArrayDimension();

	/** @return the indices given with the reference */
	IArrayInfo getArrayInfo();
}
