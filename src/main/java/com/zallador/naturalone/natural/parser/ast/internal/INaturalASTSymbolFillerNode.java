/*
 * A FILLER node inside a REDEFINE, giving its byte count.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A FILLER of a REDEFINE.
 */
public interface INaturalASTSymbolFillerNode extends INaturalASTSymbolBaseNode {

	int getBytes();
}
