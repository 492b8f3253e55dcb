package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A data area included by USING. Its value token is the name of the data area; its children are the definitions read from it.
 */
public interface INaturalASTObjectNode extends INaturalASTNode {
}
