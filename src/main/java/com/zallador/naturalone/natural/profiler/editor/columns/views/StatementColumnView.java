/*
 * Column set for statement events: ordinal and type, then the program's library, name and line,
 * then the statement, then the copycode library and name.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.CopycodeLibraryColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.CopycodeNameColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.CurrentProgramColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLibraryColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLineColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.StatementColumn;

public class StatementColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		super.createColumns();
		// ProgramLibraryColumn comes before CurrentProgramColumn here, as in the
		// general-information view.
		addColumn(new ProgramLibraryColumn());
		addColumn(new CurrentProgramColumn());
		addColumn(new ProgramLineColumn());
		addColumn(new StatementColumn());
		// The copycode columns come last, after the statement column.
		addColumn(new CopycodeLibraryColumn());
		addColumn(new CopycodeNameColumn());
	}

	@Override
	public String toString() {
		return "Statement";
	}

}
