/*
 * Column that shows the CONVERSATION_STATUS property at the default width of 12, headed "Conv.
 * Status".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ConversationStatusColumn extends ProfilerColumn {

    public ConversationStatusColumn() {
        super("CONVERSATION_STATUS");
    }

    @Override
	public String getColumnHeaderText() {
        return "Conv. Status";
    }
}
