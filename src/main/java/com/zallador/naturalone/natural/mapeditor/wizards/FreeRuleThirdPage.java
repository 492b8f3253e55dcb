package com.zallador.naturalone.natural.mapeditor.wizards;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the third page of the free rule wizard, which displays the source of the selected free rule.
 * It will be shown after the user has selected a free rule from the list the result page.
 *
 */
public class FreeRuleThirdPage extends WizardPage {

	private Text ruleSource;

	/**
	 * Constructor of the free rule third page class.
	 * 
	 * @param title
	 * @param description
	 */
	public FreeRuleThirdPage(String title, String description) {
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
		firstContainer.setText(Messages.FreeRuleThirdPage_PredictFreeRule);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);

		firstContainer.setLayoutData(gd);
		layout = new GridLayout();
		layout.verticalSpacing = 9;

		firstContainer.setLayout(layout);

		ruleSource = new Text(firstContainer, SWT.MULTI | SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);

		ruleSource.setLayoutData(gd);

		ruleSource.setEditable(false);

		// This hook is empty, so there is nothing to initialise before the control is set.
		initialize();
		setControl(container);
		// setPageComplete is never called here, so this page keeps WizardPage's default of being
		// complete.
		setErrorMessage(null);
	}

	/**
	 * Do some initialization functionality when the page will be shown. At the moment empty.
	 */
	private void initialize() {

	}

	/**
	 * Change the visual representation of the wizard page.
	 */
	private void dialogChanged() {
		updateStatus(null);
	}

	/**
	 * Change the error message of the page. This message is shown in the banner section of the free rule wizard.
	 * @param message
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
		((FreeRuleWizard) getWizard()).setCanFinish(message == null);
		getWizard().getContainer().updateButtons();
	}

	/**
	 * @return the natural source of the select free rule
	 */
	public String getRuleSource() {
		String ruleSource = "";
		String ruleName = ((FreeRuleWizard) getWizard()).getSelectedRule();

		// An empty name means nothing was chosen on the second page. In that case an empty source
		// is returned without asking Predict.
		if (ruleName.length() > 0)
			ruleSource = getRuleSourceFromPredict(ruleName);

		return ruleSource;
	}

	/**
	 * Retrieves the selected rule from predict.
	 * @param ruleName of the selected rule
	 * @return the source of the selected rule
	 */
	private String getRuleSourceFromPredict(String ruleName) {
		return ((FreeRuleWizard) getWizard()).getAccess().getPredictRuleSource(ruleName);
	}

	/**
	 * Get the choosen free rule from predict and display its natural source in this page.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The source is fetched from Predict again each time the page is shown. This keeps the
		// text in step with a selection changed on the previous page.
		if (visible && getErrorMessage() == null) {
			String ruleText = getRuleSource();
			ruleSource.setText(ruleText);
		}
	}
}
