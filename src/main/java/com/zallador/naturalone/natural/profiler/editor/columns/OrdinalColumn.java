/*
 * Column that shows the ORDINAL property at the default width of 12, headed "Record".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class OrdinalColumn extends ProfilerColumn {

    public OrdinalColumn() {
        super("ORDINAL");
    }

    @Override
	public String getColumnHeaderText() {
        return "Record";
    }
}
