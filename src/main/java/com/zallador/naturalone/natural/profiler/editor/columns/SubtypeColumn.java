/*
 * Column that shows the SUBTYPE property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class SubtypeColumn extends ProfilerColumn {

	public SubtypeColumn() {
        super("SUBTYPE");
	}

    @Override
	public String getColumnHeaderText() {
        return "Subtype";
    }
}
