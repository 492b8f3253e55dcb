/*
 * Attaches parsed Natural problems to the objects of the map model they point at and resets the
 * error status of every other relevant object. init first runs the superclass init and stores the
 * AST on the model root. It then clears old messages from all collected objects and processes the
 * root's problem list one status level at a time. A navigation visitor finds the model object
 * covering each problem's source range. That object's status is raised and the problem is appended
 * to its message list. Objects that received no problem fall back to NOERROR, except those marked
 * CRITICAL.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard map visitor used to process map source in listing context.
 */
public class MapListingVisitor extends MapASTVisitor
{
	/*---------------------------------------------------------------------------*/

	/**
	 * @see MapASTVisitor
	 */
	public MapListingVisitor(IMapModel model)
	{
		super(model);

    	MapParserTrace.write("Listing visitor created");
   }

	/*---------------------------------------------------------------------------*/

	private static void getInterestingObjects(final List<IHierarchyObject> result, final IHierarchyObject obj)
	{
		// Objects of these six model types are collected. Others are not added, but their children
		// are still searched.
		if (obj instanceof IMap ||
			obj instanceof IMapData ||
        	obj instanceof IField ||
        	obj instanceof IFieldElement ||
			obj instanceof ITextConstant ||
			obj instanceof IRule)
		{
			result.add(obj);
		}
		// Depth-first pre-order recursion, so a parent always comes before its descendants in the
		// result list.
		for (IHierarchyObject child : obj.getChildren())
		{
			getInterestingObjects(result, child);
		}
	}

	/*---------------------------------------------------------------------------*/

	public static EErrorStatus getErrorStatus(final INaturalProblem naturalProblem)
	{
		// Error is checked before warning, so a problem reporting both maps to ERROR.
		if (naturalProblem.isError())
		{
			return EErrorStatus.ERROR;
		}

		if (naturalProblem.isWarning())
		{
			return EErrorStatus.WARNING;
		}
   		
		// Only problems that are neither errors nor warnings reach this trace; they are still
		// attached to objects later, under NOERROR.
		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
		{
			String out = String.format("...get error status: %s", naturalProblem.toString());
			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
		}

		return EErrorStatus.NOERROR;
	}
	
	/*---------------------------------------------------------------------------*/

	@Override
	protected boolean init(INaturalASTRootNode naturalASTNode)
	{
    	MapParserTrace.write("...start initialization of map listing visitor");
    	
    	// Its return value is ignored; this method always returns false.
    	super.init(naturalASTNode);

        IHierarchyObject obj;       
       
		IMapModel model = (getModel());
		IHierarchyObject root = model.getRoot();
		// With no root there is nothing to tag or annotate, so the method goes straight to its
		// final trace.
		if (root != null)
		{
			/*
			 * Insert the parsed AST into the map model
			 */
			root.setTag("AST", naturalASTNode); //$NON-NLS-1$

			/*
             * Process problems 
             */
            List<IHierarchyObject> interesting = new ArrayList<IHierarchyObject>();
            // The collected list doubles as the set of objects still lacking a problem; matched
            // objects are removed from it below.
            getInterestingObjects(interesting, root);
            
            for(IHierarchyObject interestingObject:interesting)
            {
                    // Clearing every collected object's MESSAGES first means messages from an
                    // earlier parse do not pile up on top of the new ones.
                    interestingObject.removeTag("MESSAGES"); //$NON-NLS-1$
            }

            @SuppressWarnings("unchecked")
            List<INaturalProblem> naturalProblems = (List<INaturalProblem>)root.getTag("NATURAL_PROBLEMS"); //$NON-NLS-1$
            if (naturalProblems != null)
            {
            	EErrorStatus[]errorStatus = EErrorStatus.values(); 

            	// Statuses are scanned from the last declared to the first, so each object's
            	// message list holds problems grouped by status in that order. Passes for statuses
            	// that getErrorStatus never returns, such as CRITICAL, match nothing.
            	for (int i = errorStatus.length - 1; i >= 0; --i)
            	{
            		EErrorStatus currentErrorStatus = errorStatus[i]; 
            		for (INaturalProblem naturalProblem : naturalProblems)
            		{
            			if (getErrorStatus (naturalProblem) == currentErrorStatus)
            			{
            				int startOffset = naturalProblem.getSourceStart();
            				int endOffset = naturalProblem.getSourceEnd();
            				// Problems without a usable range are dropped. For example, start 15
            				// and end 15, or a start of -1, are skipped entirely.
            				if (startOffset >= 0 && endOffset > startOffset)
            				{
            					// A fresh navigation visitor walks the whole AST for each problem
            					// and picks the object whose source covers the range from
            					// startOffset to endOffset.
            					MapNavigationVisitor visitor = new MapNavigationVisitor(model, null, false, startOffset, endOffset);
                				naturalASTNode.accept(visitor);
                				obj = visitor.getSelectedObject();
                				// If no object covers the range, the problem is charged to the
                				// model root.
                				if (obj == null)
                				{
                				    obj = model.getRoot();
                				}
                				if (obj != null)
                				{
                				    // Removing it protects this object from the NOERROR reset at
                				    // the end; remove only takes out one occurrence, and a root
                				    // that was never collected is simply not found.
                				    interesting.remove(obj);

                				    // The status only moves up in enum declaration order, so a
                				    // later, lower-ranked problem never downgrades a status
                				    // already set.
                				    if (currentErrorStatus.compareTo(obj.getErrorStatus()) > 0)
                				    {
                				        obj.setErrorStatus(currentErrorStatus);
                				    }

                				    @SuppressWarnings("unchecked")
                					List<INaturalProblem> messages = (List<INaturalProblem>)obj.getTag("MESSAGES"); //$NON-NLS-1$
                				    // The message list is created lazily, so objects without
                				    // problems keep no MESSAGES tag after the clearing above.
                				    if (messages == null)
                				    {
                				    	messages = new ArrayList<INaturalProblem>();
                				    	obj.setTag("MESSAGES", messages); //$NON-NLS-1$
                				    }
               						messages.add(naturalProblem);
                				}
            				}
            			}
            		}
            	}
            }

            // Whatever is left got no problem in this pass, so its status is cleared, but a
            // CRITICAL status is preserved.
            for(IHierarchyObject interestingObject:interesting)
            {
            	if (interestingObject.getErrorStatus() != EErrorStatus.CRITICAL)
            	{
            		interestingObject.setErrorStatus(EErrorStatus.NOERROR);
            	}
            }
		}
		
    	MapParserTrace.write("...finished initialization of map listing visitor");
	    
		// Returning false tells the caller not to descend into the AST, because all the work was
		// done here.
		return(false);
	}

	/*---------------------------------------------------------------------------*/
}
