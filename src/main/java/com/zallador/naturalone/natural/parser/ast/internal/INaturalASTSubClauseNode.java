package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A clause of a statement, such as WITH of FIND.
 */
public interface INaturalASTSubClauseNode extends INaturalASTNode {
}
