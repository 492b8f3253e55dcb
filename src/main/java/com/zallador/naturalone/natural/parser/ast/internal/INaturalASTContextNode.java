package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The CONTEXT section of a DEFINE DATA statement. Its value token is the name after USING, if any.
 */
public interface INaturalASTContextNode extends INaturalASTNode {
}
