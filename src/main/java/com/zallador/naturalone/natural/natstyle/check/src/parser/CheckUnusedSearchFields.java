package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserGetParameter;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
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
 * This class reports DDM view fields which are used as database search
 * fields but are not referenced otherwise.
 * <p>
 * Fields which are passed as parameters to an adapter (PROCESS PAGE USING)
 * or to a map (INPUT USING MAP) are also counted as referenced. A referenced
 * field also marks its view, its parent groups, its children and the
 * regarding redefines as referenced.
 * </p>
 */
public class CheckUnusedSearchFields extends NATstyleCheckerParserImpl {

	/**
	 * Property key read into markUsing.
	 */
	private static final String MARKUSING = "markUsing";

	private boolean markUsing = false;

	// list for all the define data node trees
	private ArrayList<DefineDataNode> astNodes = new ArrayList<DefineDataNode>();

	@Override
	public void initParameterList() {
		// The checker declares no parameters.
		setParameterList(new NATstyleParameterImpl[] {});
	}

	@Override
	public String run() {
		StringBuffer result = new StringBuffer();

		// clears the list
		astNodes.clear();

		if (!isInputFileValid()) {
			result = setFatal(result, "No input file.");
			return result.toString();
		}

		// Areas and DDMs are handled as OK
		if (getNaturalObjectType().isAreaType() || getNaturalObjectType().isDDMType()) {
			return result.toString();
		}

		// With parser errors the tree is not walked and nothing is reported.
		if (isNaturalParserError()) {
			return "";
		}

		try {
			// A missing or unreadable markUsing property counts as false.
			markUsing = getBooleanProperty(MARKUSING);
		} catch (NATstyleException e) {
			markUsing = false;
		}

		// checks if all defined search fields are referenced. All defined
		// search fields will be collected. At the end the non referenced were
		// returned.
		getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {

			private boolean process = false;

			private boolean processPage = false;

			private boolean processPageUsing = false;

			private boolean histogram = false;

			private boolean input = false;

			private boolean inputUsing = false;

			private boolean inputUsingMap = false;

			@Override
			public boolean visit(INaturalASTSimpleConstantReferenceNode naturalASTNode) {
				// The flag is cleared first, so only the first simple constant after PROCESS PAGE
				// USING is taken as the adapter name.
				if (processPageUsing) {
					processPageUsing = false;

					// parse the parameters of the adapter; they are set
					// referenced
					NATstyleNaturalParserGetParameter getParameter = new NATstyleNaturalParserGetParameter(
							getNaturalParser());

					// remove the quote chars
					String adapterName = naturalASTNode.getTokenForPosition().getImage();
					if (adapterName.length() > 3 && adapterName.charAt(0) == '"' || adapterName.charAt(0) == '\'') {
						adapterName = adapterName.substring(1, adapterName.length() - 1);
					}

					// Each symbol passed to the adapter is marked like a direct operand reference,
					// together with its view, parent groups, children and redefines.
					INode[] parameters = getParameter.parse(adapterName, ENaturalObjectType.ADAPTER);

					for (int i = 0; i < parameters.length; i++) {
						if (parameters[i] instanceof INaturalASTSymbolBaseNode) {
							INaturalASTSymbolBaseNode feld = (INaturalASTSymbolBaseNode) parameters[i];

							// set all the needed nodes referenced
							setViewReferenced(feld);
							setParentGroupsReferenced(feld);
							setNodeAndChildrenReferenced(feld);
							setRedefineReferenced(feld);
						}
					}
				}

				// The first simple constant after INPUT USING MAP is taken as the map name; its
				// parameters count as referenced.
				if (inputUsingMap) {
					inputUsingMap = false;

					// parse the parameters of the map; they are set
					// referenced
					NATstyleNaturalParserGetParameter getParameter = new NATstyleNaturalParserGetParameter(
							getNaturalParser());

					// remove the quote chars
					String mapName = naturalASTNode.getTokenForPosition().getImage();
					if (mapName.length() > 2 && mapName.charAt(0) == '"' || mapName.charAt(0) == '\'') {
						mapName = mapName.substring(1, mapName.length() - 1);
					}

					INode[] parameters = getParameter.parse(mapName, ENaturalObjectType.MAP);

					for (int i = 0; i < parameters.length; i++) {
						if (parameters[i] instanceof INaturalASTSymbolBaseNode) {
							INaturalASTSymbolBaseNode feld = (INaturalASTSymbolBaseNode) parameters[i];

							// set all the needed nodes referenced
							setViewReferenced(feld);
							setParentGroupsReferenced(feld);
							setNodeAndChildrenReferenced(feld);
							setRedefineReferenced(feld);
						}
					}
				}

				return true;
			}

			// Token state machine: PROCESS, then PAGE, then USING arms processPageUsing. For
			// INPUT, USING and then MAP arms inputUsingMap. The armed flag is consumed by the next
			// simple constant.
			public boolean visit(INaturalASTTokenNode naturalASTNode) {

				if (naturalASTNode.getToken().getId().equals(EToken.SK_PROCESS)) {
					process = true;
					processPage = false;
				}

				if (process && naturalASTNode.getToken().getId().equals(EToken.SK_PAGE)) {
					process = false;
					processPage = true;
					processPageUsing = false;
				}

				if (processPage) {

					if (naturalASTNode.getToken().getId().equals(EToken.USING)) {
						processPage = false;
						processPageUsing = true;
					}
				}

				if (input) {

					if (naturalASTNode.getToken().getId().equals(EToken.USING)) {
						input = false;
						inputUsing = true;
					}
				}

				if (inputUsing) {

					if (naturalASTNode.getToken().getId().equals(EToken.MAP)) {

						inputUsing = false;
						inputUsingMap = true;
					}
				}

				return true;
			}

			// Each new statement clears process, input and histogram, so a USING or an operand in
			// a later statement is not attributed to an earlier one.
			public boolean visit(INaturalASTStatementNode naturalASTNode) {
				process = false;
				input = false;
				histogram = false;

				if (naturalASTNode.getStatement().equals(EStatement.HISTOGRAM)) {
					// histogram has no search values
					histogram = true;
				}

				if (naturalASTNode.getStatement().equals(EStatement.INPUT)) {
					// input using has search values
					input = true;
					inputUsing = false;
				}

				// A PROCESS PAGE statement arms processPage directly, so a following USING is
				// recognised without first seeing PROCESS and PAGE tokens.
				if (naturalASTNode.getStatement().equals(EStatement.PROCESS_PAGE)) {
					process = false;
					processPage = true;
					processPageUsing = false;
				}

				return true;
			}

			// Every defined symbol is collected in visit order, which is also the order of the
			// reported errors.
			public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			// Fillers are never collected, so they can never be reported.
			public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
				// not of interest
				return true;
			}

			public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
				// all  view references will be set successive
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			@Override
			public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
				// all  view references will be set successive
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			@Override
			public boolean visit(INaturalASTSymbolDDMGroupNode naturalASTNode) {
				// all  view references will be set successive
				astNodes.add(new DefineDataNode(naturalASTNode));

				return true;
			}

			public boolean visit(INaturalASTOperandNode naturalASTNode) {
				INaturalASTReferenceNode astNode = naturalASTNode.getReference();

				if (astNode instanceof INaturalASTIdentifierReferenceNode) {
					INaturalASTIdentifierReferenceNode refNode = (INaturalASTIdentifierReferenceNode) astNode;
					INaturalASTSymbolBaseNode feld = refNode.getSymbolNode();

					if (feld == null) {
						return true;
					}

					// set all the search fields of _this_ symbol if it is
					// a DDM view field
					setDatabaseSearchField(feld, astNode, histogram);

					setViewReferenced(feld);

					// set all the needed nodes referenced
					setParentGroupsReferenced(feld);
					setNodeAndChildrenReferenced(feld);
					setRedefineReferenced(feld);
				}

				return true;
			}
		});

		// checks if all the search found search fields are also referenced
		Iterator<DefineDataNode> iterator = astNodes.iterator();
		while (iterator.hasNext()) {
			DefineDataNode astNode = iterator.next();

			// is it only a search field
			if (!astNode.isReferenced() && astNode.isSearchReferenced() && !astNode.isInDataArea()) {
				// set node not referenced and node is a database search field
				result = setError(result, astNode.getLine(), "Unreferenced search field: " + astNode.getName()
						+ ".");

				if (markUsing) {
					INaturalASTSymbolBaseNode baseParent = astNode.getUsingNode();
					if (baseParent != null) {
						result = setError(result, astNode.getLine(baseParent), "Unreferenced search field: "
								+ astNode.getName(), astNode.getName(baseParent), astNode.getLine());
					}
				}
			}
		}

		return result.toString();
	}

	/**
	 * If the referenced symbol is a DDM field at the position of the
	 * reference, all collected DDM fields with the same field in the DDM are
	 * marked as search referenced (not in HISTOGRAM statements).
	 * 
	 * @param baseNode
	 *            A Node
	 */
	private void setDatabaseSearchField(INaturalASTSymbolBaseNode baseNode, INaturalASTReferenceNode astNode,
			boolean isHistoStatement) {
		// A field counts as a search field only when the symbol's position token equals the
		// reference's token; any other reference just marks it referenced.
		if (baseNode.isDDMField()
				&& baseNode.getTokenForPosition().equals(astNode.getTokenForPosition())) {
			setDDMFieldNodeByNameReferenced((INaturalASTSymbolDDMFieldNode) baseNode, isHistoStatement);
		}
	}

	/**
	 * The view node parent of a field is looked for. If such a parent is found,
	 * the corresponding node is set referenced.
	 * 
	 * @param baseNode
	 *            A Node
	 */
	private void setViewReferenced(INaturalASTSymbolBaseNode baseNode) {
		INode parentNode;

		if (baseNode.isDDMField()) {
			parentNode = baseNode.getParent();

			// Walks upward until it reaches a view, the root, a node that is not a symbol, or a
			// level-0 node. Only a view found this way is marked.
			while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
					&& !(parentNode instanceof INaturalASTSymbolViewNode)
					&& (((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0)) {
				parentNode = parentNode.getParent();
			}

			if (parentNode instanceof INaturalASTSymbolViewNode) {
				setNodeReferenced((INaturalASTSymbolBaseNode) parentNode);
			}
		}

	}

	/**
	 * The enclosing redefine node, the redefined node and the children of the
	 * redefine are set referenced.
	 * 
	 * @param parentNode
	 *            A Node
	 */
	private void setRedefineReferenced(INode parentNode) {

		// Walks up to the nearest enclosing redefine. The walk stops early at a level-0 node, at
		// the root, or at a node that is not a symbol. Only a redefine node gets marked.
		while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
				&& ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0
				&& !((INaturalASTSymbolBaseNode) parentNode).isRedefine()) {
			parentNode = parentNode.getParent();
		}

		if (parentNode instanceof INaturalASTSymbolRedefineNode) {
			setNodeReferenced((INaturalASTSymbolBaseNode) parentNode);
			INaturalASTSymbolBaseNode parentOfRedefine = ((INaturalASTSymbolRedefineNode) parentNode).getParentOfRedefine();

			setNodeReferenced(parentOfRedefine);
			// The redefined node may itself sit inside another redefine, so the marking continues
			// up that chain.
			setRedefineReferenced(parentOfRedefine);

			List<INode> groupChildren = ((INaturalASTSymbolRedefineNode) parentNode).getChildren();

			Iterator<INode> childIterator = groupChildren.iterator();
			while (childIterator.hasNext()) {
				INode iNode = childIterator.next();

				if (iNode instanceof INaturalASTSymbolBaseNode) {

					// Nested redefines among the children are not marked through this path.
					if (!(iNode instanceof INaturalASTSymbolRedefineNode)) {
						setNodeAndChildrenReferenced((INaturalASTSymbolBaseNode) iNode);
					}
				}
			}
		}
	}

	/**
	 * The whole tree will be iterated and all it's children set referenced.
	 * 
	 * @param baseNode
	 *            A node
	 */
	private void setNodeAndChildrenReferenced(INaturalASTSymbolBaseNode baseNode) {
		// Marks the node, and when it is a group, marks every symbol below it, at any depth.
		setNodeReferenced(baseNode);

		if (baseNode instanceof INaturalASTSymbolGroupNode) {

			List<INode> groupChildren = ((INaturalASTSymbolGroupNode) baseNode).getChildren();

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
	 * Marks every collected DDM field entry whose field in the DDM equals the searched one, so the
	 * same DDM field defined in several views is flagged in all of them. Only entries already in
	 * astNodes can be marked, so definitions have to be visited before the statements that use
	 * them.
	 */
	private void setDDMFieldNodeByNameReferenced(INaturalASTSymbolDDMFieldNode searchDdmNode, boolean isHistoStatement) {
		Iterator<DefineDataNode> iterator = astNodes.iterator();
		while (iterator.hasNext()) {
			DefineDataNode astNode = iterator.next();
			// The cast assumes every collected node type is a symbol base node.
			INaturalASTSymbolBaseNode viewNode = (INaturalASTSymbolBaseNode) astNode.getNode();

			if (viewNode.isDDMField() && searchDdmNode.isDDMField()) {
				INaturalASTSymbolDDMFieldNode viewDdmNode = ((INaturalASTSymbolDDMFieldNode) viewNode);
				Field resView = viewDdmNode.getFieldInDDM();
				Field resSearch = searchDdmNode.getFieldInDDM();

				// Operands of a HISTOGRAM statement never set the search flag.
				if (resSearch.equals(resView) && !isHistoStatement) {
					astNode.setSearchReferenced(true);
				}
			}
		}

	}

	/**
	 * Find a specified field in the node tree and set it to referenced.
	 * 
	 * @param iNode
	 *            a node
	 */
	private void setNodeReferenced(INode iNode) {
		Iterator<DefineDataNode> iterator = astNodes.iterator();
		while (iterator.hasNext()) {
			DefineDataNode astNode = iterator.next();

			// Marks every collected entry equal to the node, so duplicate entries are all set.
			if (!astNode.isReferenced() && astNode.equalsNode(iNode)) {
				astNode.setReferenced(true);
			}
		}
	}

	/**
	 * The whole tree will be iterated and all parent nodes which are group
	 * nodes will be set referenced.
	 * 
	 * @param baseNode
	 *            A node
	 */
	private void setParentGroupsReferenced(INaturalASTSymbolBaseNode baseNode) {
		INode parentNode = baseNode.getParent();

		if (!(parentNode instanceof INaturalASTSymbolBaseNode)) {
			return;
		}

		INaturalASTSymbolBaseNode baseParent = (INaturalASTSymbolBaseNode) parentNode;

		// Only group parents with level 1 or higher are marked. The walk ends at the first parent
		// that is not a group, so views and redefines above are left to their own methods.
		if (baseParent.getLevelNumber() >= 1 && parentNode instanceof INaturalASTSymbolGroupNode) {
			setNodeReferenced(baseParent);
			setParentGroupsReferenced(baseParent);
		}
	}

	/**
	 * Tracks a node of the data definition and whether it is referenced or
	 * used as database search field.
	 */
	protected static class DefineDataNode {

		// the node
		private INode astNode = null;

		// is set true if node is referenced
		private boolean referenced = false;

		// is set true if node is in a data area
		private boolean inDataArea = false;

		// is set true if node is used as database search field
		private boolean searchReferenced = false;

		/**
		 * Returns true if the input node equals the internal node.
		 * 
		 * @param aNode
		 *            A node
		 * @return boolean true if equal
		 */
		public boolean equalsNode(INode aNode) {
			return astNode.equals(aNode);
		}

		public void setSearchReferenced(boolean b) {
			searchReferenced = b;
		}

		/**
		 * Returns true if the node is used as database search field.
		 * 
		 * @return boolean true if search is referenced
		 */
		public boolean isSearchReferenced() {
			return searchReferenced;
		}

		/**
		 * Sets the internal node as unreferenced.
		 * 
		 * @param aNode
		 *            A internal node
		 */
		public DefineDataNode(INode aNode) {
			this(aNode, false);
		}

		/**
		 * Sets the internal node.
		 * 
		 * @param aNode
		 *            A internal node
		 * @param hasReference
		 *            A boolean for internal referenced node
		 */
		public DefineDataNode(INode aNode, boolean hasReference) {
			astNode = aNode;

			// The data-area flag is fixed at construction and never changes afterwards.
			if (astNode instanceof INaturalASTSymbolBaseNode) {
				INaturalASTSymbolBaseNode baseNode = (INaturalASTSymbolBaseNode) astNode;
				inDataArea = baseNode.isInDataArea();
			}

			referenced = hasReference;
		}

		/**
		 * Return the node.
		 * 
		 * @return The node
		 */
		public INode getNode() {
			return astNode;
		}

		/**
		 * Sets the internal node to referenced.
		 * 
		 * @param hasReference
		 *            A boolean for internal referenced node
		 */
		public void setReferenced(boolean hasReference) {
			referenced = hasReference;
		}

		/**
		 * Returns true if the internal node is referenced.
		 * 
		 * @return boolean
		 */
		public boolean isReferenced() {
			return referenced;
		}

		/**
		 * Returns true if the internal node is/is part of a data area.
		 * 
		 * @return boolean
		 */
		public boolean isInDataArea() {
			return inDataArea;
		}

		/**
		 * Returns the line of the token for the input node.
		 * 
		 * @param aBaseNode
		 *            A input node
		 * @return int as line number or -2 for no token
		 */
		public int getLine(INaturalASTNode aBaseNode) {
			ITokenForEditor valueToken = aBaseNode.getValueToken();

			if (valueToken != null) {
				return valueToken.getLine();
			}

			// -2 means the node has no value token.
			return -2;
		}

		/**
		 * Return the line number of the internal node.
		 * 
		 * @return The linenumber
		 */
		public int getLine() {
			// Nodes that are not AST nodes also give -2.
			if (astNode instanceof INaturalASTNode) {
				return getLine((INaturalASTNode) astNode);
			}

			return -2;
		}

		/**
		 * Returns, only if node is in a DATA AREA, the node on which is "using"
		 * defined.
		 * 
		 * @return The node or null
		 */
		public INaturalASTSymbolBaseNode getUsingNode() {
			// Outside a data area this always returns null.
			if (isInDataArea()) {
				INode parentNode;
				parentNode = astNode.getParent();

				// Climbs to the nearest level-0 symbol or to the topmost symbol below the root.
				while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
						&& (((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0)) {
					parentNode = parentNode.getParent();
				}

				if (parentNode instanceof INaturalASTSymbolBaseNode) {
					return (INaturalASTSymbolBaseNode) parentNode;
				}
			}

			return null;
		}

		/**
		 * Returns the name of the internal node.
		 * 
		 * @return Name of the node
		 */
		public String getName() {
			if (astNode instanceof INaturalASTNode) {
				return getName((INaturalASTNode) astNode);
			}

			return null;
		}

		/**
		 * Returns the name of the input node.
		 * 
		 * @param aBaseNode
		 *            A node
		 * @return The name of the input node
		 */
		public String getName(INaturalASTNode aBaseNode) {
			ITokenForEditor valueToken = aBaseNode.getValueToken();

			if (valueToken != null) {
				return valueToken.getImage();
			}

			// Without a value token the name falls back to the partition image, and is null if
			// neither exists.
			IPartition partition = aBaseNode.getPartition();

			if (partition != null) {
				return partition.getImage();
			}

			return null;
		}
	}
}
