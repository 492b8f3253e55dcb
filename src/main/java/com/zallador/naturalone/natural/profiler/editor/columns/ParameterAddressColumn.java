/*
 * Column that shows the PARAMETER_ADDRESS property at the default width of 12, headed "Parm.
 * Address".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ParameterAddressColumn extends ProfilerColumn {

    public ParameterAddressColumn() {
        super("PARAMETER_ADDRESS");
    }

    @Override
	public String getColumnHeaderText() {
        return "Parm. Address";
    }
}
