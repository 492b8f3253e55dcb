/*
 * A lookup result for a reference that also gives the operand found there.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A lookup whose offset lies on a reference.
 */
public interface INaturalASTVariableReferenceLookupResult extends INaturalASTVariableLookupResult {

	INaturalASTLayerOperandPosition getOperandPosition();
}
