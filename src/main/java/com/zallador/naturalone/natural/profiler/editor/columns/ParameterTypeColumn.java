/*
 * Column that shows the PARAMETER_TYPE property at the default width of 12, headed "Parm. Type".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ParameterTypeColumn extends ProfilerColumn {

    public ParameterTypeColumn() {
        super("PARAMETER_TYPE");
    }

    @Override
	public String getColumnHeaderText() {
        return "Parm. Type";
    }
}
