package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

/**
 * The Statement line hot spot level.
 * 
 *
 */
public interface IHotSpotStatementLine extends IHotSpot
{
	/**
	 * Get the program line from the event.
	 * 
	 * @return a program line.
	 */
	int getProgramLine();

	/**
	 * @return the program which is the current one for an event.
	 */
	String getProgram();

	/**
	 * @return the copy code name if is available.
	 */
	String getCopyCodeName();
}
