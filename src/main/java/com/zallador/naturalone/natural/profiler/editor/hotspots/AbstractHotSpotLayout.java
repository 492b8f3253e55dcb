/*
 * Shared state for hot-spot layouts: an ordered list of consolidation key classes, an ordered list
 * of columns, a sort column and a name. Subclasses fill in the keys and columns from their
 * constructors. addEvent then passes every event that filterEvent does not reject to the session's
 * hot-spot model, together with the keys.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHotSpotLayout implements IHotSpotLayout {

	private ISessionProvider sessionProvider;

	/**
	 * Order matters. For each event, this same list instance is handed to addChildren, not a copy
	 * of it.
	 */
	private List<Class<? extends IHotSpot>> keys = new ArrayList<Class<? extends IHotSpot>>();

	/**
	 * getColumns returns this list itself, so callers that change it change the layout.
	 */
	private List<IHotSpotColumn> columns = new ArrayList<IHotSpotColumn>();

	/**
	 * Stays null until a subclass or caller calls setSortColumn.
	 */
	private IHotSpotColumn sortColumn;

	private String name;

	public AbstractHotSpotLayout(ISessionProvider sessionProvider, String name) {
		this.sessionProvider = sessionProvider;
		this.name = name;
	}

	protected void addConsolidationKey(Class<? extends IHotSpot> c) {
		keys.add(c);
	}

	public void addColumn(IHotSpotColumn column) {
		columns.add(column);
	}

	public ISessionProvider getSessionProvider() {
		return this.sessionProvider;
	}

	public List<IHotSpotColumn> getColumns() {
		return columns;
	}

	/**
	 * Per default, every event is taken for this consolidation view. But if a view is only interested for a special kind of
	 * events it simply has to overwrite this method.
	 */
	protected boolean filterEvent(IDataCollectingEvent event) {
		return false;
	}

	public void addEvent(IDataCollectingEvent e) {
		// The hot-spot model is fetched from the session provider for every event, so each event
		// goes into whichever model the provider holds at that moment.
		if (!filterEvent(e)) {
			this.getSessionProvider().getHotSpotModel().addChildren(e, keys);
		}
	}

	public IHotSpotColumn getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(IHotSpotColumn sortColumn) {
		this.sortColumn = sortColumn;
	}

	public String getName() {
		return name;
	}

}
