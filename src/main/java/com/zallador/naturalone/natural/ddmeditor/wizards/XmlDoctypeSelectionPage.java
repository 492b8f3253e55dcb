/*
 * A wizard page that lists XML document types from the server and keeps the chosen row's doctype,
 * collection, schema and inoid. Showing it runs initContents, which sets the project on the
 * model's remote access, fetches the list into the xmlDoctypes field when the model's cache is
 * empty, and refills the table with the first row preselected. A row click runs xmlTableChanged,
 * which takes the inoid from the list at the selected index and the other values from the row's
 * cells; dialogChanged then requires a doctype. updateStatus ties page completion and the wizard's
 * finish flag to the absence of an error.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.wizards.firstpage.internal.NaturalNewWizardFirstPage;

import java.util.List;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class XmlDoctypeSelectionPage extends WizardPage {

	/**
	 * Cell indexes read in xmlTableChanged; they must match the column order in createControl and
	 * the text order in initContents.
	 */
	private static final int DOCTYPE = 0;

	private static final int COLLECTION = 1;

	private static final int SCHEMA = 2;

	private Table xmlTable;

	/**
	 * These four values stay empty until a row is clicked.
	 */
	private String xmlInoid = "";

	private String xmlDoctype = "";

	private String xmlCollection = "";

	private String xmlSchema = "";

	/**
	 * Backs the table rows one-to-one: row i shows element i, which is how xmlTableChanged finds
	 * the inoid for a selected row.
	 */
	List<XmlDoctypeItem> xmlDoctypes;

	/**
	 * Constructor for XmlDoctypeSelectionPage.
	 * 
	 * @param pageName
	 */
	protected XmlDoctypeSelectionPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("XmlDoctypeSelectionPage.TaminoDoctypeSelection"));
		setDescription(Messages.getString("XmlDoctypeSelectionPage.SelectDoctype"));
	}

	public void performHelp() {
		IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90019");
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();

		if (relatedTopics.length > 0) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
		}
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.zallador.naturalone.natural.doc.core.90019");

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.verticalSpacing = 9;

		Group firstContainer = new Group(container, SWT.NULL);
		firstContainer.setText(Messages.getString("XmlDoctypeSelectionPage.AvailableDocumentTypes"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		firstContainer.setLayoutData(gd);
		layout = new GridLayout();
		layout.verticalSpacing = 9;
		firstContainer.setLayout(layout);

		xmlTable = new Table(firstContainer, SWT.FULL_SELECTION | SWT.BORDER);
		xmlTable.setLinesVisible(true);
		xmlTable.setHeaderVisible(true);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		xmlTable.setLayoutData(data);

		String[] xmlTableColumnNames = new String[] { Messages.getString("XmlDoctypeSelectionPage.DoctypeColumn"),
				Messages.getString("XmlDoctypeSelectionPage.CollectionColumn"), Messages.getString("XmlDoctypeSelectionPage.SchemaColumn") };

		// Three equal pixel widths for the doctype, collection and schema columns.
		int[] xmlTableColumnWidths = new int[] { 140, 140, 140 };
		for (int i = 0; i < xmlTableColumnNames.length; i++) {
			TableColumn dbTableColumn = new TableColumn(xmlTable, SWT.NONE);
			dbTableColumn.setText(xmlTableColumnNames[i]);
			dbTableColumn.setWidth(xmlTableColumnWidths[i]);
		}

		xmlTable.addSelectionListener(new SelectionListener() {

			// xmlTableChanged must run before dialogChanged, so the check sees the doctype of the
			// row just clicked.
			public void widgetDefaultSelected(SelectionEvent e) {
				xmlTableChanged();
				dialogChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				xmlTableChanged();
				dialogChanged();
			}
		});

		setControl(container);
	}

	public void xmlTableChanged() {
		XmlDoctypeItem xmlItem;

		TableItem[] selected = xmlTable.getSelection();
		if (selected.length > 0) {
			// The inoid comes from the list rather than a cell because no column shows it; the
			// index is valid only while the rows mirror xmlDoctypes.
			if (xmlTable.getSelectionIndex() >= 0) {
				xmlItem = xmlDoctypes.get(xmlTable.getSelectionIndex());
				setXmlInoid(xmlItem.getInoid());
			}

			// Cell text is trimmed, so a doctype cell holding only spaces becomes empty and fails
			// the check in dialogChanged.
			xmlDoctype = selected[0].getText(DOCTYPE).trim();
			xmlCollection = selected[0].getText(COLLECTION).trim();
			xmlSchema = selected[0].getText(SCHEMA).trim();
		}
	}

	private void dialogChanged() {
		// dialogChanged only runs from row clicks, so the error appears only after a selection
		// with an empty doctype.
		if (xmlDoctype.length() == 0) {
			updateStatus(Messages.getString("XmlDoctypeSelectionPage.NoDocumentTypeSelected"));
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// Completion and the finish flag both follow the error state, so a selected doctype
		// enables Finish.
		setPageComplete(message == null);
		((NewDDMWizard) this.getWizard()).setCanFinish(message == null);
		getWizard().getContainer().updateButtons();
	}

	public String getXmlInoid() {
		return xmlInoid;
	}

	private void setXmlInoid(String xmlInoid) {
		this.xmlInoid = xmlInoid;
	}

	public String getXmlDoctype() {
		return xmlDoctype;
	}

	public String getXmlCollection() {
		return xmlCollection;
	}

	public String getXmlSchema() {
		return xmlSchema;
	}

	private void initContents() {
		NewDDMWizard wizard = ((NewDDMWizard) this.getWizard());
		NewDDMModel model = wizard.getModel();
		DDMRemoteAccess access = model.getServerAccess();
		// The project comes from the wizard's first page and is set on the remote access before
		// any fetch.
		NaturalNewWizardFirstPage page1 = ((NewDDMWizard) this.getWizard()).getNewDDMPage();
		INaturalProject project = page1.getNaturalProject();
		access.setProject(project);

		// Only an empty model cache triggers a fetch; the result goes into the xmlDoctypes field,
		// not into the model.
		if (model.getXmlDoctypes().size() == 0) {
			XmlDoctypeSelection xmlDoctypeSelection = model.getXmlDoctypeSelection();
			xmlDoctypes = access.getXmlDoctypes(xmlDoctypeSelection);
		}

		// Rows are cleared before refilling, so showing the page again does not duplicate them.
		xmlTable.removeAll();

		for (XmlDoctypeItem xmlItem : xmlDoctypes) {
			TableItem item = new TableItem(xmlTable, SWT.NONE);
			item.setText(new String[] { xmlItem.getDoctype(), xmlItem.getCollection(), xmlItem.getSchema() });
		}

		if (xmlTable.getItemCount() > 0) {
			// setSelection fires no selection event, so the selected values stay empty until the
			// user clicks a row.
			xmlTable.setSelection(0);
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// Contents are reloaded before the page becomes visible.
			initContents();
		}
		super.setVisible(visible);
	}
}
