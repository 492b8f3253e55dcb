/*
 * Column for TIME, widened to 24 and headed "Event Time" instead of its property id.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class TimeColumn extends ProfilerColumn {

    public TimeColumn() {
        super("TIME", 24);
    }

    @Override
	public String getColumnHeaderText() {
        return "Event Time";
    }
}
