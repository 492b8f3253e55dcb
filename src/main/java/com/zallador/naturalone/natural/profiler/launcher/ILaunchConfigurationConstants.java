package com.zallador.naturalone.natural.profiler.launcher;

/**
 * Constants for the profiler launch configuration.
 */
public interface ILaunchConfigurationConstants 
{

	/**
	 * prefix for the profiler launch configuration attributes
	 */
	public static final String PROFILERATTRIBUTE_PREFIX = "nat.profiler.";  //$NON-NLS-1$

}
