/*
 * Column that shows the MESSAGE_LENGTH property at the default width of 12, with zero lengths
 * displayed.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class MessageLengthColumn extends ProfilerColumn {

	public MessageLengthColumn() {
        super("MESSAGE_LENGTH");
	}

    @Override
	public String getColumnHeaderText() {
        return "Msg. Length";
    }
}
