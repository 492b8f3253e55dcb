/*
 * Column that shows the CURRENT_LIBRARY property at the default width of 12, headed "Curr. Lib.".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CurrentLibraryColumn extends ProfilerColumn {

    public CurrentLibraryColumn() {
        super("CURRENT_LIBRARY");
    }

    @Override
	public String getColumnHeaderText() {
        return "Curr. Lib.";
    }
}
