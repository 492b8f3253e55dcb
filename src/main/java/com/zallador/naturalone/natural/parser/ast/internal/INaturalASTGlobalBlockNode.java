package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The WITH block of a GLOBAL USING section.
 */
public interface INaturalASTGlobalBlockNode extends INaturalASTNode {
}
