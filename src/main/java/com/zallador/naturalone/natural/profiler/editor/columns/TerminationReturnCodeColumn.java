/*
 * Column that shows the TERMINATION_RETURN_CODE property at the default width of 12, headed
 * "Termination Code".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class TerminationReturnCodeColumn extends ProfilerColumn {

    public TerminationReturnCodeColumn() {
        super("TERMINATION_RETURN_CODE");
    }

    @Override
	public String getColumnHeaderText() {
        return "Termination Code";
    }
}
