package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * Holds the comments of the source.
 */
public interface INaturalASTCommentRootNode extends INaturalASTNode {
}
