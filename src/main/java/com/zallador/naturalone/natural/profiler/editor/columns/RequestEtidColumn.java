/*
 * Column that shows the REQUEST_ETID property at the default width of 12, headed "Req. ETID".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class RequestEtidColumn extends ProfilerColumn {

	public RequestEtidColumn() {
        super("REQUEST_ETID");
	}

    @Override
	public String getColumnHeaderText() {
        return "Req. ETID";
    }
}
