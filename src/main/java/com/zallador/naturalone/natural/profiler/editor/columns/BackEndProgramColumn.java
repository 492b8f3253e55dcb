/*
 * Column that shows the BACK_END_PROGRAM property at the default width of 12, headed "Back-end
 * Pgm".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class BackEndProgramColumn extends ProfilerColumn {

    public BackEndProgramColumn() {
        super("BACK_END_PROGRAM");
    }

    @Override
	public String getColumnHeaderText() {
        return "Back-end Pgm";
    }
}
