package com.zallador.naturalone.natural.databrowser.action;

import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;

import java.util.List;

/**
 * Saves all rows of a report in a text file
 * 
 */
public class ReportSaveAll extends ReportSaveSelection {

	/**
	 * Saves every row of the report that the first selected element belongs to, not just the
	 * selected rows.
	 */
	@Override
	protected List<Row> getRowsToProcess() {
		return getAllRows();
	}
}
