package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * An INPUT statement.
 */
public interface INaturalASTStatementInputNode extends INaturalASTStatementNode {

	/** @return whether the statement is INPUT USING MAP */
	boolean isUsingMap();
}
