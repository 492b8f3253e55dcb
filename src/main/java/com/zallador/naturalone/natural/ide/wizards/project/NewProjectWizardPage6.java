package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * "Parser Options" page of new project wizard
 */
public class NewProjectWizardPage6 extends NewProjectWizardPage {

	/** allowed input for the MAXPREC text field */
	private static final String REGEXP_MAXPREC = "[0-9]{1,2}"; //$NON-NLS-1$

	// controls
	private Button dbShort;
	private Button fs;
	private Button kCheck;
	private Button pCheck;
	private Button eCheck;
	private Button tqMark;
	private Button sm;
	private Label labelMAXPREC;
	private Text textMAXPREC;
	private Combo comboParserMode;

	/**
	 * Parallel to parserModesDescritions: entry i of both arrays comes from the same EParserMode,
	 * so a combo index maps straight back to a mode name.
	 */
	private String[] parserModesNames = new String[0];
	private String[] parserModesDescritions = new String[0];

	private Label labelParserMode;

	/**
	 * Constructor.<br>
	 * Sets the wizard page's title, description and image descriptor.
	 * 
	 * @param title
	 *            the wizard page's title
	 * @param description
	 *            the wizard page's description
	 * @param descriptor
	 *            the image descriptor of the wizard page
	 */
	public NewProjectWizardPage6(String title, String description, ImageDescriptor descriptor) {
		super(title, description, descriptor);

		// Both arrays are filled in EParserMode.values() order. The combo lists the descriptions
		// in that order, so its selection index is also an index into parserModesNames.
		EParserMode[] modes = EParserMode.values();

		parserModesNames = new String[modes.length];
		parserModesDescritions = new String[modes.length];

		for (int i = 0; i < modes.length; i++) {
			parserModesNames[i] = modes[i].name();
			parserModesDescritions[i] = modes[i].getParserModeDescription();
		}
	}

	/**
	 * Creates controls.<br>
	 * Sets the design, layout data, functionality for each control.
	 * 
	 * @param aParent
	 *            the parent composite
	 */
	@Override
	public void createControl(Composite aParent) {
		// set help Id
		PlatformUI.getWorkbench().getHelpSystem().setHelp(aParent, getHelpId());

		// design container
		Composite container = new Composite(aParent, SWT.NULL);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 9;
		container.setLayout(layout);

		Group parserGroup = new Group(container, SWT.NULL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		parserGroup.setLayoutData(gridData);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		parserGroup.setLayout(layout);
		parserGroup.setText(Messages.NewProjectWizardPage6_ParserOptions);

		// checkbox dbShort
		dbShort = new Button(parserGroup, SWT.CHECK);
		dbShort.setText(Messages.NewProjectWizardPage6_DbShortNames);
		gridData = new GridData();
		// A span of 2 gives each checkbox a full row of the two-column group, while each label and
		// its field below share one row.
		gridData.horizontalSpan = 2;
		dbShort.setLayoutData(gridData);
		dbShort.addSelectionListener(new DefaultSelectionListener());

		// checkbox fs
		fs = new Button(parserGroup, SWT.CHECK);
		fs.setText(Messages.NewProjectWizardPage6_LengthFormatSpecification);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		fs.setLayoutData(gridData);
		fs.addSelectionListener(new DefaultSelectionListener());

		// checkbox kCheck
		kCheck = new Button(parserGroup, SWT.CHECK);
		kCheck.setText(Messages.NewProjectWizardPage6_KeywordChecking);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		kCheck.setLayoutData(gridData);
		kCheck.addSelectionListener(new DefaultSelectionListener());

		// checkbox pCheck
		pCheck = new Button(parserGroup, SWT.CHECK);
		pCheck.setText(Messages.NewProjectWizardPage6_PCheck);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		pCheck.setLayoutData(gridData);
		pCheck.addSelectionListener(new DefaultSelectionListener());

		// checkbox eCheck
		eCheck = new Button(parserGroup, SWT.CHECK);
		eCheck.setText(Messages.NewProjectWizardPage6_ECheck);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		eCheck.setLayoutData(gridData);
		eCheck.addSelectionListener(new DefaultSelectionListener());

		// checkbox tqMark
		tqMark = new Button(parserGroup, SWT.CHECK);
		tqMark.setText(Messages.NewProjectWizardPage6_TqMark);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		tqMark.setLayoutData(gridData);
		tqMark.addSelectionListener(new DefaultSelectionListener());

		// checkbox sm
		sm = new Button(parserGroup, SWT.CHECK);
		sm.setText(Messages.NewProjectWizardPage6_StructuredMode);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		sm.setLayoutData(gridData);
		sm.addSelectionListener(new DefaultSelectionListener());

		// label
		labelMAXPREC = new Label(parserGroup, SWT.NULL);
		labelMAXPREC.setText(Messages.NewProjectWizardPage6_MaxPrec);
		gridData = new GridData(GridData.BEGINNING);
		labelMAXPREC.setLayoutData(gridData);

		// text MAXPREC
		textMAXPREC = new Text(parserGroup, SWT.BORDER);
		gridData = new GridData(GridData.BEGINNING);
		gridData.widthHint = 20;
		textMAXPREC.setLayoutData(gridData);
		// The two-character limit and the verify listener together allow at most two digits while
		// typing. Range checking happens only in verifyMAXPREC.
		textMAXPREC.setTextLimit(2);
		textMAXPREC.addVerifyListener(new DefaultVerifyListener(REGEXP_MAXPREC));
		textMAXPREC.addModifyListener(new DefaultModifyListener());

		labelParserMode = new Label(parserGroup, SWT.NULL);
		labelParserMode.setText(Messages.NewProjectWizardPage6_ParserMode);
		gridData = new GridData(GridData.BEGINNING);
		labelParserMode.setLayoutData(gridData);

		comboParserMode = new Combo(parserGroup, SWT.READ_ONLY);
		gridData = new GridData(GridData.BEGINNING);
		comboParserMode.setLayoutData(gridData);
		// The items are the descriptions, not the names. If two modes had the same description,
		// indexOf in initialize would always pick the first.
		comboParserMode.setItems(parserModesDescritions);
		comboParserMode.addSelectionListener(new DefaultSelectionListener());

		setControl(container);
	}

	/**
	 * Fills widgets with default or current values.
	 */
	@Override
	protected void initialize() {
		IPreferenceStore preferenceStore = NaturalPreferenceContext.getPreferenceStore();

		dbShort.setSelection(preferenceStore.getBoolean("parser.settings.dbshort")); //$NON-NLS-1$
		fs.setSelection(preferenceStore.getBoolean("parser.settings.fs")); //$NON-NLS-1$
		kCheck.setSelection(preferenceStore.getBoolean("parser.settings.kcheck")); //$NON-NLS-1$
		pCheck.setSelection(preferenceStore.getBoolean("parser.settings.pcheck")); //$NON-NLS-1$
		eCheck.setSelection(preferenceStore.getBoolean("parser.settings.echeck")); //$NON-NLS-1$
		tqMark.setSelection(preferenceStore.getBoolean("parser.settings.tqmark")); //$NON-NLS-1$
		sm.setSelection(preferenceStore.getBoolean("parser.settings.sm")); //$NON-NLS-1$
		textMAXPREC.setText(preferenceStore.getString("parser.settings.maxprec")); //$NON-NLS-1$

		// valueOf throws IllegalArgumentException if the stored string is not exactly an
		// EParserMode constant name, including when it is empty.
		EParserMode parserMode = EParserMode.valueOf(preferenceStore
				.getString("parser.settings.parser.mode")); //$NON-NLS-1$
		// indexOf gives -1 when the description is not in the combo. SWT ignores select(-1), so
		// the combo then has no selection.
		int selectIdx = comboParserMode.indexOf(parserMode.getParserModeDescription());
		comboParserMode.select(selectIdx);
	}
	

	/**
	 * Verifies the values in the widgets.<br>
	 * Calls the common verify method of the related wizard class in case these
	 * verifications pass.
	 */
	@Override
	protected void verifyPage() {
		// MAXPREC is checked before the common verification, so a bad value throws before
		// super.verifyPage runs.
		verifyMAXPREC(textMAXPREC.getText());

		super.verifyPage();
	}

	/**
	 * Accepts only "0" or a value from 7 to 29; anything else throws NewProjectWizardException.
	 * For example "07" and "00" pass, while "5", "30" and "" fail. The regex limits input to two
	 * digits, so parseInt cannot overflow.
	 */
	private void verifyMAXPREC(String tStr) {
		boolean valid = false;
		if (tStr.matches(REGEXP_MAXPREC)) {
			try {
				int maxPrec = Integer.parseInt(tStr);
				valid = (maxPrec == 0 || (maxPrec >= 7 && maxPrec <= 29)) ? true : false;
			} catch (NumberFormatException nfe) {
				valid = false;
			}
		}
		if (!valid) {
			throw new NewProjectWizardException(Messages.NewProjectWizardPage6_InvalidMaxPrec);
		}
	}

	/**
	 * Sets the initial focus in this page to the <i>dbShort</i> button.
	 */
	@Override
	protected void setFocus() {
		dbShort.setFocus();
	}

	/**
	 * Get the selection of the dbShort checkbox.
	 * 
	 * @return {@code true} if the dbShort checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getDbshort() {
        return dbShort.getSelection();
    }

	/**
	 * Get the selection of the fs checkbox.
	 * 
	 * @return {@code true} if the fs checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getFs() {
        return fs.getSelection();
    }

	/**
	 * Get the selection of the kCheck checkbox.
	 * 
	 * @return {@code true} if the kCheck checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getKcheck() {
        return kCheck.getSelection();
    }

	/**
	 * Get the selection of the eCheck checkbox.
	 * 
	 * @return {@code true} if the eCheck checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getEcheck() {
        return eCheck.getSelection();
    }

	/**
	 * Get the selection of the tqMark checkbox.
	 * 
	 * @return {@code true} if the tqMark checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getTqMark() {
        return tqMark.getSelection();
    }

	/**
	 * Get the selection of the pCheck checkbox.
	 * 
	 * @return {@code true} if the pCheck checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getPcheck() {
        return pCheck.getSelection();
    }

	/**
	 * Get the selection of the sm checkbox.
	 * 
	 * @return {@code true} if the sm checkbox is checked, {@code false}
	 *         otherwise
	 */
    public boolean getSm() {
        return sm.getSelection();
    }

	/**
	 * Get the value from the textMAXPREC textfield.
	 * 
	 * @return the number from the text field
	 */
    public int getMaxprec() {
        // Throws NumberFormatException when the field is empty. Read it only after verifyMAXPREC
        // has accepted the text.
        return Integer.parseInt(textMAXPREC.getText());
    }

	/**
	 * Gets parsing mode.
	 * 
	 * @return parsing mode
	 */
    public EParserMode getParserMode() {
        // Returns -1 when nothing is selected, for example after initialize found no matching
        // description. The array access then throws ArrayIndexOutOfBoundsException.
        int index = comboParserMode.getSelectionIndex();
        String pName = parserModesNames[index];
        return EParserMode.valueOf(pName);
    }
}
