/*
 * Column that shows the PROGRAM_LIBRARY property at the default width of 12, headed "Pgm Lib.".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ProgramLibraryColumn extends ProfilerColumn {

    public ProgramLibraryColumn() {
        super("PROGRAM_LIBRARY");
    }

    @Override
	public String getColumnHeaderText() {
        return "Pgm Lib.";
    }
}
