/*
 * Base of all statement nodes; getStatement gives the statement kind.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.EStatement;

/**
 * A statement.
 */
public interface INaturalASTStatementNode extends INaturalASTNode {

	EStatement getStatement();
}
