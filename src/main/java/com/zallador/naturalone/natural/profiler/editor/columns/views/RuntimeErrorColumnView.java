/*
 * Column set for runtime-error events: after ordinal and type, it lists the current program and
 * line where the error happened, then the error number, external abend code and error transaction
 * program.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.CurrentProgramColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ErrorNumberColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ErrorTransactionProgramColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ExternalAbendCodeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLineColumn;

public class RuntimeErrorColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		super.createColumns();
		// The location columns come before the error details, matching their order in the
		// statement and general views.
		addColumn(new CurrentProgramColumn());
		addColumn(new ProgramLineColumn());
		addColumn(new ErrorNumberColumn());
		addColumn(new ExternalAbendCodeColumn());
		addColumn(new ErrorTransactionProgramColumn());
	}

	@Override
	public String toString() {
		return "Runtime Error";
	}

}
