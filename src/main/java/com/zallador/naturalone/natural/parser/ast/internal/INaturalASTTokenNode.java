/*
 * Wraps one editor token of a statement that is not an operand.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

/**
 * A token of a statement that is no operand, such as a keyword.
 */
public interface INaturalASTTokenNode extends INaturalASTNode {

	ITokenForEditor getToken();
}
