/*
 * Column set for terminal I/O events: ordinal and type, then total session storage, compressed
 * storage length, and bytes read and sent. The columns are fixed at construction by the base
 * constructor's call to createColumns.
 */
package com.zallador.naturalone.natural.profiler.editor.columns.views;

import com.zallador.naturalone.natural.profiler.editor.columns.BytesReadColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.BytesSentColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.CompressedStorageLengthColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.TotalSessionStorageColumn;

public class TerminalIOColumnView extends EventColumnView {

	@Override
	protected void createColumns() {
		super.createColumns();
		// The storage-size columns come before the byte-count columns. Of these,
		// TotalSessionStorageColumn enables zero suppression.
		addColumn(new TotalSessionStorageColumn());
		addColumn(new CompressedStorageLengthColumn());
		addColumn(new BytesReadColumn());
		addColumn(new BytesSentColumn());
	};

	@Override
	public String toString() {
		return "Before/After Terminal I/O";
	}

}
