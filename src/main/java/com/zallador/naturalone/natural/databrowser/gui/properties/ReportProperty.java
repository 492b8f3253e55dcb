/*
 * Shows general details of the report selected in the report view: description, creation time, DDM
 * name, DBID, file number, database type, host, port, and template name and path. Each appears as
 * a caption and a read-only value in two columns. Captions come from a key-to-text map built in
 * createControls. refresh reads each value from the report's template under the same key, and
 * handles the database type and the creation time specially.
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
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * create properties tab for report
 */
public class ReportProperty extends AbstractPropertySection {
	Report report;
	CLabel properties[];
	Composite composite;
	TabbedPropertySheetPage tabbedPropertySheetPage;
	/**
	 * Display names shown for the stored database types ada, sql and xml.
	 */
	public static final String ada = "ADABAS";
	public static final String sql = "SQL";
	public static final String xml = "XML";
	// property labels to display in the tab
	private static String[] report_tab_properties = { "Description",
			"Creation Time", "DDM name", "DBID", "File No.", "Type", "environmenthost", "environmentport",
			"Name", "Path" };
	/**
	 * Maps each key of report_tab_properties to its localized caption; refresh passes the same
	 * keys to the template's getValue.
	 */
	private HashMap<String, String> propertylabels;

	/**
	 * assign display properties
	 */
	private void setPropertyLabels() {
		// Every key of the tab array needs an entry here to receive a caption.
		propertylabels.put("Description",
				Messages.ReportProperty_LabelDescription);
		propertylabels.put("Creation Time", Messages.ReportProperty_LabelCreated);
		propertylabels.put("DDM name", Messages.ReportProperty_LabelDDM);
		propertylabels.put("DBID", Messages.ReportProperty_LabelDBID);
		propertylabels.put("File No.", Messages.ReportProperty_LabelFNR);
		propertylabels.put("Type", Messages.ReportProperty_LabelDBType);
		propertylabels.put("environmenthost", Messages.ReportProperty_LabelHost);
		propertylabels.put("environmentport", Messages.ReportProperty_LabelPort);
		
		propertylabels.put("Name", Messages.ReportProperty_LabelTemplate);
		propertylabels.put("Path", Messages.ReportProperty_LabelTemplatePath);
	}

	@Override
	public void createControls(final Composite parent,
			final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		this.tabbedPropertySheetPage = tabbedPropertySheetPage;
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.zallador.naturalone.natural.doc.core.90105");
		// create composite to place all Labels in section
		Composite c = getWidgetFactory().createComposite(parent);
		composite = c;
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;

		c.setLayout(layout);

		// create clabels to display properties text
		properties = new CLabel[report_tab_properties.length];
		// Filled before the loop because each caption is looked up from it.
		propertylabels = new HashMap<String, String>();
		setPropertyLabels();
		for (int i = 0; i < properties.length; i++) {			
			// Each key adds two cells, the caption and then a disabled value label, so the
			// two-column layout puts them on one row.
			getWidgetFactory().createCLabel(c, propertylabels.get(report_tab_properties[i]));
			properties[i] = getWidgetFactory().createCLabel(c, "");
			properties[i].setLayoutData(new TableWrapData(
					TableWrapData.FILL_GRAB));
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
			// Values are looked up by key. For the Type key a stored value such as sql is shown as
			// SQL, while any value other than ada, sql or xml passes through unchanged.
			String text = reporttemplate
					.getValue(report_tab_properties[i]);
			// Keys are compared by reference, which matches because the array holds these same
			// literals and string literals are interned.
			if (report_tab_properties[i] == "Type") {
				if (text.equals("ada"))
					text = ada;
				else if (text.equals("sql"))
					text = sql;
				else if (text.equals("xml"))
					text = xml;
			}
			// The creation time comes from the report itself and replaces whatever the template
			// returned for that key.
			if (report_tab_properties[i] == "Creation Time") {
				text = report.getDatetime();
			}
			// Null values are shown as empty text.
			properties[i].setText(text == null ? "" : text); //$NON-NLS-1$
		}
		// Lays the composite out again for the changed value lengths, repaints borders and updates
		// the page.
		composite.layout(true);
		getWidgetFactory().paintBordersFor(composite);
		tabbedPropertySheetPage.getControl().update();
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// only update the properties for a selection in the report view
		if (part instanceof ReportView) {
			// get the report of the selected element and set it as the
			// current report
			if (((IStructuredSelection) selection).getFirstElement() instanceof SubRow) {
				SubRow subrow = (SubRow) ((IStructuredSelection) selection)
						.getFirstElement();
				report = subrow.getParentRow().getReport();
			} else if (((IStructuredSelection) selection).getFirstElement() instanceof Row) {
				Row row = (Row) ((IStructuredSelection) selection)
						.getFirstElement();
				report = row.getReport();
			} else {
				report = (Report) ((IStructuredSelection) selection)
						.getFirstElement();
			}
		}
	}

}
