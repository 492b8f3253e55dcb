/*
 * Shows the sort field, start and end value, maximum results and number of result records of the
 * report selected in the report view, each as a caption and a read-only value in a two-column form
 * layout. createControls builds the captions from a key-to-text map and places a bold result
 * header before the record count. setInput records the report behind the selection, and refresh
 * copies values from that report and its template into the value labels. refresh therefore relies
 * on createControls and setInput having run.
 */
package com.zallador.naturalone.natural.databrowser.gui.properties;

import com.zallador.naturalone.natural.databrowser.gui.views.ReportView;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.SubRow;

import java.util.HashMap;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * create properties tab for report filter
 */
public class ReportFilterProperty extends AbstractPropertySection {
    Report report;
    /**
     * Value labels, indexed like filter_tab_properties.
     */
    CLabel properties[];
    /**
     * Bold header placed above the record count.
     */
    FormText resultlabel;
    Composite composite;
    TabbedPropertySheetPage tabbedPropertySheetPage;
    /**
     * Keys serve both for caption lookup and for choosing the value in refresh, which compares
     * them by reference; that matches because the key array holds these same constants.
     */
    public static final String startvalue = "Start value";
    public static final String endvalue = "End value";
    public static final String resultrows = "Number records";
    //property labels to display in the tab
    private static String[] filter_tab_properties = { "Sort by Field", startvalue, endvalue, "Maximum Results",
            resultrows };
    /**
     * Maps each key to its localized caption; filled once in createControls.
     */
    private HashMap<String, String> propertylabels;

    /**
     * assign display properties
     */
    private void setPropertyLabels() {
        // Each key in filter_tab_properties needs an entry here to get its caption.
        propertylabels.put("Sort by Field", Messages.ReportFilterProperty_LabelFilterField);
        propertylabels.put(startvalue, Messages.ReportFilterProperty_LabelStartValue);
        propertylabels.put(endvalue, Messages.ReportFilterProperty_LabelEndValue);
        propertylabels.put("Maximum Results", Messages.ReportFilterProperty_LabelMaxResults);
        propertylabels.put(resultrows, Messages.ReportFilterProperty_LabelNumberRecords);
    }

    @Override
    public void createControls(final Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        this.tabbedPropertySheetPage = tabbedPropertySheetPage;
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90105");
        // create composite to place all labels in section
        Composite c = getWidgetFactory().createComposite(parent);
        composite = c;
        TableWrapLayout layout = new TableWrapLayout();
        // Two columns: caption on the left, value on the right.
        layout.numColumns = 2;

        c.setLayout(layout);

        // create clabels to display properties text
        properties = new CLabel[filter_tab_properties.length];
        // The map must be filled before the loop, which reads the captions from it.
        propertylabels = new HashMap<String, String>();
        setPropertyLabels();
        for (int i = 0; i < properties.length; i++) {
            // set box with number of result rows
            if (filter_tab_properties[i] == resultrows) {
                resultlabel = getWidgetFactory().createFormText(composite, false);
                // One row high and two columns wide, so the header takes a full line of the
                // two-column layout.
                resultlabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2));
                resultlabel.marginHeight = 9;
                // Tags are parsed so the form markup renders bold; URLs are not expanded.
                resultlabel.setText("<form><p><b>" + Messages.ReportFilterProperty_HeaderResult + "</b></p></form>", //$NON-NLS-1$ //$NON-NLS-2$
                        true, false);
            }

            getWidgetFactory().createCLabel(c, propertylabels.get(filter_tab_properties[i]));
            properties[i] = getWidgetFactory().createCLabel(c, "");
            properties[i].setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

            // Disabled so the value reads as display-only.
            properties[i].setEnabled(false);
        }
    }

    /**
     * refresh displaying properties
     */
    @Override
    public void refresh() {
        super.refresh();
        ReportTemplate reporttemplate = report.getTemplate();
        for (int i = 0; i < properties.length; i++) {
            String text;
            // Each key selects its own source; the record count comes from the report itself
            // rather than its template and is turned into text by concatenation. A key with no
            // branch here would show the not-provided text.
            if (filter_tab_properties[i] == "Sort by Field") {
                text = reporttemplate.getSortby();
            } else if (filter_tab_properties[i] == startvalue) {
                text = reporttemplate.getStartvalue();
            } else if (filter_tab_properties[i] == endvalue) {
                text = reporttemplate.getEndvalue();
            } else if (filter_tab_properties[i] == "Maximum Results") {
                text = reporttemplate.getMaxResults();
            } else if (filter_tab_properties[i] == resultrows) {
                text = report.getResultRows() + ""; //$NON-NLS-1$
            } else {
                text = Messages.ReportFilterProperty_PropertyNotProvided;
            }

            // Null values are shown as empty text.
            properties[i].setText(text == null ? "" : text); //$NON-NLS-1$
        }
        // Lays the composite out again because the lengths of the values change, then repaints
        // borders and updates the page.
        composite.layout(true);
        getWidgetFactory().paintBordersFor(composite);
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

}
