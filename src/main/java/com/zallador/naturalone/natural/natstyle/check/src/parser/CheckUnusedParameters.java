/*
 * Reports parameters declared in a Natural object's DEFINE DATA PARAMETER section that no
 * statement references, and PARAMETER USING areas none of whose fields are referenced. run walks
 * the parser's AST once with a visitor: symbol declarations seen while inside the parameter
 * section go into astNodes, and USING parameter nodes go into astUsingNodes. Each operand that
 * resolves to a symbol marks matching entries as referenced, widening the mark to enclosing views,
 * enclosing groups, nested children and redefine chains. A second pass turns the unmarked entries
 * into errors. The two lists are shared state between the visitor and the helper methods.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Both lists are cleared at the start of each run, so one instance can check several files in
 * turn.
 */
public class CheckUnusedParameters extends NATstyleCheckerParserImpl {

	private static final String MARKUSING = "markUsing";
	/**
	 * Wrappers for the symbols declared under PARAMETER, each carrying its own referenced flag.
	 */
	private ArrayList<DefineDataNode> astNodes = new ArrayList <DefineDataNode>();
	/**
	 * Wrappers for the PARAMETER USING nodes. One of these is marked referenced once any
	 * referenced field belongs to it.
	 */
	private ArrayList<DefineDataNode> astUsingNodes = new ArrayList <DefineDataNode>();
	/**
	 * Read from the markUsing property. When true, unreferenced fields that come from a data area
	 * are also reported, at the line of their USING.
	 */
	private boolean markUsing = false;

	@Override
	public void initParameterList() {
		// The array is empty, so the check registers no configurable parameters.
		setParameterList(new NATstyleParameterImpl[] {
		});
	}

	@Override
	public String run() {
		StringBuffer result = new StringBuffer();

		astNodes.clear();
		astUsingNodes.clear();

	        if (isInputFileValid()) {
			// Area and DDM objects have no code to reference parameters, so they return an empty
			// result without being walked.
			if(getNaturalObjectType().isAreaType() || getNaturalObjectType().isDDMType()) {
				return result.toString();
			}
			if (isNaturalParserError()) {
				return "";
			}
			
			try {
				// If the property cannot be read, the NATstyleException is swallowed and data area
				// fields are not reported individually.
				markUsing = getBooleanProperty(MARKUSING);
			} catch (NATstyleException e) {
				markUsing = false;
			}


			// ---------------------------------------------------------------------------------------------------------------------------------------------
			// ----------------------------------------------   R   U   N   -   S   E   C  T   I   O  N   -----------------------------------------------
			// ---------------------------------------------------------------------------------------------------------------------------------------------
			
			getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {

				// True between a PARAMETER node and the next LOCAL, GLOBAL, INDEPENDENT, CONTEXT
				// node or END-DEFINE statement. Only declarations visited while it is set are
				// collected.
				private boolean isDefineDataParameter = false;
				
				public boolean isDefineDataParameter() {
					return isDefineDataParameter;
				}

				public void setDefineDataParameter(boolean isDefineDataParameter) {
					this.isDefineDataParameter = isDefineDataParameter;
				}

				public boolean visit(INaturalASTStatementNode naturalASTNode) {

					// END-DEFINE closes the data definition, so symbols visited after it are never
					// collected as parameters.
					if ( naturalASTNode.getStatement().equals(EStatement.END_DEFINE)) {
						setDefineDataParameter(false);
					}
					return true;
				}

				// Any other data section ends the parameter section. The same reset follows for
				// GLOBAL, INDEPENDENT and CONTEXT.
				public boolean visit(INaturalASTLocalNode naturalASTNode) {
					setDefineDataParameter(false);
					return true;
				}
				
				public boolean visit(INaturalASTGlobalNode naturalASTNode) {
					setDefineDataParameter(false);
					return true;
				}

				public boolean visit(INaturalASTIndependentNode naturalASTNode) {
					setDefineDataParameter(false);
					return true;
				}

				public boolean visit(INaturalASTParameterNode naturalASTNode) {
					setDefineDataParameter(true);
					// Only a parameter node with a value token is tracked as a USING entry. An
					// inline PARAMETER block only switches collection on.
					if(naturalASTNode.getValueToken() != null) {
						astUsingNodes.add(new DefineDataNode(naturalASTNode));
					}
					return true;
				}

				public boolean visit(INaturalASTContextNode naturalASTNode) {
					setDefineDataParameter(false);
					return true;
				}

				// Constants, fields, groups and redefines are collected. Fillers are not, so a
				// filler can never be reported.
				public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
					if (isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
					if (isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
					if (isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
					if (isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
					return true;
				}

				// Marking happens during the same traversal, so setNodeReferenced can only find
				// wrappers that were collected before this operand was visited.
				public boolean visit(INaturalASTOperandNode naturalASTNode) {

						INaturalASTReferenceNode astNode = naturalASTNode.getReference();
						if (astNode instanceof INaturalASTIdentifierReferenceNode) {
							// Only identifier references resolve to a declared symbol. Other
							// reference kinds mark nothing.
							INaturalASTSymbolBaseNode feld = ((INaturalASTIdentifierReferenceNode)astNode).getSymbolNode();

							if (feld != null) {
								// Four widenings apply: the DDM view holding the field, the
								// enclosing groups, the symbol with everything nested under it,
								// and any redefine chain above it.
								setViewReferenced(feld);
								setParentGroupsReferenced(feld);
								setNodeAndChildrenReferenced(feld);
								setRedefineReferenced(feld);
							}
						}
					return true;
				}
			});


// ---------------------------------------------------------------------------------------------------------------------------------------------
// ----------------------------------------------   R   U   N   -   S   E   C  T   I   O  N   -----------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------------------------------			
			Iterator<DefineDataNode> astIterator = astNodes.iterator();
			// First report pass. Data area fields that were referenced propagate their mark to
			// their USING entry, so the USING pass below must run afterwards.
			while (astIterator.hasNext()) {
				DefineDataNode astNode = astIterator.next();

				if (astNode.isReferenced() == false) {
					// An unreferenced field declared inline in the parameter section is reported
					// at its own line.
					if (!astNode.isInDataArea()) {
						result = setError(result, astNode.getLine(), "Unreferenced parameter: " + astNode.getName() + ".");
					}
					else {
						if (markUsing) {
							INaturalASTSymbolBaseNode baseParent = astNode.getUsingNode();
							// The error is placed on the USING's line, and the field's name and
							// its own line go along as extra arguments.
							result = setError(result, astNode.getLine(baseParent), "Unreferenced parameter: " +
									astNode.getName(), astNode.getName(baseParent), astNode.getLine());
						}
					}
				}
				else {
					if (astNode.isInDataArea()) {
						INaturalASTSymbolBaseNode baseParent = astNode.getUsingNode();
						Iterator<DefineDataNode> usingIterator = astUsingNodes.iterator();
						while (usingIterator.hasNext()) {
							DefineDataNode astUsingNode = usingIterator.next();
							if (astUsingNode.isReferenced() == false) {
									// Matching uses equals between the field's level-0 ancestor
									// and each USING parameter node. The search stops at the first
									// unreferenced match.
									if (astUsingNode.equalsNode(baseParent)) {
										astUsingNode.setReferenced(true);
										break;
									}
							}
						}
					}
				}
			}
			
			// A USING is reported only if none of its fields was marked referenced in the pass
			// above.
			Iterator<DefineDataNode> usingIterator = astUsingNodes.iterator();
			while (usingIterator.hasNext()) {
				DefineDataNode astUsingNode = usingIterator.next();
				if (astUsingNode.isReferenced() == false) {
					result = setError(result, astUsingNode.getLine(), "Unreferenced USING: " + astUsingNode.getName() + ".");
				}
			}
		}
		else {
			// No input file yields a fatal message instead of per-parameter errors.
			result = setFatal(result, "No input file.");
		}

		return result.toString();
   }

	/**
	 * Applies only to DDM fields. The loop climbs until it reaches a view, a level-0 node, a node
	 * with no parent or a non-symbol. Only a view found this way is marked.
	 */
	private void setViewReferenced (INaturalASTSymbolBaseNode feld) {
		if (feld.isDDMField()) {
// Set View referenced of this field
			INode parentNode = feld.getParent();
			// The level-0 test stops the climb at the top of a data structure, so it never passes
			// into another declaration.
			while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null &&
					!(parentNode instanceof INaturalASTSymbolViewNode) && ((INaturalASTSymbolBaseNode)parentNode).getLevelNumber() != 0) {
				parentNode = parentNode.getParent();
			}
			if (parentNode instanceof INaturalASTSymbolViewNode) {
				setNodeReferenced((INaturalASTSymbolBaseNode)parentNode);
			}
		}
	}

	/**
	 * Climbs from the symbol itself until it hits a redefine, a level-0 node or the root. For a
	 * field inside REDEFINE #A, #A is found and marked.
	 */
	private void setRedefineReferenced (INode parentNode) {
// Set Redefine referenced
		while (parentNode instanceof INaturalASTSymbolBaseNode && (parentNode).getParent() != null && 
				((INaturalASTSymbolBaseNode)parentNode).getLevelNumber() != 0 && !((INaturalASTSymbolBaseNode)parentNode).isRedefine()) {
			parentNode = parentNode.getParent();
		}
		// The parent of a redefine is not a child of it. The recursion therefore climbs again from
		// that parent, so nested redefines are all marked.
		if (parentNode instanceof INaturalASTSymbolRedefineNode) {
			setNodeReferenced((INaturalASTSymbolBaseNode)parentNode);
			INaturalASTSymbolBaseNode parentOfRedefine = ((INaturalASTSymbolRedefineNode)parentNode).getParentOfRedefine();
			setNodeReferenced(parentOfRedefine);
			setRedefineReferenced(parentOfRedefine);

			// All members of the redefine are marked with their subtrees. Nested redefine children
			// are skipped and only marked if reached by their own path.
			List<INode> groupChildren = ((INaturalASTSymbolRedefineNode)parentNode).getChildren();
			Iterator<INode> childIterator = groupChildren.iterator();
			while (childIterator.hasNext()) {
				INode iNode = childIterator.next();
				if (iNode instanceof INaturalASTSymbolBaseNode) {
					if (!(iNode instanceof INaturalASTSymbolRedefineNode)) {
						setNodeAndChildrenReferenced((INaturalASTSymbolBaseNode)iNode);
					}
				}
			}
		}
	}

	/**
	 * A reference to a group counts as a use of every field nested under it at any depth. For
	 * example, a level-1 group holding two level-2 fields marks all three.
	 */
	private void setNodeAndChildrenReferenced (INaturalASTSymbolBaseNode baseNode) {
// Mark the node and all its children as referenced
		setNodeReferenced(baseNode);
		if (baseNode instanceof INaturalASTSymbolGroupNode) {
			List<INode> groupChildren = ((INaturalASTSymbolGroupNode)baseNode).getChildren();
			Iterator<INode> childIterator = groupChildren.iterator();
			while (childIterator.hasNext()) {
				INode iNode = childIterator.next();
				if (iNode instanceof INaturalASTSymbolBaseNode) {
					setNodeAndChildrenReferenced((INaturalASTSymbolBaseNode)iNode);
				}
			}
		}
	}

	/**
	 * Marks every unreferenced wrapper whose node equals iNode, so duplicate wrappers for one node
	 * are all marked. A node never collected is silently ignored.
	 */
	private void setNodeReferenced (INode iNode) {
		Iterator<DefineDataNode> astIterator = astNodes.iterator();
		while (astIterator.hasNext()) {
			DefineDataNode astNode = astIterator.next();
			if (astNode.isReferenced() == false) {
				if (astNode.equalsNode(iNode)) {
					astNode.setReferenced(true);
				}
			}
		}
	}

	/**
	 * Climbs while each parent is a group with a level of 1 or more. A reference to a level-3
	 * field inside groups at levels 2 and 1 marks both groups.
	 */
	private void setParentGroupsReferenced (INaturalASTSymbolBaseNode baseNode) {
// Mark all parent groups as referenced
		INode parentNode = baseNode.getParent();
		if (parentNode instanceof INaturalASTSymbolBaseNode) {
			INaturalASTSymbolBaseNode baseParent = (INaturalASTSymbolBaseNode)parentNode;
			if (baseParent.getLevelNumber() >= 1) {
				if (parentNode instanceof INaturalASTSymbolGroupNode) {
					setNodeReferenced(baseParent);
					setParentGroupsReferenced(baseParent);
				}
			}
		}
	}
	
	/**
	 * Pairs an AST node with its referenced flag and records at construction whether the symbol
	 * comes from a data area.
	 */
	protected static class DefineDataNode {

		private INode astNode = null;

		private boolean referenced = false;
		private boolean inDataArea = false;

		/**
		 * Relies on INode.equals. A wrapper built with a null node throws here.
		 */
		public boolean equalsNode(INode aNode) {
			return astNode.equals(aNode);
		}

		public DefineDataNode(INode aNode) {
			this(aNode, false);
		}
		/**
		 * inDataArea stays false for nodes that are not symbols, such as USING parameter nodes.
		 */
		public DefineDataNode(INode aNode, boolean hasReference) {
			astNode = aNode;
			if (astNode instanceof INaturalASTSymbolBaseNode) {
				inDataArea = ((INaturalASTSymbolBaseNode)astNode).isInDataArea();
			}
			referenced = hasReference;
		}

		public INode getNode () {
			return astNode;
		}

		public void setReferenced(boolean hasReference) {
			referenced = hasReference;
		}

		public boolean isReferenced() {
			return referenced;
		}

		public boolean isInDataArea() {
			return inDataArea;
		}

		public int getLine(INaturalASTNode aBaseNode) {
			ITokenForEditor valueToken = aBaseNode.getValueToken();
			if (valueToken != null) {
				return valueToken.getLine(); 
			}
			// A value of -2 means no line is known because the node has no value token.
			return -2;
		}
		public int getLine() {
// Return the line number of the node that must be marked
			if (astNode instanceof INaturalASTNode) {
				return getLine((INaturalASTNode)astNode);
			}
			return -2;
		}
		/**
		 * Returns the level-0 ancestor, which run matches against the USING entries. It returns
		 * null for fields that are not from a data area or when the climb ends on a non-symbol.
		 */
		public INaturalASTSymbolBaseNode getUsingNode() {
// Return the USING node this data area field belongs to
			if (isInDataArea()) {
				INode parentNode = astNode.getParent();
				// The climb ends at the first level-0 symbol or the first node with no parent.
				while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
						&& ((INaturalASTSymbolBaseNode)parentNode).getLevelNumber() != 0) {
					parentNode = parentNode.getParent();
				}
				if (parentNode instanceof INaturalASTSymbolBaseNode) {
					return (INaturalASTSymbolBaseNode)parentNode;
				}
			}
			return null;
		}
		public String getName() {
			if (astNode instanceof INaturalASTNode) {
				return getName((INaturalASTNode)astNode);
			}
			return null;
		}
		public String getName(INaturalASTNode aBaseNode) {
			ITokenForEditor valueToken = aBaseNode.getValueToken();
			if (valueToken != null) {
				return valueToken.getImage();
			}
			// Without a value token, the partition image is used as the name. If neither exists,
			// the result is null, and the error text then contains "null".
			IPartition partition = aBaseNode.getPartition();
			if (partition != null) {
				return partition.getImage();
			}
			return null;
		}
	}
}
