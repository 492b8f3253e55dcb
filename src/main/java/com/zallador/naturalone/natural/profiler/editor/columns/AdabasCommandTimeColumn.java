/*
 * Table column that shows each profiler element's ADABAS_COMMAND_TIME value at the default width
 * of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class AdabasCommandTimeColumn extends ProfilerColumn {

	public AdabasCommandTimeColumn() {
        super("ADABAS_COMMAND_TIME");
    }

    @Override
	public String getColumnHeaderText() {
        return "Adabas Cmd Time";
    }
}
