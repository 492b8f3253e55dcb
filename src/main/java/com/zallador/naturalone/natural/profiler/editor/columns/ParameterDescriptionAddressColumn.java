/*
 * Column that shows the PARAMETER_DESCRIPTION_ADDRESS property at the default width of 12, headed
 * "Parm. Desc. Address".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ParameterDescriptionAddressColumn extends ProfilerColumn {

    public ParameterDescriptionAddressColumn() {
        super("PARAMETER_DESCRIPTION_ADDRESS");
    }

    @Override
	public String getColumnHeaderText() {
        return "Parm. Desc. Address";
    }
}
