package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.report.MultibleFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.report.ResultHeader;
import com.zallador.naturalone.natural.databrowser.model.report.SingleResultField;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The report. This object is observable, therefor, when change something there is necessary to call.
 * <code>setChanged();</code> <code>notifyObservers();</code>
 */
public class Report extends Observable implements IContent {
    /**
     * Name of the report.
     */
    String                   name;

    /**
     * Create date of the report.
     */
    String                   datetime;

    /**
     * Name of the DDM.
     */
    String                   ddmname;

    /**
     * The internal storage of the rows.
     */
    ArrayList<Row>           rows;

    /**
     * The maximum sub-rows.
     */
    int                      currentmaxsubrows                                       = 0;

    /**
     * The header fields.
     */
    ReportFieldHeader[]      headers;

    /**
     * The template, if the report was created using one.
     */
    ReportTemplate           template;

    /**
     * The text direction for bidi.
     */
    ETextDirection           textDirection                                  = ETextDirection.LOGICAL;
    /**
     * Array containing result formats by index (equivalent to headers).
     */
    String []                resultformats;

    /**
     * character delimiting the values for csv export
     */
    char                    fielddelimiter = ',';

    /**
     * Constructor.
     *
     * @param name the DDM name.
     * @param headers the result headers.
     * @param resultfields the result values.
     * @param template the template.
     * @param textDirection the text direction the report will be built with.
     */
    public Report(String name, ResultHeader[] headers, SingleResultField[][] resultfields, ReportTemplate template, ETextDirection textDirection) {
        // The report name is not set here, only the DDM name.
        this.ddmname = name;
        rows = new ArrayList<Row>();
        // Headers and result formats must exist before fillRows, because buildRow reads both.
        createFromHeaders(headers);
        // The text direction must be set before fillRows, which reorders alphanumeric values with
        // it.
        this.textDirection = textDirection;
        fillRows(resultfields);
        // This needs the headers, and it is computed only once here.
        currentmaxsubrows = calculateMaxSubRows();
        this.template = template;
    }

    /**
     * Method for add a row to the end of the report.
     *
     * @param row the row.
     */
    public void addRow(Row row) {
        // Every row must have exactly one item per header.
        if (row.getItemCount() != headers.length) {
            throw new IllegalArgumentException(Messages.Report_InvalidItemCount);
        }
        rows.add(row);
    }

    /**
     * Create array of report fields for one result row.
     *
     * @param resultfields fields to create the report fields from.
     * @return Array.
     */
    private ReportField[] buildRow(SingleResultField[] resultfields) {
        // resultfields is flat: one value per scalar header and getNumberOfFields values per array
        // header. fieldindex walks it in order. For example, headers NAME and ARR[1:3] use 4
        // values.
        ReportField[] fields = new ReportField[headers.length];

        int fieldindex = 0;
        for (int headeri = 0; headeri < headers.length; headeri++) {
            if (!(headers[headeri] instanceof ReportArrayFieldHeader)) {
                // Only format "A" values get bidi reordering. resultformats lines up with headers
                // because each result header yields exactly one report header.
                if (resultformats[headeri].equals("A")) {
                    fields[headeri] = new SingleReportField(BidiSegmentParser.reorderText(resultfields[fieldindex++].getValue(), textDirection));
                } else {
                    fields[headeri] = new SingleReportField(resultfields[fieldindex++].getValue());
                }
            } else {
                int numberoffieldsperheader = ((ReportArrayFieldHeader) headers[headeri]).getNumberOfFields();
                String[] values = new String[numberoffieldsperheader];
                for (int column = 0; column < values.length; column++) {
                    if (resultformats[headeri].equals("A")) {
                        values[column] = BidiSegmentParser.reorderText(resultfields[fieldindex++].getValue(), textDirection);
                    } else {
                        values[column] = resultfields[fieldindex++].getValue();
                    }
                }
                fields[headeri] = new ArrayElementReportField(values, (ReportArrayFieldHeader) headers[headeri]);
            }
        }
        return fields;
    }

    /**
     * Calculate sub-rows.
     *
     * @return the maximum of sub-rows.
     */
    private int calculateMaxSubRows() {
        // The first array element is shown on the row itself, so each array needs one sub-row less
        // than its element count. For example, a 2x3 array with 6 fields needs 5 sub-rows. Without
        // arrays the result is 0.
        int max = 0;
        for (ReportFieldHeader h : headers) {
            if (h instanceof ReportArrayFieldHeader) {
                ReportArrayFieldHeader header = (ReportArrayFieldHeader) h;
                if ((header.getNumberOfFields() - 1) > max) {
                    max = header.getNumberOfFields() - 1;
                }
            }
        }
        return max;
    }

    /**
     * Creates headers to know whether the field contains an array and allows to set name of
     * the field.
     *
     * @param resultheaders Fields Headers.
     */
    private void createFromHeaders(ResultHeader[] resultheaders) {
        ArrayList<ReportFieldHeader> list = new ArrayList<ReportFieldHeader>();
        // One format per result header, in the same order as headers.
        resultformats = new String[resultheaders.length];
        for (int i = 0; i < resultheaders.length; i++) {
            if (resultheaders[i] instanceof MultibleFieldHeader) {
                ReportArrayField field = new ReportArrayField(resultheaders[i].getName(), ((MultibleFieldHeader) resultheaders[i]).getRanges());
                // createHeadersForField returns exactly one header, which keeps headers and
                // resultformats index-aligned.
                for (ReportFieldHeader header : field.createHeadersForField()) {
                    list.add(header);
                }
            } else {
                list.add(new ReportFieldHeader(resultheaders[i].getName()));
            }
            resultformats[i] = resultheaders[i].getFormat();
        }

        headers = list.toArray(new ReportFieldHeader[0]);
    }

    /**
     * Build a row for every result.
     *
     * @param resultfields all the values.
     */
    private void fillRows(SingleResultField[][] resultfields) {
        // This local name hides the rows field, hence this.rows below.
        int rows = resultfields.length;
        for (int row = 0; row < rows; row++) {
            ReportField[] fields = buildRow(resultfields[row]);
            this.rows.add(new Row(this, fields));
        }
    }

    /**
     * An array of the array fields.
     *
     * @return the array fields.
     */
    public ReportArrayField[] getArrayFields() {
        return null;
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.IContent#getChildren()
     */
    public Object[] getChildren() {
        return this.getRows();
    }

    /**
     * Getter for the DDM name.
     *
     * @return the DDM name.
     */
    public String getDDMName() {
        return ddmname;
    }

    /**
     * The field count for the report.
     *
     * @return the field count.
     */
    public int getFieldCount() {
        return headers.length;
    }

    /**
     * Getter for field ID.
     *
     * @param field the field.
     * @return the ID.
     */
    public int getFieldID(String field) {
        // The first header with an equal name wins. Array header names include their ranges, for
        // example "ARR[1:3]".
        for (int i = 0; i < headers.length; i++) {
            if (headers[i].getName().equals(field)) {
                return i;
            }
        }
        // An unknown field name throws rather than returning -1.
        throw new IllegalArgumentException(Messages.Report_ReportContainsNotField);
    }

    /**
     * Get the header.
     *
     * @return the headers.
     */
    public ReportFieldHeader[] getHeaders() {
        // Only the array is copied. The header objects are shared.
        return headers == null ? null : headers.clone();
    }

    /**
     * The current maximum sub rows.
     *
     * @return the current maximum.
     */
    public int getMaxSubRows() {
        return currentmaxsubrows;
    }

    /**
     * The amount of results for the report.
     *
     * @return amount rows.
     */
    public int getResultRows() {
        return rows.size();
    }

    /**
     * Getter for the report name.
     *
     * @return the report name.
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for the rows.
     *
     * @return a row array.
     */
    public Row[] getRows() {
        // A snapshot: later addRow calls do not change the returned array.
        return rows.toArray(new Row[rows.size()]);
    }

    /**
     * Getter for template.
     *
     * @return the template.
     */
    public ReportTemplate getTemplate() {
        return template;
    }

    /**
     * Select based on field name.
     *
     * @param category the category.
     * @param row the row.
     * @return the respective value.
     */
    public String getValue(String category, Row row) {
        return row.getValue(getFieldID(category));
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.IContent#hasChildren()
     */
    public boolean hasChildren() {
        // True as soon as the report has at least one row.
        return rows.size() > 0;
    }

    /**
     * Setter for the name.
     *
     * @param name the name set by the user.
     */
    public void setName(String name) {
        // Of the setters, only this one notifies observers.
        this.name = name;
        setChanged();
        notifyObservers();
    }

    /**
     * Setter for the template.
     *
     * @param template the template.
     */
    public void setTemplate(ReportTemplate template) {
        this.template = template;
    }

    /**
     * Getter for date/time of report creation.
     * @return value
     */
    public String getDatetime() {
        return datetime;
    }

    /**
     * Setter for date/time of report creation.
     * @param datetime value to set.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Getter for field delimiter
     * @return character
     */
    public char getFielddelimiter() {
        return fielddelimiter;
    }

    /**
     * Setter for field delimiter
     * @param fielddelimiter character to use
     */
    public void setFielddelimiter(char fielddelimiter) {
        this.fielddelimiter = fielddelimiter;
    }
}
