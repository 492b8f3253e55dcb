/*
 * A wizard page that collects an owner pattern and a name pattern for looking up SQL tables, with
 * both fields starting as "*". Every edit runs dialogChanged, which only requires a non-blank name
 * and reports the result through updateStatus. That call sets page completion from the error state
 * but always turns finishing off, so the wizard can only move on to the selection page returned by
 * getNextPage. The getters return the raw, untrimmed text. Each time the page is shown, setVisible
 * clears the error and marks the page complete without checking the name again.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SqlTableRetrievalPage extends WizardPage {

	private Text tableOwnerText;
	private Text tableNameText;

	/**
	 * Constructor for SqlTableRetrievalPage.
	 * 
	 * @param pageName
	 */
	protected SqlTableRetrievalPage(String pageName) {
		super(pageName);
		setTitle(Messages.getString("SqlTableRetrievalPage.RetrieveSqlTable"));
		setDescription(Messages.getString("SqlTableRetrievalPage.SpecifySelectionCriteria"));
	}

	/**
	 * Opens the first related topic of the page's help context; if the context has no related
	 * topics, nothing is shown.
	 */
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
		// Registers the same help context id that performHelp looks up, so context help on the
		// parent leads to this page's topic.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.zallador.naturalone.natural.doc.core.90019");

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.verticalSpacing = 9;

		Group firstContainer = new Group(container, SWT.NULL);
		firstContainer.setText(Messages.getString("SqlTableRetrievalPage.SqlTableSettings"));
		// The group grabs spare width but not spare height, so it stays as tall as its two rows.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		firstContainer.setLayoutData(gd);
		layout = new GridLayout();
		layout.verticalSpacing = 9;
		// Two columns put each label in the first column and its text field beside it in the
		// second.
		layout.numColumns = 2;
		firstContainer.setLayout(layout);

		Label label = new Label(firstContainer, SWT.NULL);
		label.setText(Messages.getString("SqlTableRetrievalPage.Owner"));

		tableOwnerText = new Text(firstContainer, SWT.BORDER);
		// Starts as "*"; the selection page only offers its logon fallback entry when neither
		// owner nor name contains "*".
		tableOwnerText.setText("*");
		GridData data = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		tableOwnerText.setLayoutData(data);
		// Owner edits also revalidate, but only the name is checked, so changing the owner just
		// refreshes the status and buttons.
		tableOwnerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(firstContainer, SWT.NULL);
		label.setText(Messages.getString("SqlTableRetrievalPage.Name"));

		tableNameText = new Text(firstContainer, SWT.BORDER);
		tableNameText.setText("*");
		data = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		tableNameText.setLayoutData(data);
		tableNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		setControl(container);
	}
	
	/**
	 * Validates that a table name has been entered.
	 */
	private void dialogChanged() {
		// Trimming makes a name of only spaces count as empty, so "  " fails while " A " passes.
		if (tableNameText.getText().trim().length() == 0) {
			updateStatus(Messages.getString("SqlTableRetrievalPage.NoTableNameSpecified"));
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// Completion follows the message, but can-finish is forced to false on every call, so
		// Finish stays off until the selection page sets it.
		setPageComplete(message == null);
		((NewDDMWizard) this.getWizard()).setCanFinish(false);
		// Makes the container re-read page completion and the finish flag at once, so Next and
		// Finish reflect the new state.
		getWizard().getContainer().updateButtons();
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// Always leads to the selection page, whatever was entered.
		return ((NewDDMWizard) getWizard()).getSqlTableSelectionPage();
	}

	public String getSqlTableOwner() {
		return tableOwnerText.getText();
	}

	public String getSqlTableName() {
		return tableNameText.getText();
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Clearing the status on each show lets Next work before any edit; a blank name is only
		// reported after the next keystroke.
		if (visible) {
			updateStatus(null);
		}
		super.setVisible(visible);
	}
}
