/*
 * Column for DATABASE_ID, narrowed to a width of 8 from the default 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class DatabaseIdColumn extends ProfilerColumn {

	public DatabaseIdColumn() {
        super("DATABASE_ID", 8);
	}

    @Override
	public String getColumnHeaderText() {
        return "DBID";
    }
}
