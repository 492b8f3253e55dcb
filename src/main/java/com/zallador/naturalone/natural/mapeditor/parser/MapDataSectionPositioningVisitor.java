package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.internal.EStatement;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Visitor used for getting the node of the AST corresponding to a model element representing a map's
 * data section. Once an AST node is found the corresponding range is selected.
 * @see ModelElementPositioningVisitor
 */
public class MapDataSectionPositioningVisitor extends
		ModelElementPositioningVisitor<IMapDataSection> {
	/**
	 * Set by the first RULEVAR statement and never reset, so every DEFINE DATA visited after it is
	 * ignored.
	 */
	private boolean skip;
	/**
	 * True only while the children of a DEFINE DATA statement are being visited.
	 */
	private boolean inMainDDStatement;

	/**
	 * Constructs a new MapDataSectionPositioningVisitor
	 * @param selectionProvider the map editor
	 * @param modelElement the map data section model element to be searched for in the map source lines
	 */
	public MapDataSectionPositioningVisitor(ISelectionProvider selectionProvider,
			IMapDataSection modelElement) {
		super(selectionProvider, modelElement);
		MapParserTrace.write("Map data section positioning visitor created"); //$NON-NLS-1$
	}

	/*
	 * Selects the LOCAL node if the searched data section is the local data section.
	 */
	public boolean visit(INaturalASTLocalNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting LOCAL node:\n%s", naturalASTNode); //$NON-NLS-1$

		if (inMainDDStatement
				&& getModelElement().getType() == MapDataSection.DataType.LOCAL_DATA)
			setSelection(naturalASTNode);
		// Returning false keeps the traversal out of the section's children; only the section node
		// itself can be selected.
		return false;
	}


	/*
	 * Selects the PARAMETER node if the searched data section is the parameter data section.
	 */
	public boolean visit(INaturalASTParameterNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting PARAMETER node: %s", naturalASTNode); //$NON-NLS-1$

		if (inMainDDStatement
				&& getModelElement().getType() == MapDataSection.DataType.PARAMETER_DATA)
			setSelection(naturalASTNode);
		return false;
	}

	/*
	 * @see ModelElementPositioningVisitor#visit(INaturalASTStatementRulevarNode)
	 */
	@Override
	public boolean visit(INaturalASTStatementRulevarNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting RULEVAR node: %s", naturalASTNode); //$NON-NLS-1$

		skip = true;
		// Returning false also keeps the traversal out of the rule variable's children.
		return false;
	}

	/*
	 * @see ModelElementPositioningVisitor#visit(INaturalASTStatementNode)
	 */
	@Override
	public boolean visit(INaturalASTStatementNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting statement node: %s", naturalASTNode); //$NON-NLS-1$
		if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA && !skip) {
			inMainDDStatement = true;
			// Children are visited here with the flag set, and false is returned below so the
			// traversal does not visit them a second time outside the flag.
			naturalASTNode.acceptChildren(this);
			// Cleared so LOCAL or PARAMETER nodes outside this statement are not selected.
			inMainDDStatement = false;
		}
		return false;
	}
}
