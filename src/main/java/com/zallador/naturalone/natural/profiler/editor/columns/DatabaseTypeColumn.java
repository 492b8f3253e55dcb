/*
 * Column for DATABASE_TYPE, widened to 15 from the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class DatabaseTypeColumn extends ProfilerColumn {

    public DatabaseTypeColumn() {
        super("DATABASE_TYPE", 15);
    }

    @Override
	public String getColumnHeaderText() {
        return "DB Type";
    }
}
