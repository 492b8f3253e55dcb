/*
 * Column that shows the CPU_DELTA property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CpuDeltaColumn extends ProfilerColumn {

    public CpuDeltaColumn() {
        super("CPU_DELTA");
    }

    @Override
	public String getColumnHeaderText() {
        return "CPU Delta";
    }
}
