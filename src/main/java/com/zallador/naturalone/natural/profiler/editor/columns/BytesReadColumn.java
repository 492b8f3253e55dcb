/*
 * Column for BYTES_READ, where getText parses each value as a long and leaves zero values blank.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class BytesReadColumn extends ProfilerColumn {
    
    public BytesReadColumn() {
        super("BYTES_READ");
        setSuppressZeroes(true);
    }

    @Override
	public String getColumnHeaderText() {
        return "Bytes Read";
    }
}
