package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The LOCAL section of a DEFINE DATA statement. Its value token is the name after USING, if any.
 */
public interface INaturalASTLocalNode extends INaturalASTNode {
}
