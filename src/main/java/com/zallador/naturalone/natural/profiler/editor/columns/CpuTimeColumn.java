/*
 * Column that shows the CPU_TIME property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CpuTimeColumn extends ProfilerColumn {

    public CpuTimeColumn() {
        super("CPU_TIME");
    }

    @Override
	public String getColumnHeaderText() {
        return "CPU Time";
    }
}
