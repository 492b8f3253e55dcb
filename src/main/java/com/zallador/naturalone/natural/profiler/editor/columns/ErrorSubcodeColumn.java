/*
 * Column for ERROR_SUBCODE at a width of 10, which is narrower than the default of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ErrorSubcodeColumn extends ProfilerColumn {

	public ErrorSubcodeColumn() {
        super("ERROR_SUBCODE", 10);
	}

    @Override
	public String getColumnHeaderText() {
        return "Subcode";
    }
}
