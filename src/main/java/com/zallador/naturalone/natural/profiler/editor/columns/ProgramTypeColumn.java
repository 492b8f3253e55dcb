/*
 * Column that shows the PROGRAM_TYPE property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ProgramTypeColumn extends ProfilerColumn {

	public ProgramTypeColumn() {
        super("PROGRAM_TYPE");
	}

    @Override
	public String getColumnHeaderText() {
        return "Pgm Type";
    }
}
