/*
 * Column set for the general-information view. After the base ordinal and type columns come four
 * columns that place the event in a program (library, level, current program, line) and then four
 * timing columns (time, elapsed time, CPU time, CPU delta). As in every view, the list is built
 * once, when the base constructor calls createColumns.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.CpuDeltaColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.CpuTimeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.CurrentProgramColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ElapsedTimeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLevelColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLibraryColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLineColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.TimeColumn;

public class GeneralInformationColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		super.createColumns();
		addColumn(new ProgramLibraryColumn());
		addColumn(new ProgramLevelColumn());
		addColumn(new CurrentProgramColumn());
		addColumn(new ProgramLineColumn());
		// The timing columns follow the program-location columns, and getColumns returns them in
		// this order.
		addColumn(new TimeColumn());
		addColumn(new ElapsedTimeColumn());
		addColumn(new CpuTimeColumn());
		addColumn(new CpuDeltaColumn());
	}

	@Override
	public String toString() {
		return "General Information";
	}

}
