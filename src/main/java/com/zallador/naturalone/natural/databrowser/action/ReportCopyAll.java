package com.zallador.naturalone.natural.databrowser.action;

import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;

import java.util.List;

/**
 * Copies all rows for a report to the clipboard
 * 
 */
public class ReportCopyAll extends ReportCopySelection {

	/**
	 * Takes every row of the report that the first selected element belongs to, not just the
	 * selected rows.
	 */
	@Override
	protected List<Row> getRowsToProcess() {
		return getAllRows();
	}

}
