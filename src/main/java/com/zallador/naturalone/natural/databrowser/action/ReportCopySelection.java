/*
 * Copies report rows to the system clipboard as delimited text, with a header line first. The base
 * action's run() rejects an empty selection before handleRowsProcessing reaches copyRows.
 */
package com.zallador.naturalone.natural.databrowser.action;

import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;

import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.PlatformUI;

/**
 * Copies selected rows of a report to the clipboard
 * 
 */
public class ReportCopySelection extends ReportRowProcessingAction {

	/**
	 * Shared by all instances and created lazily; it stays alive until the static dispose()
	 * releases it, and getClipboard then makes a new one.
	 */
	private static Clipboard clipboard;

	@Override
	protected void handleRowsProcessing(List<Row> rows) {
		copyRows(rows);
	}

	@Override
	protected String getEmpySelectionErrorMessage() {
		return Messages.Report_NothingToCopy;
	}

	protected Clipboard getClipboard() {
		if (clipboard == null) {
			clipboard = new Clipboard(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay());
		}
		return clipboard;
	}

	public static void dispose() {
		if (clipboard != null) {
			clipboard.dispose();
			clipboard = null;
		}
	}

	protected void copyRows(List<Row> rows) {
		// content has already been checked
		assert !rows.isEmpty();

		Report report = rows.get(0).getReport();
		char delimiter = report.getFielddelimiter();

		// With headers A and B and delimiter ';', the text starts "A;B;" and a row with values 1
		// and 2 adds "1;2;", each line ending in the line separator.
		StringBuilder allRows = new StringBuilder(headersToString(report.getHeaders(), delimiter));
		rows.stream().forEach(row -> allRows.append(rowToString(row, delimiter)));

		try {
			getClipboard().setContents(new Object[] { allRows.toString() },
					new Transfer[] { TextTransfer.getInstance() });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected List<Row> getRowsToProcess() {
		return getRowsFromSelection();
	}
}
