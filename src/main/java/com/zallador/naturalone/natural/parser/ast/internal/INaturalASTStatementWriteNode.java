/*
 * An output statement node that tells whether it uses a map.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * An output statement: WRITE, DISPLAY or PRINT.
 */
public interface INaturalASTStatementWriteNode extends INaturalASTStatementNode {
	boolean isUsingMap();
}
