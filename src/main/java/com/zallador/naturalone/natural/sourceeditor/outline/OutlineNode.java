/*
 * Wraps a parse node in an outline tree entry tagged with a context id. Constructing an entry with
 * an OutlineNode parent appends it to that parent's children, so the tree builds as entries are
 * created.
 */
package com.zallador.naturalone.natural.sourceeditor.outline;

import com.zallador.naturalone.natural.common.parser.external.IOutlineNode;
import com.zallador.naturalone.natural.parser.internal.INode;

import java.util.ArrayList;
import java.util.List;

public class OutlineNode implements IOutlineNode{

	private INode node;
	
	private int contextId = 0;
	
	private IOutlineNode parent;
	
	private List<IOutlineNode> children;
	
	public OutlineNode(INode node, int contextId) {
		this(null, node, contextId);
	}
	
	/**
	 * Children are registered here, so they appear in creation order; a parent that is not an
	 * OutlineNode is kept as this entry's parent but does not list it.
	 */
	public OutlineNode(IOutlineNode parent, INode node, int contextId) {
		this.parent = parent;
		this.node = node;
		this.contextId = contextId;
		if(parent instanceof OutlineNode) {
			((OutlineNode)parent).addChild(this);
		}
	}
	
	@Override
	public int getContextId() {
		return contextId;
	}
	
	@Override
	public INode getNode() {
		return node;
	}

	@Override
	public void setNode(INode node) {
		this.node =  node;
	}
	
	/**
	 * Hashes on the wrapped node alone, which agrees with equals because equal entries wrap equal
	 * nodes; entries for one node in different contexts share a bucket.
	 */
	@Override
	public int hashCode() {
		return node.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
            return true;
        }
		if(!(o instanceof IOutlineNode)) {
			return false;
		}
		boolean equals = false;
		IOutlineNode outlineNode = (IOutlineNode) o;
		equals = outlineNode.getNode().equals(getNode());
		if(equals) {
			equals = outlineNode.getContextId()==getContextId();
		}
		return equals;
	}
	
	@Override
	public String toString() {
		return getContextId()+"::"+node.toString();
	}
	
	@Override
	public IOutlineNode getParent() {
		return parent;
	}
	
	/**
	 * Stays null until the first child is added, rather than being an empty list.
	 */
	@Override
	public List<IOutlineNode> getChildren() {
		return children;
	}
	
	private void addChild(IOutlineNode node) {
		if(children == null) {
			children = new ArrayList<IOutlineNode>();
		}
		children.add(node);
	}

}
