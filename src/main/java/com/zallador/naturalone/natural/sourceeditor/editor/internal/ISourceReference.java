/*
 * Pairs the AST node at an offset with its editor range-indicator region.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import com.zallador.naturalone.natural.parser.internal.INode;

import org.eclipse.jface.text.IRegion;

public interface ISourceReference {
	IRegion getRangeIndicator();

	INode getASTNode();
}
