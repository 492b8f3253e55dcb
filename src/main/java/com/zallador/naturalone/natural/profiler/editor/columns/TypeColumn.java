/*
 * Event-table column for the TYPE key, which passes 8 to the base. Every EventColumnView adds it
 * second, right after OrdinalColumn.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class TypeColumn extends ProfilerColumn {

	public TypeColumn() {
		super("TYPE", 8);
	}
	
	@Override
	public String getColumnHeaderText() {
		return "Type";
	}

}
