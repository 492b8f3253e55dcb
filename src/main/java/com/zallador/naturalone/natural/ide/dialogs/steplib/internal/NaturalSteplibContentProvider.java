package com.zallador.naturalone.natural.ide.dialogs.steplib.internal;

import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/** 
 * This class is the content provider for the steplib table.
 * 
 */
public class NaturalSteplibContentProvider implements IStructuredContentProvider,

Observer

{

    private TableViewer tableViewer = null;

		/**
         * Returns the elements in the input element
         * 
         * @param inputElement
         */
        public Object[] getElements(Object inputElement)
        {
        // The input must be a PropertiesSteplibDataModel; any other input type throws
        // ClassCastException here.
        return ((PropertiesSteplibDataModel)inputElement).toArray();
        }
    
	/**
     * Disposes of this content provider.  This is called by the viewer when it is disposed.
     */
	public void dispose()
	{
	}
	
	/**
	 * Notifies this content provider that the given viewer's input
	 * has been switched to a different element.
     *
     * @param viewer
     * @param oldInput the input to remove as a listener
     * @param newInput the input to add listeneres to
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        // The viewer is cast to TableViewer, so this provider works only with table viewers. The
        // stored viewer is the one that update refreshes.
        setTableViewer((TableViewer)viewer);        
	    //unsubscribe from old input (remove the content provider as an observer)
	    if (null != oldInput)
	    {
	       ((PropertiesSteplibDataModel)oldInput).deleteObserver(this);
	    }
	    //subscribe to new input (add the content provider as an observer)
	    if (null != newInput)
	    {
	       ((PropertiesSteplibDataModel)newInput).addObserver(this);
	    }
	}
	

	/**
	 * @see java.util.Observer#update(Observable, Object)
	 * 
	 * @param o            the observable object
	 * @param arg          the observable's parameter
	 */
	public void update(Observable o, Object arg) 
	{
        TableViewer lTableViewer = getTableViewer(); 
        // update can arrive before inputChanged has supplied a viewer. In that case the refresh is
        // skipped.
        if (null != lTableViewer)
        {
            lTableViewer.refresh();
        }
    }

	/**
     * @return Returns the tableViewer.
     */
    private TableViewer getTableViewer() {
        return tableViewer;
    }

	/**
     * @param aTableViewer The tableViewer to set.
     */
    private void setTableViewer(TableViewer aTableViewer) {
        tableViewer = aTableViewer;
    }

}
