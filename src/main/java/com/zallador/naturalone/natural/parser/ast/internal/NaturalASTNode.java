/*
 * Base of every syntax tree node, holding the child list, parent link, token range, error flag and
 * visitor dispatch. The range runs from firstToken to lastToken and grows through extendTo;
 * getPartition and toSource cut the node's text out of the source code through it. Visiting is
 * double dispatch: accept calls the subclass's dispatch, which picks the visitor overload, and
 * children are visited only when it returns true. Cloning copies a node field by field and then
 * rebuilds the child list, so copies share tokens with the original.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ISourceDescription;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.internal.SourceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of the syntax tree. It covers the tokens from its first to its last token; its token for
 * position is the token that stands for it, such as the keyword of a statement.
 */
public abstract class NaturalASTNode implements INaturalASTNode {

	private static final long serialVersionUID = 1L;

	private INode parent;
	/**
	 * Only addChild both appends and sets the child's parent; adding through the list from
	 * getChildren leaves the parent unset.
	 */
	private ArrayList<INode> children = new ArrayList<INode>();
	private ITokenForEditor firstToken;
	private ITokenForEditor lastToken;
	private ITokenForEditor tokenForPosition;
	private ITokenForEditor valueToken;
	/**
	 * Once set it is never cleared in this class.
	 */
	private boolean error;

	/**
	 * @param tokenForPosition the token that stands for the node; it is also its first and last
	 *        token until others are set
	 */
	protected NaturalASTNode(final ITokenForEditor tokenForPosition) {
		this.tokenForPosition = tokenForPosition;
		this.firstToken = tokenForPosition;
		this.lastToken = tokenForPosition;
	}

	/** Calls the visit method of the visitor that fits this kind of node. */
	protected abstract boolean dispatch(INaturalASTVisitor visitor);

	@Override
	public void accept(final INaturalASTVisitor visitor) {
		// A false return from dispatch lets a visitor skip the whole subtree.
		if (dispatch(visitor)) {
			acceptChildren(visitor);
		}
	}

	@Override
	public void acceptChildren(final INaturalASTVisitor visitor) {
		// Iterates a copy so a visitor may add or remove children while they are visited without a
		// ConcurrentModificationException; children that are no INaturalASTNode are skipped with
		// their subtrees.
		for (INode child : new ArrayList<INode>(children)) {
			if (child instanceof INaturalASTNode) {
				((INaturalASTNode) child).accept(visitor);
			}
		}
	}

	@Override
	public INode getParent() {
		return parent;
	}

	@Override
	public void setParent(final INode parent) {
		this.parent = parent;
	}

	@Override
	public List<INode> getChildren() {
		// Returns the live list, so changes to it change the node.
		return children;
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public void addChild(final INode child) {
		children.add(child);
		child.setParent(this);
	}

	public ITokenForEditor getFirstToken() {
		return firstToken;
	}

	public void setFirstToken(final ITokenForEditor firstToken) {
		this.firstToken = firstToken;
	}

	public ITokenForEditor getLastToken() {
		return lastToken;
	}

	/** Extends the node to the given token when it lies after the current last token. */
	public void extendTo(final ITokenForEditor token) {
		// The last token only moves forward within the same source, compared by identity of the
		// source description, so a token from another source never ends the range; a null token
		// leaves it alone. Example: last at offset 40, a new token at 52 in the same source
		// becomes last, one at 30 does not.
		if (token != null && (lastToken == null || (token.getSourceDescription() == lastToken.getSourceDescription()
				&& token.getOffset() > lastToken.getOffset()))) {
			lastToken = token;
		}
		if (firstToken == null) {
			firstToken = token;
		}
	}

	@Override
	public ITokenForEditor getTokenForPosition() {
		return tokenForPosition;
	}

	public void setTokenForPosition(final ITokenForEditor tokenForPosition) {
		this.tokenForPosition = tokenForPosition;
	}

	@Override
	public ITokenForEditor getValueToken() {
		return valueToken;
	}

	public void setValueToken(final ITokenForEditor valueToken) {
		this.valueToken = valueToken;
		// A value token also stretches the node, so the partition includes it.
		extendTo(valueToken);
	}

	@Override
	public boolean isError() {
		return error;
	}

	/** Marks this node and the nodes above it as holding an error. */
	public void setError() {
		error = true;
		// Propagation stops at the first parent that is no NaturalASTNode.
		if (parent instanceof NaturalASTNode) {
			((NaturalASTNode) parent).setError();
		}
	}

	@Override
	public IPartition getPartition() {
		// A node with no first token has an empty partition at offset 0 with no source
		// description.
		if (firstToken == null) {
			return new Partition(0, 0, 0, null);
		}
		// A last token ending before the first one starts would give a negative length, so it is
		// clamped to 0; first at 100, last at 120 with length 5 gives offset 100 and length 25.
		final int end = lastToken.getOffset() + lastToken.getLength();
		return new Partition(firstToken.getOffset(), Math.max(0, end - firstToken.getOffset()), firstToken.getLine(),
				firstToken.getSourceDescription()) {
			/** @return the node's own line, from its start to the end of that line: what the outline shows of it */
			@Override
			public ISourceDescription getSourceDescription() {
				// super.getSourceDescription and getImage both read the stored description field,
				// so this override neither recurses nor changes the image; only the returned
				// description's text is cut at the first newline, so an image of IF #A = 1, a
				// newline, then WRITE becomes IF #A = 1.
				final ISourceDescription source = super.getSourceDescription();
				final String image = getImage();
				final int lineEnd = image.indexOf('\n');
				return source == null ? null : new SourceDescription(source.getSourceType(),
						lineEnd < 0 ? image : image.substring(0, lineEnd), source.getSourceName(), source.getNestedLevel());
			}
		};
	}

	@Override
	public String toSource(final boolean withChildren) {
		final IPartition partition = getPartition();
		// With children wanted, or with no first child that is a NaturalASTNode, the whole text is
		// returned.
		if (withChildren || children.isEmpty() || !(children.get(0) instanceof NaturalASTNode)) {
			return partition.getImage();
		}
		final ITokenForEditor firstChildToken = ((NaturalASTNode) children.get(0)).getFirstToken();
		// The whole text is also returned when the first child has no token, lies in another
		// source, or starts before this node, where cutting before it has no meaning.
		if (firstChildToken == null || firstChildToken.getSourceDescription() != firstToken.getSourceDescription()
				|| firstChildToken.getOffset() < partition.getOffset()) {
			return partition.getImage();
		}
		// Otherwise only the text before the first child is kept and trimmed: a node at offset 10
		// whose first child starts at 18 gives offsets 10 to 17, trimmed.
		return new Partition(partition.getOffset(), firstChildToken.getOffset() - partition.getOffset(),
				partition.getLine(), firstToken.getSourceDescription()).getImage().trim();
	}

	@Override
	public INode deepClone() {
		// The copy keeps the original's parent and tokens, as clone copies fields; each child
		// clone is attached through addChild, which points its parent at the copy.
		final NaturalASTNode copy = (NaturalASTNode) cloneWithoutSubtrees(null);
		for (INode child : children) {
			copy.addChild(child.deepClone());
		}
		return copy;
	}

	@Override
	public INode cloneWithoutSubtrees(final Map<INode, INode> map) {
		final NaturalASTNode copy;
		try {
			// Object.clone copies field by field, so without the reset below the copy would share
			// the children list.
			copy = (NaturalASTNode) clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		copy.children = new ArrayList<INode>();
		// The map records each original against its copy, so a caller can redirect links between
		// nodes after cloning.
		if (map != null) {
			map.put(this, copy);
		}
		return copy;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + (tokenForPosition != null ? tokenForPosition.getImage() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A range of a source.
	 */
	public static class Partition implements IPartition {

		private final int offset;
		private final int length;
		private final int line;
		private final ISourceDescription sourceDescription;

		public Partition(final int offset, final int length, final int line,
				final ISourceDescription sourceDescription) {
			this.offset = offset;
			this.length = length;
			this.line = line;
			this.sourceDescription = sourceDescription;
		}

		@Override
		public int getOffset() {
			return offset;
		}

		@Override
		public int getLength() {
			return length;
		}

		@Override
		public int getLine() {
			return line;
		}

		@Override
		public String getImage() {
			if (sourceDescription == null || sourceDescription.getSourceCode() == null) {
				return ""; //$NON-NLS-1$
			}
			final String code = sourceDescription.getSourceCode();
			// Both ends are clamped to the code length, so a range past the end gives a shorter or
			// empty text instead of an exception: code of length 20 with offset 18 and length 5
			// gives characters 18 and 19.
			return code.substring(Math.min(offset, code.length()), Math.min(offset + length, code.length()));
		}

		@Override
		public ISourceDescription getSourceDescription() {
			return sourceDescription;
		}
	}
}
