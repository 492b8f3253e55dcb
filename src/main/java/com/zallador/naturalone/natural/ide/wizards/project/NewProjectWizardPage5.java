/*
 * Builds and validates a wizard page for parser limits, report parameters and date representation.
 * createControl lays out three groups and keeps references to their text fields and combos.
 * initialize fills these from the shared Natural preference store and loads the combo items from
 * the ENaturalDateFormat and ENaturalMaxYear enums. verifyPage checks each numeric field against a
 * range and throws NewProjectWizardException on the first failure, while the getters return the
 * raw text for the caller to store.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for parser parameters. 
 */
public class NewProjectWizardPage5 extends NewProjectWizardPage {

	/**
	 * The filter used for line size and page size fields.
	 */
	private MaxDigitsVerifyListener verifyListenerLSPS = new MaxDigitsVerifyListener(3);

	/**
	 * The filter used for spacing factor field.
	 */
	private MaxDigitsVerifyListener verifyListenerSF = new MaxDigitsVerifyListener(2);

	/**
	 * The filter used for loop limit field.
	 */
	private MaxDigitsVerifyListener verifyListenerLT = new MaxDigitsVerifyListener(10);
	
	/**
	 * The "Loop limit" parser parameter.
	 */
	private Text lt;
	
	/**
	 * The "Spacing factor" parser parameter.
	 */
	private Text sf;
	
	/**
	 * The "Page size" parser parameter.
	 */
	private Text ps;
	
	/**
	 * The "Line size" parser parameter.
	 */
	private Text ls;

	/**
	 * The "DATE FORMAT" parser parameter.
	 */
	private Combo comboDtform;
	
	/**
	 * The "MAX YEAR" parser parameter.
	 */
	private Combo comboMaxYear;

	
	/**
	 * Widgets are created later in createControl, so that call must come before initialize,
	 * verifyPage or any getter or setter.
	 */
	public NewProjectWizardPage5(String title, String description, ImageDescriptor d) {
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
		
		// The call order fixes the top-to-bottom order of the groups on the page.
		createGroupLimits(container);
		createGroupParser(container);
		createGroupDate(container);
		
		setControl(container);
	}

	private void createGroupDate(Composite container) {
		Group dateGroup = new Group(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		dateGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		dateGroup.setLayout(layout);
		dateGroup.setText(Messages.NewProjectWizardPage5_DateRepresentation);
		// Date format
		Label labelDtForm = new Label(dateGroup, SWT.NONE);
		labelDtForm.setText(Messages.NewProjectWizardPage5_DateFormat);
		// The combos are read-only, so the user can only pick from the items that initialize
		// loads; until then they are empty.
		comboDtform = new Combo(dateGroup, SWT.BORDER | SWT.SINGLE
				| SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		comboDtform.setLayoutData(gd);
		comboDtform.addSelectionListener(new DefaultSelectionListener());
		// Max year 
		Label labelMaxYear = new Label(dateGroup, SWT.NONE);
		labelMaxYear.setText(Messages.NewProjectWizardPage5_MaximumYear);
		comboMaxYear = new Combo(dateGroup, SWT.BORDER | SWT.SINGLE
				| SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		comboMaxYear.setLayoutData(gd);
		comboMaxYear.addSelectionListener(new DefaultSelectionListener());
	}

	private void createGroupParser(Composite container) {
		Group parserGroup = new Group(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		parserGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		parserGroup.setLayout(layout);
		parserGroup.setText(Messages.NewProjectWizardPage5_ParserReportParameters);
		// Line size
		Label label = new Label(parserGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage5_LineSize);
		ls = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ls.setLayoutData(gd);
		ls.addModifyListener(new DefaultModifyListener());		
		// Each numeric field gets a text limit equal to its listener's digit count and the
		// listener itself as a verify listener; line size and page size share one three-digit
		// listener instance.
		ls.setTextLimit(verifyListenerLSPS.getMaxDigits());
		ls.addVerifyListener(verifyListenerLSPS);		
		// Page size
		label = new Label(parserGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage5_PageSize);
		ps = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ps.setLayoutData(gd);
		ps.addModifyListener(new DefaultModifyListener());		
		ps.setTextLimit(verifyListenerLSPS.getMaxDigits());
		ps.addVerifyListener(verifyListenerLSPS);
				
		// Spacing factor
		label = new Label(parserGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage5_SpacingFactor);
		sf = new Text(parserGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		sf.setLayoutData(gd);
		sf.addModifyListener(new DefaultModifyListener());
		// Two digits are enough for the spacing factor's valid range of 1 to 30, which verifySF
		// checks.
		sf.setTextLimit(verifyListenerSF.getMaxDigits());
		sf.addVerifyListener(verifyListenerSF);
	}

	private void createGroupLimits(Composite container) {
		Group limitsGroup = new Group(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		limitsGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		limitsGroup.setLayout(layout);
		limitsGroup.setText(Messages.NewProjectWizardPage5_ParserLimits);
		// Loop limit
		Label label = new Label(limitsGroup, SWT.NONE);
		label.setText(Messages.NewProjectWizardPage5_LoopLimit);
		lt = new Text(limitsGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		lt.setLayoutData(gd);
		lt.addModifyListener(new DefaultModifyListener());		
		// Ten digits allow values above Integer.MAX_VALUE (2147483647), the upper bound that
		// verifyLT passes on.
		lt.setTextLimit(verifyListenerLT.getMaxDigits());
		lt.addVerifyListener(verifyListenerLT);	
	}

	
	@Override
	protected void initialize() {
		// The local ps shadows the page size field, which is why the page size line uses this.ps.
		IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();
		ls.setText( ps.getString("parser.settings.ls"));
		lt.setText( ps.getString("parser.settings.lt"));
		this.ps.setText( ps.getString("parser.settings.ps"));
		sf.setText( ps.getString("parser.settings.sf"));

		// date format
		ENaturalDateFormat[] listDtform = ENaturalDateFormat.values();
		String[] listDtformStrings = new String[listDtform.length];
		for (int i = 0; i < listDtform.length; i++) {
			listDtformStrings[i] = listDtform[i].toString();
		}
		comboDtform.setItems(listDtformStrings);
		comboDtform.setText( ps.getString("parser.settings.dtform"));
		
		// max year 
		ENaturalMaxYear[] listMaxYear = ENaturalMaxYear.values();
		String[] listMaxYearStrings = new String[listMaxYear.length];
		for (int i = 0; i < listMaxYear.length; i++) {
			listMaxYearStrings[i] = Integer.toString(listMaxYear[i].getYear());
		}
		comboMaxYear.setItems(listMaxYearStrings);
		ENaturalMaxYear maxYear = ENaturalMaxYear.valueOf( ps.getString("parser.settings.maxyear"));
		if ( maxYear != null ) {
			comboMaxYear.setText( Integer.toString( maxYear.getYear()) );
		}
	}
	
	/**
	 * Fields are checked in the order loop limit, line size, page size, spacing factor, so the
	 * first invalid one determines the message.
	 */
	@Override
	protected void verifyPage() {
		verifyLT(lt.getText());
		verifyLS(ls.getText());
		verifyPS(ps.getText());
		verifySF(sf.getText());

		super.verifyPage();
	}

	/**
	 * Two ranges are tried: first the single value 0, then 35 to 250. Example: "0" passes the
	 * first test, "80" fails it but passes the second, and "20" fails both and throws.
	 */
	private void verifyLS(String tStr) {
		// 0 or a value between 35 and 250
		if ( !verifyListenerLSPS.verifyText(tStr, 0, 0) ) {
			 if ( !verifyListenerLSPS.verifyText(tStr, 35, 250) ) {
			    throw new NewProjectWizardException(Messages.NewProjectWizardPage5_InvalidLineSize);
			 }
		}
	}
	
	/**
	 * Unlike line size, every value from 0 up to 250 is allowed here, with no gap.
	 */
	private void verifyPS(String tStr) {
		if ( !verifyListenerLSPS.verifyText(tStr, 0, 250) )
			throw new NewProjectWizardException(Messages.NewProjectWizardPage5_InvalidPageSize);
	}

	/**
	 * Zero is rejected here, unlike for line and page size; valid values run from 1 to 30.
	 */
	private void verifySF(String tStr) {
		if ( !verifyListenerSF.verifyText(tStr, 1, 30) )
			throw new NewProjectWizardException(Messages.NewProjectWizardPage5_InvalidSpacingFactor);
	}

	/**
	 * An empty loop limit is accepted without any range check; otherwise the value must fall
	 * between 0 and Integer.MAX_VALUE.
	 */
	private void verifyLT(final String tStr) {
		if ( !tStr.isEmpty() && !verifyListenerLT.verifyText(tStr, 0, Integer.MAX_VALUE) )
			throw new NewProjectWizardException(Messages.NewProjectWizardPage5_InvalidLoopLimit);
	}

	@Override
	protected void setFocus() {
		lt.setFocus();
	}
	
	public String getLt() {
		return lt.getText();
	}

	public void setLt(String lt) {
		this.lt.setText(lt);
	}

	public String getSf() {
		return sf.getText();
	}

	public void setSf(String sf) {
		this.sf.setText(sf);
	}

	public String getPs() {
		return ps.getText();
	}

	public void setPs(String ps) {
		this.ps.setText(ps);
	}

	public String getLs() {
		return ls.getText();
	}

	public void setLs(String ls) {
		this.ls.setText(ls);
	}

	/**
	 * Returns the displayed toString form of the chosen date format.
	 */
	public String getDtform() {
		return comboDtform.getText();
	}

	/**
	 * Returns the year number as text, not the ENaturalMaxYear constant name that initialize reads
	 * from the preferences.
	 */
	public String getMaxYear() {
		return comboMaxYear.getText();
	}
	
}
