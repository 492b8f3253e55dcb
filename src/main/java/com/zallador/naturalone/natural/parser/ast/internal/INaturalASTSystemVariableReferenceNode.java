package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A reference to a system variable.
 */
public interface INaturalASTSystemVariableReferenceNode extends INaturalASTReferenceNode {
}
