/*
 * Builds an Eclipse preference page of fifteen check boxes, each bound to one boolean key under
 * "parser.console." in the preference store that the constructor takes from
 * NaturalPreferenceContext. createContents reads each key into its check box, performDefaults
 * resets the boxes from the store's defaults, and performOk writes the box states back. The button
 * fields are the only state shared by these methods; they stay null until createContents runs,
 * which is why the later methods check each one. The boxes can be toggled by the user only when
 * the JVM runs with assertions enabled.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the parser console output options. The values are
 * kept in the preference store of the {@link NaturalPreferenceContext}.
 */

public class NaturalPreferencePageParserConsoleOutput extends PreferencePage
        implements IWorkbenchPreferencePage {

	/**
	 * Each button mirrors one preference key; the key string for a button must be spelled the same
	 * in createContents, performDefaults and performOk, or a box will load, reset and save
	 * different values.
	 */
	private Button staticInitializationsButton;
	private Button contentAssistTraceButton;
	private Button symbolTableButton;
	private Button tokenizerTraceButton;
	private Button exceptionsAssertionsButton;
	private Button messageListButton;
	private Button tokenListButton;
	private Button contentAssistListButton;
	private Button operandStackTraceButton;
	private Button tokenHierarchyTraceButton;
	 private Button timeMeasurementsButton;
	 private Button tokenAnalysisTraceButton;
	 private Button skipTokenAnalysisTraceButton;
	 private Button astButton;
	 private Button blockStatementTraceButton;


	/**
	 * Setting the store here, before any contents exist, makes every later getPreferenceStore call
	 * on this page return the NaturalPreferenceContext store.
	 */
	public NaturalPreferencePageParserConsoleOutput() {
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}
	
	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// Read once here and used only to give each check box its initial selection; nothing is
		// written to the store until performOk.
		IPreferenceStore ps = this.getPreferenceStore();
		
		// the options can only be changed when assertions are enabled
		boolean enabled = false;
		// The assignment sits inside an assert, so it only runs when assertions are enabled (-ea);
		// the assert itself always passes because the assigned value is true. Without -ea, enabled
		// stays false and every check box below is created disabled.
		assert enabled = true;
		
		// Outer single-column grid, filled top to bottom: the explanatory label, the two-column
		// options grid, a hidden spacer, then the three list check boxes.
		Composite contents = new Composite( parent, SWT.NONE );
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.verticalSpacing = 9;
        contents.setLayout( gridLayout );
        GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
        contents.setLayoutData( gridData );
        
        Label label = new Label( contents, SWT.LEFT );
        // The label text is chosen to match whether the options below can be edited, so the two
        // message keys should describe the enabled and disabled cases respectively.
        if ( enabled ) {
        	label.setText( Messages.NaturalPreferencePageParserConsoleOutput_SpecifyConsoleLogOptionsForParser1);
		} else {
			label.setText( Messages.NaturalPreferencePageParserConsoleOutput_SpecifyConsoleLogOptionsForParser2);
		}

        
        // Nested two-column grid with equal column widths; SWT fills it row by row, so static
        // initializations lands at row 1 column 1, content assist trace at row 1 column 2, symbol
        // table at row 2 column 1, and so on through the twelve trace boxes.
        Composite optionsComposite = new Composite( contents, SWT.NONE );
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.verticalSpacing = 9;
        optionsComposite.setLayout( gridLayout );
        gridData = new GridData( GridData.FILL_HORIZONTAL );
        optionsComposite.setLayoutData( gridData );
        
        // Each of the fifteen check boxes follows the same four steps: create, set its text, load
        // the stored boolean, and apply the assertion-based enabled flag.
        staticInitializationsButton = new Button(optionsComposite, SWT.CHECK);
        staticInitializationsButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_StaticInitializations );
        staticInitializationsButton.setSelection(ps.getBoolean("parser.console.static.initializations"));
        staticInitializationsButton.setEnabled(enabled);

		contentAssistTraceButton = new Button(optionsComposite, SWT.CHECK);
        contentAssistTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_ContentAssistTrace );
        contentAssistTraceButton.setSelection(ps.getBoolean("parser.console.content.assist.trace"));
        contentAssistTraceButton.setEnabled(enabled);

		symbolTableButton = new Button(optionsComposite, SWT.CHECK);
        symbolTableButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_SymbolTable );
        symbolTableButton.setSelection(ps.getBoolean("parser.console.symbol.table"));
        symbolTableButton.setEnabled(enabled);

		tokenizerTraceButton = new Button(optionsComposite, SWT.CHECK);
        tokenizerTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_TokenizerTrace );
        tokenizerTraceButton.setSelection(ps.getBoolean("parser.console.tokenizer.trace"));
        tokenizerTraceButton.setEnabled(enabled);

		exceptionsAssertionsButton = new Button(optionsComposite, SWT.CHECK);
        exceptionsAssertionsButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_ExceptionsAssertions );
        exceptionsAssertionsButton.setSelection(ps.getBoolean("parser.console.exceptions.assertions"));
        exceptionsAssertionsButton.setEnabled(enabled);

		operandStackTraceButton = new Button(optionsComposite, SWT.CHECK);
        operandStackTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_OperandStackTrace );
        operandStackTraceButton.setSelection(ps.getBoolean("parser.console.operand.stack.trace"));
        operandStackTraceButton.setEnabled(enabled);

		tokenHierarchyTraceButton = new Button(optionsComposite, SWT.CHECK);
        tokenHierarchyTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_TokenHierarchyTrace );
        tokenHierarchyTraceButton.setSelection(ps.getBoolean("parser.console.token.hierarchy.trace"));
        tokenHierarchyTraceButton.setEnabled(enabled);

		timeMeasurementsButton = new Button(optionsComposite, SWT.CHECK);
        timeMeasurementsButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_TimeMeasurements );
        timeMeasurementsButton.setSelection(ps.getBoolean("parser.console.time.measurements"));
        timeMeasurementsButton.setEnabled(enabled);

		tokenAnalysisTraceButton = new Button(optionsComposite, SWT.CHECK);
        tokenAnalysisTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_TokenAnalysisTrace );
        tokenAnalysisTraceButton.setSelection(ps.getBoolean("parser.console.token.analysis.trace"));
        tokenAnalysisTraceButton.setEnabled(enabled);

		skipTokenAnalysisTraceButton = new Button(optionsComposite, SWT.CHECK);
        skipTokenAnalysisTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_SkipTokenAnalysisTrace );
        skipTokenAnalysisTraceButton.setSelection(ps.getBoolean("parser.console.skip.token.analysis.trace"));
        skipTokenAnalysisTraceButton.setEnabled(enabled);

		astButton = new Button(optionsComposite, SWT.CHECK);
        astButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_AbstractSyntaxTree );
        astButton.setSelection(ps.getBoolean("parser.console.ast"));
        astButton.setEnabled(enabled);

		blockStatementTraceButton = new Button(optionsComposite, SWT.CHECK);
        blockStatementTraceButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_BlockStatementTrace );
        blockStatementTraceButton.setSelection(ps.getBoolean("parser.console.block.statement.trace"));
        blockStatementTraceButton.setEnabled(enabled);

        // An invisible control still takes its cell in a GridLayout unless its layout data
        // excludes it, so this hidden check box leaves a blank row that separates the trace grid
        // from the list options below.
        Button dummy1 = new Button( contents, SWT.CHECK );
        dummy1.setVisible( false );

		// The three list options are added to the single-column outer composite rather than the
		// two-column grid, so each takes a full row of its own.
		messageListButton = new Button( contents, SWT.CHECK );
        messageListButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_MessageList );
        messageListButton.setSelection(ps.getBoolean("parser.console.message.list"));
        messageListButton.setEnabled(enabled);

		tokenListButton = new Button( contents, SWT.CHECK );
        tokenListButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_TokenList );
        tokenListButton.setSelection(ps.getBoolean("parser.console.token.list"));
        tokenListButton.setEnabled(enabled);

		contentAssistListButton = new Button( contents, SWT.CHECK );
		contentAssistListButton.setText( Messages.NaturalPreferencePageParserConsoleOutput_ContentAssistList );
		contentAssistListButton.setSelection(ps.getBoolean("parser.console.content.assist.list"));
        contentAssistListButton.setEnabled(enabled);

		// The outer composite is returned as the page's control; the fields assigned above now
		// hold live widgets that the other methods read.
		return contents;
	}
	
	/**
	 * Nothing to set up here, because the preference store is already assigned in the constructor.
	 */
	public void init(IWorkbench workbench) {
		// noop
	}

	@Override
	protected void performDefaults() {
		// The base class runs its own defaults handling first; the boxes are then reset by hand
		// because this page manages its widgets directly.
		super.performDefaults();
		IPreferenceStore ps = this.getPreferenceStore();
		// A null button means createContents has not run for this page, so that box is skipped
		// instead of failing.
		if (staticInitializationsButton != null) {
			// getDefaultBoolean gives the default registered for the key, or false when none is
			// registered. Only the box selection changes here, even on disabled boxes; the store
			// keeps its current value until performOk saves it.
			staticInitializationsButton.setSelection(ps.getDefaultBoolean("parser.console.static.initializations"));
		}
		if (contentAssistTraceButton != null) {
			contentAssistTraceButton.setSelection(ps.getDefaultBoolean("parser.console.content.assist.trace"));
		}
		if (symbolTableButton != null) {
			symbolTableButton.setSelection(ps.getDefaultBoolean("parser.console.symbol.table"));
		}
		if (tokenizerTraceButton != null) {
			tokenizerTraceButton.setSelection(ps.getDefaultBoolean("parser.console.tokenizer.trace"));
		}
		if (exceptionsAssertionsButton != null) {
			exceptionsAssertionsButton.setSelection(ps.getDefaultBoolean("parser.console.exceptions.assertions"));
		}
		if (messageListButton != null) {
			messageListButton.setSelection(ps.getDefaultBoolean("parser.console.message.list"));
		}
		if (tokenListButton != null) {
			tokenListButton.setSelection(ps.getDefaultBoolean("parser.console.token.list"));
		}
		if (contentAssistListButton != null) {
			contentAssistListButton.setSelection(ps.getDefaultBoolean("parser.console.content.assist.list"));
		}
		if (operandStackTraceButton != null) {
			operandStackTraceButton.setSelection(ps.getDefaultBoolean("parser.console.operand.stack.trace"));
		}
		if (tokenHierarchyTraceButton != null) {
			tokenHierarchyTraceButton.setSelection(ps.getDefaultBoolean("parser.console.token.hierarchy.trace"));
		}
		if (timeMeasurementsButton != null) {
			timeMeasurementsButton.setSelection(ps.getDefaultBoolean("parser.console.time.measurements"));
		}
		if (tokenAnalysisTraceButton != null) {
			tokenAnalysisTraceButton.setSelection(ps.getDefaultBoolean("parser.console.token.analysis.trace"));
		}
		if (skipTokenAnalysisTraceButton != null) {
			skipTokenAnalysisTraceButton.setSelection(ps.getDefaultBoolean("parser.console.skip.token.analysis.trace"));
		}
		if (astButton != null) {
			astButton.setSelection(ps.getDefaultBoolean("parser.console.ast"));
		}
		if (blockStatementTraceButton != null) {
			blockStatementTraceButton.setSelection(ps.getDefaultBoolean("parser.console.block.statement.trace"));
		}
	}
		
	@Override
	public boolean performOk() {
		// Writes every created box's state to the store, whether or not the box was enabled. With
		// assertions off, a box keeps its loaded value unless performDefaults reset it, so saving
		// either rewrites the same value or stores the default.
		IPreferenceStore ps = this.getPreferenceStore();
		// The same null guard as in performDefaults: if the page was never shown, no box exists
		// and no key is written.
		if (staticInitializationsButton != null) {
			ps.setValue("parser.console.static.initializations", staticInitializationsButton.getSelection());
		}
		if (contentAssistTraceButton != null) {
			ps.setValue("parser.console.content.assist.trace", contentAssistTraceButton.getSelection());
		}
		if (symbolTableButton != null) {
			ps.setValue("parser.console.symbol.table", symbolTableButton.getSelection());
		}
		if (tokenizerTraceButton != null) {
			ps.setValue("parser.console.tokenizer.trace", tokenizerTraceButton.getSelection());
		}
		if (exceptionsAssertionsButton != null) {
			ps.setValue("parser.console.exceptions.assertions", exceptionsAssertionsButton.getSelection());
		}
		if (messageListButton != null) {
			ps.setValue("parser.console.message.list", messageListButton.getSelection());
		}
		if (tokenListButton != null) {
			ps.setValue("parser.console.token.list", tokenListButton.getSelection());
		}
		if (contentAssistListButton != null) {
			ps.setValue("parser.console.content.assist.list", contentAssistListButton.getSelection());
		}
		if (operandStackTraceButton != null) {
			ps.setValue("parser.console.operand.stack.trace", operandStackTraceButton.getSelection());
		}
		if (tokenHierarchyTraceButton != null) {
			ps.setValue("parser.console.token.hierarchy.trace", tokenHierarchyTraceButton.getSelection());
		}
		if (timeMeasurementsButton != null) {
			ps.setValue("parser.console.time.measurements", timeMeasurementsButton.getSelection());
		}
		if (tokenAnalysisTraceButton != null) {
			ps.setValue("parser.console.token.analysis.trace", tokenAnalysisTraceButton.getSelection());
		}
		if (skipTokenAnalysisTraceButton != null) {
			ps.setValue("parser.console.skip.token.analysis.trace", skipTokenAnalysisTraceButton.getSelection());
		}
		if (astButton != null) {
			ps.setValue("parser.console.ast", astButton.getSelection());
		}
		if (blockStatementTraceButton != null) {
			ps.setValue("parser.console.block.statement.trace", blockStatementTraceButton.getSelection());
		}
		// Returning true tells the preference dialog that saving succeeded and the page may close.
		return true;
	}
}
