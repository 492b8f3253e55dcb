/*
 * Column that shows the ERROR_TRANSACTION_PROGRAM property at the default width of 12, headed
 * "Err. Handler".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ErrorTransactionProgramColumn extends ProfilerColumn {

	public ErrorTransactionProgramColumn() {
        super("ERROR_TRANSACTION_PROGRAM");
	}

    @Override
	public String getColumnHeaderText() {
        return "Err. Handler";
    }
}
