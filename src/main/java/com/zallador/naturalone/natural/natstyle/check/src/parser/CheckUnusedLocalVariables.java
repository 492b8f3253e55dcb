package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserGetParameter;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Searches for unreferenced local variables
 */
public class CheckUnusedLocalVariables extends NATstyleCheckerParserImpl {
	// CHECKSTYLE:JAVADOC:OFF

	// Constants define parameter name
	private static final String SEARCHFIELD = "searchField"; //$NON-NLS-1$
	private static final String MARKUSING = "markUsing"; //$NON-NLS-1$

	private ArrayList<DefineDataNode> astNodes = new ArrayList<DefineDataNode>();
	private ArrayList<DefineDataNode> astUsingNodes = new ArrayList<DefineDataNode>();

	private boolean mode = true;
	private boolean markUsing = false;

	private boolean process = false;
	private boolean processPage = false;
	private boolean processPageUsing = false;
	private boolean input = false;
	private boolean write = false;
	private boolean inputUsing = false;
	private boolean inputUsingMap = false;

	private boolean isDefineDataParameterx = false;
	private boolean isInsideDefineDatax = false;
	private boolean isDefineDataIndependent = false;
	private int numberMapoperands = 0;
	private INaturalASTOperandNode mapNameAstNode = null;

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(SEARCHFIELD, ENATstyleParameterType.BOOLEAN,
						"Mark view fields as used, even if only used as database search fields"), //$NON-NLS-1$
		});
	}

	/**
	 * Handles implicit variables that can not be found in the AST. Get the implicit variables and searches them in the DEFINE DATA part
	 * and if they are found the implicit variable is set as referenced
	 */
	private void handleImplicteVariables(ENaturalObjectType type, INaturalASTNode naturalASTNode) {
		// The image must be longer than this before its first and last characters are dropped: 2
		// for a map, 3 otherwise.
		final int length = type == ENaturalObjectType.MAP ? 2 : 3;
		NATstyleNaturalParserGetParameter getParameter;
		getParameter = new NATstyleNaturalParserGetParameter(getNaturalParser());
		String name = naturalASTNode.getTokenForPosition().getImage();
		if (name.length() > length && name.charAt(0) == '"' || name.charAt(0) == '\'') {
			// Drops the enclosing quotes, e.g. 'MAP1' becomes MAP1.
			name = name.substring(1, name.length() - 1);
		}
		// Each symbol returned for the named object is marked in the same order as a direct
		// operand reference: view, parent groups, node with children, then redefines.
		INode[] parameters = getParameter.parse(name, type);
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] instanceof INaturalASTSymbolBaseNode) {
				INaturalASTSymbolBaseNode feld = (INaturalASTSymbolBaseNode) parameters[i];
				setViewReferenced(feld);
				setParentGroupsReferenced(feld);
				setNodeAndChildrenReferenced(feld);
				setRedefineReferenced(feld);
			}
		}
	}

	private boolean isProcessPageUsing() {
		return processPageUsing;
	}

	private void setProcessPageUsing(boolean processPageUsing) {
		this.processPageUsing = processPageUsing;
	}

	private boolean isInputUsingMap() {
		return inputUsingMap;
	}

	private void setInputUsingMap(boolean inputUsingMap) {
		this.inputUsingMap = inputUsingMap;
	}

	@Override
	public String run() {
		StringBuffer result = new StringBuffer();
		// Both lists are emptied on every run so that entries from an earlier run of this checker
		// cannot be reported again.
		astNodes.clear();
		astUsingNodes.clear();

		// Abort if given natural object is not valid
		if (!isInputFileValid()) {
			result = setFatal(result, "No input file."); //$NON-NLS-1$
			return result.toString();
		}

		// If it's not a AREA or DDM, proceed checking
		if (!(getNaturalObjectType().isAreaType() || getNaturalObjectType().isDDMType())) {
			// Skip the check if there were parser errors
			if (isNaturalParserError()) {
				// With parser errors the AST cannot be relied on, so an empty result with no
				// findings is returned.
				return ""; //$NON-NLS-1$
			}

			try {
				// When the searchField property cannot be read, DDM fields used only as search
				// fields still count as used.
				mode = getBooleanProperty(SEARCHFIELD);
			} catch (NATstyleException e) {
				mode = true;
			}

			try {
				// When the property cannot be read, unreferenced variables from data areas are not
				// reported.
				markUsing = getBooleanProperty(MARKUSING);
			} catch (NATstyleException e) {
				markUsing = false;
			}

			// The visitor depends on nodes arriving in source order. The flags form small
			// sequences: PROCESS, PAGE, USING, then a constant names an adapter; INPUT or WRITE,
			// USING, MAP or FORM, then the operands up to the next statement.
			getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {

				public boolean isDefineDataIndependent() {
					return isDefineDataIndependent;
				}

				public void setDefineDataIndependent(boolean isDefineDataIndepend) {
					isDefineDataIndependent = isDefineDataIndepend;
				}

				public boolean isDefineDataParameter() {
					return isDefineDataParameterx;
				}

				public boolean isInsideDefineData() {
					return isInsideDefineDatax;
				}

				public void setDefineDataParameter(boolean isDefineDataParameter) {
					isDefineDataParameterx = isDefineDataParameter;
				}

				public void setInsideDefineData(boolean isInsideDefineData) {
					isInsideDefineDatax = isInsideDefineData;
				}

				@Override
				public boolean visit(INaturalASTSimpleConstantReferenceNode naturalASTNode) {
					// Constants inside a DEFINE DATA PARAMETER block never start the adapter
					// lookup.
					if (isDefineDataParameter()) {
						return true;
					}

					if (isProcessPageUsing()) {
						// The flag is cleared first, so only the first constant after PROCESS PAGE
						// USING is taken as the adapter name.
						setProcessPageUsing(false);
						handleImplicteVariables(ENaturalObjectType.ADAPTER, naturalASTNode);
					}
					return true;
				}

				public boolean visit(INaturalASTTokenNode naturalASTNode) {
					// get implicite variables
					if (naturalASTNode.getToken().getId().equals(EToken.SK_PROCESS)) {
						// A PAGE token only counts while process is set, and every statement node
						// clears process, so PROCESS and PAGE must fall within one statement.
						process = true;
						processPage = false;
					}

					if (process && naturalASTNode.getToken().getId().equals(EToken.SK_PAGE)) {
						process = false;
						processPage = true;
						setProcessPageUsing(false);
					}

					if (processPage && naturalASTNode.getToken().getId().equals(EToken.USING)) {
						processPage = false;
						setProcessPageUsing(true);
					}

					// A USING after INPUT or WRITE switches to waiting for the MAP or FORM
					// keyword.
					if ((input || write) && naturalASTNode.getToken().getId().equals(EToken.USING)) {
						input = false;
						write = false;
						inputUsing = true;
					}

					if (inputUsing && (naturalASTNode.getToken().getId().equals(EToken.MAP)
							|| naturalASTNode.getToken().getId().equals(EToken.FORM))) {
						inputUsing = false;
						setInputUsingMap(true);
					}

					return true;
				}

				@Override
				public boolean visit(INaturalASTStatementNode naturalASTNode) {
					// Every new statement ends a pending PROCESS or INPUT sequence.
					process = false;
					input = false;

					// it will be call once when reach the next statement node (end of input using map...)
					if (isInputUsingMap()) {
						setInputUsingMap(false);
						if (numberMapoperands == 1) {
							handleImplicteVariables(ENaturalObjectType.MAP, mapNameAstNode);
						}

						numberMapoperands = 0;
					}

					// END-DEFINE clears all scope flags, so operands after it are treated as uses
					// in code.
					if (naturalASTNode.getStatement().equals(EStatement.END_DEFINE)) {
						setDefineDataParameter(false);
						setDefineDataIndependent(false);
						setInsideDefineData(false);
					}

					if (naturalASTNode.getStatement().equals(EStatement.INPUT)) {
						input = true;
						inputUsing = false;
					}

					if (naturalASTNode.getStatement().equals(EStatement.WRITE)) {
						write = true;
						inputUsing = false;
					}

					// A PROCESS PAGE statement sets processPage directly, without the PROCESS and
					// PAGE token steps.
					if (naturalASTNode.getStatement().equals(EStatement.PROCESS_PAGE)) {
						process = false;
						processPage = true;
						setProcessPageUsing(false);
					}

					return true;
				}

				public boolean visit(INaturalASTLocalNode naturalASTNode) {
					// Each block kind sets all three scope flags, so no block inherits the state
					// of the block before it.
					setDefineDataParameter(false);
					setDefineDataIndependent(false);
					setInsideDefineData(true);

					// A data area is given by USING
					if (naturalASTNode.getValueToken() != null) {
						// Only blocks with a USING value token are recorded. They start
						// unreferenced and become referenced once any variable of their data area
						// is used.
						astUsingNodes.add(new DefineDataNode(naturalASTNode));
					}

					return true;
				}

				public boolean visit(INaturalASTIndependentNode naturalASTNode) {
					setDefineDataIndependent(true);
					setDefineDataParameter(false);
					setInsideDefineData(true);

					return true;
				}

				public boolean visit(INaturalASTGlobalNode naturalASTNode) {
					setDefineDataParameter(false);
					setDefineDataIndependent(false);
					setInsideDefineData(true);

					// A data area is given by USING
					if (naturalASTNode.getValueToken() != null) {
						astUsingNodes.add(new DefineDataNode(naturalASTNode));
					}

					return true;
				}

				public boolean visit(INaturalASTParameterNode naturalASTNode) {
					// Symbols declared as parameters are never recorded, so they are never
					// reported.
					setDefineDataParameter(true);
					setDefineDataIndependent(false);
					setInsideDefineData(true);

					return true;
				}

				public boolean visit(INaturalASTContextNode naturalASTNode) {
					setDefineDataParameter(false);
					setDefineDataIndependent(false);
					setInsideDefineData(true);

					// A data area is given by USING
					if (naturalASTNode.getValueToken() != null) {
						astUsingNodes.add(new DefineDataNode(naturalASTNode));
					}

					return true;
				}

				public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {

					if (!isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}

					return true;
				}

				@Override
				public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
					// Fields in an INDEPENDENT block are skipped as well, unlike constants, groups
					// and redefines there.
					if (!isDefineDataIndependent() && !isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}
					return true;
				}

				public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
					if (!isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}

					return true;
				}

				public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
					if (!isDefineDataParameter()) {
						astNodes.add(new DefineDataNode(naturalASTNode));
					}

					return true;
				}

				// Override visit(INaturalASTSymbolFillerNode) with empty visitor,
				// because there is no property in the filler wich must be checked.
				public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
					return true;
				}

				public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
					// Views are recorded whatever block they appear in.
					astNodes.add(new DefineDataNode(naturalASTNode));
					return true;
				}

				@Override
				public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
					// DDM Fields must be taken into account
					astNodes.add(new DefineDataNode(naturalASTNode));
					return true;
				}

				@Override
				public boolean visit(INaturalASTSymbolDDMGroupNode naturalASTNode) {
					// DDM Groups must be taken into account
					astNodes.add(new DefineDataNode(naturalASTNode));
					return true;
				}

				/**
				 * Set Symbol and its child nodes "REFERENCED" as it's directly accessed by a view
				 */
				public boolean visit(INaturalASTViewNode naturalASTNode) {
					if (naturalASTNode.getSymbolNode() instanceof INaturalASTSymbolBaseNode) {
						INaturalASTSymbolBaseNode feld = naturalASTNode.getSymbolNode();
						// Set whole structure under view referenced
						setNodeAndChildrenReferenced(feld);
						// Set ALL redefined symbol nodes and their separated fields referenced
						setRedefineReferenced(feld);
					}

					return true;
				}

				public boolean visit(INaturalASTOperandNode naturalASTNode) {
					if (isInputUsingMap()) {
						// The first operand after MAP is kept as the map name.
						numberMapoperands++;
						if (numberMapoperands == 1) {
							mapNameAstNode = naturalASTNode;
						}
					}
					// Set symbol referenced in AST
					INaturalASTReferenceNode astNode = naturalASTNode.getReference();
					if (astNode instanceof INaturalASTIdentifierReferenceNode) {
						INaturalASTSymbolBaseNode feld =
								((INaturalASTIdentifierReferenceNode) astNode).getSymbolNode();
						// A reference to a constant from within DEFINE DATA does not count as a
						// use.
						if (isInsideDefineData() && feld instanceof INaturalASTSymbolConstNode) {
							return true;
						}

						if (feld != null) {
							// If search field should be checked for being database search field, set it referenced
							if (mode) {
								// Only when searchField is set does a name reference to a DDM
								// field mark every entry for that same DDM field.
								setDatabaseSearchField(feld, astNode);
							}
							/*
							 * Handle tricky situation: If the symbol referenced is accessed via a DBMS view, it must not be displayed as
							 * "unused variable". If a database view is given, or symbol is a DDM field, register symbol and all its
							 * parents as "referenced"
							 */
							setViewReferenced(feld);
							setParentGroupsReferenced(feld);
							setNodeAndChildrenReferenced(feld);
							/*
							 * If symbol is redefined by another field/group, set redefined symbol (feld) and parentOfRedefine (parent
							 * of redefined symbol) also referenced
							 */
							setRedefineReferenced(feld);
						}
					}
					return true;
				}
			});

			// A pending INPUT USING MAP at the very end of the source is handled here, because no
			// further statement node reaches the visitor.
			if (isInputUsingMap()) {
				setInputUsingMap(false);
				if (numberMapoperands == 1) {
					handleImplicteVariables(ENaturalObjectType.MAP, mapNameAstNode);
				}

				numberMapoperands = 0;
			}
			// only the unreferenced variables reported
			Iterator<DefineDataNode> iterator = astNodes.iterator();
			while (iterator.hasNext()) {
				DefineDataNode astNode = iterator.next();
				// show only the usings with unreferenced variables
				if (!astNode.isReferenced()) {
					// Variables outside a data area are always reported. Variables from a data
					// area are reported only when markUsing is set, with the line and name of
					// their top-level symbol.
					if (!astNode.isInDataArea()) {
						result = setError(result, astNode.getLine(),
								"Unreferenced variable: " + astNode.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (markUsing) {
						INaturalASTSymbolBaseNode baseParent = astNode.getUsingNode();
						result = setError(result, astNode.getLine(baseParent),
								"Unreferenced variable: " + astNode.getName(),
								astNode.getName(baseParent), astNode.getLine());
					}
				} else {
					// A used data-area variable marks its USING entry as used.
					if (astNode.isInDataArea()) {
						// The variable is corectly used, we have to mark it like this
						INaturalASTSymbolBaseNode baseParent = astNode.getUsingNode();
						// find the same USING marked with unreferenced
						Iterator<DefineDataNode> usingNodeIterator = astUsingNodes.iterator();
						while (usingNodeIterator.hasNext()) {
							DefineDataNode astUsingNode = usingNodeIterator.next();
							// One matching entry is enough, so the search stops at the first
							// unreferenced match.
							if (!astUsingNode.isReferenced() && astUsingNode.equalsNode(baseParent)) {
								// is a possible candidate for remove, but before we have to try to find
								// the rest of variables which are using it
								astUsingNode.setReferenced(true);
								break;
							}
						}
					}
				}
			}

			// now we have to report only the using's with unreferenced variables
			// all other unreferenced variables has been already reported
			Iterator<DefineDataNode> usingNodeIterator = astUsingNodes.iterator();
			// USING entries still unreferenced had none of their variables used.
			while (usingNodeIterator.hasNext()) {
				DefineDataNode astUsingNode = usingNodeIterator.next();
				if (!astUsingNode.isReferenced()) {
					result = setError(result, astUsingNode.getLine(),
							"Unreferenced USING: " + astUsingNode.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return result.toString();
	}

	/**
	 * Both nodes must be non-null, and only DDM fields are handled.
	 */
	private void setDatabaseSearchField(INaturalASTSymbolBaseNode baseNode, INaturalASTReferenceNode astNode) {
		if (baseNode != null && astNode != null) {
			if (baseNode.isDDMField()) {
				// Filter onyl the fields which are referenced by name, not by position/level
				if (baseNode.getTokenForPosition().equals(astNode.getTokenForPosition())) {
					// If given field is DDM field, all occurrences should be set referenced
					setDDMFieldNodeByNameReferenced((INaturalASTSymbolDDMFieldNode) baseNode);
				}
			}
		}
	}

	/**
	 * Walks up to the enclosing view or to the top-level symbol. Only the view itself is marked,
	 * not its other fields.
	 */
	private void setViewReferenced(INaturalASTSymbolBaseNode baseNode) {
		INode parentNode = baseNode.getParent();
		// Walk up to the view node or the top level parent (LevelNumber == 0)
		while (parentNode instanceof INaturalASTSymbolBaseNode) {
			if (parentNode.getParent() == null || parentNode instanceof INaturalASTSymbolViewNode ||
					((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() == 0) {
				break;
			}
			parentNode = parentNode.getParent();
		}

		if (parentNode instanceof INaturalASTSymbolViewNode) {
			setNodeReferenced((INaturalASTSymbolBaseNode) parentNode);
		}
	}

	/*
	 * Set ALL redefined symbols (INaturalASTSymbolRedefineNode) and the ones they are using (parentOfRedefine) referenced e.g. REDEFINE or
	 * DATABASE VIEWS accessing the structure
	 */
	private void setRedefineReferenced(INode parentNode) {
		// Jump recursive to the first Redefine node
		while (parentNode instanceof INaturalASTSymbolBaseNode) {
			// The walk stops at the first redefine on the way up, or at the top level or the root.
			if (parentNode.getParent() == null || ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() == 0
					|| ((INaturalASTSymbolBaseNode) parentNode).isRedefine()) {
				break;
			}
			parentNode = parentNode.getParent();
		}
		/*
		 * If symbol is referenced and a/the first redefined field, set all redefines and their separated fields referenced, e.g. set this
		 * (redefine) node referenced and its redefined node (parentOfRedefine)
		 */
		if (parentNode instanceof INaturalASTSymbolRedefineNode) {
			// Register symbol redefined node as referenced
			setNodeReferenced((INaturalASTSymbolBaseNode) parentNode);
			// Get redefined symbol node (= parentOfRedefine)
			INaturalASTSymbolBaseNode parentOfRedefine = ((INaturalASTSymbolRedefineNode) parentNode).getParentOfRedefine();
			// Now set redefined node from symbol referenced
			setNodeReferenced(parentOfRedefine);
			// Check if this is another redefine node for this tree, e.g. recursive redefining (highly complicated)
			setRedefineReferenced(parentOfRedefine);
		}
	}

	/**
	 * Descends through groups, views and redefines, so a referenced structure marks all of its
	 * members, including fillers.
	 */
	private void setNodeAndChildrenReferenced(INaturalASTSymbolBaseNode baseNode) {
		// Mark this field referenced
		setNodeReferenced(baseNode);
		// Get all childs and set them referenced recursively, e.g. FILLER
		if (baseNode instanceof INaturalASTSymbolGroupNode || baseNode instanceof INaturalASTSymbolViewNode
				|| baseNode instanceof INaturalASTSymbolRedefineNode) {
			List<INode> groupChildren = ((INode) baseNode).getChildren();
			Iterator<INode> childIterator = groupChildren.iterator();
			while (childIterator.hasNext()) {
				INode iNode = childIterator.next();
				if (iNode instanceof INaturalASTSymbolBaseNode) {
					setNodeAndChildrenReferenced((INaturalASTSymbolBaseNode) iNode);
				}
			}
		}
	}

	/**
	 * Matching is by DDM Field equality, not by node, so every recorded entry for that DDM field
	 * is marked.
	 */
	private void setDDMFieldNodeByNameReferenced(INaturalASTSymbolDDMFieldNode searchDdmNode) {
		// First step, find the correct DDM field to set
		Iterator<DefineDataNode> iterator = astNodes.iterator();
		while (iterator.hasNext()) {
			DefineDataNode astNode = iterator.next();
			// The cast holds because every entry in astNodes is added from a symbol node visit.
			INaturalASTSymbolBaseNode viewNode = (INaturalASTSymbolBaseNode) astNode.getNode();
			if (viewNode.isDDMField() && searchDdmNode.isDDMField()) {
				INaturalASTSymbolDDMFieldNode viewDdmNode = (INaturalASTSymbolDDMFieldNode) viewNode;
				Field resView = viewDdmNode.getFieldInDDM();
				Field resSearch = searchDdmNode.getFieldInDDM();

				if (resSearch.equals(resView)) {
					astNode.setReferenced(true);
				}
			}
		}
	}

	/**
	 * Every matching entry is marked, not only the first. Entries already referenced are skipped.
	 */
	private void setNodeReferenced(INode iNode) {
		// First step, find the correct node to set
		Iterator<DefineDataNode> iterator = astNodes.iterator();
		while (iterator.hasNext()) {
			DefineDataNode astNode = iterator.next();
			if (!astNode.isReferenced() && astNode.equalsNode(iNode)) {
				// Now the node which is referenced has been found
				astNode.setReferenced(true);
			}
		}
	}

	/**
	 * Climbing stops at level 0 and at anything that is not a group or a redefine, so neither the
	 * top-level symbol nor a view is marked here.
	 */
	private void setParentGroupsReferenced(INaturalASTSymbolBaseNode baseNode) {
		// Recursive check of the parent symbol structure, e.g. if symbol is nested in a structure of Groups and SubGroups call with
		// symbol.getParent(), not symbol
		INode parentNode = baseNode.getParent();
		// Only handle INaturalASTSymbolBaseNode parentNodes
		if (parentNode instanceof INaturalASTSymbolBaseNode) {
			INaturalASTSymbolBaseNode baseParent = (INaturalASTSymbolBaseNode) parentNode;
			// Only groups and redefines below the top level are set referenced
			if (baseParent.getLevelNumber() >= 1
					&& (parentNode instanceof INaturalASTSymbolGroupNode
							|| parentNode instanceof INaturalASTSymbolRedefineNode)) {
				// Recursion moves one parent up per call and ends at the top level.
				setNodeReferenced(baseParent);
				// Now set parent of parent node also referenced
				setParentGroupsReferenced(baseParent);
			}
		}
	}

	// CHECKSTYLE:JAVADOC:ON

	/**
	 * Helper class
	 */
	protected static class DefineDataNode {

		private INode astNode = null;
		private boolean referenced = false;
		private boolean inDataArea = false;

		public boolean equalsNode(INode aNode) {
			// Entries are matched by the equals of the wrapped node.
			return astNode.equals(aNode);
		}

		public DefineDataNode(INode aNode) {
			this(aNode, false);
		}

		public DefineDataNode(INode aNode, boolean hasReference) {
			astNode = aNode;
			if (astNode instanceof INaturalASTSymbolBaseNode) {
				// Nodes that are not symbols are never treated as belonging to a data area.
				inDataArea = ((INaturalASTSymbolBaseNode) astNode).isInDataArea();
			}

			referenced = hasReference;
		}

		public INode getNode() {
			return astNode;
		}

		public void setReferenced(boolean hasReference) {
			this.referenced = hasReference;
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
			// -2 is returned when the node has no value token.
			return -2;
		}

		public int getLine() {
			if (astNode instanceof INaturalASTNode) {
				return getLine((INaturalASTNode) astNode);
			}
			return -2;
		}

		/**
		 * Returns the top-level symbol that holds this data-area entry, or null when the entry is
		 * not in a data area.
		 */
		public INaturalASTSymbolBaseNode getUsingNode() {
			if (isInDataArea()) {
				INode parentNode = astNode.getParent();
				while (parentNode instanceof INaturalASTSymbolBaseNode) {
					if (parentNode.getParent() == null ||
							((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() == 0) {
						break;
					}
					parentNode = parentNode.getParent();
				}
				if (parentNode instanceof INaturalASTSymbolBaseNode) {
					return (INaturalASTSymbolBaseNode) parentNode;
				}
			}
			return null;
		}

		public String getName() {
			if (astNode instanceof INaturalASTNode) {
				return getName((INaturalASTNode) astNode);
			}
			return null;
		}

		/**
		 * Uses the value token's image first, then the partition image. Null is returned when
		 * neither exists.
		 */
		public String getName(INaturalASTNode aBaseNode) {
			ITokenForEditor valueToken = aBaseNode.getValueToken();
			if (valueToken != null) {
				return valueToken.getImage();
			}
			IPartition partition = aBaseNode.getPartition();
			if (partition != null) {
				return partition.getImage();
			}
			return null;
		}

	}

}
