/*
 * Column that shows the COMMAND_ID property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CommandIdColumn extends ProfilerColumn {

	public CommandIdColumn() {
        super("COMMAND_ID");
	}

    @Override
	public String getColumnHeaderText() {
        return "Cmd ID";
    }
}
