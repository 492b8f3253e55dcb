/*
 * Column that shows the GROUP_ID property at the default width of 12, headed "Curr. Group ID".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class GroupIdColumn extends ProfilerColumn {

	public GroupIdColumn() {
        super("GROUP_ID");
	}

    @Override
	public String getColumnHeaderText() {
        return "Curr. Group ID";
    }
}
