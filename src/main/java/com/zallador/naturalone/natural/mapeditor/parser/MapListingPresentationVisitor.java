/*
 * Reports listing-mode problems for a Natural map while the map presentation pass walks its AST,
 * and is the problem requester for the IO presentation pass that runs first. Problems come from
 * three places: the IO pass, which calls back into notifyProblem; visit methods that flag GUI
 * controls and BX session parameters; and term, which reports an error for Kapri maps. Visits
 * share two pieces of state. The RULEVAR flag suppresses SET KEY checks and Kapri detection, and
 * the recorded Kapri token lets term place its error on the offending BOX field rather than on the
 * whole source.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDataSection;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementSetKeyNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.userdef.key.internal.INaturalKey;

public class MapListingPresentationVisitor extends MapPresentationVisitor implements IProblemRequester
{
    /**
     * Symbol name that, on a LOCAL array field outside a RULEVAR statement, marks the map as a
     * Kapri map.
     */
    private static final String                 BOX = "BOX";        //$NON-NLS-1$
    /**
     * Token of the last BOX array field seen; term uses its offset and length for the Kapri error,
     * and while it is null term falls back to the root partition's span.
     */
    private ITokenForEditor                     kapriErrorToken = null;
    /**
     * Set by the RULEVAR visit; read by the SET KEY and symbol field visits so that content inside
     * a rule is skipped.
     */
    private boolean                             inRuleVarStatement = false;

    /*---------------------------------------------------------------------------*/

    public MapListingPresentationVisitor(final IMapModel model)
    {
        super((model));

        MapParserTrace.write("Map listing presentation visitor created");
    }

    /*---------------------------------------------------------------------------*/

    public MapListingPresentationVisitor(IMapModel model, boolean visitChildren)
    {
        super(model, visitChildren);

        MapParserTrace.write("Map listing presentation visitor created");
    }

    /*---------------------------------------------------------------------------*/
    
    protected boolean isInRuleVarStatement()
    {
        // The trace is only built when the map-parse debug flag is on, so the normal path is just
        // the return.
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String out = String.format("...is in rule var statement: %s", Boolean.toString(inRuleVarStatement)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }
        return inRuleVarStatement;
    }
    
    /*---------------------------------------------------------------------------*/
    
    protected void setInRuleVarStatement(final boolean inRuleVarStatement)
    {
        // Same debug-only trace as the getter, logging the new value before it is stored.
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String out = String.format("...set in rule var statement: %s", Boolean.toString(inRuleVarStatement)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }
        this.inRuleVarStatement = inRuleVarStatement;
    }
    
    /*---------------------------------------------------------------------------*/

	@Override
	protected boolean init(final INaturalASTRootNode naturalASTNode)
	{
		MapParserTrace.write("...start initializiion of map listing presentation visitor");

		IMapModel model = (getModel());
		
		// The IO pass runs over the whole tree before the superclass init, with this visitor as
		// its problem requester, so anything it finds is forwarded through notifyProblem.
		naturalASTNode.accept(new MapIOPresentationVisitor(model, this));

    MapParserTrace.write("finished initializion of map listing presentation visitor");

    return super.init(naturalASTNode);
	}

	/*---------------------------------------------------------------------------*/

	@Override
	protected void term(final INaturalASTRootNode naturalASTNode)
	{
	    // The Kapri check waits until term because the BOX field that locates the error is only
	    // recorded during the visits.
	    if (getMap().isKapri())
	    {
	        if (kapriErrorToken != null)
	        {
	            // Anchoring on the BOX token underlines only that field, for example a token at
	            // offset 120 with length 3 marks just those three characters.
	            reportProblem(IProblemRequester.KIND_ERROR, 
	                          0, kapriErrorToken.getOffset(), kapriErrorToken.getLength(), 
	                              Messages.MapListingPresentationVisitor_KapriMapsNotSupported);
	        }
	        else
	        {
	            // Without a recorded BOX field, the error spans the whole root partition.
	            IPartition partition = naturalASTNode.getPartition();
	            reportProblem(IProblemRequester.KIND_ERROR, 
	            		      0, partition.getOffset(), partition.getLength(), 
                	              Messages.MapListingPresentationVisitor_KapriMapsNotSupported);
	        }
	    }
	    // The superclass term still runs after the Kapri error, so its own termination work is not
	    // skipped.
	    super.term(naturalASTNode);
	}

	/*---------------------------------------------------------------------------*/

	public boolean visit(final INaturalASTStatementSetKeyNode naturalASTNode)
	{
		MapParserTrace.writeASTNode("...visiting statement SET KEY node: %s", naturalASTNode);

 		// Returning false here also keeps the key node's children from being visited.
 		if (isInRuleVarStatement())
		{
			/*
			 * SET KEY statements within a rule var statement are ignored
			 */
			return false;
		}

		// Only the first key is examined below, so a node with more keys would have the extra ones
		// ignored when assertions are off.
		assert (naturalASTNode.getNumberOfKeys() == 1) : Messages.MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;

		/*
		 * Process token for symbol
		 */
		INaturalKey naturalKey = naturalASTNode.getKeys()[0];

	    // A GUI-element key is only a warning; the statement is still skipped by returning false.
	    if (naturalKey.isGUIElement())
	    {
	    	reportProblem(IProblemRequester.KIND_WARNING,
	    			0, getOffset(naturalASTNode), getLength(naturalASTNode),
	    			Messages.MapListingPresentationVisitor_GUIControlsNotSupported);
	    }
		return false;
	}

	/*---------------------------------------------------------------------------*/

	@Override
	public boolean visit(final INaturalASTReferenceNode naturalASTNode)
	{
		MapParserTrace.writeASTNode("...visiting reference node: %s", naturalASTNode);
		
	    INode parent = naturalASTNode.getParent();
		// Only references used as an operand can be GUI fields; any other parent goes straight to
		// the superclass visit with no warning.
		if (parent instanceof INaturalASTOperandNode)
		{
			if (((INaturalASTOperandNode)parent).isGUIField())
			{
		    	reportProblem(IProblemRequester.KIND_WARNING,
		    			0, getOffset(naturalASTNode), getLength(naturalASTNode),
		    			Messages.MapListingPresentationVisitor_GUIControlsNotSupported);
			}
		}

		return(super.visit(naturalASTNode));
	}

	/*---------------------------------------------------------------------------*/

	@Override
	public boolean visit(final INaturalASTSessionParameterNode naturalASTNode)
	{
		MapParserTrace.writeASTNode("...visiting session parameter node: %s", naturalASTNode);

		// A BX session parameter marks an outline map, which gets a warning while normal
		// processing continues through the superclass.
		if (naturalASTNode.getParameterType().equals(INaturalASTSessionParameterNode.ESessionParameter.BX))
		{
	    	reportProblem(IProblemRequester.KIND_WARNING,
	    			0, getOffset(naturalASTNode), getLength(naturalASTNode),
	    			Messages.MapListingPresentationVisitor_OutlineMapsNotSupported);
		}
		return(super.visit(naturalASTNode));
	}

	/*---------------------------------------------------------------------------*/

	@Override
	public boolean visit(INaturalASTStatementRulevarNode naturalASTNode)
	{
		MapParserTrace.writeASTNode("...visiting RULEVAR statement node: %s", naturalASTNode);

		// The flag is raised before returning false, so the RULEVAR node's own children are not
		// visited.
		setInRuleVarStatement(true);
		return false;
	}

	/*---------------------------------------------------------------------------*/

	@Override
	public boolean visit(INaturalASTSymbolFieldNode naturalASTNode)
	{
	    // All three tests must hold: an array, named BOX, declared in the LOCAL data section, and
	    // outside a RULEVAR statement. A later match overwrites an earlier one, so only the last
	    // such field's token is kept.
	    if (naturalASTNode.isArray())
	    {
	        if (BOX.equals(naturalASTNode.getSymbol()))
	        {
	        	if (naturalASTNode.isInDataSectionType(INaturalDataSection.EDataSectionType.LOCAL) &&
	        		!isInRuleVarStatement())
	        	{
    	            // Kapri map used
    	            kapriErrorToken = naturalASTNode.getTokenForPosition();
	        	}
	        }
	    }
		// Symbol fields are always passed on to the superclass visit, whether or not a Kapri field
		// was recorded.
		return super.visit(naturalASTNode);
	}

	/*---------------------------------------------------------------------------*/

	@Override
	public void notifyProblem(int severity, int line, int offset, int length, String message)
	{
		// Problems coming back from the IO pass are traced here and then go through the same
		// reportProblem path as the checks above.
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
		{	
			String out = String.format("...notifying problem: %d %d %d %d %s", 
					                   severity, line, offset, length, message);
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
		}
		reportProblem(severity, line, offset, length, message);
	}
}
