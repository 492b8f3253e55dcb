/*
 * A group node of DEFINE DATA that is also a data definition group, giving its array dimensions
 * and whether isXArray holds.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionGroup;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;

/**
 * A group of DEFINE DATA.
 */
public interface INaturalASTSymbolGroupNode extends INaturalASTSymbolBaseNode, INaturalDataDefinitionGroup {

	IArrayDimensionDefinition getArrayDimensionDefinition();

	boolean isXArray();
}
