package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A comment.
 */
public interface INaturalASTCommentNode extends INaturalASTNode {
}
