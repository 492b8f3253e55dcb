package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The session parameters (...) of a statement or an operand.
 */
public interface INaturalASTSessionParameterRootNode extends INaturalASTNode {
}
