package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.common.parser.external.ESourceFragment;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ISourceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class represents a fragment inside a Natural Source.
 */
public class SourceFragmentNode implements ISourceFragmentNode
{
	/**
	 * Immutable offset/length pair. Line, column, image and source description are not tracked and
	 * return -1, -1, "" and null. Equality and hash use only offset and length.
	 */
	private static class Partition implements IPartition
	{

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + length;
			result = prime * result + offset;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			// Because classes are compared exactly, another IPartition implementation with the
			// same offset and length is never equal to a Partition.
			if (getClass() != obj.getClass())
			{
				return false;
			}
			Partition other = (Partition) obj;
			if (length != other.length)
			{
				return false;
			}
			if (offset != other.offset)
			{
				return false;
			}
			return true;
		}

		private int	offset;
		private int	length;

		/**
		 * Create a partition
		 * 
		 * @param offset
		 * @param length
		 */
		private Partition(int offset, int length)
		{
			super();
			this.offset = offset;
			this.length = length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.parser.internal.IPartition#getOffset()
		 */
		@Override
		public int getOffset()
		{
			return offset;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.parser.internal.IPartition#getLength()
		 */
		@Override
		public int getLength()
		{
			return length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.parser.internal.IPartition#getLine()
		 */
		@Override
		public int getLine()
		{
			return -1;
		}

		public int getColumn()
		{
			return -1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.parser.internal.IPartition#getImage()
		 */
		@Override
		public String getImage()
		{
			return "";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.parser.internal.IPartition#getSourceDescription()
		 */
		@Override
		public ISourceDescription getSourceDescription()
		{
			return null;
		}
	}

	private static final long	serialVersionUID	= 4602168064100009674L;

	/** global id to identify each source fragment identically */
	private static int	id	=	0;	/* one source could have and probably will have several areas (fragments) */

	/** type of source fragment */
	private ESourceFragment	type;

	/** partition of the line */
	private IPartition		partition;

	/** instance id */
	private int						myId	=	0;	/* will be unique by getting id from static id */

	/** tag that identifies the type (* >Natural Source Header, **SAG EXIT POINT, etc) */
	private String			areaTag			=	"";	/* tag description - start of the line with tag tag */

	/** partition of the tag inside the line, if exists */
	private IPartition	tagPartition;				// just defined once even if the line has more than one tag

	/** tree children node list */
	private ArrayList<INode> children	=	new ArrayList<INode>();

	/**
	 * Set only through setEndFragment. When it is non-null, getBodyPartition strips the begin and
	 * end tags from the range.
	 */
	ISourceFragmentNode		sourceFragmentNodeEnd			= null;									// reference to end source fragment in case
																											// of same source fragmentes one is the
																											// end and the other is the begin

	/**
	 * Constructor
	 * 
	 * @param type
	 * @param offset
	 * @param areaTag
	 */
	public SourceFragmentNode(ESourceFragment type, int offset, String areaTag)
	{
		// Post-increment of the static counter: after initId the first node gets id 0 and the next
		// gets id 1.
		setId(id++);							// assign a unique identifier
		this.type = type;
		// Partition is immutable, so setLength later replaces this zero-length partition instead
		// of changing it.
		partition = new Partition(offset, 0);	// partition with length 0. It will be completed with setLength()
		this.areaTag = areaTag;
	}

	/**
	 * resets static id
	 */
	public static void initId()
	{
		// After a reset, new nodes can repeat the ids of nodes that already exist. Those nodes
		// compare equal if their other compared fields also match.
		id = 0;
	}

	/**
	 * Set partition of the tag if found during parsing.
	 * 
	 * @param offset
	 * @param length
	 */
	public void setTagPartition(int offset, int length)
	{
		// just define it once. Could be any line partition with valid tag
		if (tagPartition == null)
		{
			// The first call wins and later calls are ignored.
			tagPartition = new Partition(offset, length);
		}
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.parser.internal.INode#addChild(com.zallador.naturalone.natural.parser.internal.INode)
	 */
	public void addChild(INode child)
	{
		children.add(child);
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.parser.internal.INode#getChildren()
	 */
	public List<INode> getChildren()
	{
		return children;
	}

	/**
	 * Returns instance id to ensure everyone gets a different one.
	 * 
	 * @return integer value
	 */
	private int getId()
	{
		return myId;
	}

	public INode getParent()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.common.parser.external. ISourceFragmentNode#getPartition()
	 */
	@Override
	public IPartition getPartition()
	{
		return partition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.common.parser.external. ISourceFragmentNode#getBodyPartition()
	 */
	@Override
	public IPartition getBodyPartition()
	{
		IPartition	result	=	null;
		if (sourceFragmentNodeEnd != null)
		{
			// Example: offset 100, length 80, a 24-character tag and an end fragment of length 26
			// give a body at offset 124 with length 80 - 26 - 24 + 2 = 32.
			int offset = partition.getOffset() + areaTag.length();
			int length = partition.getLength() - sourceFragmentNodeEnd.getPartition().getLength() - areaTag.length() + 2; // 2 are for
																																																	// eol and blank (not part
																																																	// of the area tag)
			result = new Partition(offset, length);
		}
		else
		{
			// Without an end fragment the body is the whole fragment, returned as the same
			// partition object.
			result = partition;
		}
		return result;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.common.parser.external. ISourceFragmentNode#getTag()
	 */
	@Override
	public String getTag()
	{
		return areaTag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.common.parser.external. ISourceFragmentNode#getTagPartition()
	 */
	public IPartition getTagPartition()
	{
		return tagPartition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.common.parser.external. ISourceFragmentNode#getType()
	 */
	@Override
	public ESourceFragment getType()
	{
		return type;
	}

	/**
	 * @return true when children exists. Otherwise, false
	 */
	public boolean hasChildren()
	{
		return children.size() > 0;
	}

	/**
	 * Sets instance Id
	 * 
	 * @param id
	 */
	private void setId(int id)
	{
		myId = id;
	}

	/**
	 * For non-headers the partition is part of the hash, and setLength replaces it. Do not call
	 * setLength on such a node while it is a key in a hash-based collection. A header's hash does
	 * not depend on its length.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((areaTag == null) ? 0 : areaTag.hashCode());
		result = prime * result + myId;

		if (type != ESourceFragment.HEADER)
		{
			// the partition of a header is not part of the hash code
			if (partition != null)
			{
				result = prime * result + partition.hashCode();
			}
		}

		result = prime * result + ((tagPartition == null) ? 0 : tagPartition.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}

		SourceFragmentNode other = (SourceFragmentNode) obj;

		// the partition is not compared for headers; the unique id distinguishes them
		boolean isHeader = other.getType() == ESourceFragment.HEADER;

		// The id is compared first, so nodes with different ids are never equal even when their
		// ranges match.
		if (myId != other.myId)
		{
			return false;
		}
		// The partition check is skipped when the other node is a header. Because types must also
		// match, this skips it for header pairs only.
		if (partition == null)
		{
			if (other.partition != null)
			{
				return false;
			}
		}
		else if (!isHeader)
		{
			if (!partition.equals(other.partition))
			{
				return false;
			}
		}
		if (tagPartition == null)
		{
			if (other.tagPartition != null)
			{
				return false;
			}
		}
		else if (!tagPartition.equals(other.tagPartition))
		{
			return false;
		}
		if (type != other.type)
		{
			return false;
		}
		return true;
	}

	/**
	 * does nothing because there is no parent for this node
	 */
	public void setParent(INode parent)
	{
	}

	/**
	 * @param length
	 */
	public void setLength(int length)
	{
		// Keeps the offset and replaces the immutable partition with the new length.
		partition = new Partition(partition.getOffset(), length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "SourceFragmentNode [type=" + type + ", offset=" + partition.getOffset() + ", length=" + partition.getLength() +
				", Id=" + getId() + "]";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.common.parser.external. ISourceFragmentNode#getEndFragment()
	 */
	@Override
	public ISourceFragmentNode getEndFragment()
	{
		return sourceFragmentNodeEnd;
	}

	/**
	 * Sets end fragment in case of source fragments in which the end delimiter (ex *<Natural Source Header" is
	 * the same text as the begin one.
	 * 
	 * @param fragmentEndNode
	 */
	public void setEndFragment(ISourceFragmentNode fragmentEndNode)
	{
		sourceFragmentNodeEnd = fragmentEndNode;
	}

	/**
	 * nop
	 */
	public INode deepClone()
	{
		return null;
	}

	/**
	 * clone without children. This fragment is not part of the tree
	 */
	public INode cloneWithoutSubtrees(Map<INode, INode> map)
	{
		SourceFragmentNode	node	=	null;

		try
		{
			// The shallow copy keeps myId, both partitions and the end fragment, so it compares
			// equal to the original.
			node = (SourceFragmentNode) clone();
		}
		catch (CloneNotSupportedException e)
		{
			// won't happen
			throw new InternalError();
		}

		// The copy shares the original's children list, so the reference is dropped rather than
		// cleared. Clearing it would empty the original's children too.
		node.children = null;				// no children by now

		return node;
	}
}
