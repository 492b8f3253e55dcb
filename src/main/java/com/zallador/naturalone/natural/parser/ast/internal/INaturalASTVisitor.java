/*
 * Double-dispatch visitor for the syntax tree: a node's accept calls the overload for its own
 * type, and the returned boolean decides whether its children are visited. There is one overload
 * per node interface, so every implementation must provide them all and can prune a subtree by
 * returning false.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * Visits the nodes of a syntax tree. Each visit method returns whether the children of the node
 * are visited too.
 */
public interface INaturalASTVisitor {

	/**
	 * Overload for the base node type. Adding a node type means adding an overload here and in
	 * every implementation.
	 */
	boolean visit(INaturalASTNode naturalASTNode);

	boolean visit(INaturalASTRootNode naturalASTNode);

	boolean visit(INaturalASTStatementNode naturalASTNode);

	boolean visit(INaturalASTBlockStatementNode naturalASTNode);

	boolean visit(INaturalASTBlockStatementEndNode naturalASTNode);

	boolean visit(INaturalASTStatementInputNode naturalASTNode);

	boolean visit(INaturalASTStatementWriteNode naturalASTNode);

	boolean visit(INaturalASTStatementRulevarNode naturalASTNode);

	boolean visit(INaturalASTStatementSetKeyNode naturalASTNode);

	boolean visit(INaturalASTRuleTextNode naturalASTNode);

	boolean visit(INaturalASTCommentRootNode naturalASTNode);

	boolean visit(INaturalASTCommentNode naturalASTNode);

	boolean visit(INaturalASTLocalNode naturalASTNode);

	boolean visit(INaturalASTParameterNode naturalASTNode);

	boolean visit(INaturalASTGlobalNode naturalASTNode);

	boolean visit(INaturalASTIndependentNode naturalASTNode);

	boolean visit(INaturalASTContextNode naturalASTNode);

	boolean visit(INaturalASTGlobalBlockNode naturalASTNode);

	/**
	 * Returning true descends into the definitions that were read from the data area.
	 */
	boolean visit(INaturalASTObjectNode naturalASTNode);

	boolean visit(INaturalASTSymbolFieldNode naturalASTNode);

	/**
	 * Const nodes are field nodes too; the overload a node reaches is fixed by its accept, so a
	 * visitor that treats all fields alike must handle this overload and the DDM field one as
	 * well.
	 */
	boolean visit(INaturalASTSymbolConstNode naturalASTNode);

	boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode);

	boolean visit(INaturalASTSymbolDDMGroupNode naturalASTNode);

	boolean visit(INaturalASTSymbolGroupNode naturalASTNode);

	boolean visit(INaturalASTSymbolRedefineNode naturalASTNode);

	boolean visit(INaturalASTSymbolFillerNode naturalASTNode);

	boolean visit(INaturalASTSymbolViewNode naturalASTNode);

	boolean visit(INaturalASTViewNode naturalASTNode);

	boolean visit(INaturalASTOperandNode naturalASTNode);

	boolean visit(INaturalASTReferenceNode naturalASTNode);

	boolean visit(INaturalASTIdentifierReferenceNode naturalASTNode);

	boolean visit(INaturalASTSimpleConstantReferenceNode naturalASTNode);

	boolean visit(INaturalASTSystemVariableReferenceNode naturalASTNode);

	boolean visit(INaturalASTArrayIndicesNode naturalASTNode);

	boolean visit(INaturalASTTokenNode naturalASTNode);

	boolean visit(INaturalASTSubClauseNode naturalASTNode);

	boolean visit(INaturalASTPositioningNode naturalASTNode);

	/**
	 * Session parameters nest as root, then parameter, then value; returning false here skips both
	 * lower levels.
	 */
	boolean visit(INaturalASTSessionParameterRootNode naturalASTNode);

	boolean visit(INaturalASTSessionParameterNode naturalASTNode);

	boolean visit(INaturalASTSessionParameterValueNode naturalASTNode);
}
