/*
 * Hot-spot layout that consolidates events by session, object, optional statement type, statement
 * line and consolidated event. It shows absolute elapsed time, CPU time and hit count. The
 * constructor fixes the keys and the columns and picks elapsed time as the initial sort. The base
 * addEvent then passes each event that is not filtered out to the hot-spot model with these keys.
 * Monitor pause events are excluded.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotConsolidatedEvent;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotObject;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotSession;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotStatement;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotStatementLine;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IMonitorPauseEvent;

public class AbsoluteExecutionTimeLayout extends AbstractHotSpotLayout {

    /**
     * Decides both whether HotSpotStatement is a consolidation key and whether toString adds "by
     * statement type".
     */
    private boolean byStatementType;

    public AbsoluteExecutionTimeLayout(ISessionProvider sessionProvider, boolean byStatementType, String name) {
        super(sessionProvider, name);
        this.byStatementType = byStatementType;
        // Keys are added in this order, and the whole list goes to the hot-spot model. When
        // byStatementType is false, the statement level is simply missing between object and
        // statement line.
        addConsolidationKey(HotSpotSession.class);
        addConsolidationKey(HotSpotObject.class);
        if (byStatementType)
        {
            addConsolidationKey(HotSpotStatement.class);
        }
        addConsolidationKey(HotSpotStatementLine.class);
        addConsolidationKey(HotSpotConsolidatedEvent.class);
        // Columns appear in the order they are added: hot spot, elapsed, CPU, hit count.
        addColumn(new HotSpotColumn(this));
        AbsoluteElapsedTimeColumn column = new AbsoluteElapsedTimeColumn(this);
        addColumn(column);
        // The elapsed column is also the initial sort column. Its comparator compares the second
        // node against the first, so larger times come first.
        setSortColumn(column);
        addColumn(new AbsoluteCpuTimeColumn(this));
        addColumn(new HitCountColumn(this));
    }

    @Override
    protected boolean filterEvent(IDataCollectingEvent event) {
        // Returning true makes AbstractHotSpotLayout.addEvent skip the event, so pause events
        // never reach the model. Other events fall back to the base rule, which keeps all of them.
        if (event instanceof IMonitorPauseEvent) {
            return true;
        }
        return super.filterEvent(event);
    }

    @Override
    public String toString() {
        // With byStatementType true, this builds "Absolute execution time by statement type
        // (microseconds)".
        StringBuffer str = new StringBuffer("Absolute execution time");
        if (byStatementType)
        {
            str.append(" by statement type");
        }
        str.append(" (microseconds)");
        return str.toString();
    }
}
