/*
 * Column for COPYCODE_LIBRARY, widened to 16 from the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CopycodeLibraryColumn extends ProfilerColumn {

	public CopycodeLibraryColumn() {
        super("COPYCODE_LIBRARY", 16);
	}

    @Override
	public String getColumnHeaderText() {
        return "Copycode Lib.";
    }
}
