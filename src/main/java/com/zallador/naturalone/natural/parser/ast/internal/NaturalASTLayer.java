/*
 * Answers editor queries on a parsed syntax tree by finding the node under a caret offset and
 * working outward from it. Every query rebuilds a preorder node list from the root it is given, so
 * the layer holds no tree state of its own. Its only state is a copycode token list, an index into
 * it and an identifier reference type, fixed when NaturalASTLayerFactory builds it. Only tokens of
 * the edited source itself, with nested level 0, are ever hit or marked. Results are anonymous
 * objects over the found tokens and nodes.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers questions about a syntax tree at an offset of its source.
 */
class NaturalASTLayer implements INaturalASTLayer {

	/**
	 * Tokens of the copycode the layer was made for; null for a layer from create(), and the
	 * copycode queries then return null.
	 */
	private final List<ITokenForEditor> tokenListOfCopycode;
	/**
	 * Index of the selected token in tokenListOfCopycode, or -1 when there is none; copycodeToken
	 * treats any negative value as no token.
	 */
	private final int indexTokenList;
	/**
	 * Subroutine or data reference, as the factory decided from the token before the selected one;
	 * 0 for a layer not set to an identifier.
	 */
	private final int identifierReferenceType;

	NaturalASTLayer(final List<ITokenForEditor> tokenListOfCopycode, final int indexTokenList,
			final int identifierReferenceType) {
		this.tokenListOfCopycode = tokenListOfCopycode;
		this.indexTokenList = indexTokenList;
		this.identifierReferenceType = identifierReferenceType;
	}

	@Override
	public int getIdentifierferenceType() {
		return identifierReferenceType;
	}

	@Override
	public List<ITokenForEditor> getTokenListOfCopycode() {
		return tokenListOfCopycode;
	}

	@Override
	public int getIndexTokenList() {
		return indexTokenList;
	}

	@Override
	public boolean isExternalSource(final INode node) {
		// A node is external when its token for position comes from an included source, with
		// nested level above 0; other node kinds, and nodes lacking a token or source description,
		// are not external.
		if (node instanceof INaturalASTNode) {
			final ITokenForEditor token = ((INaturalASTNode) node).getTokenForPosition();
			return token != null && token.getSourceDescription() != null
					&& token.getSourceDescription().getNestedLevel() > 0;
		}
		return false;
	}

	/** @return all nodes of the tree, parents before children */
	private static List<INaturalASTNode> nodes(final INaturalASTNode root) {
		// A fresh list is built on each call, so every query walks the whole tree again; a null
		// root gives an empty list, and the queries then find nothing.
		final List<INaturalASTNode> nodes = new ArrayList<INaturalASTNode>();
		if (root != null) {
			collect(root, nodes);
		}
		return nodes;
	}

	private static void collect(final INode node, final List<INaturalASTNode> nodes) {
		// Only INaturalASTNode instances are kept, but the walk still enters the children of every
		// INode; each node is added before its children, which gives preorder.
		if (node instanceof INaturalASTNode) {
			nodes.add((INaturalASTNode) node);
		}
		for (INode child : node.getChildren()) {
			collect(child, nodes);
		}
	}

	private boolean covers(final ITokenForEditor token, final int offset) {
		// Both ends are inclusive, so a caret just after the last character still hits: a token at
		// offset 10 with length 4 covers offsets 10 to 14. Tokens from included sources never
		// cover anything.
		return token != null && token.getSourceDescription() != null
				&& token.getSourceDescription().getNestedLevel() == 0 && token.getOffset() <= offset
				&& offset <= token.getOffset() + token.getLength();
	}

	/** @return the reference whose name lies at the offset, or null */
	private INaturalASTIdentifierReferenceNode referenceAt(final INaturalASTRootNode root, final int offset) {
		// The first match in preorder wins, so an outer reference beats one nested in it, and an
		// offset where two tokens touch goes to the one met first.
		for (INaturalASTNode node : nodes(root)) {
			if (node instanceof INaturalASTIdentifierReferenceNode && covers(node.getTokenForPosition(), offset)) {
				return (INaturalASTIdentifierReferenceNode) node;
			}
		}
		return null;
	}

	/** @return the definition whose name lies at the offset, or null */
	private INaturalASTSymbolBaseNode definitionAt(final INaturalASTRootNode root, final int offset) {
		// Same search as referenceAt, but for definitions, for a caret on a name inside DEFINE
		// DATA rather than on a use.
		for (INaturalASTNode node : nodes(root)) {
			if (node instanceof INaturalASTSymbolBaseNode && covers(node.getTokenForPosition(), offset)) {
				return (INaturalASTSymbolBaseNode) node;
			}
		}
		return null;
	}

	private static IOccurrenceLocation location(final ITokenForEditor token, final String description) {
		// Offset and length are read from the token each time they are asked for; the description
		// is the label of the occurrence.
		return new IOccurrenceLocation() {
			@Override
			public int getOffset() {
				return token.getOffset();
			}

			@Override
			public int getLength() {
				return token.getLength();
			}

			@Override
			public String getDescription() {
				return description;
			}
		};
	}

	@Override
	public IOccurrenceLocation[] getOccurrenceLocations(final EMarkOccurrencesType type, final int offset,
			final INaturalASTRootNode root) {
		final List<IOccurrenceLocation> locations = new ArrayList<IOccurrenceLocation>();
		// Variables are matched by identity of the symbol node a reference is bound to, not by
		// name, so two definitions with the same name stay apart.
		if (type == EMarkOccurrencesType.VARIABLES) {
			final INaturalASTIdentifierReferenceNode reference = referenceAt(root, offset);
			// On a reference its bound definition is taken, otherwise a definition under the
			// caret; a reference with no bound symbol yields no occurrences.
			final INaturalASTSymbolBaseNode symbol = reference != null ? reference.getSymbolNode()
					: definitionAt(root, offset);
			if (symbol != null) {
				for (INaturalASTNode node : nodes(root)) {
					// Marks the definition and every reference bound to it; covers with the
					// token's own offset only tests that the token lies in the edited source, so
					// occurrences in included sources are dropped.
					if ((node == symbol || node instanceof INaturalASTIdentifierReferenceNode
							&& ((INaturalASTIdentifierReferenceNode) node).getSymbolNode() == symbol)
							&& covers(node.getTokenForPosition(), node.getTokenForPosition().getOffset())) {
						locations.add(location(node.getTokenForPosition(), symbol.getSymbol()));
					}
				}
			}
		} else {
			// Any other type marks called objects: the name comes from the R_OBJECT token under
			// the caret, then every R_OBJECT token with that name, ignoring case, is marked.
			String name = null;
			// The loop does not stop at a match, so when several token nodes cover the offset the
			// last one in preorder gives the name.
			for (INaturalASTNode node : nodes(root)) {
				if (node instanceof INaturalASTTokenNode && covers(node.getTokenForPosition(), offset)
						&& node.getTokenForPosition().getId() == EToken.R_OBJECT) {
					name = node.getTokenForPosition().getImage();
				}
			}
			for (INaturalASTNode node : nodes(root)) {
				if (name != null && node instanceof INaturalASTTokenNode
						&& node.getTokenForPosition().getId() == EToken.R_OBJECT
						&& name.equalsIgnoreCase(node.getTokenForPosition().getImage())
						&& covers(node.getTokenForPosition(), node.getTokenForPosition().getOffset())) {
					locations.add(location(node.getTokenForPosition(), name));
				}
			}
		}
		// An empty array, never null, comes back when nothing is found.
		return locations.toArray(new IOccurrenceLocation[locations.size()]);
	}

	/** @return the data area the definition was read from, or null */
	private static INaturalASTObjectNode dataArea(final INode node) {
		// Starts at the parent and returns the nearest INaturalASTObjectNode above the definition,
		// or null when there is none.
		INode current = node.getParent();
		while (current != null && !(current instanceof INaturalASTObjectNode)) {
			current = current.getParent();
		}
		return (INaturalASTObjectNode) current;
	}

	private INaturalASTLayerDefinition definition(final ITokenForEditor selected, final INaturalASTNode defined,
			final INaturalASTSymbolDDMFieldNode ddmField) {
		// The type follows the section holding the area: a parameter section gives PDA, a global
		// section GDA, any other section LDA; with no area the type stays _NONE and the source
		// name null, and otherwise the name is the image of the area's value token.
		final INaturalASTObjectNode area = dataArea(defined);
		ENaturalObjectType objectType = ENaturalObjectType._NONE;
		String sourceName = null;
		if (area != null) {
			sourceName = area.getValueToken().getImage();
			final INode section = area.getParent();
			objectType = section instanceof INaturalASTParameterNode ? ENaturalObjectType.PDA
					: section instanceof INaturalASTGlobalNode ? ENaturalObjectType.GDA : ENaturalObjectType.LDA;
		}
		// Prefers the node's value token and falls back to its token for position when no value
		// token was set.
		final ITokenForEditor definedToken = defined.getValueToken() != null ? defined.getValueToken()
				: defined.getTokenForPosition();
		// Copied into finals because objectType is assigned more than once, and an anonymous class
		// can only capture effectively final locals.
		final ENaturalObjectType type = objectType;
		final String name = sourceName;
		return new INaturalASTLayerDefinition() {
			@Override
			public ISelectedToken getSelectedToken() {
				// A new ISelectedToken is made on each call; it carries only the DDM field, which
				// is null unless symbolDefinition passed one.
				return new ISelectedToken() {
					@Override
					public INaturalASTSymbolDDMFieldNode getSymbolDDMFieldNode() {
						return ddmField;
					}
				};
			}

			@Override
			public ENaturalObjectType getObjectType() {
				return type;
			}

			@Override
			public String getSourceName() {
				return name;
			}

			@Override
			public int getSelectedOffset() {
				// Ranges are read from the tokens at call time: the selected token is the one
				// under the caret or the copycode token, the defined token the one of the
				// definition.
				return selected.getOffset();
			}

			@Override
			public int getSelectedLength() {
				return selected.getLength();
			}

			@Override
			public int getDefinedOffset() {
				return definedToken.getOffset();
			}

			@Override
			public int getDefinedLength() {
				return definedToken.getLength();
			}
		};
	}

	private INaturalASTLayerDefinition symbolDefinition(final ITokenForEditor selected,
			final INaturalASTSymbolBaseNode symbol) {
		// The DDM field goes on only for a DDM field node tied to a field of the DDM; any other
		// symbol, or such a node without a field, gives null.
		final INaturalASTSymbolDDMFieldNode ddmField = symbol instanceof INaturalASTSymbolDDMFieldNode
				&& symbol.getFieldInDDM() != null ? (INaturalASTSymbolDDMFieldNode) symbol : null;
		return definition(selected, symbol, ddmField);
	}

	private INaturalASTLayerDefinition subroutine(final INaturalASTRootNode root, final ITokenForEditor selected,
			final String name) {
		// Takes the first DEFINE_SUBROUTINE block in preorder whose value token matches the name,
		// ignoring case; null when none does.
		for (INaturalASTNode node : nodes(root)) {
			if (node instanceof INaturalASTBlockStatementNode
					&& ((INaturalASTBlockStatementNode) node).getStatement() == EStatement.DEFINE_SUBROUTINE
					&& node.getValueToken() != null && node.getValueToken().getImage().equalsIgnoreCase(name)) {
				return definition(selected, node, null);
			}
		}
		return null;
	}

	@Override
	public INaturalASTLayerDefinition naturalASTGetDefinition(final INaturalASTRootNode root, final int offset,
			final int kind) {
		// A reference bound to a definition wins; an unbound reference, or none, falls through to
		// the PERFORM check.
		final INaturalASTIdentifierReferenceNode reference = referenceAt(root, offset);
		if (reference != null && reference.getSymbolNode() != null) {
			return symbolDefinition(reference.getTokenForPosition(), reference.getSymbolNode());
		}
		// The caret must then lie on a token node whose parent is a PERFORM statement; that
		// token's image is the name looked up among subroutine blocks.
		for (INaturalASTNode node : nodes(root)) {
			if (node instanceof INaturalASTTokenNode && covers(node.getTokenForPosition(), offset)
					&& node.getParent() instanceof INaturalASTStatementNode
					&& ((INaturalASTStatementNode) node.getParent()).getStatement() == EStatement.PERFORM) {
				return subroutine(root, node.getTokenForPosition(), node.getTokenForPosition().getImage());
			}
		}
		return null;
	}

	private ITokenForEditor copycodeToken() {
		// The create() layer has a null list and index -1, so the copycode queries get null from
		// here.
		return tokenListOfCopycode == null || indexTokenList < 0 ? null : tokenListOfCopycode.get(indexTokenList);
	}

	@Override
	public INaturalASTLayerDefinition naturalASTGetDataDefinition(final INaturalASTRootNode root) {
		final ITokenForEditor token = copycodeToken();
		if (token == null) {
			return null;
		}
		// The first definition in preorder whose name equals the copycode token's text, ignoring
		// case, is used, and the copycode token becomes the selected range.
		for (INaturalASTNode node : nodes(root)) {
			if (node instanceof INaturalASTSymbolBaseNode
					&& ((INaturalASTSymbolBaseNode) node).getSymbol().equalsIgnoreCase(token.getImage())) {
				return symbolDefinition(token, (INaturalASTSymbolBaseNode) node);
			}
		}
		return null;
	}

	@Override
	public INaturalASTLayerDefinition naturalASTGetInternalSubroutineDefinition(final INaturalASTRootNode root) {
		final ITokenForEditor token = copycodeToken();
		// identifierReferenceType is not checked here; only a selected copycode token is needed.
		return token == null ? null : subroutine(root, token, token.getImage());
	}

	@Override
	public INaturalASTVariableLookupResult getNaturalASTVariableLookupResult(final INaturalASTRootNode root,
			final int offset) {
		final INaturalASTIdentifierReferenceNode reference = referenceAt(root, offset);
		// A reference counts only when its parent is an operand; a reference elsewhere, or none,
		// falls to the definition lookup below.
		if (reference != null && reference.getParent() instanceof INaturalASTOperandNode) {
			final INaturalASTOperandNode operand = (INaturalASTOperandNode) reference.getParent();
			final INaturalASTLayerOperandPosition position = new INaturalASTLayerOperandPosition() {
				@Override
				public INaturalASTOperandNode getOperandNode() {
					return operand;
				}

				@Override
				public boolean isPositionedOnQualifierToken() {
					// Evaluated at call time with the captured offset: true only when the operand
					// has a qualifier and the caret lies on its token.
					return operand.getQualifierReference() != null
							&& covers(operand.getQualifierReference().getTokenForPosition(), offset);
				}

				@Override
				public boolean hasVariableIndex() {
					// An index is variable when its lower bound is a reference or an addition
					// expression; constant indices, or none, give false.
					for (IDimensionReference index : reference
							.getArrayDimension().getDimensionList()) {
						if (index.isLowerBoundReference() || index.isLowerBoundAdditionExpression()) {
							return true;
						}
					}
					return false;
				}

				@Override
				public String toSource() {
					return operand.toSource(true);
				}
			};
			return new INaturalASTVariableReferenceLookupResult() {
				@Override
				public EVariableLookupResultType getVariableLookupResultType() {
					return EVariableLookupResultType.REFERENCE;
				}

				@Override
				public INaturalASTSymbolBaseNode getSymbolNode() {
					return reference.getSymbolNode();
				}

				@Override
				public INaturalASTLayerOperandPosition getOperandPosition() {
					return position;
				}
			};
		}
		// When the caret is on no definition the result has type NONE and a null symbol, so
		// callers always get a result object.
		final INaturalASTSymbolBaseNode definition = definitionAt(root, offset);
		return new INaturalASTVariableLookupResult() {
			@Override
			public EVariableLookupResultType getVariableLookupResultType() {
				return definition != null ? EVariableLookupResultType.DEFINITION : EVariableLookupResultType.NONE;
			}

			@Override
			public INaturalASTSymbolBaseNode getSymbolNode() {
				return definition;
			}
		};
	}
}
