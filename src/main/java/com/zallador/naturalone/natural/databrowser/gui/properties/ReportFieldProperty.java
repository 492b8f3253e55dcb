/*
 * Shows, as a table in a tabbed property page, the fields chosen for display in the report
 * currently selected in the report view. createControls builds the empty four-column table once,
 * and setInput records the report behind the selection. refresh then clears the table and adds one
 * row per selected field of that report's template, with the format and type text built by two
 * helper methods. refresh reads the report field, so setInput must have been called with a report
 * view selection first.
 */
package com.zallador.naturalone.natural.databrowser.gui.properties;

import com.zallador.naturalone.natural.databrowser.gui.views.ReportView;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.SubRow;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ReportFieldProperty extends AbstractPropertySection {
    /**
     * Report whose template fields are listed; set only by setInput, and left unchanged for
     * selections from other parts.
     */
    Report report;
    Table table;
    Composite composite;
    /**
     * Kept so refresh can repaint the whole page control after the table changes size.
     */
    TabbedPropertySheetPage tabbedPropertySheetPage;

    @Override
    public void createControls(final Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        this.tabbedPropertySheetPage = tabbedPropertySheetPage;
        // Links the parent to a help context id so context help opens the matching documentation.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90105");
        // create composite to place label and table in section
        Composite c = getWidgetFactory().createComposite(parent);
        GridLayout layout = new GridLayout();
        c.setLayout(layout);
        composite = c;

        // create new table in parent composite
        table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        GridData data =
                new GridData(
                        SWT.FILL,
                        SWT.FILL, true, true);
        data.grabExcessVerticalSpace = true;
        data.grabExcessHorizontalSpace = true;
        table.setLayoutData(data);
        // define table headings for table columns
        String[] tableColumnNames =
                new String[] { Messages.ReportFieldProperty_ColumnNameOccurrences,
                        Messages.ReportFieldProperty_ColumnFormat, Messages.ReportFieldProperty_ColumnType,
                        Messages.ReportFieldProperty_ColumnDescriptor };
        // Widths and alignments are indexed like the column names, so all three arrays must keep
        // the same length and order.
        int[] tableColumnWidths = { 150, 50, 50, 50 };
        int[] tableColumnAlignments = { SWT.LEFT, SWT.LEFT, SWT.CENTER, SWT.CENTER };
        // define table columns
        for (int i = 0; i < tableColumnNames.length; i++) {
            TableColumn tableColumn = new TableColumn(table, SWT.NONE);

            tableColumn.setText(tableColumnNames[i]);
            tableColumn.setWidth(tableColumnWidths[i]);
            tableColumn.setToolTipText(tableColumnNames[i]);
            tableColumn.setAlignment(tableColumnAlignments[i]);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Clears the rows of the previous report before refilling, so repeated refreshes do not
        // duplicate rows.
        table.removeAll();
        TableItem item = null;
        for (FieldOption field : report.getTemplate().getSelectedReportFields()) {
            item = new TableItem(table, SWT.NONE);
            // Cell order must match the headings: name, format and length, field type, descriptor.
            item.setText(new String[] { field.getText(), buildFieldFormatLength(field), buildFieldType(field),
                    field.getDescriptor() });
        }
        // Packs the table to its new content and forces the section and the page to repaint now,
        // so the new size shows without waiting for another layout pass.
        table.pack(true);
        table.redraw();
        table.update();
        composite.layout(true);
        tabbedPropertySheetPage.getControl().redraw();
        tabbedPropertySheetPage.getControl().update();
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // only update the properties for a selection in the report view
        if (part instanceof ReportView) {
            // get the report of the selected element and set it as the current report
            if (((IStructuredSelection) selection).getFirstElement() instanceof SubRow) {
                SubRow subrow = (SubRow) ((IStructuredSelection) selection).getFirstElement();
                report = subrow.getParentRow().getReport();
            } else if (((IStructuredSelection) selection).getFirstElement() instanceof Row) {
                Row row = (Row) ((IStructuredSelection) selection).getFirstElement();
                report = row.getReport();
            } else {
                report = (Report) ((IStructuredSelection) selection).getFirstElement();
            }
        }
    }

    /**
     * Build a String for the field format and length, if the type is date or time, only the format is set
     */
    private String buildFieldFormatLength(FieldOption field) {
        // Date and time formats carry no length: format D gives D, while for example format A with
        // length 20 gives A 20.
        String fieldformatlength = "";
        if (field.getFormat().equals("D") || field.getFormat().equals("T")) {
            fieldformatlength = field.getFormat();
        } else {
            fieldformatlength = field.getFormat() + " " + field.getLength();
        }
        return fieldformatlength;
    }

    /**
     * Build a String for the field type indicating general field, multi field, periodic field or a field not in a
     * periodic or multiple group
     */
    private String buildFieldType(FieldOption field) {
        // Checks run in this order and the first match wins: a general field option gives General
        // Field; a field whose parent has type P gives PE/MU if its own type is M, else PE;
        // otherwise type M gives MU, no occurrences gives empty text, and any remaining field
        // gives Array.
        String fieldtype = "";
        if (field instanceof GeneralFieldOption) {
            fieldtype = "General Field";
        } else if (field.getParent() != null && field.getParent().getType().equals("P")) {
            if (field.getType().equals("M")) {
                fieldtype = "PE/MU";
            } else {
                fieldtype = "PE";
            }
        } else if (field.getType().equals("M")) {
            fieldtype = "MU";
        } else if (field.getOccurrences().length == 0) {
            fieldtype = "";
        } else {
            fieldtype = "Array";
        }
        return fieldtype;
    }

}
