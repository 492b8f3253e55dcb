package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

/**
 * A node of the syntax tree of a Natural source.
 */
public interface INaturalASTNode extends INode {

	/**
	 * Calls the visit method of the visitor that fits this node and, when it returns true, visits
	 * the children.
	 */
	void accept(INaturalASTVisitor visitor);

	/** Visits the children of this node. */
	void acceptChildren(INaturalASTVisitor visitor);

	/** @return the range of the source the node covers */
	IPartition getPartition();

	/** @return the token that stands for the node, for example the keyword of a statement */
	ITokenForEditor getTokenForPosition();

	/** @return the token holding the node's value, for example the name of a data area, or null */
	ITokenForEditor getValueToken();

	/** @return whether a message was reported inside the node */
	boolean isError();

	/**
	 * @param withChildren whether the text of the children is part of it
	 * @return the source text of the node
	 */
	String toSource(boolean withChildren);
}
