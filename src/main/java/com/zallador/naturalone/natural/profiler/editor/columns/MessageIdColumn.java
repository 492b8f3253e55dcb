/*
 * Column that shows the MESSAGE_ID property at the default width of 12.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class MessageIdColumn extends ProfilerColumn {

	public MessageIdColumn() {
        super("MESSAGE_ID");
	}

    @Override
	public String getColumnHeaderText() {
        return "Msg. ID";
    }
}
