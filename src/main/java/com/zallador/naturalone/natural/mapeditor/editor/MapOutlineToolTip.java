/*
 * Shows a hover tooltip on the outline tree listing the validation problems of the hovered model
 * element and of all its descendants. getElement maps the mouse position to the tree item's model
 * object. getProblems walks that subtree and collects the problem lists stored under the
 * "MESSAGES" tag, but only once the model root carries an "AST" tag. A tooltip is shown when
 * problems exist or the element fails warning-level validation. The content holds an optional
 * critical-error header, then the problems sorted errors first, deduplicated and grouped under
 * headers, each a link that sends the active editor to that problem. When validation fails, a last
 * link revalidates the enclosing map.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.handlers.ValidateHandler;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MapOutlineToolTip extends AbstractToolTipBase
{
    /**
     * Created on first use; owns the header icons created for the tooltip.
     */
    private ResourceManager resourceManager;
    private Tree tree;

    public MapOutlineToolTip(Tree tree)
    {
        // NO_RECREATE keeps the current tooltip while getToolTipArea returns the same tree item,
        // so it is not rebuilt as the mouse moves within one row.
        super(tree, ToolTip.NO_RECREATE, false);
        this.tree = tree;
        // Places the tooltip 10 pixels right of the pointer and keeps it open on mouse press.
        setShift(new Point(10, 0));
        setHideOnMouseDown(false);
    }

    public ResourceManager getResourceManager()
    {
        if (resourceManager == null)
        {
            resourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return resourceManager;
    }

    /**
     * Ranks a problem 2 for error, 1 for warning and 0 otherwise. The sort order and the group
     * headers depend on this rank, and 3 is used separately for the critical header.
     */
    private Integer getErrorLevel(INaturalProblem problem)
    {
        if (problem.isError())
            return 2;
        else if (problem.isWarning())
            return 1;
        else
            return 0;
    }
    
    /**
     * Returns null when no item lies under the pointer or its data is not a hierarchy object.
     */
    protected IHierarchyObject getElement(Event event)
    {
    	Object element = null;
    	TreeItem item = tree.getItem(new Point(event.x, event.y));
        if (item != null)
        	element = item.getData();

        if (!(element instanceof IHierarchyObject))
        	return null;
        
        return (IHierarchyObject) element;
    }

    private class NaturalProblemComparator implements Comparator<INaturalProblem>
    {
        /**
         * Sorts higher rank first by negating the rank comparison: an error against a warning
         * gives -(2 vs 1) = -1, so the error comes first. Equal ranks fall back to message text. A
         * null reference returns 1, so the first problem in the loop never counts as a duplicate.
         */
        public int compare(INaturalProblem problem, INaturalProblem refProblem)
        {
            if (refProblem == null)
                return 1;
            int result = -getErrorLevel(problem).compareTo(getErrorLevel(refProblem));
            if (result == 0)
            {
                // secondary criterion is message
                result = problem.getMessage().compareTo(refProblem.getMessage());
            }
            return result;
        }
    }

	/**
	 * Appends the element's own problems before recursing into its children, so the list is in
	 * depth-first order. Anything that is not a hierarchy object is ignored.
	 */
	private static void collectProblems(List<INaturalProblem> list, Object element)
	{
		if (!(element instanceof IHierarchyObject))
			return;

		IHierarchyObject obj = (IHierarchyObject) element;
		@SuppressWarnings({ "unchecked" })
		List<INaturalProblem> problems = (List<INaturalProblem>) obj.getTag("MESSAGES");
		if (problems != null)
		{
			for (INaturalProblem problem : problems)
				list.add(problem);
		}
		for (IHierarchyObject child : obj.getChildren())
		{
			collectProblems(list, child);
		}
	}
	
	/**
	 * Returns null instead of an empty list when there is no element, the root has no AST yet, or
	 * nothing was found; callers test only for null.
	 */
	private List<INaturalProblem> getProblems(Event event)
	{
		IHierarchyObject element = getElement(event);
		if (element == null)
			return null;

		IHierarchyObject root = element.getModel().getRoot();
		Object ast = root.getTag("AST");
		if (ast == null)
			return null;
		        
        List<INaturalProblem> problems = new ArrayList<INaturalProblem>();
		collectProblems(problems, element);
        return problems.isEmpty() ? null : problems;
	}

    @Override
    protected Object getToolTipArea(Event event)
    {
        // Using the tree item as the area ties the tooltip's lifetime to one row.
        TreeItem item = tree.getItem(new Point(event.x, event.y));
        if (item != null)
            return item;
        return super.getToolTipArea(event);
    }

    @Override
    protected boolean shouldCreateToolTip(Event event)
    {
        // Also shows a tooltip for an element with no stored problems when warning-level
        // validation fails, so the advice link can be offered.
        return getProblems(event) != null || !ValidateHandler.validate(null, getElement(event), EErrorStatus.WARNING);
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite parent)
    {
    	Display display = event.display;
    	IHierarchyObject element = getElement(event);

    	// -1 means no header has been added yet; it gives the first header a zero top margin.
    	int lastErrorLevel = -1;

		Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        composite.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        composite.setData("name", getClass().getSimpleName());
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 4;
        composite.setLayout(layout);

        // Then add all problems
        Image image;
        List<INaturalProblem> problems = getProblems(event);

        // Critical if the more severe of the element's own status and its children's status is
        // CRITICAL.
        boolean criticalError = element != null && EErrorStatus.max(element.getErrorStatus(), element.getChildErrorStatus()) == EErrorStatus.CRITICAL;

        Composite problemList = null;
        // The problem area is created only in the two cases that later add to it.
        if (problems != null || criticalError)
        {
	        problemList = new Composite(composite, SWT.NONE);
	        layout = new GridLayout(1, false);
	        layout.marginHeight = 0;
	        layout.marginWidth = 0;
	        layout.verticalSpacing = 0;
	        problemList.setLayout(layout);
	        problemList.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        problemList.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        }
        
        if (criticalError)
        {
	        CLabel label = new CLabel(problemList, SWT.SHADOW_NONE);
	        ImageDescriptor descriptor = MapOutlineLabelProvider.getImageDescriptor("icons/critical_co.gif");
    		if (descriptor != null)
    		{
	        	image = getResourceManager().createImage(descriptor);
	        	label.setImage(image);
	        	label.setText(Messages.MapOutlineToolTip_CriticalErrors);
	        	label.setMargins(0, 0, 0, 0);
	        	label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        	label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        	Link link = new Link(problemList, SWT.NONE);
	        	link.setText(Messages.MapOutlineToolTip_ObjectNotLoadedSuccessfully);
	        	link.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        	link.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    	        // Marks that a header exists, so a following error or warning header gets a top
    	        // margin. This happens only when the icon was found.
    	        lastErrorLevel = 3;
    		}
        }
        
        if (problems != null)
        {
	        // Sorting puts equal problems next to each other, so the loop below can drop
	        // duplicates by comparing with the previous one only.
	        Collections.sort(problems, new NaturalProblemComparator());

	        INaturalProblem lastProblem = null;
	        Comparator<INaturalProblem> comparator = new NaturalProblemComparator();
	        for (Iterator<INaturalProblem> iter = problems.iterator(); iter.hasNext();)
	        {
	            INaturalProblem problem = iter.next();
	            // Skips a problem with the same rank and message as the one before it.
	            if (comparator.compare(problem, lastProblem) == 0)
	                continue;

	            int errorLevel = getErrorLevel(problem);
	            // A new header starts each run of equal rank; any rank other than 2 uses the
	            // warning icon and text.
	            if (errorLevel != lastErrorLevel)
	            {
	            	CLabel label = new CLabel(problemList, SWT.SHADOW_NONE);
	            	ImageDescriptor descriptor = MapOutlineLabelProvider.getImageDescriptor(errorLevel == 2 ? "icons/error_co.gif" : "icons/warning_co.gif");
	        		if (descriptor != null)
	        		{
			        	image = getResourceManager().createImage(descriptor);
			        	label.setImage(image);
			        	label.setText(errorLevel == 2 ? Messages.MapOutlineToolTip_Errors : Messages.MapOutlineToolTip_Warnings);
			        	// Only the very first header has no top gap; later ones are set 5 pixels
			        	// apart.
			        	label.setMargins(0, lastErrorLevel < 0 ? 0 : 5, 0, 0);
			        	label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			        	label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        		}
	            	lastErrorLevel = errorLevel;
	            }
	            final String message = problem.getMessage();
	            Link link = new Link(problemList, SWT.NONE);
	            link.setText(String.format("<a>%s</a>", message));
	            // The listener reads the problem back from the widget data, not from the loop
	            // variable.
	            link.setData(problem);
	            link.setData("name", String.format("%s.%s", getClass().getSimpleName(), message));
	            link.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	            link.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	            link.addSelectionListener(new SelectionListener()
	            {
	                public void widgetSelected(SelectionEvent e)
	                {
	                    if (!(e.getSource() instanceof Link))
	                        return;
	                    
	                    INaturalProblem problem = (INaturalProblem) ((Link) e.getSource()).getData();

	                    // Hides the tooltip before navigating.
	                    hide();
	                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	                    if (window != null)
	                    {
	                        IWorkbenchPage page = window.getActivePage();
	                        IEditorPart editor = page.getActiveEditor();
	                        IGotoNaturalProblem problemNavigation = null;
	                        // The active editor may implement navigation directly or provide it as
	                        // an adapter. If it does neither, the click does nothing beyond hiding
	                        // the tooltip.
	                        if (editor instanceof IGotoNaturalProblem)
	                        {
	                            problemNavigation = (IGotoNaturalProblem) editor;
	                        }
	                        else if (editor instanceof IAdaptable)
	                        {
	                            problemNavigation = ((IAdaptable) editor).getAdapter(IGotoNaturalProblem.class);
	                        }
	                        if (problemNavigation != null)
	                        {
	                            // The editor is activated before it is asked to go to the problem.
	                            page.activate(editor);
	                            problemNavigation.gotoNaturalProblem(problem);
	                        }
	                    }
	                }

	                public void widgetDefaultSelected(SelectionEvent e)
	                {
	                    widgetSelected(e);
	                }
	            });
	            lastProblem = problem;
	        }
        }

        // Same warning-level check as shouldCreateToolTip; on failure, a link is added that runs
        // validation on demand.
        if (!ValidateHandler.validate(null, element, EErrorStatus.WARNING))
        {
	        Composite advice = new Composite(composite, SWT.NONE);
	        layout = new GridLayout(1, false);
	        layout.marginHeight = 2;
	        layout.marginWidth = 0;
	        layout.verticalSpacing = 0;
	        advice.setLayout(layout);
	        advice.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        advice.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        Link link = new Link(advice, SWT.NONE);
	        link.setText(Messages.MapOutlineToolTip_ObjectInvalid);
	        link.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        link.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        link.addSelectionListener(new SelectionListener()
	        {
	            public void widgetSelected(SelectionEvent e)
	            {
	            	hide();
					// Validates the whole enclosing map with the tree's shell, whereas the checks
					// above pass null.
					ValidateHandler.validate(tree.getShell(), element.find(IMap.class), EErrorStatus.WARNING);
	            }

	            public void widgetDefaultSelected(SelectionEvent e)
	            {
	                widgetSelected(e);
	            }
	        });
        }
        
	    return composite;
    }
}
