/*
 * Represents one statement line in the consolidated hot spot tree, reading the line number, copy
 * code name and current program from its collected event.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

/**
 * The Statement line hot spot level.
 *
 */
public class HotSpotStatementLine extends AbstractHotSpot implements IHotSpotStatementLine
{

	/**
	 * C'tor with the argument parent and event.
	 */
	public HotSpotStatementLine(IHotSpot parent, IDataCollectingEvent event,
			IHotSpotModel hsModel, IHotSpotModelListener listener)
	{
		super(parent, event, hsModel, listener);
		setLabel(getCopyCodeName().isEmpty() ? "Line " + getProgramLine() : "Line " + getProgramLine() + " (" + getCopyCodeName() + ")");
	}

	/**
	 * {@inheritDoc}
	 */
	public int getProgramLine()
	{
		return (getEvent()).getProgramLine();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCopyCodeName()
	{
		return (getEvent()).getCopycodeName();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getProgram()
	{
		return (getEvent()).getCurrentProgram();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getHitCount()
	{
		// A line's hit count is its statement count.
		return getStatementCount();
	}
}
