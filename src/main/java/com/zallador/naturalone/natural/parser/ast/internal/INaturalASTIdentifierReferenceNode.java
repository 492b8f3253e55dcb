package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A reference to a variable.
 */
public interface INaturalASTIdentifierReferenceNode extends INaturalASTReferenceNode {

	/** @return the definition the reference resolves to, or null */
	INaturalASTSymbolBaseNode getSymbolNode();
}
