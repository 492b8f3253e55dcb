package com.zallador.naturalone.natural.common.parser.external;

import com.zallador.naturalone.natural.parser.internal.INode;

import java.util.List;

/**
 * Represents a node in the outline tree.
 */
public interface IOutlineNode
{
	/**
	 * 
	 * @return The referenced Natural node that is contained in the outline node.
	 */
	public INode getNode();

	/**
	 * Set the Natural node.
	 * 
	 * @param node
	 *            Represents a Natural node that is contained in the outline node.
	 */
	public void setNode(INode node);

	/**
	 * Get the ID of the context. Allowed values are:
	 * <ul>
	 * <li>IContext.UNUSED_CONTEXT</li>
	 * <li>IContext.GLOBAL_CONTEXT</li>
	 * <li>IContext.EVENT_HANDLER_COMMON_CONTEXT</li>
	 * <li>IContext.EVENT_HANDLER_CDS_CONTEXT</li>
	 * <li>IContext.EVENT_HANDLER_CSSG_CONTEXT</li>
	 * </ul>
	 * 
	 * @return The ID of the context that is contained in the outline node.
	 */
	public int getContextId();

	/**
	 * 
	 * @return The parent outline node of the current node.
	 */
	public IOutlineNode getParent();

	/**
	 * 
	 * @return The child outline nodes of this current node.
	 */
	public List<IOutlineNode> getChildren();
}
