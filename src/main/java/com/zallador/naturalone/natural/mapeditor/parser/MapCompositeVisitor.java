package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;

import org.eclipse.core.runtime.IStatus;

/**
 * Traverse a map AST node tree and search for all parts that belong to a map. This visitor is a
 * composite visitor that distributes visits to other visitors, like:
 * <p>
 * <ul>
 * <li>comment visitor</li>
 * <li>data visitor</li>
 * <li>set key visitor</li>
 * <li>input visitor</li>
 * <li>array visitor</li>
 * <li>rule visitor</li>
 * </ul>
 * </p>
 * 
 */
public class MapCompositeVisitor
	extends MapASTVisitor
{
	/**
	 * Each sub-visitor is created once on first use and then reused for every later parse.
	 */
	private MapCommentVisitor commentVisitor;
	private MapDataVisitor dataVisitor;
	private MapSetKeyVisitor setKeyVisitor;
	private MapInputVisitor inputVisitor;
	private MapArrayVisitor arrayVisitor;
	private MapRuleVisitor ruleVisitor;

	/**
	 * Creates a composite visitor with the given model.
	 * 
	 * @param model the map model for building up a syntactical object model.
	 */
	public MapCompositeVisitor(IMapModel model)
	{
		super(model);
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
		MapParserTrace.write("...initializing composite visitor");
		// The result of super.init is ignored. The sub-visitors below run whatever it returns.
		super.init(naturalASTNode);
		/*
		 * Visits comments initially. The comments are used by the following visitors.
		 */
		naturalASTNode.accept(getCommentVisitor());
		// Order matters. The comment visitor runs first and creates the map root the others use.
		// The array visitor reads the input visitor's arrays, so it must run after the input
		// visitor.
		naturalASTNode.accept(getDataVisitor());
		naturalASTNode.accept(getSetKeyVisitor());
		naturalASTNode.accept(getInputVisitor());
		naturalASTNode.accept(getArrayVisitor());
		naturalASTNode.accept(getRuleVisitor());
		MapParserTrace.write("...finished initializing composite visitor");
		// Returning false means the composite does no traversal of its own. All the work is done
		// by the sub-visitors above.
		return false;
	}

	/**
	 * Terminate the visitor for the given Natural AST root node.
	 * 
	 * @param naturalASTNode the Natural AST root node
	 */
	@Override
	protected void term(INaturalASTRootNode naturalASTNode)
	{
		MapParserTrace.write("...start terminating composite visitor");
		if (getInputVisitor().isGuiControls()|| getSetKeyVisitor().isGuiControls())
		{
			IMap map = getMap();
			// The status is only raised to WARNING, so a more severe status is kept.
			if (map.getErrorStatus().compareTo(EErrorStatus.WARNING) < 0)
			{
				map.setErrorStatus(EErrorStatus.WARNING);
			}
			// Logged at level 2 whether or not the status changed.
			MapEditorLog.logMessage(IStatus.WARNING,
			                        String.format(Messages.MapCompositeVisitor_MapContainsGUIControls,
			                                      map));
		}
		// Checked independently of GUI controls, so both warnings can be logged for one map.
		if (getInputVisitor().isOutlineMap())
		{
			IMap map = getMap();
			if (map.getErrorStatus().compareTo(EErrorStatus.WARNING) < 0)
			{
				map.setErrorStatus(EErrorStatus.WARNING);
			}
			MapEditorLog.logMessage(IStatus.WARNING,
			                        String.format(Messages.MapCompositeVisitor_MapContainsOutlineAttributes,
			                                      map));
		}
		super.term(naturalASTNode);
		MapParserTrace.write("...finished terminating composite visitor");
	}

	/**
	 * Create a comment visitor for the internal use.
	 * 
	 * @return the comment visitor
	 */
	protected MapCommentVisitor createCommentVisitor()
	{
		return new MapCommentVisitor(getModel());
	}

	/**
	 * Create a data visitor for the internal use.
	 * 
	 * @return the data visitor
	 */
	protected MapDataVisitor createDataVisitor()
	{
		return new MapDataVisitor(getModel());
	}

	/**
	 * Create a set key visitor for the internal use.
	 * 
	 * @return the setkey visitor
	 */
	protected MapSetKeyVisitor createSetKeyVisitor()
	{
		// Going through getCommentVisitor makes all sub-visitors share one comment visitor and its
		// comment list.
		return new MapSetKeyVisitor(getModel(), getCommentVisitor());
	}

	/**
	 * Create a input visitor for the internal use.
	 * 
	 * @return the input visitor
	 */
	protected MapInputVisitor createInputVisitor()
	{
		return new MapInputVisitor(getModel(), getCommentVisitor());
	}

	/**
	 * Create a array visitor for the internal use.
	 * 
	 * @return the array visitor
	 */
	protected MapArrayVisitor createArrayVisitor()
	{
		// Passing getInputVisitor() makes the array visitor read the arrays collected by the same
		// input visitor that init runs.
		return new MapArrayVisitor(getModel(), getCommentVisitor(), getInputVisitor());
	}

	/**
	 * Create a rule visitor for the internal use.
	 * 
	 * @return the rule visitor
	 */
	protected MapRuleVisitor createRuleVisitor()
	{
		return new MapRuleVisitor(getModel());
	}

	/**
	 * Get the comment visitor. If it does not exists it will be created.
	 * 
	 * @return the comment visitor
	 */
	public MapCommentVisitor getCommentVisitor()
	{
		// Creating through createCommentVisitor lets a subclass override supply its own visitor.
		if (commentVisitor == null)
		{
			commentVisitor = createCommentVisitor();
		}
		return commentVisitor;
	}

	/**
	 * Get the data visitor. If it does not exists it will be created.
	 * 
	 * @return the data visitor
	 */
	public MapDataVisitor getDataVisitor()
	{
		if (dataVisitor == null)
		{
			dataVisitor = createDataVisitor();
		}
		return dataVisitor;
	}

	/**
	 * Get the set key visitor. If it does not exists it will be created.
	 * 
	 * @return the set key visitor
	 */
	public MapSetKeyVisitor getSetKeyVisitor()
	{
		if (setKeyVisitor == null)
		{
			setKeyVisitor = createSetKeyVisitor();
		}
		return setKeyVisitor;
	}

	/**
	 * Get the input visitor. If it does not exists it will be created.
	 * 
	 * @return the input visitor
	 */
	public MapInputVisitor getInputVisitor()
	{
		if (inputVisitor == null)
		{
			inputVisitor = createInputVisitor();
		}
		return inputVisitor;
	}

	/**
	 * Get the array visitor. If it does not exists it will be created.
	 * 
	 * @return the array visitor
	 */
	public MapArrayVisitor getArrayVisitor()
	{
		if (arrayVisitor == null)
		{
			arrayVisitor = createArrayVisitor();
		}
		return arrayVisitor;
	}

	/**
	 * Get the rule visitor. If it does not exists it will be created.
	 * 
	 * @return the rule visitor
	 */
	public MapRuleVisitor getRuleVisitor()
	{
		if (ruleVisitor == null)
		{
			ruleVisitor = createRuleVisitor();
		}
		return ruleVisitor;
	}
}
