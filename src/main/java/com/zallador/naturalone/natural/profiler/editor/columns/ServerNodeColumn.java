/*
 * Column that shows the SERVER_NODE property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ServerNodeColumn extends ProfilerColumn {

	public ServerNodeColumn() {
        super("SERVER_NODE");
	}

    @Override
	public String getColumnHeaderText() {
        return "Server Node";
    }
}
