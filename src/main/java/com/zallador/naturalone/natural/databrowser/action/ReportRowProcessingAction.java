package com.zallador.naturalone.natural.databrowser.action;

import com.zallador.naturalone.natural.databrowser.model.treeelements.report.ArrayElementReportField;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.ReportArrayFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.ReportField;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.ReportFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.SubRow;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Base class for report actions that process a set of rows
 * 
 */
abstract public class ReportRowProcessingAction implements IViewActionDelegate {

	/**
	 * Uses the platform line separator, so copied or saved text has the local line ending.
	 */
	protected static final String NEW_LINE = System.getProperty("line.separator");

	private static final String OCCURRENCE_START = "["; //$NON-NLS-1$
	/**
	 * split() takes a regular expression, so the bracket must be escaped.
	 */
	private static final String OCCURRENCE_START_REGEX = "\\["; //$NON-NLS-1$
	private static final String OCCURRENCE_END = "]"; //$NON-NLS-1$
	private static final String QUOTES = "\""; //$NON-NLS-1$

	/**
	 * Set by selectionChanged; run() and the row getters assume it was called first.
	 */
	IStructuredSelection selection;
	IViewPart view;

	@Override
	public void init(IViewPart view) {
		this.view = view;
	}

	@Override
	public void run(IAction action) {
		// An empty selection, or one that holds no rows (only sub-rows, say), only shows a status
		// line error. The all-rows actions rely on this, because they read the first element.
		List<Row> rows = selection.isEmpty() ? Collections.<Row>emptyList() : getRowsToProcess();
		if (rows.isEmpty()) {
			view.getViewSite().getActionBars().getStatusLineManager().setErrorMessage(getEmpySelectionErrorMessage());
			return;
		}

		handleRowsProcessing(rows);
	}

	abstract protected void handleRowsProcessing(List<Row> rows);

	abstract protected String getEmpySelectionErrorMessage();

	abstract protected List<Row> getRowsToProcess();

	protected List<Row> getRowsFromSelection() {
		// Elements that are not Rows are dropped, so the list can be empty even when the selection
		// is not.
		return Arrays.stream(selection.toArray()) // get all elements as an Object array
				.filter(o -> o instanceof Row) // take those that are Rows
				.map(o -> (Row) o) // cast them to Row
				.collect(Collectors.toList());
	}

	protected List<Row> getAllRows() {
		Row row;
		// A selected SubRow stands for its parent row. Any other first element is cast to Row, and
		// the cast fails with a ClassCastException if it is not one.
		if (selection.getFirstElement() instanceof SubRow) {
			row = ((SubRow) selection.getFirstElement()).getParentRow();
		} else {
			row = ((Row) selection.getFirstElement());

		}
		Report report = row.getReport();
		// Returns a new list holding all of the report's rows, in report order.
		return Arrays.stream(report.getRows()).collect(Collectors.toList());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = (IStructuredSelection) selection;
	}

	protected String headersToString(ReportFieldHeader[] headers, char delimiter) {
		StringBuilder headerString = new StringBuilder();
		for (ReportFieldHeader header : headers) {
			// An array header name may already carry an occurrence suffix. Only the text before
			// the first '[' is kept, and each marker is appended to it.
			if (header instanceof ReportArrayFieldHeader) {
				// If header is part of an array we have to add the occurrence
				// number to the header name
				String fieldName = header.getName().split(OCCURRENCE_START_REGEX)[0]; // Get
				// fieldName
				// of
				// header
				ReportArrayFieldHeader arrayFieldHeader = (ReportArrayFieldHeader) header;
				// Each occurrence marker gives one quoted column. For example, name AMOUNT with
				// markers 1 and 2 and delimiter ';' gives "AMOUNT[1]";"AMOUNT[2]";
				for (String occurrenceMarker : arrayFieldHeader.getOccurrenceMarkers()) {
					// Add fieldName and occurrence number
					headerString.append(QUOTES); // Quotes in case of fields with blanks in them
					headerString.append(fieldName);
					headerString.append(OCCURRENCE_START);
					headerString.append(occurrenceMarker);
					headerString.append(OCCURRENCE_END);
					headerString.append(QUOTES);
					headerString.append(delimiter);
				}
			} else {
				// Plain header names are not quoted, unlike array headers.
				headerString.append(header.getName());
				headerString.append(delimiter);
			}
		}
		// Every column, including the last, is followed by the delimiter, so each line ends with a
		// trailing delimiter.
		headerString.append(NEW_LINE);
		return headerString.toString();
	}

	protected String rowToString(Row row, char delimiter) {
		StringBuilder rowString = new StringBuilder();
		for (ReportField field : row.getValues()) {
			if (field instanceof ArrayElementReportField) {
				// An array field expands to one column per value, just as an array header expands
				// to one column per occurrence marker.
				for (String arrayValue : ((ArrayElementReportField) field).getValues()) {
					rowString.append(arrayValue);
					rowString.append(delimiter);
				}
			} else {
				// Values are written as they are, without quotes.
				rowString.append(field.getText());
				rowString.append(delimiter);
			}
		}
		rowString.append(NEW_LINE);
		return rowString.toString();
	}
}
