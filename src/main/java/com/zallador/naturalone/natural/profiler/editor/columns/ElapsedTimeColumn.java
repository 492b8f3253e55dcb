/*
 * Column for ELAPSED_TIME, widened to 15 from the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ElapsedTimeColumn extends ProfilerColumn {

    public ElapsedTimeColumn() {
        super("ELAPSED_TIME", 15);
    }

    @Override
	public String getColumnHeaderText() {
        return "Elapsed Time";
    }
}
