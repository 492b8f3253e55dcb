package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;

/**
 * Presentation visitor for the data definition part of a map source; reports unexpected comments
 * and duplicate data names.
 * 
 */
public class MapDataPresentationVisitor extends MapPresentationVisitor {
	/** stores the current data part type */
	private MapDataSection.DataType dataSectionType;

	/**
	 * Creates a map data presentation visitor.
	 * 
	 * @param mapModel
	 *            the parsed map model
	 * @param visitChildren
	 *            indicates if children have to be visited
	 */
	public MapDataPresentationVisitor(IMapModel mapModel, boolean visitChildren) {
		super(mapModel, visitChildren);
		MapParserTrace.write("Map data presentation visitor created"); //$NON-NLS-1$
	}

	/**
	 * Creates an map data presentation visitor.
	 * 
	 * @param mapModel
	 *            the parsed map model
	 */
	public MapDataPresentationVisitor(IMapModel mapModel) {
		super(mapModel);
		MapParserTrace.write("Map data presentation visitor created"); //$NON-NLS-1$
	}

	/**
	 * Get the data part type <code>LOCAL</code> or <code>PARAMETER</code>.
	 * 
	 * @return the data part type
	 */
	private MapDataSection.DataType getDataSectionType() {
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
			String out = String.format("...get data selection type: %s", dataSectionType.toString()); //$NON-NLS-1$
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
		}
		// Holds null until a LOCAL or PARAMETER node has been visited, so field checks rely on one
		// of those nodes coming first in the traversal.
		return dataSectionType;
	}

	/**
	 * Set the data part type <code>LOCAL</code> or <code>PARAMETER</code>.
	 * 
	 * @param dataSectionType
	 *            the data part type
	 */
	private void setDataSectionType(MapDataSection.DataType dataSectionType) {
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
			String out = String.format("...set data selection type: %s", dataSectionType.toString()); //$NON-NLS-1$
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
		}
		this.dataSectionType = dataSectionType;
	}

	/*
	 * Visits the comment root node; its children are always visited.
	 */
	public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting comment root node: %s", naturalASTNode); //$NON-NLS-1$
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.mapeditor.parser.MapPresentationVisitor
	 * #visit(com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode)
	 */
	@Override
	public boolean visit(INaturalASTCommentNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting comment node: %s", naturalASTNode); //$NON-NLS-1$
		String comment = getSource(naturalASTNode);
		// Only these two exact comment texts are accepted; the match is whole and case-sensitive,
		// so any other comment, including either text with extra characters, gets the comment
		// warning.
		if (!(comment.equals(Map.MAP_DATA_DEFINITON_TODO) || comment
				.equals("/*<RO>"))) { //$NON-NLS-1$
			reportProblem(IProblemRequester.KIND_WARNING, 0, getOffset(naturalASTNode),
					getLength(naturalASTNode), Messages.MapDataVisitor_CommentWarning);
		}
		// The warning does not stop processing: the base visitor still handles the comment node
		// and decides whether to continue.
		return super.visit(naturalASTNode);
	}

	/*
	 * Visits a LOCAL node and remembers that local data is being processed.
	 */
	public boolean visit(INaturalASTLocalNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting LOCAL node: %s", naturalASTNode); //$NON-NLS-1$
		// Stays in effect for every field node visited until the next LOCAL or PARAMETER node
		// replaces it.
		setDataSectionType(MapDataSection.DataType.LOCAL_DATA);
		return true;
	}

	/*
	 * Visits a PARAMETER node and remembers that parameter data is being processed.
	 */
	public boolean visit(INaturalASTParameterNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting PARAMETER node: %s", naturalASTNode); //$NON-NLS-1$
		setDataSectionType(MapDataSection.DataType.PARAMETER_DATA);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.mapeditor.parser.MapPresentationVisitor
	 * #visit(com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode)
	 */
	@Override
	public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting symbol field node: %s", naturalASTNode); //$NON-NLS-1$
		// The duplicate check runs before the base visitor handles the field.
		checkSymbolNode(naturalASTNode);
		return super.visit(naturalASTNode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.mapeditor.parser.MapPresentationVisitor
	 * #visit(com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode)
	 */
	@Override
	public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting symbol DDM field node: %s", naturalASTNode); //$NON-NLS-1$
		// A DDM field node is passed where a symbol field node is expected, so the same name check
		// covers both kinds of field.
		checkSymbolNode(naturalASTNode);
		return super.visit(naturalASTNode);
	}

	/**
	 * Check the data field defined by the provided AST node.
	 * 
	 * @param naturalASTNode
	 *            the AST node representing the data field
	 */
	private void checkSymbolNode(INaturalASTSymbolFieldNode naturalASTNode) {
		MapParserTrace.writeASTNode("...checking symbol field node: %s", naturalASTNode); //$NON-NLS-1$
		String name = MapDataVisitor.buildFieldName(naturalASTNode);
		// Only clashes with the opposite data part or with the map's own data fields are reported;
		// a repeated name inside the same part is not checked here.
		if (dataDefinitionExists(name)) {
			reportProblem(IProblemRequester.KIND_ERROR, 0, getOffset(naturalASTNode),
					getLength(naturalASTNode), Messages.MapDataVisitor_NameAlreadyExists);
		}
	}

	/**
	 * Check if a data definition that is present within the current part exists in the map's
	 * data fields or in the other part.
	 * 
	 * @param name
	 *            the data field name
	 * @return <code>true</code> if a data definition with the given name already exists,
	 *         else <code>false</code>
	 */
	private boolean dataDefinitionExists(String name) {
		// With no map, found stays false and no duplicate is reported.
		boolean found = false;

		IMap map = getMap();
		if (map != null) {
			IMapDataSection mapDataSection;
			// check other part within map
			if (getDataSectionType().equals(MapDataSection.DataType.LOCAL_DATA)) {
				mapDataSection = map.findDataSection(MapDataSection.DataType.PARAMETER_DATA);
			} else {
				mapDataSection = map.findDataSection(MapDataSection.DataType.LOCAL_DATA);
			}
			found = mapDataSection.findDataByName(name) != null;
		}
		// The map's data fields are searched only when the opposite part had no match.
		if (!found && map != null) {
			// check the data fields of the map
			found = map.findDataField(name) != null;
		}
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
			String out = String.format("...data definition for %s exists: %s", name, Boolean.toString(found)); //$NON-NLS-1$
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
		}
		return found;
	}
}
