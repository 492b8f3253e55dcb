package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A constant of DEFINE DATA (CONST).
 */
public interface INaturalASTSymbolConstNode extends INaturalASTSymbolFieldNode {
}
