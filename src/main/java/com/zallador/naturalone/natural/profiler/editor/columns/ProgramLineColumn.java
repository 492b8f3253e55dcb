/*
 * Column for PROGRAM_LINE at a width of 8, where getText parses each value as a long and leaves
 * line zero blank.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ProgramLineColumn extends ProfilerColumn {

    public ProgramLineColumn() {
        super("PROGRAM_LINE", 8);
        setSuppressZeroes(true);
    }

    @Override
	public String getColumnHeaderText() {
        return "Line";
    }
}
