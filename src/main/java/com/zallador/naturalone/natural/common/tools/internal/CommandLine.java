package com.zallador.naturalone.natural.common.tools.internal;

import org.eclipse.core.runtime.Platform;

/**
 * Access to the command line arguments of the platform.
 */
public class CommandLine
{
    /**
     * Read once when the class loads; later changes to the platform arguments are not seen.
     */
    private static String[] arguments = Platform.getCommandLineArgs();

    private static int getCommandLineParameterIndex(String commandLineParameter)
    {
        // Matching ignores case and stops at the first hit, so a repeated parameter uses its first
        // value.
        for (int i = 0; i < arguments.length; i++)
        {
            if (arguments[i].equalsIgnoreCase(commandLineParameter))
            {
                return i;
            }
        }
        return -1; 
    }
    
    private static String getNextCommandLineParameter(String commandLineParameter)
    {
        int index = getCommandLineParameterIndex(commandLineParameter);
        if (index < 0) return null; 
        // A parameter in last position has no value; this avoids reading past the array end.
        if (index == arguments.length - 1) return null; 
        return arguments[index+1];
    }
    
    /**
     * Searches for the given parameter within the command line arguments  
     * @return true or false
     * @see Platform#getCommandLineArgs():String[]
     */
    public static boolean parameterExists(String commandLineParameter)
    {
        return getCommandLineParameterIndex(commandLineParameter) >= 0;
    }
    
    /**
     * Returns the argument following the given parameter as integer  
     * @return the value or -1 if missing or not a number
     * @see Platform#getCommandLineArgs():String[]
     */
    public static int getParameterValueInt(String commandLineParameter)
    {
        String stringValue = getNextCommandLineParameter(commandLineParameter);
        if (stringValue == null) return -1;
        try
        {
            // A negative value such as "-1" parses as -1 and cannot be told apart from a missing
            // value.
            return Integer.valueOf(stringValue);
        }
        catch (NumberFormatException exception)
        {
            return -1;
        }
    }    
    
    /**
     * Returns the argument following the given parameter  
     * @return the value or null if missing or starting with "-"
     * @see Platform#getCommandLineArgs():String[]
     */
    public static String getParameterValueString(String commandLineParameter)
    {
        String stringValue = getNextCommandLineParameter(commandLineParameter);
        if (stringValue == null) return null;
        // A following argument starting with "-" is taken as the next option; for "-x -y", "-x"
        // gives null.
        if (stringValue.startsWith("-")) return null;
        return stringValue;
    }    
    
    
}
