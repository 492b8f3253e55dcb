package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Traverse a map AST node tree and search for all comment nodes. All comments in a map will be
 * stored in a list.
 * 
 */
public class MapCommentVisitor
	extends MapASTVisitor
{
	/**
	 * Filled in traversal order. findCommentNode's binary search relies on that order matching
	 * comment offsets.
	 */
	List<INaturalASTCommentNode> comments = new ArrayList<INaturalASTCommentNode>();

	/**
	 * Creates a comment visitor for the given Natural AST.
	 * 
	 * @param model the map model element to create a syntactical object model.
	 */
	public MapCommentVisitor(IMapModel model)
	{
		super(model, false);
		MapParserTrace.write("Comment visitor created");
	}

	/**
	 * Visit a <code>comment</code> element and store it in the comment list.
	 * 
	 * @param naturalASTNode the AST node to visit
	 * 
	 * @return always <code>false</code>, the children are skipped
	 */
	@Override
	public boolean visit(INaturalASTCommentNode naturalASTNode)
	{
		MapParserTrace.writeASTNode("...visiting commnet node: %s", naturalASTNode);
		comments.add(naturalASTNode);
		// Comment nodes are collected whole, so nothing below them is visited.
		return false;
	}

	/**
	 * Visit a <code>comment root</code> element.
	 * 
	 * @param naturalASTNode the AST root node to visit
	 * 
	 * @return always <code>true</code>, the children are visited
	 */
	public boolean visit(INaturalASTCommentRootNode naturalASTNode)
	{
		MapParserTrace.writeASTNode("...visiting commnet root node: %s", naturalASTNode);
		// Returning true is required so the comment nodes under this root are reached and
		// collected.
		return true;
	}

	/**
	 * Initialize the visitor for the given Natural AST root node.
	 * 
	 * @param naturalASTNode the Natural AST root node
	 * @return true if the AST should be traversed, otherwise false
	 */
	@Override
	protected boolean init(INaturalASTRootNode naturalASTNode)
	{
		MapParserTrace.write("...initializing comment visitor");
		// Cleared on each init so a reused visitor does not keep comments from an earlier parse.
		comments.clear();
		return super.init(naturalASTNode);
	}

	/**
	 * Terminate the visitor for the given Natural AST root node.
	 * 
	 * @param naturalASTNode the Natural AST root node
	 */
	@Override
	protected void term(INaturalASTRootNode naturalASTNode)
	{
		MapParserTrace.write("...terminating commnent visitor");

		IMapModel model = getModel();
		// A map is created only when the model has no root yet. An existing root and its profile
		// are left untouched, and later visitors cast this root to IMap.
		if (model.getRoot() == null)
		{
			Map map = createElement(Map.class);
			model.setRoot(map);
			// The map is linked into the model before the profile is parsed and attached to it.
			map.setModel(model);
			parseMapProfile(map);
		}
		super.term(naturalASTNode);
	}

	/**
	 * Get a list of all parsed comments.
	 * 
	 * @return the comments
	 */
	public List<INaturalASTCommentNode> getComments()
	{
		return comments;
	}

	/**
	 * Find the index of the AST comment node corresponding to the offset of the given node. The
	 * <code>comments</code> list must be presorted by comment offset.
	 * 
	 * @param node the Natural AST for finding the comment node
	 * @return the comment node index in the <code>comments</code> list
	 */
	public int findCommentNode(INaturalASTNode node)
	{
		// If no comment starts at the node's offset, this gives the index of the first comment
		// after it, which can equal the list size.
		int found = Collections.binarySearch(comments, node, new OffsetComparator());
		/* A negative result is converted to the insertion point */
		found = (found < 0) ? -(found + 1) : found;
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
		{
			String out = String.format("...found comment node index: %d", found);
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
		}
		return found;

	}

	/**
	 * Parse a profile from a map comment. The comment node will be detected by the key phrase 'MAP
	 * PROFILES'.
	 * 
	 * @param map the map for setting profile
	 * @return a profile that has been parsed from the comment section.
	 */
	private MapProfile parseMapProfile(Map map)
	{
		for (INaturalASTCommentNode node : getComments())
		{
			String comment = getSource(node);
			/* The key phrase for the map profile group */
			int index = comment.indexOf("* MAP2: MAP PROFILES *****************************");
			if (index >= 0)
			{
				// Splits on CRLF, LF or CR line endings, independent of the platform.
				String[] lines = comment.substring(index).split("\\r\\n|\\n|\\r");
				MapProfile profile = createElement(MapProfile.class);
				profile.setModel(getModel());
				/*
				 * Set the profile on the map first, then parse its options from the source.
				 */
				try
				{
					// The profile is attached before parsing. If fromSource throws, the map keeps
					// the partially filled profile.
					map.setProfile(profile);
					profile.fromSource(lines);
				}
				catch (MapModelException exception)
				{
					MapEditorLog.logException(exception);
				}
				if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
				{
					String out =
						String.format("...parsed map profile: %s", profile.toSource());
					NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
				}
				return profile;
			}
		}
		/*
		 * A map profile is expected in the map comments.
		 */
		assert false : Messages.MapCommentVisitor_MapProfileNotFound;
		// With assertions disabled this returns null, and term ignores the return value anyway.
		return null;
	}
}
