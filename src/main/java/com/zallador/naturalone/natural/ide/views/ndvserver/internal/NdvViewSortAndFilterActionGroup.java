/*
 * Builds and places the NDV view's filter actions. makeActions creates a toolbar action for
 * defining filters and a context-menu action for assigning them to nodes. Both actions share the
 * FILTERS image, and each gets its own tooltip and help context. The toolbar action is always
 * enabled. The context-menu action is offered only for selections that pass its validate check.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewActionGroup;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

public class NdvViewSortAndFilterActionGroup extends NdvViewActionGroup 
{

	NdvViewFilterAction filterAction;
    NdvViewSetFilterAction setFilterAction;
  
    
    public NdvViewSortAndFilterActionGroup(INdvView ndvView)
    {
        super(ndvView);
    }
    
    @Override
	protected void makeActions()
    {
        filterAction = new NdvViewFilterAction(ndvView, "Filters");
        filterAction.setToolTipText(IdeMessages.NdvViewSortAndFilterActionGroup_DefineFilters);
        filterAction.setImageDescriptor(getImageDescriptor("FILTERS"));
        PlatformUI.getWorkbench().getHelpSystem().setHelp(filterAction, "com.zallador.naturalone.natural.doc.core.90017");
       
        setFilterAction = new NdvViewSetFilterAction(ndvView, "Set Filter");
        setFilterAction.setToolTipText(IdeMessages.NdvViewSortAndFilterActionGroup_SetFilter);
        setFilterAction.setImageDescriptor(getImageDescriptor("FILTERS"));
        PlatformUI.getWorkbench().getHelpSystem().setHelp(setFilterAction, "com.zallador.naturalone.natural.doc.core.90018");
    }
    
    @Override
	public void fillActionBars(IActionBars actionBars)
    {
    	
        IToolBarManager toolBar = actionBars.getToolBarManager();
        toolBar.add(new Separator());
        toolBar.add(filterAction);
    }

    @Override
	public void fillContextMenu(IMenuManager menu)
    {
        // The selection is cast to IStructuredSelection without a type check.
        IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
        if(setFilterAction.validate(selection))
        {
        	menu.add(setFilterAction);
            // validate has already passed here; selectionChanged applies the further checks for
            // defined filters and multi-node selections, so the item may still appear disabled.
            setFilterAction.selectionChanged(selection);
        	menu.add(new Separator());
        }
    }
    
    @Override
	public void updateActionBars()
    {
    	filterAction.setEnabled(true);
    }
}
