/*
 * Extends the common definition with the format, the lengths, the dynamic and handle flags and the
 * array dimensions of a single field.
 */
package com.zallador.naturalone.natural.parser.api.definedata.external;

import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;

/**
 * A field of a DEFINE DATA statement.
 */
public interface INaturalDataDefinitionField extends INaturalDataDefinition {

	EFormat getFormat();

	long getLength();

	int getLengthAfterDC();

	boolean isDynamic();

	/** @return whether the field is a handle (HANDLE OF ...) */
	boolean isHandle();

	boolean isXArray();

	IArrayDimensionDefinition getArrayDimensionDefinition();
}
