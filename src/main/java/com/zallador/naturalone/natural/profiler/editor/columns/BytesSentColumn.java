/*
 * Column for BYTES_SENT, where getText parses each value as a long and leaves zero values blank.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class BytesSentColumn extends ProfilerColumn {
    
    public BytesSentColumn() {
        super("BYTES_SENT");
        setSuppressZeroes(true);
    }

    @Override
	public String getColumnHeaderText() {
        return "Bytes Sent";
    }
}
