package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

/**
 * The program.
 * 
 *
 */
public interface IHotSpotObject extends IHotSpot
{
	/**
	 * The program library.
	 * 
	 * @return a plain string.
	 */
	String getProgramLibrary();

	/**
	 * The program name; may be enclosed in double quotes.
	 * 
	 * @return a plain string.
	 */
	String getProgram();

	/**
	 * The type of the program.
	 * 
	 * @return an enumeration.
	 */
	EProgramType getType();

}
