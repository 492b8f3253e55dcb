/*
 * Folding annotation that remembers the syntax node it was built from, together with that node's
 * line count and character length at creation time. Its equality rules let NaturalFoldingVisitor
 * find, in a hash map, the old annotation that matches a freshly built one, so unchanged regions
 * keep their state.
 */
package com.zallador.naturalone.natural.sourceeditor.folding;

import com.zallador.naturalone.natural.common.parser.external.ESourceFragment;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.internal.INode;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

public class NaturalProjectionAnnotation extends ProjectionAnnotation
{
	private INode node;
	/**
	 * Fixed at construction; it includes the trailing blank lines counted by the visitor, and only
	 * the node can be replaced later.
	 */
	private int numberOfLines;
	private int length;

	public INode getNode()
	{
		return node;
	}

	public void setNode(INode node)
	{
		this.node = node;
	}

	public int getNumberOfLines()
	{
		return numberOfLines;
	}

	public int getLength()
	{
		return length;
	}

	public NaturalProjectionAnnotation(INode node, int numberOfLines, int length)
	{
		this.node = node;
		this.numberOfLines = numberOfLines;
		this.length = length;
	}
	
	/**
	 * AST nodes and source fragments never match. Otherwise the nodes must be equal, and AST nodes
	 * must also have the same partition offset and length. When this annotation holds a HEADER
	 * fragment, its line count and length must match too, so a header that changes size, trailing
	 * blank lines included, gets a fresh annotation that starts collapsed again.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof NaturalProjectionAnnotation))
		{
			return false;
		}
		NaturalProjectionAnnotation otherAnnotation = (NaturalProjectionAnnotation) o;
		INode thisNode = this.getNode();
		INode otherNode = otherAnnotation.getNode();
		if ((thisNode instanceof INaturalASTNode && otherNode instanceof ISourceFragmentNode)
				|| (thisNode instanceof ISourceFragmentNode && otherNode instanceof INaturalASTNode))
		{
			return false;
		}
		if (!thisNode.equals(otherNode))
		{
			return false;
		}
		if (thisNode instanceof INaturalASTNode && otherNode instanceof INaturalASTNode)
		{
			INaturalASTNode thisASNode = (INaturalASTNode)thisNode;
			INaturalASTNode otherASNode = (INaturalASTNode)otherNode;
			if ((thisASNode.getPartition().getOffset() != otherASNode.getPartition().getOffset()) ||
				(thisASNode.getPartition().getLength() != otherASNode.getPartition().getLength()))
			{
				return false;
			}
		}
		boolean isHeader = false;
		if (this.getNode() instanceof ISourceFragmentNode)
		{
			ISourceFragmentNode fragmentNode = (ISourceFragmentNode)this.getNode();
			isHeader = (fragmentNode.getType() == ESourceFragment.HEADER);
		}
		if (isHeader && (this.getNumberOfLines() != otherAnnotation.getNumberOfLines()))
		{
			return false;
		}
		
		if (isHeader && this.getLength() != otherAnnotation.getLength())
		{
			return false;
		}
		
		return true;
	}

	@Override
	public String toString()
	{
		return "NaturalProjectionAnnotation [node=" + node + ", numberOfLines=" + numberOfLines + "]";
	}

	/**
	 * Uses only the node, so annotations that equals accepts share a hash as long as INode's
	 * hashCode agrees with its equals.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		return result;
	}
}
