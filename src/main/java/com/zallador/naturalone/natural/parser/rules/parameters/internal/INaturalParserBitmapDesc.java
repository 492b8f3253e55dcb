/*
 * Describes a bitmap element by its placement on the map and an operand giving its file name.
 */
package com.zallador.naturalone.natural.parser.rules.parameters.internal;

import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;

/**
 * A bitmap of a SET KEY statement.
 */
public interface INaturalParserBitmapDesc extends INaturalParserGUIPositionDesc {

	INaturalASTOperandNode getFileName();
}
