/*
 * Builds the ordered ProfilerColumn list for one kind of event table. Subclasses override
 * createColumns, call super first to get the ordinal and type columns, and append their own
 * columns through addColumn.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.OrdinalColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProfilerColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.TypeColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for Event Table Columns.
 */
public abstract class EventColumnView {

	/**
	 * Initialized before the constructor body runs, so createColumns can already add to it.
	 */
	List<ProfilerColumn> columns = new ArrayList<ProfilerColumn>();

	public EventColumnView() {
		// The overridable createColumns runs during construction, before any subclass field
		// initializers.
		createColumns();
	}

	public ProfilerColumn[] getColumns() {
		// Returns a new array on each call, so changing the array leaves the list untouched. The
		// array always holds at least the two base columns.
		return columns.toArray(new ProfilerColumn[0]);
	}

	protected void createColumns() {
		addColumn(new OrdinalColumn());
		addColumn(new TypeColumn());
	}

	protected final void addColumn(ProfilerColumn column) {
		columns.add(column);
	}

}
