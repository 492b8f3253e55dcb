/*
 * Static helpers for the data browser. Two of them read settings from the shared Natural
 * preference store. The other two set or clear an error message on the status line of either the
 * active TemplateEditor or a named PropertySheet view.
 */
package com.zallador.naturalone.natural.databrowser;

import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Static class with useful methods for the plug-in.
 */
public final class DataBrowserUtil
{
    /* **************************************************************
     *                         Class members
     * **************************************************************/

    public static final int ORIENTATION_NONE = 0;

    public static final int ORIENTATION_LTR = 1;

    public static final int ORIENTATION_RTL = 2;


    /* **************************************************************
     *                       Constructors
     * **************************************************************/

    /**
     * Internal constructor to avoid instantiation this class.
     */
    private DataBrowserUtil()
    {
    }


    /**
     * Returns the raw int stored under the orientation key; the value is not checked against the
     * ORIENTATION_ constants here.
     */
    public static int getOrientation()
    {
    	return NaturalPreferenceContext.getPreferenceStore().getInt("map.editor.orientation");
    }
    
    public static boolean useMaximumNumberOfOccurrences()
    {
    	return NaturalPreferenceContext.getPreferenceStore().getBoolean("databrowser.fields.maxoccurrences");
    }

    /**
     * A null viewID targets the active editor, and any other id targets the view found by that id.
     * In either case the message is written only if the part has the expected type; otherwise
     * nothing happens.
     */
    public static void writeErrorToStatusLine(String msg,String viewID)
    {
    	if (PlatformUI.getWorkbench()!=null) {
    		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    		if (w.getActivePage()!=null) {
    			if (viewID==null) {    	
    				IEditorPart p = w.getActivePage().getActiveEditor();
	    			if (p instanceof TemplateEditor) {
	    				IEditorSite s = p.getEditorSite();
	    				IStatusLineManager slm = s.getActionBars().getStatusLineManager();
	    				slm.setErrorMessage(msg);
	    			}
    			} else {
    				IViewPart v = w.getActivePage().findView(viewID);
    				if (v instanceof PropertySheet) {
    					IViewSite s = v.getViewSite();    					
			    		IStatusLineManager slm = s.getActionBars().getStatusLineManager();
			    		slm.setErrorMessage(msg);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Passing a null message to setErrorMessage clears the error on the same status line that
     * writeErrorToStatusLine would write to.
     */
    public static void resetErrorStatusLine(String viewID)
    {
    	DataBrowserUtil.writeErrorToStatusLine(null, viewID);
    }
}
