/*
 * Column that shows the CLIENT_USER_ID_TYPE property at the default width of 12, with zero values
 * displayed.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ClientUserIdTypeColumn extends ProfilerColumn {

    public ClientUserIdTypeColumn() {
        super("CLIENT_USER_ID_TYPE");
    }

    @Override
	public String getColumnHeaderText() {
        return "Client User ID Type";
    }
}
