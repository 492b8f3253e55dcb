/*
 * Describes a toggle button field of an INPUT statement by the operand that names it.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;

/**
 * A toggle button.
 */
public interface INaturalParserToggleButtonDesc extends INaturalParserGUIFieldDesc {

	INaturalASTOperandNode getName();
}
