/*
 * Column for COPYCODE_NAME, widened to 18 from the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CopycodeNameColumn extends ProfilerColumn {

	public CopycodeNameColumn() {
        super("COPYCODE_NAME", 18);
	}

    @Override
	public String getColumnHeaderText() {
        return "Copycode Name";
    }
}
