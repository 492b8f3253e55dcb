/*
 * Column set for user-defined events: ordinal and type, then the subtype column and the user data
 * column, in that order.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.SubtypeColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.UserDataColumn;

public class UserDefinedEventColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		super.createColumns();
		addColumn(new SubtypeColumn());
		addColumn(new UserDataColumn());
	}

	@Override
	public String toString() {
		return "User-Defined Event";
	}

}
