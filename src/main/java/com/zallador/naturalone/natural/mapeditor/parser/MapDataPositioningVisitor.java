package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Traverse a map AST node tree to detect the AST position of a given data field and set the field's
 * text selection.
 * 
 */
public class MapDataPositioningVisitor
	extends ModelElementPositioningVisitor<IMapData>
{
	/**
	 * Creates positioning visitor with a given selection provider.
	 * 
	 * @param editor the editor to navigate through source
	 * @param modelElement the element to use for data field navigation
	 */
	public MapDataPositioningVisitor(ISelectionProvider editor, IMapData modelElement)
	{
		super(editor, modelElement);
		MapParserTrace.write("Map data positioning visitor created.");
	}

	/**
	 * Visit a symbol <code>field</code> element. If the symbol matches the name of the model element's
	 * data, the node is selected.
	 * 
	 * @param naturalASTNode the AST symbol field node to visit
	 * 
	 * @return <code>true</code> if the children should be visited, <code>false</code> if they should
	 *         be skipped
	 */
	@Override
	public boolean visit(INaturalASTSymbolFieldNode naturalASTNode)
	{
		// Traces every symbol field node, whether or not it matches.
		MapParserTrace.writeASTNode("...visiting symbol field node:\n%s", naturalASTNode);
		/*
		 * Select the given field in the textual editor if the symbol matches its name
		 */
		if ((getModelElement() != null) &&
		    naturalASTNode.getTokenForPosition().getImage().equalsIgnoreCase(getModelElement().getData().getName()))
		{
			// The name comparison ignores case, so #a and #A both select the field.
			MapParserTrace.write("...field found. Create text selection");
			// Every matching symbol calls setSelection, not only the first.
			setSelection(naturalASTNode);
		}
		// Delegating to super leaves the decision about visiting children to the base positioning
		// visitor.
		return super.visit(naturalASTNode);
	}
}
