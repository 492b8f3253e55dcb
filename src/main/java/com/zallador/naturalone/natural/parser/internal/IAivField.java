/*
 * Describes one variable by name, format, length, digits after the decimal character, flags and an
 * optional array definition.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;

/**
 * An application independent variable (AIV, a name starting with +).
 */
public interface IAivField {

	String getName();

	EFormat getFormat();

	long getLength();

	int getLengthAfterDC();

	boolean isDynamic();

	boolean isXarray();

	IArrayDimensionDefinition getArrayDimensionDefinition();
}
