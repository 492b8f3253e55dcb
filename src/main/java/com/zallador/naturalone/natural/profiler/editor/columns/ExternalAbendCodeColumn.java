/*
 * Column that shows the EXTERNAL_ABEND_CODE property at the default width of 12, headed "Abend
 * Code".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ExternalAbendCodeColumn extends ProfilerColumn {

    public ExternalAbendCodeColumn() {
        super("EXTERNAL_ABEND_CODE");
    }

    @Override
	public String getColumnHeaderText() {
        return "Abend Code";
    }
}
