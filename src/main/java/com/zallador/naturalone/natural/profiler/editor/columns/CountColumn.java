/*
 * Column that shows the COUNT property, with zero counts displayed because suppression stays off.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CountColumn extends ProfilerColumn {

    public CountColumn() {
        super("COUNT");
    }

    @Override
	public String getColumnHeaderText() {
        return "Count";
    }
}
