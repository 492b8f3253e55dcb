/*
 * Column that shows the CALLING_MODE property at the default width of 12, headed "Call Mode".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CallingModeColumn extends ProfilerColumn {

    public CallingModeColumn() {
        super("CALLING_MODE");
    }

    @Override
	public String getColumnHeaderText() {
        return "Call Mode";
    }
}
