package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The source text of a map processing rule.
 */
public interface INaturalASTRuleTextNode extends INaturalASTNode {
}
