/*
 * A field node of DEFINE DATA that is also a data definition field. It redeclares the field
 * getters and isGroup, so one type serves both the syntax tree and the definition interfaces.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionField;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;

/**
 * A field of DEFINE DATA.
 */
public interface INaturalASTSymbolFieldNode extends INaturalASTSymbolBaseNode, INaturalDataDefinitionField {

	EFormat getFormat();

	long getLength();

	int getLengthAfterDC();

	boolean isDynamic();

	boolean isXArray();

	boolean isGroup();

	IArrayDimensionDefinition getArrayDimensionDefinition();
}
