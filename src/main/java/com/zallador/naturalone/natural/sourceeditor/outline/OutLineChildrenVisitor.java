/*
 * Builds the outline entries below one AST node by walking the AST with this visitor, and pairs
 * them with user-exit source fragments that the token provider reports inside comment nodes. Each
 * public entry point stores the target as mParent. processRelatives then clears mChildren and
 * re-runs the traversal. In direct mode only nodes whose parent is mParent are collected and the
 * walk does not enter them; in all-children mode every outline-valid descendant is collected. The
 * fragments gathered in mUserExits are then given the AST nodes their range covers, merged into
 * the child list, or returned on their own.
 */
package com.zallador.naturalone.natural.sourceeditor.outline;

import com.zallador.naturalone.natural.common.parser.external.ESourceFragment;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementEndNode;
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
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSubClauseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unchecked")
public class OutLineChildrenVisitor extends NaturalASTVisitor {

	/**
	 * AST nodes gathered by the latest traversal; every processRelatives call rebuilds it from
	 * empty.
	 */
	private ArrayList<INode> mChildren;
	/**
	 * User-exit fragments appended by comment visits in traversal order, each opener followed
	 * directly by its end fragment when it has one; later steps rely on that adjacency.
	 */
	private ArrayList<INode> mUserExits;
	/**
	 * Node whose children are sought; visit methods compare each node's parent with it by
	 * reference.
	 */
	private INode mParent;
	private ITokenProvider tokenProvider;
	private ITokenProvider getTokenProvider() 
	{
		return this.tokenProvider;
	}

	public OutLineChildrenVisitor(ITokenProvider tokenProvider) 
	{
		this.mChildren = new ArrayList<INode>();
		this.mUserExits = new ArrayList<INode>();
		this.mParent = null;
		this.tokenProvider = tokenProvider;
	}

	/**
	 * Orders nodes by partition start offset, ascending, so merged AST nodes and fragments follow
	 * source order. A node that is not a fragment must be an INaturalASTNode or the cast fails.
	 * Equal offsets give 0, and Collections.sort is stable, so such nodes keep their list order.
	 */
	private static class ChildrenComparator implements Comparator<INode> 
	{
		public int compare(INode o1, INode o2) {
			IPartition partition1 = null;
			IPartition partition2 = null;
			int offset1 = 0;
			int offset2 = 0;
			if (o1 instanceof ISourceFragmentNode) {
				partition1 = ((ISourceFragmentNode) o1).getPartition();				
			} else
				partition1 = ((INaturalASTNode) o1).getPartition();
			
			if (o2 instanceof ISourceFragmentNode) {
				partition2 = ((ISourceFragmentNode) o2).getPartition();				
			} else
				partition2 = ((INaturalASTNode) o2).getPartition(); 
			offset1 = partition1.getOffset();
			offset2 = partition2.getOffset();
			if (offset1 < offset2)
				return -1;
			if (offset1 > offset2)
				return 1;
			return 0;
		}
	}

	/**
	 * Set by processUserExits and cleared by processChildren; processHasChildren leaves it as it
	 * was.
	 */
	private boolean mUserExitMode;

	private boolean isUserExitMode() {
		return this.mUserExitMode;
	}

	private void setUserExitMode(boolean userExitMode) {
		this.mUserExitMode = userExitMode;
	}

	/**
	 * When true, every outline-valid descendant is collected regardless of parent and the
	 * traversal keeps descending; when false, only direct children of mParent are collected.
	 */
	private boolean mGetAllChildren;

	private boolean isGetAllChildren() {
		return this.mGetAllChildren;
	}

	private void setGetAllChildren(boolean getAllChildren) {
		this.mGetAllChildren = getAllChildren;
	}

	private INode getParent() {
		return this.mParent;
	}

	private void setParent(INode parent) {
		this.mParent = parent;
	}

	/**
	 * Checks direct AST children first, and only when there are none looks for a childless user
	 * exit inside the node's range. Example: a node with no collectable direct children but a
	 * define-exit fragment inside its partition yields true when construct protection is
	 * available.
	 */
	public boolean processHasChildren(INode node) 
	{
		boolean hasChildren = true;
		setParent(node);
		processRelatives(false);
		if (this.mChildren.size() == 0) 
		{
			hasChildren = false;
			if(getTokenProvider().isConstructProtectionAvailable())
				if (!findEmptyUserExits(false).isEmpty())
					hasChildren = true;
		}
		return hasChildren;
	}

	/**
	 * Any node that is not an AST node, including a source fragment, gets an empty array. With
	 * construct protection on and a view other than USEREXITS, children covered by a user exit are
	 * replaced by that exit and its end fragment, and childless exits in range are added.
	 */
	public INode[] processChildren(INode node, ESourceOutLine eSourceOutLine) {
		ArrayList<INode> result = new ArrayList<INode>();
		if (node instanceof INaturalASTNode) {
			setUserExitMode(false);
			setParent(node);
			processRelatives(false);
			if (getTokenProvider().isConstructProtectionAvailable() && eSourceOutLine!=ESourceOutLine.USEREXITS) {
				result = getChildrenAstAndUserExits();
			} else
				result = this.mChildren;
		}
		return result.toArray(new INode[] {});
	}

	/**
	 * Collects every user exit under the root with a full traversal in user-exit mode, then
	 * attaches to each exit the outermost AST nodes its range covers. A non-AST argument returns
	 * whatever mUserExits already holds.
	 */
	public INode[] processUserExits(INode astRootNode) {
		if (astRootNode instanceof INaturalASTNode) {
			setUserExitMode(true);
			setParent(astRootNode);
			processRelatives(true);
			addAstNodesToUserExits(true);
		}
		return this.mUserExits.toArray(new INode[] {});
	}

	@Override
	public boolean visit(INaturalASTCommentNode node) {
		// Fragments are read in direct mode, and in all-children mode only for processUserExits,
		// so the full re-traversal in getChildrenAstAndUserExits does not append fragments again.
		if ((!isGetAllChildren() || isUserExitMode())	&& getTokenProvider().isConstructProtectionAvailable()) {
			ArrayList<ISourceFragmentNode> arrayList = getTokenProvider().getSourceFragments(node.getPartition());
			if (!arrayList.isEmpty()) {
				for (ISourceFragmentNode current : arrayList)
				{
					// Only define-exit and exit-point fragments open an exit; the end fragment is
					// added right after its opener so each pair stays adjacent.
					if (current.getType() == ESourceFragment.CST_SAG_DEFINE_EXIT
							|| current.getType() == ESourceFragment.CST_SAG_EXIT_POINT) 
					{
						mUserExits.add(current);
						ISourceFragmentNode endFragment = current.getEndFragment();
						if (endFragment != null) 
							mUserExits.add(endFragment);
					}
				}
			}
		}
		// Comments are descended into only during full traversals.
		return isGetAllChildren();
	}

	@Override
	public boolean visit(INaturalASTSymbolDDMGroupNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTGlobalBlockNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTBlockStatementNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTSubClauseNode node) {
		return doChildren(node);
	}

	/**
	 * Adds node when it is outline-valid and is either a direct child of mParent or all children
	 * are wanted. After adding in direct mode it returns false, so the walk does not enter the
	 * node. A node that is not added returns true, so its subtree is still searched, though a node
	 * found there is added only if its parent is mParent.
	 */
	private boolean doChildren(INode node) {
		boolean doChildren = true;
		if (NaturalSourceEditorOutlinePage.isValidForOutline(node)
				&& (node.getParent() == getParent() || isGetAllChildren())) {
			this.mChildren.add(node);
			doChildren = isGetAllChildren();
		}
		return doChildren;
	}

	public boolean visit(INaturalASTBlockStatementEndNode node) {
		return doChildren(node);
	}

	@Override
	public boolean visit(INaturalASTStatementNode node) {
		boolean doChildren = true;
		// Precedence groups this as valid && ((directChild && (DEFINE_DATA || END_DEFINE)) ||
		// allChildren): in direct mode only those two statements are listed, and in all-children
		// mode any outline-valid statement is.
		if (NaturalSourceEditorOutlinePage.isValidForOutline(node)
				&& (node.getParent() == getParent()
						&& (node.getStatement() == EStatement.DEFINE_DATA 
								|| node.getStatement() == EStatement.END_DEFINE) || isGetAllChildren())) {
			this.mChildren.add(node);
			doChildren = isGetAllChildren();
		}
		return doChildren;
	}

	/**
	 * Returns true for DEFINE_DATA, DOEND and the END_ statements named below, and false for every
	 * other statement kind.
	 */
	private boolean isEndBlockStatement(INaturalASTStatementNode node) {
		if (node.getStatement() != EStatement.DEFINE_DATA
				&& node.getStatement() != EStatement.END_BEFORE
				&& node.getStatement() != EStatement.END_BREAK
				&& node.getStatement() != EStatement.END_BROWSE
				&& node.getStatement() != EStatement.END_DECIDE
				&& node.getStatement() != EStatement.END_DEFINE
				&& node.getStatement() != EStatement.END_ENDDATA
				&& node.getStatement() != EStatement.END_ENDFILE
				&& node.getStatement() != EStatement.END_ENDPAGE
				&& node.getStatement() != EStatement.END_ERROR
				&& node.getStatement() != EStatement.END_FILE
				&& node.getStatement() != EStatement.END_FOR
				&& node.getStatement() != EStatement.END_FIND
				&& node.getStatement() != EStatement.END_HISTOGRAM
				&& node.getStatement() != EStatement.END_IF
				&& node.getStatement() != EStatement.END_REPEAT
				&& node.getStatement() != EStatement.END_LOOP
				&& node.getStatement() != EStatement.END_NOREC
				&& node.getStatement() != EStatement.END_PARSE
				&& node.getStatement() != EStatement.END_PROCESS
				&& node.getStatement() != EStatement.END_READ
				&& node.getStatement() != EStatement.END_REPEAT
				&& node.getStatement() != EStatement.END_RESULT
				&& node.getStatement() != EStatement.END_SELECT
				&& node.getStatement() != EStatement.END_SORT
				&& node.getStatement() != EStatement.END_START
				&& node.getStatement() != EStatement.END_SUBROUTINE
				&& node.getStatement() != EStatement.END_TOPPAGE
				&& node.getStatement() != EStatement.END_TRANSACTION
				&& node.getStatement() != EStatement.END_WORK
				&& node.getStatement() != EStatement.DOEND)
			return false;
		else
			return true;
	}

	public boolean visit(INaturalASTSymbolGroupNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTSymbolConstNode node) {
		return doChildren(node);
	}

	@Override
	public boolean visit(INaturalASTSymbolFieldNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTSymbolFillerNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTSymbolRedefineNode node) {
		return doChildren(node);
	}

	@Override
	public boolean visit(INaturalASTSymbolDDMFieldNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTContextNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTGlobalNode node) {
		return doChildren(node);
	}

	public boolean visit(INaturalASTSymbolViewNode node) {
		return doChildren(node);
	}

	/**
	 * Same rule as doChildren, written inline.
	 */
	public boolean visit(INaturalASTLocalNode node) {
		boolean doChildren = true;
		if (NaturalSourceEditorOutlinePage.isValidForOutline(node)
				&& (node.getParent() == getParent() || isGetAllChildren())) {
			this.mChildren.add(node);
			doChildren = isGetAllChildren();
		}
		return doChildren;
	}

	public boolean visit(INaturalASTObjectNode node) {
		return doChildren(node);
	}

	/**
	 * Like doChildren, but an independent node is listed only when it has children of its own.
	 */
	public boolean visit(INaturalASTIndependentNode node) {
		boolean doChildren = true;
		if (NaturalSourceEditorOutlinePage.isValidForOutline(node)
				&& node.hasChildren()
				&& (node.getParent() == getParent() || isGetAllChildren())) {
			this.mChildren.add(node);
			doChildren = isGetAllChildren();
		}
		return doChildren;
	}

	public boolean visit(INaturalASTParameterNode node) {
		return doChildren(node);
	}

	/**
	 * True for block statements, for local or independent nodes that have children, and for
	 * DEFINE_DATA statements.
	 */
	private boolean isValidOutlineElement(INode current) {
		return current instanceof INaturalASTBlockStatementNode
				|| ((current instanceof INaturalASTLocalNode) && current
						.hasChildren())
				|| ((current instanceof INaturalASTIndependentNode) && current
						.hasChildren())
				|| ((current instanceof INaturalASTStatementNode) && (((INaturalASTStatementNode) current)
						.getStatement() == EStatement.DEFINE_DATA));
	}

	/**
	 * Returns the user exits that lie inside mParent's range but hold no AST children. An exit
	 * with children is skipped together with the END_EXIT fragment that follows it. When
	 * processChildNodes is set, an exit whose offset falls inside any collected node other than
	 * mParent is left out, because it lies within that node's subtree.
	 */
	private ArrayList<INode> findEmptyUserExits(boolean processChildNodes) {
		ArrayList<INode> result = new ArrayList<INode>();
		boolean add = true;
		boolean skipENDEXIT = false;
		for (INode currentAstRoot : this.mUserExits) {
			if (currentAstRoot.hasChildren()) {
				skipENDEXIT = true;
				continue;
			}
				
			if (((ISourceFragmentNode) currentAstRoot).getType() == ESourceFragment.CST_SAG_END_EXIT 
					&& skipENDEXIT) {
				skipENDEXIT = false;
				continue;
			}
			
			add = false;
			INaturalASTNode astParentNode = (INaturalASTNode) getParent();
			ISourceFragmentNode sourceFragmentNode = (ISourceFragmentNode) currentAstRoot;
			// Bounds are inclusive at both ends: with a parent at offset 100 and length 50, a
			// fragment at 150 is kept and one at 151 is not.
			if (sourceFragmentNode.getPartition().getOffset() >= astParentNode.getPartition().getOffset()
					&& sourceFragmentNode.getPartition().getOffset() <= (astParentNode.getPartition().getOffset() + astParentNode.getPartition().getLength())) 
				add = true;

			//
			// check if user exit contains a node in ast 
			//
			if (add && processChildNodes) {
				for (INode current : this.mChildren) {
					INaturalASTNode astNode = null;

					// mParent is skipped because its range covers every candidate.
					if (current == mParent)
						continue;
					astNode = (INaturalASTNode) current;
					if (sourceFragmentNode.getPartition().getOffset() >= astNode.getPartition().getOffset()
							&& sourceFragmentNode.getPartition().getOffset() <= (astNode.getPartition().getOffset() + astNode.getPartition().getLength())) {
						add = false;
						break;
					}
				}
			}
			// An END_EXIT is added only when the previous result entry is its opener, so an end
			// fragment whose opener was rejected is dropped too.
			if (add &&	(((ISourceFragmentNode) currentAstRoot).getType() != ESourceFragment.CST_SAG_END_EXIT
							|| (!result.isEmpty() && ((ISourceFragmentNode) result.get(result.size() - 1)).getEndFragment() == currentAstRoot))) 
				result.add(currentAstRoot);
		}
		return result;
	}

	/**
	 * Attaches direct children to the exits covering them and merges the two lists. If some exit
	 * is still childless, it re-traverses in all-children mode to find exits not nested in any
	 * descendant and inserts them in offset order. The re-traversal replaces mChildren with all
	 * descendants.
	 */
	private ArrayList<INode> getChildrenAstAndUserExits() {
		ArrayList<INode> childrenAstAndUserExits = new ArrayList<INode>();
		addAstNodesToUserExits(false);
		childrenAstAndUserExits = mergeAstAndUserExits();
		//
		// user exits without any AST children
		//
		if(userExitsWithoutChildren())
		{
			processRelatives(true);
			ArrayList<INode> emptyConstructUserExits = findEmptyUserExits(true);
			if(emptyConstructUserExits.size()>0)
			{
				childrenAstAndUserExits.addAll(emptyConstructUserExits);
				// Empty exits were appended at the end, so sorting by offset restores source
				// order.
				Collections.sort(childrenAstAndUserExits, new ChildrenComparator());
			}
		}
		return childrenAstAndUserExits;
	}

	/**
	 * Walks the direct children in order; a child attached to an exit is replaced, once, by that
	 * exit and its end fragment at the position of the first such child. Example: children A, B, C
	 * with B and C inside exit X give A, X, X-end.
	 */
	private ArrayList<INode> mergeAstAndUserExits() {
		ArrayList<INode> result = new ArrayList<INode>();
		boolean insideUserExit = false;
		for (INode child : this.mChildren) {
			insideUserExit = false;
			for (INode currentUserExit : this.mUserExits) {
				List<INode> userExitChildren = currentUserExit.getChildren();
				for (INode ch : userExitChildren) {
					if (child.equals(ch)) {
						insideUserExit = true;
						if (!result.contains(currentUserExit)) {
							result.add(currentUserExit);
							ISourceFragmentNode fragmentNode = (ISourceFragmentNode) currentUserExit;
							if (fragmentNode.getEndFragment() != null)
								result.add(fragmentNode.getEndFragment());
						}
					}
				}
			}
			if (!insideUserExit)
				result.add(child);
		}
		return result;
	}

	/**
	 * Precondition: mParent is set and is an INaturalASTNode; the visit methods refill mChildren
	 * through accept.
	 */
	private void processRelatives(boolean allChildren) {
		setGetAllChildren(allChildren);
		this.mChildren.clear();
		((INaturalASTNode) getParent()).accept(this);
	}

	/**
	 * Attaches to each childless opening fragment every collected node whose start offset lies
	 * within the fragment's inclusive range, except symbols in a data area. Exits that already
	 * hold children and END_EXIT fragments are left as they are. With lookupForParent, a node is
	 * attached only when hasParent is false, which keeps just the outermost nodes inside the exit.
	 */
	private void addAstNodesToUserExits(boolean lookupForParent) {
		for (INode currentUserExit : this.mUserExits) {
			if (currentUserExit.hasChildren())
				continue;
			ISourceFragmentNode sourceFragmentNode = (ISourceFragmentNode) currentUserExit;
			if (sourceFragmentNode.getType() == ESourceFragment.CST_SAG_END_EXIT)
				continue;
			for (INode child : this.mChildren) {
				INaturalASTNode astNode = (INaturalASTNode) child;
				if (!(astNode instanceof INaturalASTSymbolBaseNode && ((INaturalASTSymbolBaseNode) astNode).isInDataArea())
						&&(astNode.getPartition().getOffset() >= sourceFragmentNode.getPartition().getOffset()
						&& astNode.getPartition().getOffset() <= (sourceFragmentNode.getPartition().getOffset() + sourceFragmentNode
								.getPartition().getLength())
								&& (lookupForParent==false || (lookupForParent==true && !hasParent(sourceFragmentNode, astNode))))
								)
					currentUserExit.addChild(astNode);
			}
		}
	}

	/**
	 * Returns true when astNode's parent is the AST root, or when any ancestor is already among
	 * the exit's children; root-level nodes therefore are never attached during the user-exit
	 * lookup.
	 */
	private boolean hasParent(ISourceFragmentNode currentUserExit, INaturalASTNode astNode) {
		INode parent = astNode.getParent();
		if (parent != null) {
			if (parent instanceof INaturalASTRootNode)
				return true;
		}

		
		INode[] children = currentUserExit.getChildren().toArray(new INode[] {});
		while (parent != null) {
			for(INode current : children)
			{
				if (parent == current)
					return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * True when any opening fragment has no AST children; END_EXIT fragments are ignored.
	 */
	private boolean userExitsWithoutChildren() {
		for(INode current : this.mUserExits)
		{
			if(current.getChildren().size()==0)
			{
				if(((ISourceFragmentNode)current).getType()!= ESourceFragment.CST_SAG_END_EXIT )
					return true;
			}
		}
		return false;
	}
}
