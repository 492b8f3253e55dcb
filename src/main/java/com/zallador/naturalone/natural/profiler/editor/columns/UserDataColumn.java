/*
 * Event-table column for the USER_DATA key with the header "User Data", passing 80 to the base.
 * UserDefinedEventColumnView adds it as its last column.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class UserDataColumn extends ProfilerColumn {

	public UserDataColumn() {
		super("USER_DATA", 80);
	}

	@Override
	public String getColumnHeaderText() {
		return "User Data";
	}

}
