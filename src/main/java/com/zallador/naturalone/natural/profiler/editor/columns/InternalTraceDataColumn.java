/*
 * Column that shows the INTERNAL_TRACE_DATA property at the default width of 12, with zero values
 * displayed.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class InternalTraceDataColumn extends ProfilerColumn {

    public InternalTraceDataColumn() {
        super("INTERNAL_TRACE_DATA");
    }

    @Override
	public String getColumnHeaderText() {
        return "Internal Trace Data";
    }

}
