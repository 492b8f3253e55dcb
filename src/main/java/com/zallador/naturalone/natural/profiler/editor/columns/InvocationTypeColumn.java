/*
 * Column that shows the INVOCATION_TYPE property at the default width of 12, headed "Invocation
 * Type".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class InvocationTypeColumn extends ProfilerColumn {

    public InvocationTypeColumn() {
        super("INVOCATION_TYPE");
    }

    @Override
	public String getColumnHeaderText() {
        return "Invocation Type";
    }

}
