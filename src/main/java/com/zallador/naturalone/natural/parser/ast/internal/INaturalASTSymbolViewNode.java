package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinitionView;

/**
 * A view of DEFINE DATA.
 */
public interface INaturalASTSymbolViewNode extends INaturalASTSymbolBaseNode, INaturalDataDefinitionView {

	/** @return the name of the DDM */
	String getDdmSymbol();
}
