/*
 * Column set for the external-program-call view: ordinal and type, then program name, response
 * code, calling mode, link location and parameter type, in that order. The columns are fixed when
 * the base constructor calls createColumns.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.CallingModeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ExternalProgramNameColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.LinkLocationColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ParameterTypeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ResponseCodeColumn;

public class ExternalProgramCallColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		// Calling super first keeps the base columns leading. Here the response code comes second
		// among the additions, unlike in the database-call view.
		super.createColumns();
		addColumn(new ExternalProgramNameColumn());
		addColumn(new ResponseCodeColumn());
		addColumn(new CallingModeColumn());
		addColumn(new LinkLocationColumn());
		addColumn(new ParameterTypeColumn());
	}

	@Override
	public String toString() {
		return "Before/After External Program Call ";
	}

}
