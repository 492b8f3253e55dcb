/*
 * Writes report rows to a file the user picks, in the same delimited format as the clipboard copy:
 * a header line, then one line per row. Cancelling the dialog writes nothing.
 */
package com.zallador.naturalone.natural.databrowser.action;

import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Saves selected rows of a report in a text file
 * 
 */
public class ReportSaveSelection extends ReportRowProcessingAction {

	@Override
	protected void handleRowsProcessing(List<Row> rows) {
		String path = getFilePath();
		// FileDialog.open returns null when the user cancels, so nothing is written then.
		if (path != null) {
			saveRows(rows, new File(path));
		}
	}

	@Override
	protected String getEmpySelectionErrorMessage() {
		return Messages.Report_NothingToSave;
	}

	private String getFilePath() {
		FileDialog dlg = new FileDialog(view.getViewSite().getShell(), SWT.SAVE);
		dlg.setText(Messages.Report_SelectFile);
		return dlg.open();
	}

	/**
	 * Headers and delimiter come from the first row's report; an existing file at the destination
	 * is overwritten, since FileWriter opens without append.
	 */
	protected void saveRows(List<Row> rows, File destination) {
		// content has already been checked
		assert !rows.isEmpty();

		Report report = rows.get(0).getReport();
		char delimiter = report.getFielddelimiter();

		// An IOException is printed and reported to the user.
		try {
			FileWriter writer = getFileWriter(destination);
			writer.write(headersToString(report.getHeaders(), delimiter));
			for (Row row : rows) {
				writer.write(rowToString(row, delimiter));
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to open or write the file is shown in an error box on the view's shell as
			// well as printed.
			MessageBox box = new MessageBox(view.getViewSite().getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(e.toString());
			box.open();
		}
	}

	/**
	 * Subclasses may override this to supply a different writer for the destination.
	 */
	protected FileWriter getFileWriter(File destination) throws IOException {
		return new FileWriter(destination);
	}

	@Override
	protected List<Row> getRowsToProcess() {
		return getRowsFromSelection();
	}
}
