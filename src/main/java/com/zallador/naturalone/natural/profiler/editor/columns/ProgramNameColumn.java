/*
 * Column that shows the PROGRAM_NAME property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ProgramNameColumn extends ProfilerColumn {

	public ProgramNameColumn() {
        super("PROGRAM_NAME");
	}

    @Override
	public String getColumnHeaderText() {
        return "Pgm Name";
    }
}
