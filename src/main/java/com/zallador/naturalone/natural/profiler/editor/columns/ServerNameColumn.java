/*
 * Column that shows the SERVER_NAME property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ServerNameColumn extends ProfilerColumn {

	public ServerNameColumn() {
        super("SERVER_NAME");
	}

    @Override
	public String getColumnHeaderText() {
        return "Server Name";
    }
}
