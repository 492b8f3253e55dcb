/*
 * Column for EXTERNAL_PROGRAM_NAME, widened to 15 from the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ExternalProgramNameColumn extends ProfilerColumn {

    public ExternalProgramNameColumn() {
        super("EXTERNAL_PROGRAM_NAME", 15);
    }

    @Override
	public String getColumnHeaderText() {
        return "Ext. Prg. Name";
    }
}
