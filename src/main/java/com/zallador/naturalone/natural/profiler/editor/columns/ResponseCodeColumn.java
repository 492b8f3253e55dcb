/*
 * Column that shows the RESPONSE_CODE property at the default width of 12, headed "Resp. Code".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ResponseCodeColumn extends ProfilerColumn {

	public ResponseCodeColumn() {
        super("RESPONSE_CODE");
	}

    @Override
	public String getColumnHeaderText() {
        return "Resp. Code";
    }
}
