/*
 * Lets the user assign named filters to the libraries and system files selected in the NDV view.
 * run() collects the filters currently assigned to the selection and opens a dialog listing every
 * known filter. When the user confirms, it adds each chosen filter to every selected node and
 * removes previously active filters the user dropped. It saves through the same NdvViewFilterUtil
 * instance that recorded the changes, and only if something changed. The view is registered as a
 * refresh listener only while the changes are applied; it gets one update object per changed node
 * and then one updateFinished call.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.dialogs.NdvViewSetFilterDialog;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class NdvViewSetFilterAction extends NdvViewAction
{

    /**
     * Replaced in both run() and selectionChanged(), so the add, remove and save calls within one
     * run() all act on the instance that run() created.
     */
    private NdvViewFilterUtil filterUtil = null;
    private INdvView ndvView = null;
    /**
     * Empty except while run() applies dialog results, so addUpdateObject and updateFinished reach
     * no one at other times.
     */
    private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();

	
    public NdvViewSetFilterAction(INdvView ndvView, String label)
    {

        super(ndvView, label);
        this.ndvView = ndvView;

        setEnabled(true);
    }

	@Override
    public void run()
    {

        IWorkbenchPartSite site = getNdvView().getViewSite();
        IWorkbenchWindow window = site.getWorkbenchWindow();

        NdvViewSetFilterDialog dialog = null;
        filterUtil = new NdvViewFilterUtil();
        ArrayList<String> activeFilters  = null;

        INdvSystemFile sysFile = null;
        INdvLibrary library = null;
        
        boolean useLibraryFilters = false;
        
    	// Each item overwrites sysFile, library, useLibraryFilters and, when it has a list,
    	// activeFilters, so with several nodes selected the dialog is seeded from the last
    	// matching item.
    	IStructuredSelection sel = getStructuredSelection();
    	@SuppressWarnings("unchecked")
		Iterator<Object> iterator = sel.iterator();
        while (iterator.hasNext())
        {
            ArrayList<String> tempFilters = null;
            Object obj = iterator.next();
            
            if (obj instanceof INdvLibrary)
        	{
            	library = ((INdvLibrary)obj);
            	// The parent comes from the selection, and sysFile stays as it was unless that
            	// parent is a system file node.
            	Object parent = library.getParent(sel);
            	if(parent instanceof INdvSystemFile)
            	{
            		sysFile = (INdvSystemFile) parent;	
            	}

            	tempFilters = filterUtil.getLibraryFilterList(library
    					.getNaturalServer().getNdvConnection().getEnvironment(), 
    						library.getSystemFile(), library.getLibrary());
            	useLibraryFilters = true;
        	}
            else	if (obj instanceof INdvSystemFile)
            {
            	sysFile = (INdvSystemFile)obj;
            	tempFilters = filterUtil.getSystemFileFilterList(sysFile
    					.getNaturalServer().getNdvConnection().getEnvironment(), 
    					sysFile.getSystemFile());
            	useLibraryFilters = false;
            }

            if (tempFilters != null)
            {
                // Copied so that removals made later in run() cannot change the list being
                // iterated.
                activeFilters = new ArrayList<String>(tempFilters);
            }
        }

        // activeFilters stays null when no selected item produced a list.
        dialog = new NdvViewSetFilterDialog(window.getShell(),
        						filterUtil.getFilters().toArray(),
        						activeFilters, sysFile, library, useLibraryFilters);
        		
        dialog.open();
        if (dialog.getReturnCode() == Window.OK)
        {
            // Registered before the add and remove calls because those calls report each changed
            // node through addUpdateObject to the registered listeners.
            addRefreshListener((NdvView) ndvView);
            Object[] objects = dialog.getResult();
            
            boolean doSave = false;
            
            // Every chosen filter is added again, whether or not it was already active.
            if (objects != null && objects.length > 0)
            {
                for (Object obj : objects)
                {
                    addFilterAssigments((NdvViewFilterInfo)obj);
                }
                doSave = true;
            }
            
            // Drops filters that were active but are no longer chosen. Example: active [A, B],
            // chosen [B, C] adds B and C, then finds A missing and removes it; doSave is true in
            // either branch.
            if (activeFilters != null)
            {
                for (String oldFilter: activeFilters)
                {
                    boolean notContained = true;
                    if (objects != null && objects.length > 0)
                    {
                        for (int i = 0; i < objects.length; i++)
                        {
                            if (oldFilter.equals(((NdvViewFilterInfo)objects[i]).getName()))
                            {
                                notContained = false;
                                break;
                            }
                        }
                    }
                    
                    if (notContained)
                    {
                    	doSave = true;
                        removeFilterAssigments(oldFilter);
                    }
                }
            }
            
            // If the dialog returns no selection and nothing was active, nothing is saved, but
            // listeners are still told the update finished.
            if(doSave)
            {
                filterUtil.saveFiltersAssignments();
            }
            updateFinished();
            removeRefreshListener((NdvView) ndvView);
        }
    }

    private void addRefreshListener(INdvViewRefreshListener listener)
    {

        listeners.add(listener);
    }

    private void removeRefreshListener(INdvViewRefreshListener listener)
    {

        listeners.remove(listener);
    }

    /**
     * The two false flags are passed to every listener unchanged.
     */
    private void updateFinished()
    {

        for (INdvViewRefreshListener listener : listeners)
        {
            listener.updateFinished(false, false);
        }

        return;
    }

    /**
     * A null library marks a system-file-level change; the fixed numeric argument is passed
     * through unchanged.
     */
    private void addUpdateObject(IPalTypeSystemFile systemFile, String library, INaturalServer palTransactions)
    {
        for (INdvViewRefreshListener listener : listeners)
        {
            listener.addUpdateObject(systemFile, library, 131072, palTransactions);
        }

        return;
    }

    @SuppressWarnings({ "rawtypes" })
    private void addFilterAssigments(NdvViewFilterInfo filter)
    {
    	
        IStructuredSelection sel = getStructuredSelection();
        Iterator iterator = sel.iterator();

        while (iterator.hasNext())
        {
            Object obj = iterator.next();

            if (obj instanceof INdvLibrary)
            {
            	INdvLibrary library = ((INdvLibrary)obj);
                filterUtil.addLibrary(
                        library.getNaturalServer().getNdvConnection().getEnvironment(),
                        library.getSystemFile(), library.getLibrary(), filter.getName());
                addUpdateObject(library.getSystemFile(), library.getLibrary(), library.getNaturalServer());
        		((AbstractNdvBase)obj).filterSettingChanged();
            }
            else if (obj instanceof INdvSystemFile)
            {
            	INdvSystemFile sysFile = (INdvSystemFile)obj;
            	filterUtil.addSystemFile(
                        sysFile.getNaturalServer().getNdvConnection().getEnvironment(),
                        sysFile.getSystemFile(), filter.getName());
                addUpdateObject(sysFile.getSystemFile(), null, sysFile.getNaturalServer());
        		((AbstractNdvBase)obj).filterSettingChanged();
            }
        }
    }

    @SuppressWarnings({ "rawtypes" })
    private void removeFilterAssigments(String filter)
    {

        IStructuredSelection sel = getStructuredSelection();
        Iterator iterator = sel.iterator();

        while (iterator.hasNext())
        {
            Object obj = iterator.next();

            if (obj instanceof INdvLibrary)
            {
            	INdvLibrary library = ((INdvLibrary)obj);
                filterUtil.removeLibrary(
                        library.getNaturalServer().getNdvConnection().getEnvironment(),
                        library.getSystemFile(), library.getLibrary(), filter);
                addUpdateObject(library.getSystemFile(), library.getLibrary(), library.getNaturalServer());
        		((AbstractNdvBase)obj).filterSettingChanged();
            }
            else if (obj instanceof INdvSystemFile)
            {
            	INdvSystemFile sysFile = (INdvSystemFile)obj;
                filterUtil.removeSystemFile(
                        sysFile.getNaturalServer().getNdvConnection().getEnvironment(),
                        sysFile.getSystemFile(), filter);
                addUpdateObject(sysFile.getSystemFile(), null, sysFile.getNaturalServer());
        		((AbstractNdvBase)obj).filterSettingChanged();
            }
        }
    }
    
    public void selectionChanged(IStructuredSelection selection)
    {

        boolean enabled = validate(selection);
        
        if (enabled)
        {
        	// A fresh instance is created here so getFilters reflects the currently stored filter
        	// definitions.
        	filterUtil = new NdvViewFilterUtil();
            
        	if (filterUtil.getFilters() == null)
            {
            	enabled = false;
            }
            else if (selection.size() > 1)
            {
                enabled = NdvViewSelectionUtil.setFilterAllowedForSelection(selection);
            }
        }
        
        setEnabled(enabled);
        return;
    }
    
    @Override
    boolean validate(IStructuredSelection selection)
    {

        boolean noRootSelection = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(
                selection, NdvViewId.NATURALROOT);
        boolean objectNodeSelection = NdvViewSelectionUtil.objectNodeSelected(selection);
        boolean metaNodeSelection = NdvViewSelectionUtil.metaNodeSelected(selection);
        boolean sysFileSelection = NdvViewSelectionUtil.sysFileSelected(selection);
        boolean sysFileDdmSelection = NdvViewSelectionUtil.sysFileDdmSelected(selection);
        boolean librarySelection = NdvViewSelectionUtil.libraryNodeSelected(selection);
       
        return noRootSelection
                && !objectNodeSelection && !metaNodeSelection
                && (sysFileSelection || librarySelection || sysFileDdmSelection);

    }

}
