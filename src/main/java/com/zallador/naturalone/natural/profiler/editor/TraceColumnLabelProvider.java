/*
 * Supplies each cell's text by passing the element to the wrapped ProfilerColumn; other label
 * aspects keep ColumnLabelProvider's defaults.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.profiler.editor.columns.ProfilerColumn;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TraceColumnLabelProvider extends ColumnLabelProvider {
	private ProfilerColumn viewerColumn;

	public TraceColumnLabelProvider(ProfilerColumn viewerColumn) {
		this.viewerColumn = viewerColumn;
	}

	public ProfilerColumn getViewerColumn() {
		return this.viewerColumn;
	}

	@Override
	public String getText(Object element) {
		return viewerColumn.getText(element);
	}
}
