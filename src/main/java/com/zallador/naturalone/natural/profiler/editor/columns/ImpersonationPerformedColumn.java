/*
 * Column that shows the IMPERSONATION_PERFORMED property at the default width of 12, headed
 * "Impersonation Done?".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class ImpersonationPerformedColumn extends ProfilerColumn {

	public ImpersonationPerformedColumn() {
        super("IMPERSONATION_PERFORMED");
	}

    @Override
	public String getColumnHeaderText() {
        return "Impersonation Done?";
    }
}
