/*
 * Positions the source editor for the map root element: init runs the base setup, sets the
 * selection to (0, 0) and returns false, tracing the root node when map parse debugging is
 * enabled.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Visitor to highlight the currently edited map model element in an opened map
 * source editor.
 */
public class MapPositioningVisitor extends ModelElementPositioningVisitor<IMap> {

	public MapPositioningVisitor(ISelectionProvider editor, IMap modelElement) {
		super(editor, modelElement);

		MapParserTrace.write("Map positioning visitor created");
	}

	@Override
	protected boolean init(INaturalASTRootNode naturalASTNode) {
		super.init(naturalASTNode);

		setSelection(0, 0);

		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
			String out = String.format("...initializing root node: %s",
					MapParserTrace.toSource(naturalASTNode));
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
		}

		// False regardless of what super.init returned.
		return false;
	}
}
