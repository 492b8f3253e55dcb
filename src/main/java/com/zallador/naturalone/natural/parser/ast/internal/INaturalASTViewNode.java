/*
 * A view reference node linked to the view's definition.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A reference to a view in a database statement.
 */
public interface INaturalASTViewNode extends INaturalASTNode {

	INaturalASTSymbolBaseNode getSymbolNode();
}
