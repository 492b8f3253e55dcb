/*
 * Gives every visit overload a fixed boolean answer chosen at construction, so subclasses need
 * override only the node kinds they care about. The six statement kinds forward through
 * visit(INaturalASTStatementNode), so overriding that one method changes them all at once, while
 * an override of a specific kind still wins for that kind. Every other overload returns the field
 * itself and never falls back to visit(INaturalASTNode), so overriding that general method does
 * not reach them.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A visitor whose visit methods all return the same answer: whether the children are visited.
 * The kinds of statements that have a visit method of their own go to visit(INaturalASTStatementNode)
 * unless it is overridden. Subclasses override the visit methods of the nodes they handle.
 */
public class NaturalASTVisitor implements INaturalASTVisitor {

	/**
	 * Final and set once by the constructor, so a plain instance gives the same answer for every
	 * node; a visitor that decides per node must override the matching visit methods.
	 */
	private final boolean visitChildren;

	/** A visitor that visits all nodes. */
	public NaturalASTVisitor() {
		this(true);
	}

	/**
	 * @param visitChildren what the visit methods return unless overridden
	 */
	public NaturalASTVisitor(final boolean visitChildren) {
		this.visitChildren = visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTNode naturalASTNode) {
		// Returns the field directly; the specific overloads below never call this one, so
		// overriding it affects only calls whose argument has this static type.
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTRootNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTStatementNode naturalASTNode) {
		// The six statement overloads below end here unless they are overridden themselves, so an
		// override of this method also sees block, block end, input, write, rulevar and set key
		// nodes.
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTBlockStatementNode naturalASTNode) {
		// The cast is required: without it overload resolution would pick this same method, whose
		// parameter is the most specific match, and the call would recurse until the stack
		// overflows.
		return visit((INaturalASTStatementNode) naturalASTNode);
	}

	@Override
	public boolean visit(final INaturalASTBlockStatementEndNode naturalASTNode) {
		// Same forwarding as for block statements, so a block end reaches the statement overload
		// unless this method is overridden.
		return visit((INaturalASTStatementNode) naturalASTNode);
	}

	@Override
	public boolean visit(final INaturalASTStatementInputNode naturalASTNode) {
		return visit((INaturalASTStatementNode) naturalASTNode);
	}

	@Override
	public boolean visit(final INaturalASTStatementWriteNode naturalASTNode) {
		return visit((INaturalASTStatementNode) naturalASTNode);
	}

	@Override
	public boolean visit(final INaturalASTStatementRulevarNode naturalASTNode) {
		return visit((INaturalASTStatementNode) naturalASTNode);
	}

	@Override
	public boolean visit(final INaturalASTStatementSetKeyNode naturalASTNode) {
		// Last of the statement kinds routed through the statement overload; another statement
		// kind joins them only if its overload makes the same cast.
		return visit((INaturalASTStatementNode) naturalASTNode);
	}

	@Override
	public boolean visit(final INaturalASTRuleTextNode naturalASTNode) {
		// From here on every overload returns the field directly, so neither the statement
		// overload nor visit(INaturalASTNode) influences rule text, comment, data definition,
		// symbol, reference or session parameter nodes.
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTCommentRootNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTCommentNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTLocalNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTParameterNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTGlobalNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTIndependentNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTContextNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTGlobalBlockNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTObjectNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolFieldNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolConstNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolDDMFieldNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolDDMGroupNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolGroupNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolRedefineNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolFillerNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSymbolViewNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTViewNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTOperandNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTReferenceNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTIdentifierReferenceNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSimpleConstantReferenceNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSystemVariableReferenceNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTArrayIndicesNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTTokenNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSubClauseNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTPositioningNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSessionParameterRootNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSessionParameterNode naturalASTNode) {
		return visitChildren;
	}

	@Override
	public boolean visit(final INaturalASTSessionParameterValueNode naturalASTNode) {
		return visitChildren;
	}
}
