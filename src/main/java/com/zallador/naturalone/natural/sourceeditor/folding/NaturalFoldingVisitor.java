/*
 * Builds the folding regions for a Natural source editor by walking a parsed syntax tree and
 * turning qualifying multi-line nodes into projection annotations. The caller passes the current
 * annotations and the document to process, which visits the tree. Each visit method checks a
 * preference flag, skips nodes that are not from the root source or that fit on one line, and
 * hands the node to addToNewAnnotations. That method reuses an equal existing annotation, or else
 * creates a new one whose position is widened to the end of its last line, allowing at most one
 * new region per start line. After the walk the caller's list holds only the old annotations that
 * nothing matched, and the returned map holds the new ones with their positions.
 */
package com.zallador.naturalone.natural.sourceeditor.folding;

import com.zallador.naturalone.natural.common.parser.external.ESourceFragment;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalBlockNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class NaturalFoldingVisitor extends NaturalASTVisitor implements IPropertyChangeListener
{
	private boolean foldComment;
	private boolean foldStatements;
	private boolean foldBlockStatements;
	/**
	 * foldDefineData, foldDefineDataAreas and foldDefineDataGroups stay false until
	 * initPreferences runs, from install or from a property change. The constructor does not set
	 * them.
	 */
	private boolean foldDefineData;
	private boolean foldDefineDataAreas;
	private boolean foldDefineDataGroups;
	private IDocument document;
	/**
	 * Annotations from before this pass, keyed by themselves so that a lookup with an equal new
	 * annotation returns the existing instance. Entries still here after the walk are given back
	 * to the caller. The field is null outside process.
	 */
	private HashMap<NaturalProjectionAnnotation, NaturalProjectionAnnotation> currentAnnotations;
	private HashMap<NaturalProjectionAnnotation, Position> newAnnotations;
	private ArrayList<Integer> expandedAnnotationOffsets;
	/**
	 * Document lines on which a new annotation already starts during the current pass, so that
	 * only one new region is created per line.
	 */
	private ArrayList<Integer> newLines;
	private ITokenProvider tokenProvider;
	/**
	 * Shared by every cloneWithoutSubtrees call in one pass, and dropped when process ends.
	 */
	private Map<INode, INode> cloneMap;

	/**
	 * Reads only the three top-level folding switches. The DEFINE DATA flags remain false until
	 * install or a property change runs initPreferences.
	 */
	public NaturalFoldingVisitor()
	{
		this.foldComment = NaturalPreferenceContext.getPreferenceStore() //
				.getBoolean("source.editor.syntax.folding.comments");
		this.foldStatements = NaturalPreferenceContext.getPreferenceStore() //
				.getBoolean("source.editor.syntax.folding.statements");
		this.foldBlockStatements = NaturalPreferenceContext.getPreferenceStore() //
				.getBoolean("source.editor.syntax.folding.statements.blocks");
	}
	
	/**
	 * Must run before process for DEFINE DATA folding to take effect, because it computes those
	 * flags. The listener keeps all flags in step afterwards, and uninstall removes it again.
	 */
	public void install(ProjectionViewer viewer)
	{
		IPreferenceStore store = NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
		initPreferences();
		store.addPropertyChangeListener(this);
	}

	/**
	 * Rebuilds the per-pass state, visits the tree, then rewrites currentAnnotations in place. The
	 * list ends up holding only the old annotations that no new node matched, which the caller can
	 * remove, while the returned map holds the annotations to add. A null node visits nothing, so
	 * every old annotation is handed back and the map is empty.
	 */
	public HashMap<NaturalProjectionAnnotation, Position> process(INaturalASTNode node,
			final ArrayList<NaturalProjectionAnnotation> currentAnnotations, final IDocument document, ITokenProvider tokenProvider)
	{
		this.document = document;
		this.currentAnnotations = new HashMap<NaturalProjectionAnnotation, NaturalProjectionAnnotation>();
		newAnnotations = new HashMap<NaturalProjectionAnnotation, Position>();
		expandedAnnotationOffsets = new ArrayList<Integer>();
		newLines = new ArrayList<Integer>();
		
		this.tokenProvider = tokenProvider;
		cloneMap = new HashMap<INode, INode>();
		for (NaturalProjectionAnnotation annotation : currentAnnotations)
		{
			this.currentAnnotations.put(annotation, annotation);
		}
		
		if (node != null)
		{
			node.accept(this);
		}
		
		cloneMap = null;
		
		// The caller's list is cleared and refilled, so it must be mutable.
		currentAnnotations.clear();
		currentAnnotations.addAll(this.currentAnnotations.values());
		this.currentAnnotations = null;
		
		return newAnnotations;
	}
	
	/**
	 * For each recorded offset, marks as expanded every new annotation whose partition covers that
	 * offset, with the end inclusive. For example, offset 150 matches a partition at 100 with
	 * length 50. One offset can expand several nested annotations.
	 */
	private void expandParentsOfExpandedChild()
	{
		Set<NaturalProjectionAnnotation> pojectionSet = newAnnotations.keySet();
		Object[] objects = pojectionSet.toArray();
		int currentOffset;
		NaturalProjectionAnnotation currentAnnotation = null;
		for (Integer integer : expandedAnnotationOffsets)
		{
			currentOffset = integer.intValue();
			for (Object currentObject : objects)
			{
				currentAnnotation = (NaturalProjectionAnnotation) currentObject;
				INode node = currentAnnotation.getNode();
				IPartition partition = getPartition(node);
				if (currentOffset >= partition.getOffset() 
						&& currentOffset <= partition.getOffset() + partition.getLength())
				{
					currentAnnotation.markExpanded();
				}
			}
		}
		
	}
	
	
	public void uninstall()
	{
		IPreferenceStore store = NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
		store.removePropertyChangeListener(this);
	}

	/**
	 * Only DEFINE DATA statements fold here, and only when both the statement switch and the
	 * DEFINE DATA switch are on; all other statements fall to the default case. Returning true
	 * lets the walk continue into children, as in every visit method here.
	 */
	public boolean visit(INaturalASTStatementNode node)
	{
		boolean isFolding = false;
		if (this.foldStatements && !externalSource(node))
		{
			switch (node.getStatement())
			{
			case DEFINE_DATA:
				if (this.foldDefineData)
				{
					isFolding = true;
				}
				break;
			default:
				break;
			}
		}
		if (isFolding && !this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
		{
			addToNewAnnotations(node);
		}
		return true;
	}
	
	/**
	 * DDM groups and DDM fields share the block-statement switch with ordinary block statements.
	 */
	public boolean visit(INaturalASTSymbolDDMGroupNode node)
	{
		if (this.foldBlockStatements && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	public boolean visit(INaturalASTSymbolDDMFieldNode node)
	{
		if (this.foldBlockStatements && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	public boolean visit(INaturalASTBlockStatementNode node)
	{
		if (this.foldBlockStatements && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	/**
	 * Views, groups and redefines use the groups switch, which initPreferences forces off unless
	 * statements, DEFINE DATA and areas are all enabled.
	 */
	public boolean visit(INaturalASTSymbolViewNode node)
	{
		if (this.foldDefineDataGroups && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}


	public boolean visit(INaturalASTSymbolGroupNode node)
	{
		if (this.foldDefineDataGroups && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}


	/**
	 * Global, global block, local, object, context, independent and parameter areas all use the
	 * areas switch.
	 */
	public boolean visit(INaturalASTGlobalNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}


	public boolean visit(INaturalASTGlobalBlockNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}

	/**
	 * Comments skip the external-source check. When the token provider splits the comment range
	 * into fragments, each fragment becomes its own candidate: single-line COMMENT fragments are
	 * skipped, but other fragment types are added even when they sit on one line. With no
	 * fragments, the whole comment folds if it spans more than one line.
	 */
	public boolean visit(INaturalASTCommentNode node)
	{
		if (this.foldComment)
		{
			ArrayList<ISourceFragmentNode> fragments = this.tokenProvider.getSourceFragments(node.getPartition());
			if (fragments.isEmpty())
			{
				if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
				{
					addToNewAnnotations(node);
				}
			}
			else
			{
				for (ISourceFragmentNode current : fragments)
				{
					if (this.singleLine(current.getPartition().getOffset(), current.getPartition().getLength())
							&& current.getType() == ESourceFragment.COMMENT)
					{
						continue;
					}

					addToNewAnnotations(current);
				}
			}
		}
		return true;
	}
	
	public boolean visit(INaturalASTLocalNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	public boolean visit(INaturalASTObjectNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}

	public boolean visit(INaturalASTContextNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	public boolean visit(INaturalASTIndependentNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}

	public boolean visit(INaturalASTParameterNode node)
	{
		if (this.foldDefineDataAreas && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	public boolean visit(INaturalASTSymbolRedefineNode node)
	{
		if (this.foldDefineDataGroups && !externalSource(node))
		{
			if (!this.singleLine(node.getPartition().getOffset(), node.getPartition().getLength()))
			{
				addToNewAnnotations(node);
			}
		}
		return true;
	}
	
	/**
	 * Each matching key sets its flag from the string form of the new value, so anything other
	 * than "true" (ignoring case) turns the flag off. A null value leaves the flag unchanged.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		final String key = event.getProperty();
		if ("source.editor.syntax.folding.comments".equals(key))
		{
			Object newValue = event.getNewValue();
			if (newValue != null)
			{
				this.foldComment = Boolean.valueOf(newValue.toString()).booleanValue();
			}
		}
		if ("source.editor.syntax.folding.statements".equals(key))
		{
			Object newValue = event.getNewValue();
			if (newValue != null)
			{
				this.foldStatements = Boolean.valueOf(newValue.toString()).booleanValue();
			}
		}
		if ("source.editor.syntax.folding.statements.blocks".equals(key))
		{
			Object newValue = event.getNewValue();
			if (newValue != null)
			{
				this.foldBlockStatements = Boolean.valueOf(newValue.toString()).booleanValue();
			}
		}
		if ("source.editor.syntax.folding.statements.define.data".equals(key))
		{
			Object newValue = event.getNewValue();
			if (newValue != null)
			{
				this.foldDefineData = Boolean.valueOf(newValue.toString()).booleanValue();
			}
		}
		if ("source.editor.syntax.folding.statements.define.data.areas".equals(key))
		{
			Object newValue = event.getNewValue();
			if (newValue != null)
			{
				this.foldDefineDataAreas = Boolean.valueOf(newValue.toString()).booleanValue();
			}
		}
		if ("source.editor.syntax.folding.statements.define.data.areas.groups".equals(key))
		{
			Object newValue = event.getNewValue();
			if (newValue != null)
			{
				this.foldDefineDataGroups = Boolean.valueOf(newValue.toString()).booleanValue();
			}
		}
		// This runs for every event. initPreferences takes the three DEFINE DATA flags from the
		// preference store again and applies the parent-to-child cascade, so for those keys the
		// store's value decides the result.
		initPreferences();
	}

	/**
	 * AST nodes are stored as subtree-free clones made through the shared clone map; fragments are
	 * stored as they are.
	 */
	@SuppressWarnings("deprecation")
	private void addToNewAnnotations(final INode nodeIn)
	{
		INode node = nodeIn;
		if (!(nodeIn instanceof ISourceFragmentNode))
		{
			node = nodeIn.cloneWithoutSubtrees(cloneMap);
		}

		final NaturalProjectionAnnotation naturalProjectionAnnotation = 
				new NaturalProjectionAnnotation(node, getNumberOfLines(node), getLength(node));
		
		// An equal annotation from before the pass is kept. Taking it out of currentAnnotations
		// stops it from being returned for removal. It only receives the fresh node, so its
		// position and collapsed state stay untouched, and it is not added to newAnnotations.
		final NaturalProjectionAnnotation pa = currentAnnotations.remove(naturalProjectionAnnotation);
		if (pa != null)
		{
			pa.setNode(node);
		}
		else
		{
			IPartition partition = getPartition(node);
			int offset = partition.getOffset();
			// Only the first new annotation starting on a given line is added, and later nodes
			// starting on that line are dropped, for example a group and its first child written
			// on the same line.
			if (!annotationLineExists(offset))
			{
				final int length = partition.getLength();
				int partitionIncrement = increasePartitionLength(node);
				// The position runs to the end of the last line, delimiter included, so the fold
				// hides whole lines.
				final Position newPosition = new Position(offset, (length + partitionIncrement));
				boolean collapse = false;
				// Header fragments start collapsed; every other annotation starts expanded.
				collapse = collapseAnnotation(node);
				if (collapse)
				{
					naturalProjectionAnnotation.markCollapsed();
				}
				newAnnotations.put(naturalProjectionAnnotation, newPosition);
			}
		}
	}

	/**
	 * Records the line of the offset the first time it is seen and reports whether it was already
	 * recorded. A bad offset answers false without recording anything, so such a node is still
	 * added.
	 */
	private boolean annotationLineExists(int offset)
	{
		boolean isExisting = false;
		try
		{
			Integer line = Integer.valueOf(document.getLineOfOffset(offset));
			isExisting = newLines.contains(line.intValue());
			if (!isExisting)
			{
				newLines.add(line);
			}
		}
		catch (BadLocationException e)
		{
			// ignored
		}
		
		return isExisting;
	}

	private boolean collapseAnnotation(INode node)
	{
		boolean collapse = false;
		if (node instanceof ISourceFragmentNode)
		{
			ISourceFragmentNode sourceFragmentNode = (ISourceFragmentNode)node;
			if (sourceFragmentNode.getType() == ESourceFragment.HEADER)
			{
				collapse = true;
			}
		}

		return collapse;
	}

	/**
	 * Only AST nodes whose position token comes from the Root source type count as local. Every
	 * other node, source fragments included, is treated as external and is not folded by the
	 * callers that check this.
	 */
	private boolean externalSource(final INode node)
	{
		INaturalASTNode naturalASTNode = null;
		if (node instanceof INaturalASTNode)
		{
			naturalASTNode = (INaturalASTNode) node;
			ESrcType type = naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType();
			return (type != ESrcType.Root);
		}

		return true;
	}
	
	/**
	 * Returns the partition length of an AST node or fragment, and 0 for any other kind of node.
	 */
	private int getLength(INode node)
	{	
		IPartition partition = null;
		if (node instanceof ISourceFragmentNode)
		{
			partition = ((ISourceFragmentNode) node).getPartition();
		}
		else if (node instanceof INaturalASTNode)
		{
			partition = ((INaturalASTNode) node).getPartition();
		}
		
		int length = 0;
		if (partition != null)
		{
			length = partition.getLength();
		}
		
		return length;
	}
	private int getNumberOfLines(INode node)
	{	
		IPartition partition = null;
		if (node instanceof ISourceFragmentNode)
		{
			partition = ((ISourceFragmentNode) node).getPartition();
		}
		else if (node instanceof INaturalASTNode)
		{
			partition = ((INaturalASTNode) node).getPartition();
		}
		
		int lines = 0;
		if (partition != null)
		{
			try
			{
				lines = document.getNumberOfLines(partition.getOffset(), partition.getLength());
				int endline = document.getLineOfOffset(partition.getOffset()+partition.getLength());
	    		int allLines = document.getNumberOfLines(0, document.getLength());
	    		for (int i = endline+1; i < allLines; i++)
	    		{
	    			// blank lines following the partition are counted as well
	    			String currentLine = document.get(document.getLineOffset(i), document.getLineLength(i));
	    			// Stripping trailing whitespace also strips the line delimiter, so a line
	    			// holding only spaces and its line break counts as blank.
	    			String res = currentLine.replaceAll("\\s+$", "");
					if (res.isEmpty())
					{
						lines += 1;
					}
					else
					{
						return lines;
					}
	    		}
			}
			catch (BadLocationException e)
			{
				// ignored
			}
		}
		
		return lines;
	}

	/**
	 * Anything that is not an AST node is cast to a source fragment, so callers must pass one of
	 * these two kinds.
	 */
	@SuppressWarnings("deprecation")
	private IPartition getPartition(INode node)
	{
		IPartition partition = null;
		if (node instanceof INaturalASTNode) 
		{ 
			partition = ((INaturalASTNode) node).getPartition();
		}
		else
		{
			partition = ((ISourceFragmentNode) node).getPartition();
		}
		
		return partition;
	}

	/**
	 * Returns the number of characters from the partition end to the end of that line, delimiter
	 * included. Example: a partition at 100 with length 50 ends at 150; if that line starts at 140
	 * with length 30, the increment is 20 and the fold covers 100 to 170. A bad location gives 0.
	 */
	@SuppressWarnings("deprecation")
	private int increasePartitionLength(INode node)
	{
		int increment = 0;
		
		IPartition partition;
		
		try
		{
			partition = getPartition(node);
			int line = document.getLineOfOffset(partition.getOffset()+partition.getLength());
			int endLineStartOffset = document.getLineOffset(line);
			int endLineLength = document.getLineLength(line);
			
			increment = endLineStartOffset + endLineLength - (partition.getOffset()+partition.getLength());
		}
		catch (BadLocationException e)
		{
			// not handled
		}
				
		return increment;
	}

	/**
	 * Applies a parent-to-child cascade. With statements off, all three DEFINE DATA flags are
	 * false; with DEFINE DATA off, areas and groups are false; with areas off, groups is false.
	 * Each enabled level re-reads its children from the store.
	 */
	private void initPreferences()
	{
		if (foldStatements)
		{
			this.foldDefineData = NaturalPreferenceContext.getPreferenceStore() //
					.getBoolean("source.editor.syntax.folding.statements.define.data");
			this.foldDefineDataAreas = NaturalPreferenceContext.getPreferenceStore() //
					.getBoolean("source.editor.syntax.folding.statements.define.data.areas");
			this.foldDefineDataGroups = NaturalPreferenceContext.getPreferenceStore() //
					.getBoolean("source.editor.syntax.folding.statements.define.data.areas.groups");
		}
		else
		{
			this.foldDefineData = false;
			this.foldDefineDataAreas = false;
			this.foldDefineDataGroups = false;
		}
		
		//Parent groups disable the children groups
		if (foldDefineData)
		{
			this.foldDefineDataAreas = NaturalPreferenceContext.getPreferenceStore() //
					.getBoolean("source.editor.syntax.folding.statements.define.data.areas");
			this.foldDefineDataGroups = NaturalPreferenceContext.getPreferenceStore() //
					.getBoolean("source.editor.syntax.folding.statements.define.data.areas.groups");
		}
		else
		{
			this.foldDefineDataAreas = false;
			this.foldDefineDataGroups = false;
		}
		
		if (foldDefineDataAreas)
		{
			this.foldDefineDataGroups = NaturalPreferenceContext.getPreferenceStore() //
					.getBoolean("source.editor.syntax.folding.statements.define.data.areas.groups");
		}
		else
		{
			this.foldDefineDataGroups = false;
		}
	}
	
	/**
	 * A bad location counts as a single line, so the node is not folded.
	 */
	private boolean singleLine(final int offset, final int length)
	{
		boolean isSingleLine = true;
		
		int lines;
		try
		{
			lines = document.getNumberOfLines(offset, length);
			if (lines > 1)
			{
				isSingleLine = false;
			}
		}
		catch (BadLocationException e)
		{
			// ignored
		}

		return isSingleLine;
	}
}
