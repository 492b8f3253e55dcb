/*
 * Defines the concrete node kinds of the syntax tree as nested subclasses of NaturalASTNode:
 * statements and their parts, DEFINE DATA sections and definitions, operands with their
 * references, and session parameters. Nodes are linked through addChild, while some links, such as
 * a reference's bound definition, a redefine's target or an operand's qualifier, are plain fields
 * outside the child list. Each class overrides dispatch so that visitor.visit(this) is resolved
 * against its own static type; a class without its own dispatch reaches the visitor through its
 * superclass's overload. Definitions and references answer format, length, array and DDM questions
 * from their own fields or from the definition they are bound to.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataDefinition;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataSection;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDefineDataStatement;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.ArrayDimensionDefinition;
import com.zallador.naturalone.natural.parser.internal.ArrayIndices;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.IArrayInfo;
import com.zallador.naturalone.natural.parser.internal.IDimensionReference;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ISourceDescription;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstString;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstValue;
import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIFieldDesc;
import com.zallador.naturalone.natural.parser.userdef.key.internal.INaturalKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of nodes of the syntax tree.
 */
public final class NaturalASTNodes {

	private NaturalASTNodes() {
	}

	/** The root: the whole source. */
	public static class RootNode extends NaturalASTNode implements INaturalASTRootNode {
		private static final long serialVersionUID = 1L;
		private final ISourceDescription sourceDescription;

		public RootNode(final ITokenForEditor first, final ISourceDescription sourceDescription) {
			super(first);
			this.sourceDescription = sourceDescription;
		}

		/** @return the whole source */
		@Override
		public IPartition getPartition() {
			// Unlike other nodes, the root's range does not come from tokens but is the whole
			// source code from offset 0, so the description and its source code must not be null
			// here.
			return new Partition(0, sourceDescription.getSourceCode().length(), 0, sourceDescription);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			// Passing this with the class's own static type makes Java pick the visit overload for
			// exactly this node kind.
			return visitor.visit(this);
		}
	}

	/** A statement. */
	public static class StatementNode extends NaturalASTNode implements INaturalASTStatementNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The statement kind, fixed at construction; NaturalASTLayer compares it with values such
		 * as PERFORM and DEFINE_SUBROUTINE.
		 */
		private final EStatement statement;

		public StatementNode(final ITokenForEditor keyword, final EStatement statement) {
			super(keyword);
			this.statement = statement;
		}

		@Override
		public EStatement getStatement() {
			return statement;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			// Subclasses without their own dispatch, such as DefineDataNode, reach the visitor
			// through this StatementNode overload.
			return visitor.visit(this);
		}
	}

	/** A DEFINE DATA statement. */
	public static class DefineDataNode extends StatementNode implements INaturalDefineDataStatement {
		private static final long serialVersionUID = 1L;

		public DefineDataNode(final ITokenForEditor keyword) {
			super(keyword, EStatement.DEFINE_DATA);
		}

		@Override
		public List<INaturalDataSection> getDataSections() {
			// Only direct children that are data sections are listed, in child order, in a new
			// list on each call.
			final List<INaturalDataSection> sections = new ArrayList<INaturalDataSection>();
			for (INode child : getChildren()) {
				if (child instanceof INaturalDataSection) {
					sections.add((INaturalDataSection) child);
				}
			}
			return sections;
		}
	}

	/** A block statement or a branch of one. */
	public static class BlockStatementNode extends StatementNode implements INaturalASTBlockStatementNode {
		private static final long serialVersionUID = 1L;

		public BlockStatementNode(final ITokenForEditor keyword, final EStatement statement) {
			super(keyword, statement);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** The end of a block. */
	public static class BlockStatementEndNode extends StatementNode implements INaturalASTBlockStatementEndNode {
		private static final long serialVersionUID = 1L;

		public BlockStatementEndNode(final ITokenForEditor keyword, final EStatement statement) {
			super(keyword, statement);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** An INPUT statement. */
	public static class StatementInputNode extends StatementNode implements INaturalASTStatementInputNode {
		private static final long serialVersionUID = 1L;
		private final boolean usingMap;

		public StatementInputNode(final ITokenForEditor keyword, final boolean usingMap) {
			super(keyword, EStatement.INPUT);
			this.usingMap = usingMap;
		}

		@Override
		public boolean isUsingMap() {
			return usingMap;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A WRITE, DISPLAY or PRINT statement. */
	public static class StatementWriteNode extends StatementNode implements INaturalASTStatementWriteNode {
		private static final long serialVersionUID = 1L;
		private final boolean usingMap;

		public StatementWriteNode(final ITokenForEditor keyword, final EStatement statement, final boolean usingMap) {
			super(keyword, statement);
			this.usingMap = usingMap;
		}

		@Override
		public boolean isUsingMap() {
			return usingMap;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A processing rule of a map field. */
	public static class StatementRulevarNode extends StatementNode implements INaturalASTStatementRulevarNode {
		private static final long serialVersionUID = 1L;
		private final EMapRuleType type;
		private final int rank;
		private final String ruleName;
		private final String mapFieldName;
		private final String ddmName;
		/**
		 * Null until setRuleTextNode is called.
		 */
		private RuleTextNode ruleTextNode;

		public StatementRulevarNode(final ITokenForEditor keyword, final EMapRuleType type, final int rank,
				final String ruleName, final String mapFieldName, final String ddmName) {
			super(keyword, EStatement.RULEVAR);
			this.type = type;
			this.rank = rank;
			this.ruleName = ruleName;
			this.mapFieldName = mapFieldName;
			this.ddmName = ddmName;
		}

		public void setRuleTextNode(final RuleTextNode ruleTextNode) {
			// Each call also appends the node to the children, so the rule text is visited like
			// any other child.
			this.ruleTextNode = ruleTextNode;
			addChild(ruleTextNode);
		}

		@Override
		public EMapRuleType getType() {
			return type;
		}

		@Override
		public int getRank() {
			return rank;
		}

		@Override
		public String getRuleName() {
			return ruleName;
		}

		@Override
		public String getMapFieldName() {
			return mapFieldName;
		}

		@Override
		public String getDdmName() {
			return ddmName;
		}

		@Override
		public boolean isPfKeyRule() {
			// The comparison ignores case and gives false for a null map field name.
			return "*PF-KEY".equalsIgnoreCase(mapFieldName); //$NON-NLS-1$
		}

		@Override
		public INaturalASTRuleTextNode getRuleTextNode() {
			return ruleTextNode;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A SET KEY statement. */
	public static class StatementSetKeyNode extends StatementNode implements INaturalASTStatementSetKeyNode {
		private static final long serialVersionUID = 1L;
		/**
		 * Keys live only in this list, not among the children, so visitors and tree walks do not
		 * reach them.
		 */
		private final List<INaturalKey> keys = new ArrayList<INaturalKey>();

		public StatementSetKeyNode(final ITokenForEditor keyword) {
			super(keyword, EStatement.SET_KEY);
		}

		public void addKey(final INaturalKey key) {
			keys.add(key);
		}

		@Override
		public int getNumberOfKeys() {
			return keys.size();
		}

		@Override
		public INaturalKey[] getKeys() {
			// A new array is made on each call, so changes to it do not reach the node.
			return keys.toArray(new INaturalKey[keys.size()]);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** The text of a rule. */
	public static class RuleTextNode extends NaturalASTNode implements INaturalASTRuleTextNode {
		private static final long serialVersionUID = 1L;

		public RuleTextNode(final ITokenForEditor first) {
			super(first);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** Holds the comments. */
	public static class CommentRootNode extends NaturalASTNode implements INaturalASTCommentRootNode {
		private static final long serialVersionUID = 1L;

		public CommentRootNode(final ITokenForEditor first) {
			super(first);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A comment. */
	public static class CommentNode extends NaturalASTNode implements INaturalASTCommentNode {
		private static final long serialVersionUID = 1L;

		public CommentNode(final ITokenForEditor comment) {
			super(comment);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A section of DEFINE DATA. */
	public abstract static class SectionNode extends NaturalASTNode implements INaturalDataSection {
		private static final long serialVersionUID = 1L;
		private final EDataSectionType type;

		protected SectionNode(final ITokenForEditor keyword, final EDataSectionType type) {
			super(keyword);
			this.type = type;
		}

		@Override
		public EDataSectionType getDataSectionType() {
			return type;
		}

		@Override
		public List<INaturalDataDefinition> getDataDefinitions() {
			final List<INaturalDataDefinition> definitions = new ArrayList<INaturalDataDefinition>();
			// Lists data definitions directly under the section plus those found inside ObjectNode
			// and GlobalBlockNode children, entered recursively; a definition's own children are
			// not entered, so definitions nested under another definition are left out.
			collect(this, definitions);
			return definitions;
		}

		private static void collect(final INode node, final List<INaturalDataDefinition> definitions) {
			for (INode child : node.getChildren()) {
				if (child instanceof INaturalDataDefinition) {
					definitions.add((INaturalDataDefinition) child);
				} else if (child instanceof ObjectNode || child instanceof GlobalBlockNode) {
					collect(child, definitions);
				}
			}
		}
	}

	/**
	 * Areas under a section that is neither parameter nor global, such as this one, get the LDA
	 * type from NaturalASTLayer.
	 */
	public static class LocalNode extends SectionNode implements INaturalASTLocalNode {
		private static final long serialVersionUID = 1L;

		public LocalNode(final ITokenForEditor keyword) {
			super(keyword, EDataSectionType.LOCAL);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/**
	 * Areas included under this section get the PDA type from NaturalASTLayer.
	 */
	public static class ParameterNode extends SectionNode implements INaturalASTParameterNode {
		private static final long serialVersionUID = 1L;

		public ParameterNode(final ITokenForEditor keyword) {
			super(keyword, EDataSectionType.PARAMETER);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/**
	 * Areas included under this section get the GDA type from NaturalASTLayer.
	 */
	public static class GlobalNode extends SectionNode implements INaturalASTGlobalNode {
		private static final long serialVersionUID = 1L;

		public GlobalNode(final ITokenForEditor keyword) {
			super(keyword, EDataSectionType.GLOBAL);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	public static class IndependentNode extends SectionNode implements INaturalASTIndependentNode {
		private static final long serialVersionUID = 1L;

		public IndependentNode(final ITokenForEditor keyword) {
			super(keyword, EDataSectionType.INDEPENDENT);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	public static class ContextNode extends SectionNode implements INaturalASTContextNode {
		private static final long serialVersionUID = 1L;

		public ContextNode(final ITokenForEditor keyword) {
			super(keyword, EDataSectionType.CONTEXT);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** The WITH block of GLOBAL USING. */
	public static class GlobalBlockNode extends NaturalASTNode implements INaturalASTGlobalBlockNode {
		/**
		 * SectionNode.getDataDefinitions enters this block to find the definitions inside it.
		 */
		private static final long serialVersionUID = 1L;

		public GlobalBlockNode(final ITokenForEditor keyword) {
			super(keyword);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A data area included by USING. */
	public static class ObjectNode extends NaturalASTNode implements INaturalASTObjectNode {
		/**
		 * NaturalASTLayer treats the nearest one of these above a definition as its data area,
		 * taking the name from its value token and the kind from the section above it.
		 */
		private static final long serialVersionUID = 1L;

		public ObjectNode(final ITokenForEditor keyword) {
			super(keyword);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A definition of DEFINE DATA. */
	public abstract static class SymbolBaseNode extends NaturalASTNode implements INaturalASTSymbolBaseNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The level given at construction; getParentOnLevel1 follows the tree's nesting, not this
		 * number.
		 */
		private final int level;
		private final String symbol;
		/**
		 * False until setInDataArea is called.
		 */
		private boolean inDataArea;
		/**
		 * Starts as an empty definition, so isArray is false and isXArray finds nothing until
		 * setDimensions replaces it.
		 */
		private ArrayDimensionDefinition dimensions = new ArrayDimensionDefinition();

		protected SymbolBaseNode(final ITokenForEditor levelToken, final int level, final String symbol) {
			super(levelToken);
			this.level = level;
			this.symbol = symbol;
		}

		@Override
		public String getSymbol() {
			return symbol;
		}

		@Override
		public int getLevelNumber() {
			return level;
		}

		@Override
		public INaturalASTSymbolBaseNode getParentOnLevel1() {
			// Climbs while the parent is a definition and returns the topmost one: with 1 #G and 2
			// #F under it, #F gives #G, and #G gives itself.
			INaturalASTSymbolBaseNode node = this;
			while (node.getParent() instanceof INaturalASTSymbolBaseNode) {
				node = (INaturalASTSymbolBaseNode) node.getParent();
			}
			return node;
		}

		public void setDimensions(final ArrayDimensionDefinition dimensions) {
			this.dimensions = dimensions;
		}

		public IArrayDimensionDefinition getArrayDimensionDefinition() {
			return dimensions;
		}

		@Override
		public boolean isArray() {
			// Any dimension count above 0 makes the definition an array.
			return dimensions.getDimension() > 0;
		}

		public boolean isXArray() {
			// True as soon as one dimension is an X dimension.
			for (IDimension dimension : dimensions.getDimensionList()) {
				if (dimension.isXDimension()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isGroup() {
			return false;
		}

		@Override
		public boolean isField() {
			return false;
		}

		@Override
		public boolean isDDMField() {
			return false;
		}

		@Override
		public boolean isRedefine() {
			return false;
		}

		@Override
		public boolean isInDataArea() {
			return inDataArea;
		}

		public void setInDataArea(final boolean inDataArea) {
			this.inDataArea = inDataArea;
		}

		@Override
		public boolean isInDataSectionType(final INaturalDataSection.EDataSectionType dataSectionType) {
			// The nearest data section above the node decides; a node under no section gives false
			// for every type.
			INode node = getParent();
			while (node != null && !(node instanceof INaturalDataSection)) {
				node = node.getParent();
			}
			return node != null && ((INaturalDataSection) node).getDataSectionType() == dataSectionType;
		}

		@Override
		public Field getFieldInDDM() {
			// Only DDM nodes return a field here, and NaturalASTLayer passes a DDM field on to a
			// definition only when it is not null.
			return null;
		}

		/** @return the definitions one level below */
		public List<INaturalDataDefinition> getDataDefinitions() {
			// Unlike SectionNode's list, this takes only the direct children without entering any
			// of them.
			final List<INaturalDataDefinition> definitions = new ArrayList<INaturalDataDefinition>();
			for (INode child : getChildren()) {
				if (child instanceof INaturalDataDefinition) {
					definitions.add((INaturalDataDefinition) child);
				}
			}
			return definitions;
		}
	}

	/** A field. */
	public static class SymbolFieldNode extends SymbolBaseNode implements INaturalASTSymbolFieldNode {
		private static final long serialVersionUID = 1L;
		private final EFormat format;
		private final long length;
		private final int lengthAfterDC;
		private final boolean dynamic;

		public SymbolFieldNode(final ITokenForEditor levelToken, final int level, final String symbol,
				final EFormat format, final long length, final int lengthAfterDC, final boolean dynamic) {
			super(levelToken, level, symbol);
			this.format = format;
			this.length = length;
			this.lengthAfterDC = lengthAfterDC;
			this.dynamic = dynamic;
		}

		@Override
		public EFormat getFormat() {
			return format;
		}

		@Override
		public long getLength() {
			return length;
		}

		@Override
		public int getLengthAfterDC() {
			return lengthAfterDC;
		}

		@Override
		public boolean isDynamic() {
			return dynamic;
		}

		@Override
		public boolean isHandle() {
			// Only the GUI and object handle formats count as handles.
			return format == EFormat.GUI_HANDLE || format == EFormat.OBJECT_HANDLE;
		}

		@Override
		public boolean isField() {
			// SymbolConstNode and SymbolDDMFieldNode inherit this true.
			return true;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A constant. */
	public static class SymbolConstNode extends SymbolFieldNode implements INaturalASTSymbolConstNode {
		private static final long serialVersionUID = 1L;

		public SymbolConstNode(final ITokenForEditor levelToken, final int level, final String symbol,
				final EFormat format, final long length, final int lengthAfterDC, final boolean dynamic) {
			super(levelToken, level, symbol, format, length, lengthAfterDC, dynamic);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A field of a view. */
	public static class SymbolDDMFieldNode extends SymbolFieldNode implements INaturalASTSymbolDDMFieldNode {
		private static final long serialVersionUID = 1L;
		private final Field fieldInDDM;

		public SymbolDDMFieldNode(final ITokenForEditor levelToken, final int level, final String symbol,
				final EFormat format, final long length, final int lengthAfterDC, final Field fieldInDDM) {
			// A DDM field is never dynamic: false is always passed up.
			super(levelToken, level, symbol, format, length, lengthAfterDC, false);
			this.fieldInDDM = fieldInDDM;
		}

		@Override
		public Field getFieldInDDM() {
			return fieldInDDM;
		}

		@Override
		public boolean isDDMField() {
			return true;
		}

		@Override
		public boolean isMultipleValueField() {
			// Needs a DDM field whose type is TYPE_MULTIPLE; without a field the answer is false.
			return fieldInDDM != null && fieldInDDM.getType() == Field.TYPE_MULTIPLE;
		}

		@Override
		public boolean isDefinedInDDMWithinPeriodicGroup() {
			// True exactly when an enclosing definition is a periodic DDM group.
			return getNaturalASTSymbolPeriodicGroupNode() != null;
		}

		@Override
		public INaturalASTSymbolDDMGroupNode getNaturalASTSymbolPeriodicGroupNode() {
			// Climbs through enclosing definitions only and returns the nearest periodic group;
			// the climb ends at the first ancestor that is no definition, and then null is
			// returned.
			INode node = getParent();
			while (node instanceof INaturalASTSymbolBaseNode) {
				if (node instanceof INaturalASTSymbolDDMGroupNode
						&& ((INaturalASTSymbolDDMGroupNode) node).isPeriodicGroup()) {
					return (INaturalASTSymbolDDMGroupNode) node;
				}
				node = node.getParent();
			}
			return null;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A group of a view. */
	public static class SymbolDDMGroupNode extends SymbolBaseNode implements INaturalASTSymbolDDMGroupNode {
		private static final long serialVersionUID = 1L;
		private final Field fieldInDDM;

		public SymbolDDMGroupNode(final ITokenForEditor levelToken, final int level, final String symbol,
				final Field fieldInDDM) {
			super(levelToken, level, symbol);
			this.fieldInDDM = fieldInDDM;
		}

		@Override
		public Field getFieldInDDM() {
			return fieldInDDM;
		}

		@Override
		public boolean isPeriodicGroup() {
			// Needs a DDM field whose type is TYPE_PERIODIC; without a field the answer is false.
			return fieldInDDM != null && fieldInDDM.getType() == Field.TYPE_PERIODIC;
		}

		@Override
		public boolean isGroup() {
			// Groups report true here, while fields and redefines keep the base class's false.
			return true;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A group. */
	public static class SymbolGroupNode extends SymbolBaseNode implements INaturalASTSymbolGroupNode {
		private static final long serialVersionUID = 1L;

		public SymbolGroupNode(final ITokenForEditor levelToken, final int level, final String symbol) {
			super(levelToken, level, symbol);
		}

		@Override
		public boolean isGroup() {
			return true;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A REDEFINE. */
	public static class SymbolRedefineNode extends SymbolBaseNode implements INaturalASTSymbolRedefineNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The definition being redefined, held as a field rather than through the tree, so it may
		 * differ from getParent.
		 */
		private final INaturalASTSymbolBaseNode parentOfRedefine;

		public SymbolRedefineNode(final ITokenForEditor levelToken, final int level, final String symbol,
				final INaturalASTSymbolBaseNode parentOfRedefine) {
			super(levelToken, level, symbol);
			this.parentOfRedefine = parentOfRedefine;
		}

		@Override
		public INaturalASTSymbolBaseNode getParentOfRedefine() {
			return parentOfRedefine;
		}

		@Override
		public boolean isRedefine() {
			return true;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A FILLER. */
	public static class SymbolFillerNode extends SymbolBaseNode implements INaturalASTSymbolFillerNode {
		private static final long serialVersionUID = 1L;
		private final int bytes;

		public SymbolFillerNode(final ITokenForEditor levelToken, final int level, final int bytes) {
			// Every filler carries the same symbol, FILLER, and only its size in bytes sets it
			// apart.
			super(levelToken, level, "FILLER"); //$NON-NLS-1$
			this.bytes = bytes;
		}

		@Override
		public int getBytes() {
			return bytes;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A view. */
	public static class SymbolViewNode extends SymbolBaseNode implements INaturalASTSymbolViewNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The DDM the view is based on, held by name only.
		 */
		private final String ddmSymbol;

		public SymbolViewNode(final ITokenForEditor levelToken, final int level, final String symbol,
				final String ddmSymbol) {
			super(levelToken, level, symbol);
			this.ddmSymbol = ddmSymbol;
		}

		@Override
		public String getDdmSymbol() {
			return ddmSymbol;
		}

		@Override
		public boolean isGroup() {
			return true;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A view named by a database statement. */
	public static class ViewNode extends NaturalASTNode implements INaturalASTViewNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The definition the named view stands for; a plain field, not a child, so visiting this
		 * node does not visit the definition.
		 */
		private final INaturalASTSymbolBaseNode symbolNode;

		public ViewNode(final ITokenForEditor name, final INaturalASTSymbolBaseNode symbolNode) {
			super(name);
			this.symbolNode = symbolNode;
		}

		@Override
		public INaturalASTSymbolBaseNode getSymbolNode() {
			return symbolNode;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** An operand. */
	public static class OperandNode extends NaturalASTNode implements INaturalASTOperandNode {
		private static final long serialVersionUID = 1L;
		/**
		 * Set by setReference, which also adds it as a child; null until then.
		 */
		private ReferenceNode reference;
		/**
		 * Held outside the child list and outside the node's range, so tree walks do not reach it;
		 * NaturalASTLayer tests the caret against its token directly.
		 */
		private ReferenceNode qualifierReference;
		private boolean descriptor;

		public OperandNode(final ITokenForEditor first) {
			super(first);
		}

		public void setReference(final ReferenceNode reference) {
			this.reference = reference;
			// The reference must not be null: it becomes a child and the operand's range is
			// stretched to its last token.
			addChild(reference);
			extendTo(reference.getLastToken());
		}

		public void setQualifierReference(final ReferenceNode qualifierReference) {
			this.qualifierReference = qualifierReference;
		}

		public void setDescriptor(final boolean descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		public INaturalASTReferenceNode getReference() {
			return reference;
		}

		@Override
		public INaturalASTReferenceNode getQualifierReference() {
			return qualifierReference;
		}

		@Override
		public boolean getDescriptor() {
			return descriptor;
		}

		@Override
		public boolean isGUIField() {
			// Nodes of this class are never GUI fields, so no GUI field description is returned.
			return false;
		}

		@Override
		public INaturalParserGUIFieldDesc getGUIFieldDesc() {
			return null;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** What an operand refers to. */
	public abstract static class ReferenceNode extends NaturalASTNode implements INaturalASTReferenceNode {
		private static final long serialVersionUID = 1L;
		private final String symbol;
		/**
		 * Empty until setIndices replaces it.
		 */
		private ArrayIndices indices = new ArrayIndices();

		protected ReferenceNode(final ITokenForEditor token, final String symbol) {
			super(token);
			this.symbol = symbol;
		}

		@Override
		public String getSymbol() {
			return symbol;
		}

		public void setIndices(final ArrayIndices indices) {
			this.indices = indices;
		}

		@Override
		public IArrayInfo.IArrayIndices getArrayDimension() {
			return indices;
		}

		@Override
		public boolean isArray() {
			return false;
		}

		@Override
		public boolean isScalar() {
			// A reference to something that is no array is always scalar.
			if (!isArray()) {
				return true;
			}
			final IArrayDimensionDefinition definition = getDefinitionDimensions();
			// An array reference picks one element only when it gives at least as many indices as
			// the definition has dimensions and no index is an X dimension or more than its lower
			// bound. With two dimensions, one index gives false; an index whose text were 1:5 with
			// lower bound 1 also gives false.
			if (definition == null || indices.getDimension() < definition.getDimension()) {
				return false;
			}
			for (IDimensionReference index : indices.getDimensionList()) {
				if (index.isXDimension() || !index.getLowerBoundString().equals(index.toString())) {
					return false;
				}
			}
			return true;
		}

		/** @return the dimensions of the referenced definition, or null */
		protected IArrayDimensionDefinition getDefinitionDimensions() {
			// IdentifierReferenceNode overrides this; with the default null, array references
			// never count as scalar.
			return null;
		}

		@Override
		public IArrayInfo getArrayInfo() {
			// The definition dimensions are fetched once, when the info is made, while the other
			// answers are computed on each call.
			final IArrayDimensionDefinition definition = getDefinitionDimensions();
			return new IArrayInfo() {

				@Override
				public boolean isArray() {
					return ReferenceNode.this.isArray();
				}

				@Override
				public boolean isRange() {
					// A range is an array reference that does not pick a single element.
					return ReferenceNode.this.isArray() && !isScalar();
				}

				@Override
				public String getDimensionsString() {
					return indices.toString();
				}

				@Override
				public IArrayDimensionDefinition getDimensionDefinition() {
					// A new empty definition is returned when none is known, so callers never get
					// null.
					return definition != null ? definition : new ArrayDimensionDefinition();
				}

				@Override
				public IArrayInfo.IArrayIndices getDimensionReference() {
					return indices;
				}
			};
		}
	}

	/** A reference to a variable. */
	public static class IdentifierReferenceNode extends ReferenceNode implements INaturalASTIdentifierReferenceNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The definition this reference was bound to; every getter below checks it for null and
		 * then gives _NONE, 0 or no array.
		 */
		private final INaturalASTSymbolBaseNode symbolNode;

		public IdentifierReferenceNode(final ITokenForEditor token, final String symbol,
				final INaturalASTSymbolBaseNode symbolNode) {
			super(token, symbol);
			this.symbolNode = symbolNode;
		}

		@Override
		public INaturalASTSymbolBaseNode getSymbolNode() {
			return symbolNode;
		}

		@Override
		public EFormat getFormat() {
			// Only field definitions have a format and length; a group, view or other definition
			// gives _NONE and 0.
			return symbolNode instanceof INaturalASTSymbolFieldNode ? ((INaturalASTSymbolFieldNode) symbolNode).getFormat()
					: EFormat._NONE;
		}

		@Override
		public long getLength() {
			return symbolNode instanceof INaturalASTSymbolFieldNode ? ((INaturalASTSymbolFieldNode) symbolNode).getLength()
					: 0;
		}

		@Override
		public int getLengthAfterDC() {
			return symbolNode instanceof INaturalASTSymbolFieldNode
					? ((INaturalASTSymbolFieldNode) symbolNode).getLengthAfterDC()
					: 0;
		}

		@Override
		public boolean isArray() {
			// Whether the reference is an array follows the bound definition, not whether indices
			// were written.
			return symbolNode != null && symbolNode.isArray();
		}

		@Override
		protected IArrayDimensionDefinition getDefinitionDimensions() {
			// Dimensions come only from SymbolBaseNode definitions; any other kind gives null,
			// which makes array references not scalar.
			return symbolNode instanceof SymbolBaseNode ? ((SymbolBaseNode) symbolNode).getArrayDimensionDefinition() : null;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A constant operand. */
	public static class SimpleConstantReferenceNode extends ReferenceNode
			implements INaturalASTSimpleConstantReferenceNode {
		private static final long serialVersionUID = 1L;
		private final IConstValue constValue;
		private final EFormat format;
		private final long length;
		private final int lengthAfterDC;
		private final boolean repetition;

		public SimpleConstantReferenceNode(final ITokenForEditor token, final IConstValue constValue,
				final EFormat format, final long length, final int lengthAfterDC, final boolean repetition) {
			// the symbol of a string constant is its text without the quotes
			super(token, constValue instanceof IConstString ? ((IConstString) constValue).getValue() : token.getImage());
			this.constValue = constValue;
			this.format = format;
			this.length = length;
			this.lengthAfterDC = lengthAfterDC;
			this.repetition = repetition;
		}

		@Override
		public IConstValue getConstValue() {
			return constValue;
		}

		@Override
		public boolean isRepetitionChar() {
			return repetition;
		}

		/** A constant is no variable, so it is neither scalar nor array. */
		@Override
		public boolean isScalar() {
			// As isArray also stays false for constants, getArrayInfo reports no range for them.
			return false;
		}

		@Override
		public EFormat getFormat() {
			return format;
		}

		@Override
		public long getLength() {
			return length;
		}

		@Override
		public int getLengthAfterDC() {
			return lengthAfterDC;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A reference to a system variable. */
	public static class SystemVariableReferenceNode extends ReferenceNode
			implements INaturalASTSystemVariableReferenceNode {
		private static final long serialVersionUID = 1L;
		private final EFormat format;
		private final long length;

		public SystemVariableReferenceNode(final ITokenForEditor token, final EFormat format, final long length) {
			// The symbol is the token's text as written.
			super(token, token.getImage());
			this.format = format;
			this.length = length;
		}

		@Override
		public EFormat getFormat() {
			return format;
		}

		@Override
		public long getLength() {
			return length;
		}

		@Override
		public int getLengthAfterDC() {
			return 0;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** The indices of a reference. */
	public static class ArrayIndicesNode extends NaturalASTNode implements INaturalASTArrayIndicesNode {
		private static final long serialVersionUID = 1L;

		public ArrayIndicesNode(final ITokenForEditor open) {
			super(open);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A token of a statement. */
	public static class TokenNode extends NaturalASTNode implements INaturalASTTokenNode {
		private static final long serialVersionUID = 1L;

		public TokenNode(final ITokenForEditor token) {
			super(token);
		}

		@Override
		public ITokenForEditor getToken() {
			// The token is the token for position, so setTokenForPosition also changes what
			// getToken returns.
			return getTokenForPosition();
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A clause of a statement. */
	public static class SubClauseNode extends NaturalASTNode implements INaturalASTSubClauseNode {
		private static final long serialVersionUID = 1L;

		public SubClauseNode(final ITokenForEditor keyword) {
			super(keyword);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** n/, nT or nX. */
	public static class PositioningNode extends NaturalASTNode implements INaturalASTPositioningNode {
		private static final long serialVersionUID = 1L;
		private final EPositioningType type;
		private final int value;

		public PositioningNode(final ITokenForEditor token, final EPositioningType type, final int value) {
			super(token);
			this.type = type;
			this.value = value;
		}

		@Override
		public EPositioningType getPositioningType() {
			return type;
		}

		@Override
		public int getRepetitionFactor() {
			// For nT the value is the print position and the repetition is 1; for the other types
			// the value is the repetition. Example: 5T gives repetition 1, 3X gives repetition 3.
			return type == EPositioningType.nT ? 1 : value;
		}

		@Override
		public int getPrintPosition() {
			// Only nT has a print position; 5T gives 5, while 3X and 2/ give 0.
			return type == EPositioningType.nT ? value : 0;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** The session parameters in parentheses. */
	public static class SessionParameterRootNode extends NaturalASTNode implements INaturalASTSessionParameterRootNode {
		private static final long serialVersionUID = 1L;

		public SessionParameterRootNode(final ITokenForEditor open) {
			super(open);
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** A session parameter. */
	public static class SessionParameterNode extends NaturalASTNode implements INaturalASTSessionParameterNode {
		private static final long serialVersionUID = 1L;
		private final ESessionParameter type;

		public SessionParameterNode(final ITokenForEditor name, final ESessionParameter type) {
			super(name);
			this.type = type;
		}

		@Override
		public ESessionParameter getParameterType() {
			return type;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}

	/** The value of a session parameter. */
	public static class SessionParameterValueNode extends NaturalASTNode
			implements INaturalASTSessionParameterValueNode {
		private static final long serialVersionUID = 1L;
		private final String value;

		public SessionParameterValueNode(final ITokenForEditor first, final String value) {
			super(first);
			this.value = value;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		protected boolean dispatch(final INaturalASTVisitor visitor) {
			return visitor.visit(this);
		}
	}
}
