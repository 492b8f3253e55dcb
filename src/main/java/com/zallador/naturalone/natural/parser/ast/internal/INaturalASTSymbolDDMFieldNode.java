/*
 * A field node of a view, telling whether it is a multiple value field and whether it lies in a
 * DDM periodic group.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A field of a view.
 */
public interface INaturalASTSymbolDDMFieldNode extends INaturalASTSymbolFieldNode {

	boolean isMultipleValueField();

	boolean isDefinedInDDMWithinPeriodicGroup();

	/** @return the periodic group of the view the field belongs to, or null */
	INaturalASTSymbolDDMGroupNode getNaturalASTSymbolPeriodicGroupNode();
}
