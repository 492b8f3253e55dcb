/*
 * Column for FILE_NUMBER, narrowed to a width of 8 and headed "FNR".
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class FileNumberColumn extends ProfilerColumn {

	public FileNumberColumn() {
		super("FILE_NUMBER", 8);
	}

	@Override
	public String getColumnHeaderText() {
		return "FNR";
	}

}
