/*
 * Builds and validates a wizard page that collects the source-encoding choice, the parser's
 * single-character assignments (terminal command, decimal, input assign, input delimiter,
 * thousands separator) and a layout orientation. createControl must run first, since it creates
 * every widget the other methods read. initialize then fills those widgets from the shared Natural
 * preference store. verifyPage checks them and throws NewProjectWizardException with the message
 * of the first rule that fails. Two check boxes enable or disable a text field and its label
 * through their selection listeners, and getCf turns a cleared terminal command box into the
 * string "OFF".
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for source encoding and character assignment parameters. 
 */
public class NewProjectWizardPage4 extends NewProjectWizardPage {
	/**
	 * The filter used for special characters.
	 */
	private DefaultVerifyListener verifyListenerNonAlphanumeric = new DefaultVerifyListener("[0-9a-zA-Z]{1}", true);

	/**
	 * The default project definition.
	 */
	private Button cpDefaultProject;

	/**
	 * The blank project definition.
	 */	
	private Button cpDefaultBlank;

	/**
	 * The "Terminal command character" parameter.
	 */
	private Text cf;

	/**
	 * The "Decimal character" parameter.
	 */
	private Text dc;

	/**
	 * The "Input assign character" parameter.
	 */
	private Text ia;

	/**
	 * The "Input delimiter character" parameter.
	 */
	private Text id;

	/**
	 * The "Set Thousands Separator" check box.
	 */
	private Button thsep;
	
	/**
	 * The "Thousands separator character" parameter.
	 */
	private Text thsepch;
	
	/**
	 * Label for thsepch, kept as a field so the thsep listener can enable or disable it together
	 * with the text field.
	 */
	private Label labelthsepch;
	
	/**
	 * The "Set terminal command character" check box.
	 */
	private Button cfon;
	
	/**
	 * Label for cf, kept as a field so the cfon listener can grey it out together with the text
	 * field.
	 */
	private Label labelCf;
	
	/**
	 * The layout orientation selection.
	 */
	private GroupLayoutOrientation groupOrientation;

	/**
	 * Passes false as the fourth flag of the base page; no widgets exist until createControl runs.
	 */
	public NewProjectWizardPage4(String title, String description, ImageDescriptor d) {
		super(title, description, d, false);
	}

	
	@Override
	public void createControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 9;
		container.setLayout(layout);
		
		// Two equal-width columns place the Blank and Project default radio buttons side by side;
		// SWT keeps radio buttons in the same parent mutually exclusive, so selecting one clears
		// the other.
		Group regionalGroup = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		regionalGroup.setLayout(layout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		regionalGroup.setLayoutData(gridData);
		regionalGroup.setText(Messages.NewProjectWizardPage4_NewSourceEncoding);		
		
		cpDefaultBlank = new Button(regionalGroup, SWT.RADIO);
		cpDefaultBlank.setText(Messages.NewProjectWizardPage4_Blank);
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		cpDefaultBlank.setLayoutData(gridData);
		// Blank starts selected, but initialize later overwrites both radio states from the
		// preference store.
		cpDefaultBlank.setSelection(true);
		cpDefaultBlank.addSelectionListener(new DefaultSelectionListener());	

		cpDefaultProject = new Button(regionalGroup, SWT.RADIO);
		cpDefaultProject.setText(Messages.NewProjectWizardPage4_ProjectDefault);
		gridData = new GridData();
		gridData.horizontalSpan = 1;
		cpDefaultProject.setLayoutData(gridData);
		cpDefaultProject.setSelection(false);
		cpDefaultProject.addSelectionListener(new DefaultSelectionListener());

		Group parserGroup = new Group(container, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		parserGroup.setLayoutData(gridData);
		layout = new GridLayout();
		layout.numColumns = 2;
		parserGroup.setLayout(layout);
		parserGroup.setText(Messages.NewProjectWizardPage4_CharacterAssignments);
		// Terminal command character
		cfon = new Button(parserGroup, SWT.CHECK);
		cfon.setText(Messages.NewProjectWizardPage4_SetTerminalCommandChar);		
		cfon.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		cfon.setLayoutData(gd);
		labelCf = new Label(parserGroup, SWT.NONE);
		labelCf.setText(Messages.NewProjectWizardPage4_TerminalCommandCharacter);
		cf = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		cf.setLayoutData(gd);
		cf.addModifyListener(new DefaultModifyListener());
		// Each character field accepts at most one character, so verification only has to reject
		// an empty value or a refused single character.
		cf.setTextLimit(1);

		// Toggling the check box enables or disables the terminal command field and its label,
		// then runs the inherited listener behaviour through super.widgetSelected.
		cfon.addSelectionListener(new DefaultSelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				cf.setEnabled(cfon.getSelection());
				labelCf.setEnabled(cfon.getSelection());
				super.widgetSelected(e);
			}					
			
		});			
		// Decimal character
		Label label = new Label(parserGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage4_DecimalCharacter);
		dc = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		dc.setLayoutData(gd);
		dc.addModifyListener(new DefaultModifyListener());
		dc.setTextLimit(1);
		// Input assign character
		label = new Label(parserGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage4_InputAssignCharacter);
		ia = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ia.setLayoutData(gd);
		ia.addModifyListener(new DefaultModifyListener());
		ia.setTextLimit(1);
		// Input delimiter character
		label = new Label(parserGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage4_InputDelimiterCharacter);
		id = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		id.setLayoutData(gd);
		id.addModifyListener(new DefaultModifyListener());
		id.setTextLimit(1);
		//  Set Thousands separator
		thsep = new Button(parserGroup, SWT.CHECK);
		thsep.setText(Messages.NewProjectWizardPage4_DynamicThousandsSeparator);
		thsep.setSelection(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		thsep.setLayoutData(gd);		
		// Thousands separator character
		labelthsepch = new Label(parserGroup, SWT.NONE);
		labelthsepch.setText(Messages.NewProjectWizardPage4_ThousandsSeparatorCharacter);
		thsepch = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		thsepch.setLayoutData(gd);
		thsepch.addModifyListener(new DefaultModifyListener());
		thsepch.setTextLimit(1);
		// Same pattern as cfon: the check box controls whether the separator field and its label
		// are editable.
		thsep.addSelectionListener(new DefaultSelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				thsepch.setEnabled(thsep.getSelection());
				labelthsepch.setEnabled(thsep.getSelection());
				super.widgetSelected(e);
			}
		});
		
		// The orientation group is seeded with the integer stored under map.editor.orientation,
		// and its changes go through a DefaultSelectionListener like the other controls.
		groupOrientation = new GroupLayoutOrientation(container, NaturalPreferenceContext.getPreferenceStore().getInt(
				"map.editor.orientation"), new DefaultSelectionListener());
		
		setControl(container);
	}
	
	/**
	 * @return the orientation to control the direction of all components
	 */
	int getOrientation() {
		// Delegates to the orientation group created at the end of createControl.
		return groupOrientation.getOrientation();
	}

	
	/**
	 * Each field is validated on its own first, so the message shown belongs to the first failing
	 * field in the order cf, dc, ia, id, thousands separator; the distinctness check runs only
	 * once all of them pass.
	 */
	@Override
	protected void verifyPage() {
		// Reads the cf text directly rather than through getCf, so the terminal command character
		// is checked and compared even when its check box is cleared.
		verifyCf(cf.getText());
		verifyDc(getDc());
		verifyIa(getIa());
		verifyId(getId());
		verifyThSepCh( getThsepch() );
		// no same terminal command character, decimal character, input assign and input delimiter
		String[] values = new String[] { cf.getText(), getDc(), getIa(), getId() };
		Arrays.sort(values);
		// Starts as null so the first value's equals call returns false.
		String lastValue = null;
		for (String value : values) {
			if (value.equals(lastValue))
				throw new NewProjectWizardException(Messages.NewProjectWizardPage4_ParametersMustBeDistinct);
			lastValue = value;
		}					

		// The base checks run only after this page's own rules have passed.
		super.verifyPage();
	}
	
	/**
	 * Rejects an empty value first, then any value that the non-alphanumeric filter's verifyText
	 * refuses; the dc, ia and id checks below follow the same two steps with their own messages.
	 */
	private void verifyCf(final String tStr) {
		if ( tStr.isEmpty() )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_CfNotSpecified);
		if ( !verifyListenerNonAlphanumeric.verifyText(tStr) )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_CfNotSpecialChar);
	}
	
	private void verifyDc(final String tStr) {
		if ( tStr.isEmpty() )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_DcNotSpecified);
		if ( !verifyListenerNonAlphanumeric.verifyText(tStr) )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_DcNotSpecialChar);
	}
	
	private void verifyIa(final String tStr) {
		if ( tStr.isEmpty() )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_IaNotSpecified);
		if ( !verifyListenerNonAlphanumeric.verifyText(tStr) )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_IaNotSpecialChar);
	}
	
	private void verifyId(final String tStr) {
		if ( tStr.isEmpty() )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_IdNotSpecified);
		if ( !verifyListenerNonAlphanumeric.verifyText(tStr) )
			throw new NewProjectWizardException(
					Messages.NewProjectWizardPage4_IdNotSpecialChar);
	}
	
	/**
	 * Only emptiness is checked, and the check applies whether or not the thousands separator
	 * check box is selected.
	 */
	private void verifyThSepCh(String tStr) {
		if ( tStr.isEmpty() )
			throw new NewProjectWizardException( Messages.NewProjectWizardPage4_ThSepChNotSpecified );
	}
	
	/**
	 * Both radio buttons come from the single boolean parser.settings.cp.blank, set to opposite
	 * values so exactly one is selected.
	 */
	@Override
	protected void initialize() {
		IPreferenceStore preferenceStore = NaturalPreferenceContext.getPreferenceStore();
		cpDefaultBlank.setSelection( preferenceStore.getBoolean("parser.settings.cp.blank"));
		cpDefaultProject.setSelection( !preferenceStore.getBoolean("parser.settings.cp.blank"));
		cf.setText( preferenceStore.getString("parser.settings.cf"));
		dc.setText( preferenceStore.getString("parser.settings.dc"));
		ia.setText( preferenceStore.getString("parser.settings.ia"));
		id.setText( preferenceStore.getString("parser.settings.id"));
		thsepch.setText( preferenceStore.getString("parser.settings.thsepch"));
		thsep.setSelection( preferenceStore.getBoolean("parser.settings.thsep"));
		cfon.setSelection( preferenceStore.getBoolean("parser.settings.set.cf"));
	}
	
	/**
	 * Moves focus to whichever encoding radio button is currently selected.
	 */
	@Override
	protected void setFocus() {
		if ( cpDefaultBlank.getSelection() ) {
			cpDefaultBlank.setFocus();
		} else {
			cpDefaultProject.setFocus();
		}
	}

	/**
	 * True when Blank is selected; false means the project default radio button is selected.
	 */
	public boolean getCpDefaultBlank() {
		return cpDefaultBlank.getSelection();
	}

	/**
	 * Callers get either the field's single character or the literal "OFF", depending on the
	 * terminal command check box.
	 */
	public String getCf() {
		if ( cfon.getSelection() ) {
			return cf.getText();
		} else {
			return "OFF";
		}
	}
	
	/**
	 * Sets only the text; the cfon check box, and therefore what getCf returns, is left unchanged.
	 */
	public void setCf(String cf) {
		this.cf.setText(cf);
	}

	public String getDc() {
		return dc.getText();
	}

	public void setDc(String dc) {
		this.dc.setText(dc);
	}

	public String getIa() {
		return ia.getText();
	}

	public void setIa(String ia) {
		this.ia.setText(ia);
	}

	public String getId() {
		return id.getText();
	}

	public void setId(String id) {
		this.id.setText(id);
	}

	public boolean getThsep() {
		return thsep.getSelection();
	}

	public void setThsep(boolean thsep) {
		this.thsep.setSelection(thsep);
	}

	/**
	 * Returns the text regardless of the thsep check box, so callers combine it with getThsep.
	 */
	public String getThsepch() {
		return thsepch.getText();
	}

	public void setThsepch(String thsepch) {
		this.thsepch.setText(thsepch);
	}	
	
}
