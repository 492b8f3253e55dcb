/*
 * Column for PROGRAM_LEVEL, narrowed to a width of 8 from the default 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ProgramLevelColumn extends ProfilerColumn {

    public ProgramLevelColumn() {
        super("PROGRAM_LEVEL", 8);
    }

    @Override
	public String getColumnHeaderText() {
        return "Level";
    }
}
