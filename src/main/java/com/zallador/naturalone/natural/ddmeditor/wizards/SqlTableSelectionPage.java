/*
 * A wizard page that lists SQL tables fetched from the server and lets the user pick one for the
 * new DDM. Each time it is shown, initContents points the model's remote access at the wizard's
 * project, fetches tables into the model's cache when that cache is empty, and refills the table
 * with the first row preselected. A row click copies its owner, name and type into fields;
 * dialogChanged then builds a DDM name and rejects an empty name or one already in the library.
 * updateStatus ties page completion and the wizard's finish flag to the absence of an error, and
 * getNextPage returns null, so this is the last page.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import java.util.ArrayList;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.wizard.IWizardPage;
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

public class SqlTableSelectionPage extends WizardPage {

	private Table sqlTable;
	/**
	 * These three fields hold the values of the last clicked row and stay empty or blank until the
	 * user selects one.
	 */
	private String tableOwner = "";
	private String tableName = "";
	private char tableType = ' ';

	/**
	 * Constructor for SqlTableSelectionPage.
	 * 
	 * @param pageName
	 */
	protected SqlTableSelectionPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("SqlTableSelectionPage.SelectSqlTabel"));
		setDescription(Messages.getString("SqlTableSelectionPage.SelectOneSqlTable"));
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
		firstContainer.setText(Messages.getString("SqlTableSelectionPage.AvailableSqlTables"));
		// The group fills both directions, so the table grows with the dialog.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		firstContainer.setLayoutData(gd);
		layout = new GridLayout();
		layout.verticalSpacing = 9;
		firstContainer.setLayout(layout);

		// FULL_SELECTION lets a click on any cell select the whole row; without SWT.MULTI at most
		// one row is selected, which is why only selected[0] is read.
		sqlTable = new Table(firstContainer, SWT.FULL_SELECTION | SWT.BORDER);
		sqlTable.setLinesVisible(true);
		sqlTable.setHeaderVisible(true);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		sqlTable.setLayoutData(data);

		String[] sqlTableColumnNames = new String[] { Messages.getString("SqlTableSelectionPage.TableOwnerColumn"),
				Messages.getString("SqlTableSelectionPage.TableNameColumn"), Messages.getString("SqlTableSelectionPage.TypeColumn") };

		// Pixel widths for the owner, name and type columns; the type column is narrow because it
		// shows one character.
		int[] sqlTableColumnWidths = new int[] { 140, 140, 40 };
		for (int i = 0; i < sqlTableColumnNames.length; i++) {
			TableColumn dbTableColumn = new TableColumn(sqlTable, SWT.NONE);
			dbTableColumn.setText(sqlTableColumnNames[i]);
			dbTableColumn.setWidth(sqlTableColumnWidths[i]);
		}

		// A single click and a double click (default selection) both update the chosen table.
		sqlTable.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				dbTableChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				dbTableChanged();
			}
		});

		setControl(container);
	}

	private void dbTableChanged() {
		TableItem[] selected = sqlTable.getSelection();
		// An empty selection leaves the previously chosen values untouched.
		if (selected.length > 0) {
			// Cells are read by position in the order initContents writes them: 0 owner, 1 name, 2
			// type, with type kept as the first character of its trimmed text.
			tableOwner = selected[0].getText(0).trim();
			tableName = selected[0].getText(1).trim();
			tableType = selected[0].getText(2).trim().charAt(0);
			dialogChanged();
		}
	}

	private void dialogChanged() {
		if (tableName.length() == 0) {
			updateStatus(Messages.getString("SqlTableSelectionPage.NoSqlTableSelected"));
			return;
		}

		// With owner "HR" and name "EMP" the DDM name is "HR-EMP"; with an empty owner it is just
		// "EMP".
		String ddmName = tableOwner.length() > 0 ? String.format("%s-%s", tableOwner, tableName) : tableName;

		// Uniqueness is checked through the wizard's first page, so a name already in the library
		// blocks the page.
		boolean isInLibrary = ((NewDDMWizard) this.getWizard()).getNewDDMPage().isDDMNameInLibrary(ddmName);

		if (isInLibrary) {
			updateStatus(Messages.getString("SqlTableSelectionPage.NaturalDDMAlreadyExistis"));
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// Unlike the retrieval page, the finish flag here follows the error state, so a valid,
		// unused table enables Finish.
		setPageComplete(message == null);
		((NewDDMWizard) this.getWizard()).setCanFinish(message == null);
		getWizard().getContainer().updateButtons();
	}

	public String getTableOwner() {
		return tableOwner;
	}

	public String getTableName() {
		return tableName;
	}

	public char getTableType() {
		return tableType;
	}

	private void initContents() {
		try {
			// All the work is inside the try; any exception stops the refresh part-way and the
			// table keeps whatever rows it had.
			NewDDMModel model = ((NewDDMWizard) this.getWizard()).getModel();
			DDMRemoteAccess access = model.getServerAccess();

			// The project is set on every showing before any remote call is made.
			access.setProject(((NewDDMWizard) this.getWizard()).getNaturalProject()); 

			// A non-empty cached list in the model is reused as is; only an empty cache triggers a
			// server fetch.
			if (model.getSqlTables().size() == 0) {
				SqlTableSelection sqlTableSelection = model.getSqlTableSelection();
				// The lookup uses the owner and name patterns supplied by the wizard.
				sqlTableSelection.setOwner(((NewDDMWizard) this.getWizard()).getSqlTableOwner());
				sqlTableSelection.setName(((NewDDMWizard) this.getWizard()).getSqlTableName());

				@SuppressWarnings("unchecked") ArrayList<SqlTableItem> sqlTables = (ArrayList<SqlTableItem>) access.getSqlTables(sqlTableSelection);
				if (sqlTables.size() == 0 && access.getUtilityErrorMessage().contains(DDMRemoteAccess.SQLTABLES_LOGON)
						&& !sqlTableSelection.getName().contains("*") && !sqlTableSelection.getOwner().contains("*")) {
					// no tables returned because of a logon error: offer the explicitly entered table as type 'T'
					SqlTableItem item = new SqlTableItem();
					// For example, owner " hr " and name "emp " give a single row HR / EMP / T.
					item.setName(sqlTableSelection.getName().trim().toUpperCase());
					item.setOwner(sqlTableSelection.getOwner().trim().toUpperCase());
					item.setType('T');
					sqlTables.add(item);
				}

				// The list is stored even when empty, so the next showing fetches again because
				// the size check sees zero.
				model.setSqlTables(sqlTables);
			}

			// Rows are cleared before refilling, so showing the page again does not duplicate
			// them.
			sqlTable.removeAll();
			
			for (SqlTableItem sqlTableItem : model.getSqlTables()) {
				TableItem item = new TableItem(sqlTable, SWT.NONE);
				item.setText(new String[] { sqlTableItem.getOwner(), sqlTableItem.getName(), Character.toString(sqlTableItem.getType()) });
			}

			if (sqlTable.getItemCount() > 0) {
				// SWT's setSelection fires no selection event, so the chosen-table fields and the
				// status stay unchanged until the user clicks a row.
				sqlTable.setSelection(0);
			}
		} catch (Exception error) {
			// errors are ignored; the table is left as it is
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		return null; // last page
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// Contents are reloaded before the page becomes visible, so the user never sees stale
			// rows first.
			initContents();
		}
		super.setVisible(visible);
	}
}
