package com.zallador.naturalone.natural.parser.internal;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A node of a tree built from a Natural source: the syntax tree or the source fragments.
 */
public interface INode extends Serializable, Cloneable {

	INode getParent();

	void setParent(INode parent);

	List<INode> getChildren();

	boolean hasChildren();

	void addChild(INode child);

	/**
	 * @return a copy of this node and its subtree
	 */
	INode deepClone();

	/**
	 * Copies this node without its children. The map, when given, receives the original as key
	 * and the copy as value.
	 */
	INode cloneWithoutSubtrees(Map<INode, INode> map);
}
