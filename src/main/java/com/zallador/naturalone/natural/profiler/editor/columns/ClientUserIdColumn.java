/*
 * Column that shows the CLIENT_USER_ID property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ClientUserIdColumn extends ProfilerColumn {

	public ClientUserIdColumn() {
        super("CLIENT_USER_ID");
	}

    @Override
	public String getColumnHeaderText() {
        return "Client User ID";
    }
}
