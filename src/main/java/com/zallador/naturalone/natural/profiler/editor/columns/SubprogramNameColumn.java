/*
 * Column that shows the SUBPROGRAM_NAME property at the default width of 12, headed "Subprogram".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class SubprogramNameColumn extends ProfilerColumn {

	public SubprogramNameColumn() {
        super("SUBPROGRAM_NAME");
	}

    @Override
	public String getColumnHeaderText() {
        return "Subprogram";
    }
}
