package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The statement that ends a block, such as END-IF.
 */
public interface INaturalASTBlockStatementEndNode extends INaturalASTStatementNode {
}
