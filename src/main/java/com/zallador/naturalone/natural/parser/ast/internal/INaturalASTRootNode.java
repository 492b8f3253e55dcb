package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The root of the syntax tree: the whole source.
 */
public interface INaturalASTRootNode extends INaturalASTNode {
}
