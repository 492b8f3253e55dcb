/*
 * Configures a hot spot table that shows time as shares of the total. The constructor registers
 * the consolidation keys and four columns, making the relative elapsed-time column the initial
 * sort column. The flag chosen at construction adds a statement-type key and changes the text
 * toString returns. Monitor pause events get their own answer from the event filter.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotConsolidatedEvent;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotObject;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotStatement;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotStatementLine;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IMonitorPauseEvent;

public class RelativeExecutionTimeLayout extends AbstractHotSpotLayout
{
	private boolean byStatementType;

	public RelativeExecutionTimeLayout(final ISessionProvider sessionProvider, final boolean byStatementType,
			final String name)
	{
		super(sessionProvider, name);
		this.byStatementType = byStatementType;
		addConsolidationKey(HotSpotObject.class);
		// The statement key is placed between the object and line keys only when grouping by
		// statement type is requested, so the registration order shifts with the flag.
		if (byStatementType)
		{
			addConsolidationKey(HotSpotStatement.class);
		}
		addConsolidationKey(HotSpotStatementLine.class);
		addConsolidationKey(HotSpotConsolidatedEvent.class);

		addColumn(new HotSpotColumn(this));
		RelativeElapsedTimeColumn column = new RelativeElapsedTimeColumn(this);
		addColumn(column);
		setSortColumn(column);
		addColumn(new RelativeCpuTimeColumn(this));
		addColumn(new HitCountColumn(this));
	}

	@Override
	protected boolean filterEvent(final IDataCollectingEvent event)
	{
		// Pause events return true directly without reaching the base filter; every other event is
		// decided by the base class.
		if (event instanceof IMonitorPauseEvent)
		{
			return true;
		}
		return super.filterEvent(event);
	}

	@Override
	public String toString()
	{
		StringBuffer str = new StringBuffer("Relative execution time");
		if (byStatementType)
		{
			str.append(" by statement type");
		}
		return str.toString();
	}
}
