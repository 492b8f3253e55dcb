package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The indices given with a reference.
 */
public interface INaturalASTArrayIndicesNode extends INaturalASTNode {
}
