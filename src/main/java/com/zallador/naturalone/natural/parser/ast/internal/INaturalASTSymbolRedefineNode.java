/*
 * A REDEFINE node whose getParentOfRedefine gives the definition it redefines.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A REDEFINE of DEFINE DATA. Its symbol is the name of the redefined definition.
 */
public interface INaturalASTSymbolRedefineNode extends INaturalASTSymbolBaseNode {

	INaturalASTSymbolBaseNode getParentOfRedefine();
}
