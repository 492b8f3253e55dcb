/*
 * A group node of a view that is also a data definition group, telling whether it is periodic and
 * giving its array dimensions.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionGroup;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;

/**
 * A group of a view.
 */
public interface INaturalASTSymbolDDMGroupNode extends INaturalASTSymbolBaseNode, INaturalDataDefinitionGroup {

	boolean isPeriodicGroup();

	IArrayDimensionDefinition getArrayDimensionDefinition();
}
