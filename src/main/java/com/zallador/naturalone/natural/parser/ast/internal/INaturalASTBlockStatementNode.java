package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A statement that holds a block of statements, or a branch of such a statement (ELSE, VALUE, NONE, WHEN).
 */
public interface INaturalASTBlockStatementNode extends INaturalASTStatementNode {
}
