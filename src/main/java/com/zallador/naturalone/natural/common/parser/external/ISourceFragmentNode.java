package com.zallador.naturalone.natural.common.parser.external;

import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;

/**
 * Represents a source fragment from the Code Beautifier. These fragments are represented as Natural Nodes.
 */
public interface ISourceFragmentNode extends INode
{
	/**
	 * 
	 * @return The complete source fragment including all comment lines and all code lines.
	 */
	public IPartition getPartition();

	/**
	 * 
	 * @return The source fragment.
	 */
	public IPartition getBodyPartition();

	/**
	 * 
	 * @return The tag (which is a portion of the source fragment).
	 */
	public IPartition getTagPartition();

	/**
	 * Get the source fragment type. Allowed types are:
	 * <ul>
	 * <li>ESourceFragment.COMMENT</li>
	 * <li>ESourceFragment.HEADER</li>
	 * <li>ESourceFragment.CST_SAG</li>
	 * <li>ESourceFragment.CST_SAG_DEFINE_EXIT</li>
	 * <li>ESourceFragment.CST_SAG_END_EXIT</li>
	 * <li>ESourceFragment.CST_SAG_EXIT_POINT</li>
	 * </ul>
	 * 
	 * @return The source fragment type represented as {@link ESourceFragment}
	 */
	public ESourceFragment getType();

	/**
	 * 
	 * @return The tag as a String.
	 */
	public String getTag();

	/**
	 * 
	 * @return The end tag as an ISourceFragmentNode.
	 */
	public ISourceFragmentNode getEndFragment();
}
