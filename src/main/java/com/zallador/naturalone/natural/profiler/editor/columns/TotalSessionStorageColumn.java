/*
 * Event-table column for the TOTAL_SESSION_STORAGE key with the header "Total Storage". It passes
 * 16 to the base constructor and turns on setSuppressZeroes.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class TotalSessionStorageColumn extends ProfilerColumn {

	public TotalSessionStorageColumn() {
		super("TOTAL_SESSION_STORAGE", 16);
		setSuppressZeroes(true);
	}
	
	@Override
	public String getColumnHeaderText() {
		return "Total Storage";
	}

}
