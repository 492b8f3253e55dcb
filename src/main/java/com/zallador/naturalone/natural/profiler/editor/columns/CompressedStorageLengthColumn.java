/*
 * Column for COMPRESSED_STORAGE_LENGTH at a width of 16, where getText parses each value as a long
 * and leaves zeroes blank.
 */
package com.zallador.naturalone.natural.profiler.editor.columns;

public class CompressedStorageLengthColumn extends ProfilerColumn {

	public CompressedStorageLengthColumn() {
        super("COMPRESSED_STORAGE_LENGTH", 16);
        setSuppressZeroes(true);
	}

    @Override
	public String getColumnHeaderText() {
        return "Compr. Storage";
    }
}
