/*
 * Column that shows the CURRENT_PROGRAM property at the default width of 12, headed "Curr. Pgm".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CurrentProgramColumn extends ProfilerColumn {

	public CurrentProgramColumn() {
        super("CURRENT_PROGRAM");
	}

    @Override
	public String getColumnHeaderText() {
        return "Curr. Pgm";
    }
}
