/*
 * Column that shows the ERROR_NUMBER property at the default width of 12, headed "Err. Number".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ErrorNumberColumn extends ProfilerColumn {

    public ErrorNumberColumn() {
        super("ERROR_NUMBER");
    }

    @Override
	public String getColumnHeaderText() {
        return "Err. Number";
    }
}
