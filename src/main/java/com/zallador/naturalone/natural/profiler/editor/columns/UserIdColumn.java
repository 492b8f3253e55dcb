/*
 * Event-table column for the USER_ID key with the header "Curr. User ID". It uses the base's
 * one-argument constructor.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class UserIdColumn extends ProfilerColumn {

	public UserIdColumn() {
		super("USER_ID");
	}
	
	@Override
	public String getColumnHeaderText() {
		return "Curr. User ID";
	}

}
