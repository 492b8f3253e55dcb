/*
 * Column that shows the EXTERNAL_CONVERSATION_ID property at the default width of 12, headed "Ext.
 * Conv. ID".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ExternalConversationIdColumn extends ProfilerColumn {

	public ExternalConversationIdColumn() {
        super("EXTERNAL_CONVERSATION_ID");
	}

    @Override
	public String getColumnHeaderText() {
        return "Ext. Conv. ID";
    }
}
