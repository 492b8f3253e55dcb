/*
 * Column that shows the LOGON_PERFORMED property at the default width of 12, headed "Logon Done?".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class LogonPerformedColumn extends ProfilerColumn {

	public LogonPerformedColumn() {
        super("LOGON_PERFORMED");
	}

    @Override
	public String getColumnHeaderText() {
        return "Logon Done?";
    }
}
