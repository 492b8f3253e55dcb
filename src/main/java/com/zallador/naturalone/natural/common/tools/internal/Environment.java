package com.zallador.naturalone.natural.common.tools.internal;

import com.zallador.naturalone.natural.common.tools.EnvironmentVariables;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Environment
 */
public final class Environment
{
	/**
	 * Filled lazily without locking, so two threads making the first call together may each call
	 * getInstance.
	 */
	private static EnvironmentVariables variables = null;
	
	private Environment()
	{
	}
	
    /**
     * @return true if operating system is Windows
     *         false otherwise
     * @see Platform#getOS():String
     */
    public static boolean isWindows()
    {
        return Platform.getOS().equals(Platform.OS_WIN32);
    }
    
    /**
     * @return true if operating system is Linux
     *              false otherwise
     * @see Platform#getOS():String
     */
    public static boolean isLinux()
    {
        return Platform.getOS().equals(Platform.OS_LINUX);
    }
    
    /**
     * @return true if the current activity is inside the GUI Thread otherwise false
     */
    public static boolean isUIThread()
    {
    	// Display.getCurrent is non-null only on a thread that owns a display, so worker threads
    	// get false.
    	return Display.getCurrent() != null;
    }
    
    private static EnvironmentVariables getEnvironmentVariables()
    {
    	if (variables == null)
    	{
    		variables = EnvironmentVariables.getInstance();
    	}
    	return variables;
    }
    
    /**
     * Method setVariable sets an environment variable or overwrites it.
     * 
     * @param variableName
     * @param variableValue
     */
    public static void setVariable(String variableName, String variableValue)
    {
    	// Changes go to the shared EnvironmentVariables instance, so later getVariable and
    	// getVariableArray calls see them.
    	getEnvironmentVariables().set(variableName, variableValue);
    }

    /**
     * Method getVariable returns an environment variable.
     * 
     * @param variableName
     * @return string or null
     */
    public static String getVariable(String variableName)
    {
    	return getEnvironmentVariables().get(variableName);
    }

    /**
     * Method getVariableArray, returns an array of environment variables.
     * 
     * @return string array
     */
    public static String[] getVariableArray()
    {
    	return getEnvironmentVariables().toArray();
    }
}
