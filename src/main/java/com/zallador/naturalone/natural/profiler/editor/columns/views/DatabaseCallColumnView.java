/*
 * Column set for the database-call view: the base ordinal and type columns come first, then seven
 * database columns from database ID through error subcode. The base constructor calls
 * createColumns, so the list is complete as soon as the object exists. toString returns the label
 * text for this view.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.CommandCodeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.CommandIdColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.DatabaseIdColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.DatabaseTypeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ErrorSubcodeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.FileNumberColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ResponseCodeColumn;

public class DatabaseCallColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		// Super must run first so the ordinal and type columns stay at the front. The additions
		// below then follow in exactly this order, which is the order getColumns returns.
		super.createColumns();
		addColumn(new DatabaseIdColumn());
		addColumn(new FileNumberColumn());
		addColumn(new DatabaseTypeColumn());
		addColumn(new CommandCodeColumn());
		addColumn(new CommandIdColumn());
		addColumn(new ResponseCodeColumn());
		addColumn(new ErrorSubcodeColumn());
	}

	@Override
	public String toString() {
		return "Before/After Database Call";
	}

}
