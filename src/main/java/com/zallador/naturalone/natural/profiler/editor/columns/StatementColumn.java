/*
 * Column for STATEMENT, widened to 30 from the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class StatementColumn extends ProfilerColumn {

	public StatementColumn() {
        super("STATEMENT", 30);
	}

    @Override
	public String getColumnHeaderText() {
        return "Statement";
    }
}
