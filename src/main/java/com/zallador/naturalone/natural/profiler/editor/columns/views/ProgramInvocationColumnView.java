/*
 * Column set for program load, start and termination events: ordinal and type, then program
 * library, name and type, then database ID and file number.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.DatabaseIdColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.FileNumberColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramLibraryColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramNameColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.ProgramTypeColumn;

public class ProgramInvocationColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		super.createColumns();
		addColumn(new ProgramLibraryColumn());
		addColumn(new ProgramNameColumn());
		addColumn(new ProgramTypeColumn());
		// The database-call view also uses DatabaseIdColumn and FileNumberColumn. Each view
		// creates its own instances, so no column object is shared between views.
		addColumn(new DatabaseIdColumn());
		addColumn(new FileNumberColumn());
	}

	@Override
	public String toString() {
		return "Program Load/Start/Termination";
	}

}
