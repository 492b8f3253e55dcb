/*
 * Holds one process-wide INaturalNavigator reference. The reference is either set directly or
 * found on demand by searching the open workbench windows for the navigator view.
 */
package com.zallador.naturalone.natural.common.navigator.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigator;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NaturalNavigatorStatic
{

    /**
     * Shared cache for both methods. It stays null until it is set or a lookup finds the view.
     */
    private static INaturalNavigator naturalNavigator = null;
    
    /**
     * Replaces the cached navigator. Passing null makes the next getNaturalNavigator call search
     * the workbench again.
     */
    public static void setNaturalNavigator (INaturalNavigator newNaturalNavigator)
    {
        
        naturalNavigator = newNaturalNavigator;
        
    }

    public static INaturalNavigator getNaturalNavigator ()
    {
        
        // The search runs only while nothing is cached, so a failed lookup is retried on every
        // later call.
        if (naturalNavigator == null)
        {
            
            try
            {
                
                IViewPart viewPart = null;
                // Checks the active page of each window in turn and keeps the first view that
                // implements INaturalNavigator.
                outer: for (IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench().getWorkbenchWindows())
                {
                
                    viewPart = workbenchWindow.getActivePage().findView("com.zallador.naturalone.natural.navigator");
                    if ((viewPart instanceof INaturalNavigator))
                    {
                        
                        naturalNavigator = (INaturalNavigator)viewPart;
                        break outer;
                        
                    }
                        
                }
                
            }
            catch (Exception e)
            {
                
            };
            
        }
                    
        return naturalNavigator;
        
    }

}
