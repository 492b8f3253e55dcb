package com.zallador.naturalone.natural.mapeditor.wizards;

import com.zallador.naturalone.natural.parser.external.EFormat;

import java.util.ArrayList;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the second page of the free rule wizard. It contains a list of free rules which match the defined search
 * creterias.
 */
public class FreeRuleSecondPage extends WizardPage {

	private List ruleName;
	/**
	 * An empty string means no rule is chosen yet. dialogChanged and the third page both test for
	 * length zero, so never set this to null.
	 */
	private String selectedRule = "";

	/**
	 * Constructor of the free rule second page class.
	 * 
	 * @param title
	 * @param description
	 */
	public FreeRuleSecondPage(String title, String description) {
		super("wizardPage");
		setTitle(title);
		setDescription(description);
	}

	public void performHelp() {
		IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90002"); //$NON-NLS-1$
		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if (relatedTopics.length > 0) {
			// Bring up the first related topic
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
		}
	}
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90002"); //$NON-NLS-1$

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();

		container.setLayout(layout);
		layout.verticalSpacing = 9;

		Group firstContainer = new Group(container, SWT.NULL);
		firstContainer.setText(Messages.FreeRuleSecondPage_PredictFreeRule);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);

		firstContainer.setLayoutData(gd);
		layout = new GridLayout();
		layout.verticalSpacing = 9;

		firstContainer.setLayout(layout);

		ruleName = new List(firstContainer, SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);

		ruleName.setLayoutData(gd);
		ruleName.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {

				String[] selected = ruleName.getSelection();
				if (selected.length > 0) {
					// A click on an empty area of the list leaves the last chosen name in place.
					// Only a real selection overwrites it.
					selectedRule = selected[0].trim();
				}
				// This runs after every click, so the banner and buttons always show whether some
				// name is held.
				dialogChanged();
			}
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
			}
		});

		setControl(container);
		setErrorMessage(null);
		// The page starts incomplete, so Next stays disabled until a click in the list selects a
		// rule.
		setPageComplete(false);
	}

	/**
	 * Validate the field values
	 */
	private void dialogChanged() {
		if (selectedRule.length() == 0) {
			updateStatus(Messages.FreeRuleSecondPage_SelectFreeRule);
			return;
		}

		updateStatus(null);
	}

	/**
	 * Set the value of the selected rule
	 * @param selectedRule
	 */
	public void setSelectedRule(String selectedRule) {
		this.selectedRule = selectedRule;
	}

	/**
	 * Change the error message of the page. This message is shown in the banner section of the free rule wizard.
	 * @param message
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		// Page completion and the wizard's finish flag move together. updateButtons is needed so
		// the wizard re-reads both and enables or disables its buttons.
		setPageComplete(message == null);
		((FreeRuleWizard) getWizard()).setCanFinish(message == null);
		getWizard().getContainer().updateButtons();
	}

	/**
	 * @return the current selected free rule
	 */
	public String getSelectedRule() {
		return selectedRule;
	}

	/**
	 * This method is called if this page will be or is visible. The GUI components are fill with values depending on the property values
	 * which are read from the first page.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The list is refilled only when the first page reports a change. The flag is cleared
		// first, so going back and forward without edits keeps the list and the current selection.
		if (visible && ((FreeRuleWizard) getWizard()).isModified()) {
			((FreeRuleWizard) getWizard()).setModified(false);
			String n = ((FreeRuleWizard) getWizard()).getRuleName();
			String o = ((FreeRuleWizard) getWizard()).getRuleOwner();
			String k0 = null;
			String k1 = null;
			String k2 = null;
			String k3 = null;
			String k4 = null;
			String ok = null;
			boolean isOr = false;
			// Without the additional criteria option, all five keywords and the NOT keyword are
			// passed as null and OR is false.
			if (((FreeRuleWizard) getWizard()).getButtonAdditional()) {
				k0 = ((FreeRuleWizard) getWizard()).getKeyword0();
				k1 = ((FreeRuleWizard) getWizard()).getKeyword1();
				k2 = ((FreeRuleWizard) getWizard()).getKeyword2();
				k3 = ((FreeRuleWizard) getWizard()).getKeyword3();
				k4 = ((FreeRuleWizard) getWizard()).getKeyword4();
				ok = ((FreeRuleWizard) getWizard()).getNotKeyword();
				isOr = ((FreeRuleWizard) getWizard()).getButtonOR();
			}
			EFormat format = ((FreeRuleWizard) getWizard()).getFormat();
			ArrayList<String> names;

			// This cast expects the access object to return an ArrayList. Any other list type
			// throws ClassCastException here.
			names = (ArrayList<String>) ((FreeRuleWizard) getWizard()).getAccess().getPredictFreeRuleNames(format, n, o, new String[] {
			        k0, k1, k2, k3, k4 }, isOr, ok);

			// Old entries are removed before the new search result is added, so names from an
			// earlier search never mix with the current one.
			ruleName.removeAll();
			for (String name : names) {
				ruleName.add(name);
			}
			// A rule chosen from the earlier result is dropped; the page is complete again once a
			// name of the new result is clicked.
			selectedRule = "";
			((FreeRuleWizard) getWizard()).setCanFinish(false);
			setPageComplete(false);
		}

	}
}
