/*
 * Column for COMMAND_CODE, narrowed to a width of 7 instead of the default 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CommandCodeColumn extends ProfilerColumn {

	public CommandCodeColumn() {
        super("COMMAND_CODE", 7);
	}

    @Override
	public String getColumnHeaderText() {
        return "Cmd";
    }
}
