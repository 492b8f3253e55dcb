/*
 * Builds a workbench preference page with five tabs of builder, build-sequence, project, option
 * and last-message settings, all kept in the preference store that the constructor attaches.
 * createContents creates every widget and loads it from its store key. It also wires listeners
 * that enable dependent controls only while their parent option is selected, and that check four
 * text fields. Those checks share four success flags; allFieldsValid combines them, and
 * updateStatus and the modify listeners turn them into the page's valid state and error message.
 * performDefaults reloads each widget from the store's defaults, and performOk first rejects two
 * empty required names, then writes every widget back under the key it was loaded from.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.dialogs.BuildSequenceControl;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Set the preferences page of Natural Development 'General'. <br>
 * This is the main preferences page for Natural Development.
 */
public class NaturalPreferencePageRoot extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Every widget field stays null until createContents runs, which is why performDefaults and
     * performOk test most of them for null before use.
     */
    private Button    buttonBuildProjectsAutomatically;
    private Button    buttonConsoleOutput;
    private Button    buttonConsoleOutputSummarized;
    private Button    buttonConsoleOutputLimited;
    private Label     labelConsoleOutputBufferSize;
    private Text      textConsoleOutputBufferSize;
    private Button    buttonScratchServerObjects;
    private Button    buttonScratchServerObjectsShared;
    private Button    buttonScratchServerObjectsPrivate;
    private Button    buttonRebuildDependentObjects;
    private Combo     comboHandlingOfMissingObjects;
    private Button    buttonRootFolderSupport;
    private Button    buttonConfirmScratchingServerObjects;
    private Button    buttonConfirmDeletingServerLibraries;
    private Button    buttonConfirmDeletingPrivateLibraries;
    private Button    buttonPropertiesAutoUpdateOnNaturalFileChange;
    private Button    buttonConfirmResetDecorators;
    private Button    buttonSupportOldInternalDataAreaFormat;
    private Button    buttonRemovePasswordsOnShutDown;
    private Button    buttonGroupByObjecttype;
    private Button    buttonCheckTimeStamp;
    private Button    buttonConfirmTimeStampConflict;
    private Button    buttonPromptOnCompileErrors;
    private Button    buttonConfirmServerProcessingOfSelectedObjects;
    private Button    buttonConfirmCancel;
    private Combo     comboPrivateModePrefix;
    private Label     labelPrivateModeString;
    private Text      textPrivateModeString;
    private Label     labelLabelNameFormat;
    private Button    buttonCreateLabelInNewLine;
    private Text      textLabelNameFormat;
    private Button    buttonReplaceLineNumberReferences;
    private Button    buttonDeleteErrorMessagesOnServer;
    private Button    buttonEnableSyntaxParsing;
    private Button    buttonParseSyntaxAutomatically;
    private Button    buttonTerminateAfterFirstError;
    private Button    buttonUseCustomizedUserName;
    private Text      textCustomizedUserName;

    /**
     * Left indent, in pixels, given to checkboxes and labels whose enabled state follows another
     * checkbox, so they sit visibly under the option they depend on.
     */
    private static final int INDENT_FOR_DEPENDENT_BUTTONS = 18;
    private TabFolder                  tabFolder;
    private Button                  buttonLastMsgRetrieve;

    /**
     * Lowest size the console buffer field accepts; the field's modify listener rejects anything
     * below it, and its error message shows this bound.
     */
    private int minConsoleBufferSize = 1000;
    // one below the maximum value of the int type
    private int maxConsoleBufferSize = 2147483646;
    /**
     * Result of the last check of the console buffer size field: false while its text is not a
     * number or lies outside minConsoleBufferSize..maxConsoleBufferSize. With the next three flags
     * it feeds allFieldsValid.
     */
    private boolean bufferLimitSuccess = true;
    /**
     * False while the label name format breaks one of the three rules checked in its modify
     * listener.
     */
    private boolean labelNameSuccess = true;
    /**
     * False while the private mode string starts with SYS or with a character that is not a
     * letter.
     */
    private boolean privateModeSuccess = true;
    /**
     * False while the customized user name starts with a character that is not a letter.
     */
    private boolean userNameSuccess = true;

    // the control to display the build sequence
    private BuildSequenceControl buildSequenceControl;

    /**
     * Label and field for the repetition count of server commands; the field takes one digit from
     * 1 to 9 and is kept as a string under builder.server.iterations.
     */
    private Label     labelUpdateOnServerRepetitions;
    private Text      textUpdateOnServerRepetitions;

    /**
     * Constructor of <code>NaturalPreferencePageRoot</code>
     */
    public NaturalPreferencePageRoot()
    {
        super();
        // With the store attached here, createContents and performDefaults read it and performOk
        // writes it, all through getPreferenceStore.
        setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    }

    /**
     * Builds the page as a tab folder inside a margin-free composite, which is returned as the
     * page's contents. Each tab is a composite filled with groups, and each widget is loaded from
     * its store key as soon as it is made. The listeners added next to each widget keep enable
     * states and validity current. Enable states are set once here from the loaded selections;
     * after that only the listeners and the toggle methods change them.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // Every initial value below is read from the current stored value, not from the default;
        // only performDefaults reads defaults.
        IPreferenceStore ps = getPreferenceStore();
        Composite compositeTop = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        compositeTop.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeTop.setLayoutData(gridData);

        // create the tab folder
        tabFolder = new TabFolder(compositeTop, SWT.NONE);
        // The tab folder fills the top composite in both directions, so the tabs use all the space
        // the dialog gives the page.
        gridData = new GridData(GridData.FILL_BOTH);
        tabFolder.setLayoutData(gridData);



        // ------------ ----------- tab 1: build

        // create the builder group
        Composite builderGroup = new Composite(tabFolder, SWT.NONE);
        // One column, so the groups of the Builder tab stack top to bottom in the order they are
        // created below.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        builderGroup.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        builderGroup.setLayoutData(gridData);



        // General builder options: three independent checkboxes without listeners, whose
        // selections are only read back in performOk.
        Group groupGeneral = new Group(builderGroup, SWT.NONE);
        groupGeneral.setText(Messages.NaturalPreferencePageRoot_General);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        groupGeneral.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupGeneral.setLayoutData(gridData);

        // The key used here has to match the one in performDefaults and performOk; the same holds
        // for every key on this page, since each is written out three times.
        buttonRebuildDependentObjects = new Button(groupGeneral, SWT.CHECK);
        buttonRebuildDependentObjects.setText(Messages.NaturalPreferencePageRoot_RebuildDependentObjects);
        buttonRebuildDependentObjects.setSelection(ps.getBoolean("builder.rebuild.dependent.objects"));

        buttonConfirmResetDecorators = new Button(groupGeneral, SWT.CHECK);
        buttonConfirmResetDecorators.setText(Messages.NaturalPreferencePageRoot_ConfirmResetDecorators);
        buttonConfirmResetDecorators.setSelection(ps.getBoolean("builder.reset.decorators.confirm"));

        buttonConfirmCancel = new Button(groupGeneral, SWT.CHECK);
        buttonConfirmCancel.setText(Messages.NaturalPreferencePageRoot_ConfirmCancel);
        buttonConfirmCancel.setSelection(ps.getBoolean("builder.reset.confirm.cancel"));



        // Two columns: each checkbox goes in the first column and a spacer Label fills the second,
        // so every checkbox starts its own row. The last row holds the repetitions label and its
        // field side by side.
        Group serverGroup = new Group(builderGroup, SWT.NONE);
        serverGroup.setText(Messages.NaturalPreferencePageRoot_Server);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        serverGroup.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        serverGroup.setLayoutData(gridData);

        buttonBuildProjectsAutomatically = new Button(serverGroup, SWT.CHECK);
        buttonBuildProjectsAutomatically.setText(Messages.NaturalPreferencePageRoot_BuildProjectsAutomatically);
        buttonBuildProjectsAutomatically.setSelection(ps.getBoolean("builder.build.projects.automatically"));
        // Any change re-runs toggleButtons, which recomputes every enable state on the Builder tab
        // from the current selections at once.
        buttonBuildProjectsAutomatically.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        new Label(serverGroup, SWT.NONE); // spacer
        // Parent of the shared, private and confirm checkboxes below: they start enabled only when
        // this one is selected, and this listener's call to toggleButtons makes them follow each
        // change.
        buttonScratchServerObjects = new Button(serverGroup, SWT.CHECK);
        buttonScratchServerObjects.setText(Messages.NaturalPreferencePageRoot_ScratchServerObjects);
        buttonScratchServerObjects.setSelection(ps.getBoolean("builder.scratch.on.clean"));
        buttonScratchServerObjects.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        new Label(serverGroup, SWT.NONE); // spacer
        buttonScratchServerObjectsShared = new Button(serverGroup, SWT.CHECK);
        buttonScratchServerObjectsShared.setText(Messages.NaturalPreferencePageRoot_ScratchServerObjectsShared);
        buttonScratchServerObjectsShared.setSelection(ps.getBoolean("builder.scratch.on.clean.shared"));
        // Enabled only while scratching server objects is selected; its value is still loaded and
        // saved while it is disabled.
        buttonScratchServerObjectsShared.setEnabled(buttonScratchServerObjects.getSelection());
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonScratchServerObjectsShared.setLayoutData(gridData);
        // Calls toggleButtons like the other builder checkboxes, even though no control's enable
        // state is computed from this checkbox.
        buttonScratchServerObjectsShared.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        new Label(serverGroup, SWT.NONE); // spacer
        buttonScratchServerObjectsPrivate = new Button(serverGroup, SWT.CHECK);
        buttonScratchServerObjectsPrivate.setText(Messages.NaturalPreferencePageRoot_ScratchServerObjectsPrivate);
        buttonScratchServerObjectsPrivate.setSelection(ps.getBoolean("builder.scratch.on.clean.private"));
        buttonScratchServerObjectsPrivate.setEnabled(buttonScratchServerObjects.getSelection());
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonScratchServerObjectsPrivate.setLayoutData(gridData);
        buttonScratchServerObjectsPrivate.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        new Label(serverGroup, SWT.NONE); // spacer
        // Third dependent of the scratch option; it has no listener, since nothing depends on it.
        buttonConfirmScratchingServerObjects = new Button(serverGroup, SWT.CHECK);
        buttonConfirmScratchingServerObjects.setText(Messages.NaturalPreferencePageRoot_ConfirmScratchingServerObjects);
        buttonConfirmScratchingServerObjects.setSelection(ps.getBoolean("builder.scratch.on.clean.confirm"));
        buttonConfirmScratchingServerObjects.setEnabled(buttonScratchServerObjects.getSelection());
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonConfirmScratchingServerObjects.setLayoutData(gridData);

        new Label(serverGroup, SWT.NONE); // spacer
        // This checkbox and the next three are independent options with no listeners.
        buttonPromptOnCompileErrors = new Button(serverGroup, SWT.CHECK);
        buttonPromptOnCompileErrors.setText(Messages.NaturalPreferencePageRoot_PromptOnCompileErrors);
        buttonPromptOnCompileErrors.setSelection(ps.getBoolean("builder.reset.prompt.on.compile.errors"));

        new Label(serverGroup, SWT.NONE); // spacer
        buttonConfirmDeletingServerLibraries = new Button(serverGroup, SWT.CHECK);
        buttonConfirmDeletingServerLibraries.setText(Messages.NaturalPreferencePageRoot_ConfirmDeletingServerLibraries);
        buttonConfirmDeletingServerLibraries.setSelection(ps.getBoolean("builder.delete.library.confirm"));

        new Label(serverGroup, SWT.NONE); // spacer
        buttonConfirmDeletingPrivateLibraries = new Button(serverGroup, SWT.CHECK);
        buttonConfirmDeletingPrivateLibraries.setText(Messages.NaturalPreferencePageRoot_ConfirmDeletingPrivateLibraries);
        buttonConfirmDeletingPrivateLibraries.setSelection(ps.getBoolean("builder.delete.private.library.confirm"));

        new Label(serverGroup, SWT.NONE); // spacer
        buttonConfirmServerProcessingOfSelectedObjects = new Button(serverGroup, SWT.CHECK);
        buttonConfirmServerProcessingOfSelectedObjects.setText(Messages.NaturalPreferencePageRoot_ConfirmServerProcessingOfSelectedObjects);
        buttonConfirmServerProcessingOfSelectedObjects.setSelection(ps.getBoolean("builder.server.process.selected.objects.confirm"));


        // The number of repetitions for the server commands
        new Label(serverGroup, SWT.NONE); // spacer
        // Label and field share the last row of the server group, following the spacer that fills
        // the second column of the previous row.
        labelUpdateOnServerRepetitions = new Label(serverGroup, SWT.NONE);
        labelUpdateOnServerRepetitions.setText(Messages.NaturalPreferencePageRoot_UpdateOnServerRepetitions);
        // SWT.SINGLE keeps the field to one line.
        textUpdateOnServerRepetitions = new Text(serverGroup, SWT.SINGLE | SWT.BORDER);
        // This listener is registered before the stored value is set, so loading that value
        // already passes through it. Each change clears the page error and, unless another field
        // is invalid, marks the page valid.
        textUpdateOnServerRepetitions.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateStatus(null);
            }
        });
        // The verify listener is only added further down, so this stored text is shown as loaded,
        // without being filtered.
        textUpdateOnServerRepetitions.setText(ps.getString("builder.server.iterations"));
        // Typing is held to one character, so with the verify listener below the field can hold at
        // most one digit from 1 to 9.
        textUpdateOnServerRepetitions.setTextLimit(1);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        textUpdateOnServerRepetitions.setLayoutData(gridData);
        gridData.horizontalSpan = 1;
        // Each insertion must be exactly one digit from 1 to 9; anything else has its text
        // replaced by an empty string, so nothing is inserted. Example: typing 0 or pasting 12
        // inserts nothing, typing 3 inserts 3. A deletion arrives with empty text, is left empty,
        // and still removes the selected character.
        textUpdateOnServerRepetitions
        .addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                if (!e.text.matches("[1-9]{1,1}"))
                    e.text = "";
            }
        });


        // create the time stamp group
        Group timeStampGroup = new Group(builderGroup, SWT.NONE);
        timeStampGroup.setText(Messages.NaturalPreferencePageRoot_TimeStamp);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        timeStampGroup.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        timeStampGroup.setLayoutData(gridData);

        // Parent of the timestamp conflict confirmation below, which follows it through
        // toggleButtons.
        buttonCheckTimeStamp = new Button(timeStampGroup, SWT.CHECK);
        buttonCheckTimeStamp.setText(Messages.NaturalPreferencePageRoot_CheckTimeStamp);
        buttonCheckTimeStamp.setSelection(ps.getBoolean("builder.check.timestamp"));
        buttonCheckTimeStamp.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        buttonConfirmTimeStampConflict = new Button(timeStampGroup, SWT.CHECK);
        buttonConfirmTimeStampConflict.setText(Messages.NaturalPreferencePageRoot_ConfirmTimeStampConflict);
        // Enabled only while timestamps are checked: here from the loaded selection, later through
        // toggleButtons.
        buttonConfirmTimeStampConflict.setEnabled(buttonCheckTimeStamp.getSelection());
        buttonConfirmTimeStampConflict.setSelection(ps.getBoolean("builder.reset.timestamp.confirm"));
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonConfirmTimeStampConflict.setLayoutData(gridData);



        // Syntax parsing group: one parent checkbox and two dependents that are indented under it.
        Group parseSyntaxGroup = new Group(builderGroup, SWT.NONE);
        parseSyntaxGroup.setText(Messages.NaturalPreferencePageRoot_SyntaxParsingOfDependentObjects);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        parseSyntaxGroup.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        parseSyntaxGroup.setLayoutData(gridData);

        // Parent of the automatic parse and terminate-after-first-error options; its listener
        // re-runs toggleButtons so both follow it.
        buttonEnableSyntaxParsing = new Button(parseSyntaxGroup, SWT.CHECK);
        buttonEnableSyntaxParsing.setText(Messages.NaturalPreferencePageRoot_BuilderEnableSyntaxParsing);
        buttonEnableSyntaxParsing.setSelection(ps.getBoolean("builder.enable.syntax.parsing"));
        buttonEnableSyntaxParsing.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        buttonParseSyntaxAutomatically = new Button(parseSyntaxGroup, SWT.CHECK);
        buttonParseSyntaxAutomatically.setText(Messages.NaturalPreferencePageRoot_BuilderParseSyntaxAutomatically);
        // Enabled only while syntax parsing is on; the value is still saved when disabled.
        buttonParseSyntaxAutomatically.setEnabled(buttonEnableSyntaxParsing.getSelection());
        buttonParseSyntaxAutomatically.setSelection(ps.getBoolean("builder.parse.syntax.automatically"));
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonParseSyntaxAutomatically.setLayoutData(gridData);

        // Second dependent of syntax parsing, with a tooltip in addition to its label.
        buttonTerminateAfterFirstError = new Button(parseSyntaxGroup, SWT.CHECK);
        buttonTerminateAfterFirstError.setText(Messages.NaturalPreferencePageRoot_BuilderTerminateParseAfterFirstError);
        buttonTerminateAfterFirstError.setToolTipText(Messages.NaturalPreferencePageRoot_BuilderTerminateParseAfterFirstError_Tooltip);
        buttonTerminateAfterFirstError.setEnabled(buttonEnableSyntaxParsing.getSelection());
        buttonTerminateAfterFirstError.setSelection(ps.getBoolean("builder.terminate.parse.after.first.error"));
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonTerminateAfterFirstError.setLayoutData(gridData);

        // create the console group
        Group consoleGroup = new Group(builderGroup, SWT.NONE);
        consoleGroup.setText(Messages.NaturalPreferencePageRoot_Console);
        gridLayout = new GridLayout();
        // Two columns, laid out like the server group: spacers fill the second column next to each
        // checkbox, and the last row pairs the size label with its field.
        gridLayout.numColumns = 2;
        consoleGroup.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        consoleGroup.setLayoutData(gridData);

        // Parent of the summarized and limited options, and, together with the limited option, of
        // the buffer size label and field.
        buttonConsoleOutput = new Button(consoleGroup, SWT.CHECK);
        buttonConsoleOutput.setText(Messages.NaturalPreferencePageRoot_ConsoleOutput);
        buttonConsoleOutput.setSelection(ps.getBoolean("natural.console.output"));
        buttonConsoleOutput.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
                // After the enable states are recomputed, a buffer size that failed its last check
                // is replaced with 800000, which lies between 1000 and 2147483646. Setting the
                // text fires the field's modify listener, which re-checks it and sets
                // bufferLimitSuccess to true, so an invalid size cannot keep the page invalid
                // whether the field was just enabled or disabled.
                if (!bufferLimitSuccess)
                {
                    textConsoleOutputBufferSize.setText("800000");
                    updateStatus(null);
                }
            }
        });

        new Label(consoleGroup, SWT.NONE); // spacer
        buttonConsoleOutputSummarized = new Button(consoleGroup, SWT.CHECK);
        buttonConsoleOutputSummarized.setText(Messages.NaturalPreferencePageRoot_ConsoleOutputSummarized);
        buttonConsoleOutputSummarized.setSelection(ps.getBoolean("builder.console.output.summarized"));
        buttonConsoleOutputSummarized.setEnabled(buttonConsoleOutput.getSelection());
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonConsoleOutputSummarized.setLayoutData(gridData);
        buttonConsoleOutputSummarized.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
            }
        });

        new Label(consoleGroup, SWT.NONE); // spacer
        // Second parent of the buffer size label and field: they are enabled only when console
        // output and this option are both selected.
        buttonConsoleOutputLimited = new Button(consoleGroup, SWT.CHECK);
        buttonConsoleOutputLimited.setText(Messages.NaturalPreferencePageRoot_ConsoleOutputBufferLimited);
        buttonConsoleOutputLimited.setSelection(ps.getBoolean("builder.console.output.limited"));
        buttonConsoleOutputLimited.setEnabled(buttonConsoleOutput.getSelection());
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        buttonConsoleOutputLimited.setLayoutData(gridData);
        buttonConsoleOutputLimited.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleButtons();
                // The same reset as in the console output listener, since this checkbox also
                // switches the buffer size field on and off.
                if (!bufferLimitSuccess)
                {
                    textConsoleOutputBufferSize.setText("800000");
                    updateStatus(null);
                }
            }
        });

        new Label(consoleGroup, SWT.NONE); // spacer
        labelConsoleOutputBufferSize = new Label(consoleGroup, SWT.NONE);
        labelConsoleOutputBufferSize.setText(Messages.NaturalPreferencePageRoot_ConsoleOutputBufferSize);
        // Enabled only when both console output and the limited option are selected in the loaded
        // values.
        labelConsoleOutputBufferSize.setEnabled(buttonConsoleOutput.getSelection() && buttonConsoleOutputLimited.getSelection());
        gridData = new GridData();
        gridData.horizontalIndent = INDENT_FOR_DEPENDENT_BUTTONS;
        labelConsoleOutputBufferSize.setLayoutData(gridData);
        // No verify listener: any text can be typed, and the modify listener below decides whether
        // it is a valid size.
        textConsoleOutputBufferSize = new Text(consoleGroup, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        textConsoleOutputBufferSize.setLayoutData(gridData);
        gridData.horizontalSpan = 1;
        // Loaded before the modify listener is added, so the stored size is not range-checked
        // until its first change.
        textConsoleOutputBufferSize.setText(ps.getString("builder.console.output.buffer.size"));
        textConsoleOutputBufferSize.setEnabled(buttonConsoleOutput.getSelection() && buttonConsoleOutputLimited.getSelection());

        textConsoleOutputBufferSize.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event)
            {
                // Starts as valid; the parse or the range check below can withdraw it.
                bufferLimitSuccess = true;
                try
                {
                    // Parsed as a long, so sizes past the int range, for example 3000000000, reach
                    // the range check instead of failing to parse.
                    long value = Long.parseLong(textConsoleOutputBufferSize.getText());

                    // Example: 999 is below 1000 and 2147483647 is above 2147483646, so both fail;
                    // 1000 and 800000 pass.
                    if (value < minConsoleBufferSize || value > maxConsoleBufferSize)
                    {
                        bufferLimitSuccess = false;
                    }
                }
                catch (Exception e)
                {
                    // Empty or non-numeric text, such as 12a, and numbers beyond the long range
                    // all end here.
                    bufferLimitSuccess = false;
                }

                // Valid: clears the message and leaves the page state to allFieldsValid.
                if (bufferLimitSuccess)
                {
                    updateStatus(null);
                }
                else
                {
                    // Formats both bounds for the message with the default locale's number format,
                    // but with a space as the grouping separator; in a locale that groups by
                    // thousands, 1000 shows as 1 000 and the maximum as 2 147 483 646.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
                    symbols.setGroupingSeparator(' ');
                    formatter.setDecimalFormatSymbols(symbols);
                    // Passing a message to updateStatus marks the page invalid whatever the other
                    // flags are.
                    updateStatus(String.format(Messages.NaturalPreferencePageRoot_ConsoleOutputBufferError, formatter.format(minConsoleBufferSize), formatter.format(maxConsoleBufferSize)));
                }
            }
        });


        // First tab, titled with the Builder message, showing the whole builderGroup with all five
        // groups.
        TabItem tabItemCharacterAssignments = new TabItem(tabFolder, SWT.NONE);
        tabItemCharacterAssignments.setText(Messages.NaturalPreferencePageRoot_Builder);
        tabItemCharacterAssignments.setControl(builderGroup);


        // ------------ ----------- tab 2: build sequence - using the control BuildSequenceControl
        Composite compositeBuildSequence = new Composite(tabFolder, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeBuildSequence.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeBuildSequence.setLayoutData(gridData);

        // The control starts from the stored build sequence string; the strings and the null last
        // argument go straight to BuildSequenceControl. performOk reads the value back with
        // getBuildSequenceChar, and performDefaults resets it with setBuildSequence.
        buildSequenceControl = new BuildSequenceControl(compositeBuildSequence, SWT.NONE, ps.getString("builder.build.sequence"), Messages.NaturalPreferencePageRoot_Sequence, null);

        TabItem tabItemBuildSequence = new TabItem(tabFolder, SWT.NONE);
        tabItemBuildSequence.setText(Messages.NaturalPreferencePageRoot_BuildSequence);
        tabItemBuildSequence.setControl(compositeBuildSequence);

        // ------------ ----------- tab 3: creation
        Composite compositeProjectCreation = new Composite(tabFolder, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeProjectCreation.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeProjectCreation.setLayoutData(gridData);

        // root folder support
        Group groupProjectCreation;

        groupProjectCreation = new Group(compositeProjectCreation, SWT.NONE);
        groupProjectCreation.setText(Messages.NaturalPreferencePageRoot_Creation);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        // Two equal-width columns, 40 pixels apart, place the root folder and group-by-type
        // checkboxes side by side in one row.
        gridLayout.horizontalSpacing = 40;
        gridLayout.makeColumnsEqualWidth = true;
        groupProjectCreation.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupProjectCreation.setLayoutData(gridData);

        buttonRootFolderSupport = new Button(groupProjectCreation, SWT.CHECK);
        buttonRootFolderSupport.setSelection(ps.getBoolean("natural.root.folder.support"));
        buttonRootFolderSupport.setText(Messages.NaturalPreferencePageRoot_RFSupport);
        buttonRootFolderSupport.setToolTipText(Messages.NaturalPreferencePageRoot_RFSupportTooltip);


        // group by type support
        buttonGroupByObjecttype = new Button(groupProjectCreation, SWT.CHECK);
        buttonGroupByObjecttype.setSelection(ps.getBoolean("natural.group.by.object.type"));
        buttonGroupByObjecttype.setText(Messages.NaturalPreferencePageRoot_GroupByObjectType);
        buttonGroupByObjecttype.setToolTipText(Messages.NaturalPreferencePageRoot_GroupByObjectTypeTooltip);


        // The tab item is made before the missing-objects and properties groups are added; those
        // groups still show on this tab because they are children of compositeProjectCreation.
        TabItem tabItemProject = new TabItem(tabFolder, SWT.NONE);
        tabItemProject.setText(Messages.NaturalPreferencePageRoot_Project);
        tabItemProject.setControl(compositeProjectCreation);

        Group groupMissingObjects;

        // Two equal columns: the combo takes the first, and the spacer added further down takes
        // the second, so the combo gets half the group's width.
        groupMissingObjects = new Group(compositeProjectCreation, SWT.NONE);
        groupMissingObjects.setText(Messages.NaturalPreferencePageRoot_HandlingOfMissingObjects);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = true;
        groupMissingObjects.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupMissingObjects.setLayoutData(gridData);

        // READ_ONLY limits the choice to the three listed items. The stored int is the item's
        // index in this list, so reordering the items changes the meaning of values already
        // stored.
        comboHandlingOfMissingObjects = new Combo(groupMissingObjects, SWT.DROP_DOWN | SWT.READ_ONLY);
        comboHandlingOfMissingObjects.setItems(new String[] { Messages.NaturalPreferencePageRoot_Ignore, Messages.NaturalPreferencePageRoot_ReadFromServer, Messages.NaturalPreferencePageRoot_DownloadFromServer });
        // Combo.select ignores an index outside 0..2 and leaves the combo without a selection;
        // getSelectionIndex then returns -1, which performOk would store.
        comboHandlingOfMissingObjects.select(ps.getInt("parser.handle.missing.objects"));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        comboHandlingOfMissingObjects.setLayoutData(gridData);



        Group groupProjectProperties;
        groupProjectProperties = new Group(compositeProjectCreation, SWT.NONE);
        groupProjectProperties.setText(Messages.NaturalPreferencePageRoot_ProjectProperties);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = true;
        groupProjectProperties.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupProjectProperties.setLayoutData(gridData);

        // Independent checkbox; the group's second column stays empty.
        buttonPropertiesAutoUpdateOnNaturalFileChange = new Button(groupProjectProperties, SWT.CHECK);
        buttonPropertiesAutoUpdateOnNaturalFileChange.setText(Messages.NaturalPreferencePageRoot_ProjectPropertiesAutoUpdateOnNaturalFileChange);
        buttonPropertiesAutoUpdateOnNaturalFileChange.setSelection(ps.getBoolean("project.properties.auto.update.on.natural.file.change"));


        // Spacer for the second column of the missing-objects group; it is created here, after the
        // properties group, but still sits beside the combo because it belongs to
        // groupMissingObjects.
        new Label(groupMissingObjects, SWT.NONE); // spacer



        // ---------- tab 4: options
        Composite compositeOptions = new Composite(tabFolder, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeOptions.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeOptions.setLayoutData(gridData);

        // source format
        Group groupSourceFormat;

        groupSourceFormat = new Group(compositeOptions, SWT.NONE);
        groupSourceFormat.setText(Messages.NaturalPreferencePageRoot_SourceFormat);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.horizontalSpacing = 40;
        gridLayout.makeColumnsEqualWidth = true;
        groupSourceFormat.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupSourceFormat.setLayoutData(gridData);

        // Only control in a one-column group, so the group's spacing settings have no second
        // column to act on.
        buttonSupportOldInternalDataAreaFormat = new Button(groupSourceFormat, SWT.CHECK);
        buttonSupportOldInternalDataAreaFormat.setText(Messages.NaturalPreferencePageRoot_SupportOldInternalDataAreaFormat);
        buttonSupportOldInternalDataAreaFormat.setSelection(ps.getBoolean("source.format.data.area.old"));


        Group groupLineNumberReferences;
        // Two columns: the checkboxes span both, and the label name format label and its field
        // share the last row.
        groupLineNumberReferences = new Group(compositeOptions, SWT.NONE);
        groupLineNumberReferences.setText(Messages.NaturalPreferencePageNaturalServer_handlingOfLineNumberRefrences);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.horizontalSpacing = 9;
        gridLayout.makeColumnsEqualWidth = false;
        groupLineNumberReferences.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupLineNumberReferences.setLayoutData(gridData);

        // Parent of the new-line checkbox and of the label name format label and field; spanning
        // two columns keeps it on its own row.
        buttonReplaceLineNumberReferences = new Button(groupLineNumberReferences, SWT.CHECK);
        buttonReplaceLineNumberReferences.setText(Messages.NaturalPreferencePageNaturalServer_ReplaceLineNumberReferences);
        buttonReplaceLineNumberReferences.setSelection(ps.getBoolean("line.number.labels.replace"));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonReplaceLineNumberReferences.setLayoutData(gridData);
        // Only this listener and performDefaults re-run toggleLineNumberReferences; a change here
        // does not touch the Builder tab's controls.
        buttonReplaceLineNumberReferences.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleLineNumberReferences();
            }
        });

        buttonCreateLabelInNewLine = new Button(groupLineNumberReferences, SWT.CHECK);
        buttonCreateLabelInNewLine.setText(Messages.NaturalPreferencePageNaturalServer_CreateLabelInNewLine);
        buttonCreateLabelInNewLine.setSelection(ps.getBoolean("line.number.labels.create.in.new.line"));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonCreateLabelInNewLine.setLayoutData(gridData);

        labelLabelNameFormat = new Label(groupLineNumberReferences, SWT.NONE);
        labelLabelNameFormat.setText(Messages.NaturalPreferencePageNaturalServer_LabelNameFormat);
        textLabelNameFormat = new Text(groupLineNumberReferences, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        textLabelNameFormat.setLayoutData(gridData);
        gridData.horizontalSpan = 1;
        // The stored format is loaded before both listeners are attached, so it is neither
        // filtered nor checked until it is first edited.
        textLabelNameFormat.setText(ps.getString("line.number.labels.label.name.format"));
        textLabelNameFormat.addVerifyListener(new VerifyListener()
        {
            // Accepts an insertion only if each character is an ASCII letter, a digit or one of /
            // # $ @ { } - _. The loop stops at the first rejected character, and ch keeps it for
            // the message: pasting ab!c stops at the exclamation mark and names it. An empty
            // insertion, as from a deletion, passes.
            public void verifyText(VerifyEvent event)
            {
                event.doit = true;
                char ch = ' ';
                for (int i = 0; event.doit && i < event.text.length(); ++i)
                {
                    ch = event.text.charAt(i);
                    event.doit = Character.isDigit(ch) || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == '/' || ch == '#' || ch == '$' || ch == '@' || ch == '{' || ch == '}' || ch == '-' || ch == '_';
                }
                if (event.doit)
                {
                    // An accepted insertion clears the message only while the page is valid, so an
                    // error that made the page invalid stays shown.
                    if (isValid())
                    {
                        setErrorMessage(null);
                    }
                }
                else
                {
                    // Rejected: the insertion is dropped and the message names the offending
                    // character between two message parts; the page's valid state is not changed
                    // here.
                    setErrorMessage(Messages.NaturalPreferencePageNaturalServer_CharacterBegin + ch + Messages.NaturalPreferencePageNaturalServer_CharacterEndNotAllowed);
                }
            }
        });
        textLabelNameFormat.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent event)
            {
                // The name starts out valid and each check below can withdraw that. The page, and
                // OK, stay disabled while any field is invalid.
                labelNameSuccess = true;
                String labelName = textLabelNameFormat.getText();
                // Rule 1: the name must be non-empty and start with # or an ASCII letter.
                // Examples: an empty name and 1ABC fail here, while #A, A1 and z go on to the next
                // checks.
                if (labelName.isEmpty() || labelName.charAt(0) != '#' && (labelName.charAt(0) < 'A' || labelName.charAt(0) > 'Z') && (labelName.charAt(0) < 'a' || labelName.charAt(0) > 'z'))
                {
                    setErrorMessage(Messages.NaturalPreferencePageNaturalServer_LabelNameMustStartWith);
                    labelNameSuccess = false;
                }
                else if (labelName.charAt(0) == '#' && labelName.length() < 2)
                {
                    // Rule 2: # on its own is rejected; # followed by at least one more character,
                    // such as #L, passes.
                    setErrorMessage(Messages.NaturalPreferencePageNaturalServer_LabelNameMustNotOnlyConsistOf);
                    labelNameSuccess = false;
                }
                else if (labelName.indexOf('{') > -1 || labelName.indexOf('}') > -1)
                {
                    // Rule 3: braces are allowed only inside the text of
                    // NaturalPreferencePageNaturalServer_13. Every occurrence of that text is
                    // replaced by NaturalPreferencePageNaturalServer_14, and a brace still found
                    // afterwards is reported as an error.
                    labelName = labelName.replace(Messages.NaturalPreferencePageNaturalServer_13, Messages.NaturalPreferencePageNaturalServer_14);
                    if (labelName.indexOf('{') > -1 || labelName.indexOf('}') > -1)
                    {
                        setErrorMessage(Messages.NaturalPreferencePageNaturalServer_OnlyAllowedInConjunctionWith);
                        labelNameSuccess = false;
                    }
                    else
                    {
                        setErrorMessage(null);
                    }
                }
                else
                {
                    setErrorMessage(null);
                }
                setValid(allFieldsValid());
            }
        });
        // Sets the new-line checkbox, label and field from the loaded replace selection; the
        // checkbox listener above only handles later changes.
        toggleLineNumberReferences();


        Group groupErrorMessages;
        groupErrorMessages = new Group(compositeOptions, SWT.NONE);
        groupErrorMessages.setText(Messages.NaturalPreferencePageRootOptions_HandlingOfErrorMessages);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.horizontalSpacing = 9;
        gridLayout.makeColumnsEqualWidth = false;
        groupErrorMessages.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupErrorMessages.setLayoutData(gridData);

        // Sole checkbox of its group; spanning both columns gives it the full width.
        buttonDeleteErrorMessagesOnServer = new Button(groupErrorMessages, SWT.CHECK);
        buttonDeleteErrorMessagesOnServer.setText(Messages.NaturalPreferencePageRootOptions_DeleteErrorMessagesOnServer);
        buttonDeleteErrorMessagesOnServer.setSelection(ps.getBoolean("error.message.delete.on.server"));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonDeleteErrorMessagesOnServer.setLayoutData(gridData);


        // private mode group
        Group groupPrivateMode;
        groupPrivateMode = new Group(compositeOptions, SWT.NONE);
        groupPrivateMode.setText(Messages.NaturalPreferencePageNaturalServer_PrivateMode);
        gridLayout = new GridLayout();
        // Four columns hold the prefix label, the prefix combo, the string label and the string
        // field in a single row.
        gridLayout.numColumns = 4;
        gridLayout.horizontalSpacing = 9;
        gridLayout.makeColumnsEqualWidth = false;
        groupPrivateMode.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupPrivateMode.setLayoutData(gridData);

        Label labelPrivateModePrefix;
        labelPrivateModePrefix = new Label(groupPrivateMode, SWT.NONE);
        labelPrivateModePrefix.setText(Messages.NaturalPreferencePageNaturalServer_Prefix);
        // Index 0 is the customize entry, the only one that enables the free string field. The
        // index is what gets stored, so this order is part of the stored format.
        String[] comboItems = new String[] {Messages.NaturalPreferencePageNaturalServer_customize, Messages.NaturalPreferencePageNaturalServer_UserID, Messages.NaturalPreferencePageNaturalServer_ProjectName, Messages.NaturalPreferencePageNaturalServer_LibraryName};
        comboPrivateModePrefix = new Combo(groupPrivateMode, SWT.DROP_DOWN | SWT.READ_ONLY);
        comboPrivateModePrefix.setItems(comboItems);
        comboPrivateModePrefix.select(ps.getInt("private.mode.prefix.type"));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        comboPrivateModePrefix.setLayoutData(gridData);

        labelPrivateModeString = new Label(groupPrivateMode, SWT.NONE);
        labelPrivateModeString.setText(Messages.NaturalPreferencePageNaturalServer_String);
        // The string label and field are enabled only while index 0 is selected: here from the
        // loaded index, later by the combo's listener and in performDefaults.
        labelPrivateModeString.setEnabled(comboPrivateModePrefix.getSelectionIndex() == 0);
        textPrivateModeString = new Text(groupPrivateMode, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        textPrivateModeString.setLayoutData(gridData);
        textPrivateModeString.setText(ps.getString("private.mode.prefix.string"));
        textPrivateModeString.setEnabled(comboPrivateModePrefix.getSelectionIndex() == 0);
        // At most six characters can be typed into the prefix string.
        textPrivateModeString.setTextLimit(6);
        textPrivateModeString.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent event)
            {
                event.doit = true;
                // Inserted text is upper-cased before the check, so typing abc inserts ABC.
                event.text = event.text.toUpperCase();
                for (int i=0; event.doit && i<event.text.length(); ++i)
                {
                    // After upper-casing, each character must be a digit, A-Z, - or _; the loop
                    // stops at the first one that is not.
                    event.doit = Character.isDigit(event.text.charAt(i)) || event.text.charAt(i)>='A' && event.text.charAt(i)<='Z' || event.text.charAt(i)=='-' || event.text.charAt(i)=='_';
                }
                if (event.doit)
                {
                    if (isValid())
                    {
                        setErrorMessage(null);
                    }
                }
                else
                {
                    // Unlike the label name check, the message quotes the whole inserted text,
                    // already upper-cased, rather than only the first bad character.
                    setErrorMessage(Messages.NaturalPreferencePageNaturalServer_8 + event.text + Messages.NaturalPreferencePageNaturalServer_9);
                }
            }
        });
        textPrivateModeString.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent event)
            {
                privateModeSuccess = true;
                // Typed input is upper-cased, so typing sys gives SYS, which is rejected here, as
                // is any longer string starting with SYS such as SYSX.
                if (textPrivateModeString.getText().startsWith("SYS")) //$NON-NLS-1$
                {
                    setErrorMessage(Messages.NaturalPreferencePageNaturalServer_10);
                    privateModeSuccess = false;
                }
                else if (textPrivateModeString.getText().length() > 0 && !Character.isLetter(textPrivateModeString.getText().charAt(0)))
                {
                    // An empty string passes this listener; performOk rejects it only while the
                    // customize entry is selected.
                    setErrorMessage(Messages.NaturalPreferencePageNaturalServer_11);
                    privateModeSuccess = false;
                }
                else
                {
                    setErrorMessage(null);
                }
                setValid(allFieldsValid());
            }
        });
        // Fires only on a selection made by the user; Combo.select, as used in performDefaults,
        // does not fire it, so performDefaults sets the same enable states itself.
        comboPrivateModePrefix.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Index 0 is the customize entry: only then can the string be edited. Its text is
                // kept and saved while the field is disabled.
                if (comboPrivateModePrefix.getSelectionIndex() == 0)
                {
                    textPrivateModeString.setEnabled(true);
                    labelPrivateModeString.setEnabled(true);
                }
                else
                {
                    textPrivateModeString.setEnabled(false);
                    labelPrivateModeString.setEnabled(false);
                }
            }
        });



        // Customized user name
        Group groupUserName;
        groupUserName = new Group(compositeOptions, SWT.NONE);
        groupUserName.setText(Messages.NaturalPreferencePageRootOptions_UserName);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.horizontalSpacing = 9;
        gridLayout.makeColumnsEqualWidth = false;
        groupUserName.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupUserName.setLayoutData(gridData);

        // Parent of the name field; its listener enables the field while it is selected.
        buttonUseCustomizedUserName = new Button(groupUserName, SWT.CHECK);
        buttonUseCustomizedUserName.setText(Messages.NaturalPreferencePageRootOptions_UseCustomizedUserName);
        buttonUseCustomizedUserName.setSelection(ps.getBoolean("use.customized.user.name"));
        buttonUseCustomizedUserName.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                toggleCustomizedUserName();
            }
        });
        textCustomizedUserName = new Text(groupUserName, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        textCustomizedUserName.setLayoutData(gridData);
        gridData.horizontalSpan = 1;
        textCustomizedUserName.setText(ps.getString("customized.user.name"));
        // At most eight characters can be typed into the user name.
        textCustomizedUserName.setTextLimit(8);
        textCustomizedUserName.setEnabled(buttonUseCustomizedUserName.getSelection());
        textCustomizedUserName.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent event)
            {
                event.doit = true;
                event.text = event.text.toUpperCase();
                for (int i=0; event.doit && i<event.text.length(); ++i)
                {
                    // Same rule as the private mode string: after upper-casing, each character
                    // must be a digit, A-Z, - or _.
                    event.doit = Character.isDigit(event.text.charAt(i)) || event.text.charAt(i)>='A' && event.text.charAt(i)<='Z' && event.text.charAt(i) != ' ' || event.text.charAt(i)=='-' || event.text.charAt(i)=='_';
                }
                if (event.doit)
                {
                    if (isValid())
                    {
                        setErrorMessage(null);
                    }
                }
                else
                {
                    // Like the private mode check, the message quotes the whole upper-cased
                    // insertion, with a different opening message part.
                    setErrorMessage(Messages.NaturalPreferencePageRootOptions_Error03 + event.text + Messages.NaturalPreferencePageNaturalServer_9);
                }
            }
        });
        textCustomizedUserName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent event)
            {
                userNameSuccess = true;
                // Only the first character is checked, and it must be a letter; an empty name
                // passes here, and performOk rejects it only while the checkbox is selected.
                if (textCustomizedUserName.getText().length() > 0 && !Character.isLetter(textCustomizedUserName.getText().charAt(0)))
                {
                    setErrorMessage(Messages.NaturalPreferencePageRootOptions_Error02);
                    userNameSuccess = false;
                }
                else
                {
                    setErrorMessage(null);
                }
                setValid(allFieldsValid());
            }
        });



        // secure storage
        Group groupSecurity;

        groupSecurity = new Group(compositeOptions, SWT.NONE);
        groupSecurity.setText(Messages.NaturalPreferencePageRootOptions_SecureStorage);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.horizontalSpacing = 40;
        gridLayout.makeColumnsEqualWidth = true;
        groupSecurity.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupSecurity.setLayoutData(gridData);

        // remove password on shutdown
        buttonRemovePasswordsOnShutDown = new Button(groupSecurity, SWT.CHECK);
        buttonRemovePasswordsOnShutDown.setText(Messages.NaturalPreferencePageRoot_RemovePwdsONShutDown);
        // Only control in the secure storage group, with no listener; its value is written in
        // performOk.
        buttonRemovePasswordsOnShutDown.setSelection(ps.getBoolean("sec.pwds.del.shutdown"));


        TabItem tabItemOptions = new TabItem(tabFolder, SWT.NONE);
        tabItemOptions.setText(Messages.NaturalPreferencePageRoot_Options);
        tabItemOptions.setControl(compositeOptions);

        // ------------ ----------- tab 5: Last msg
        Composite compositeLastMsg = new Composite(tabFolder, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeLastMsg.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeLastMsg.setLayoutData(gridData);

        TabItem tabItemLastMsg = new TabItem(tabFolder, SWT.NONE);
        tabItemLastMsg.setText(Messages.NaturalPreferencePageNaturalToolsLastMsg);
        tabItemLastMsg.setControl(compositeLastMsg);

        // Only control of the fifth tab; its selection is stored under natural.exec.lastmsg.
        buttonLastMsgRetrieve = new Button(compositeLastMsg, SWT.CHECK);
        buttonLastMsgRetrieve.setText(Messages.NaturalPreferencePageNaturalLastMsg_Retrieve);
        buttonLastMsgRetrieve.setSelection(ps.getBoolean("natural.exec.lastmsg"));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        buttonLastMsgRetrieve.setLayoutData(gridData);



        // context help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90110"); //$NON-NLS-1$

        // The returned composite holds the tab folder; the preference page shows it as its
        // contents.
        return compositeTop;
    }

    // active/inactive the options UserName
    private void toggleCustomizedUserName()
    {
        // The name field can be edited only while the checkbox is selected; its text is kept and
        // still saved while it is disabled.
        textCustomizedUserName.setEnabled(buttonUseCustomizedUserName.getSelection());
    }

    /**
     * Enables the new-line checkbox, the format label and the format field only while line number
     * references are replaced. It runs once after the Options widgets are built, from the replace
     * checkbox's listener, and in performDefaults after the defaults are set.
     */
    private void toggleLineNumberReferences()
    {
        buttonCreateLabelInNewLine.setEnabled(buttonReplaceLineNumberReferences.getSelection());
        labelLabelNameFormat.setEnabled(buttonReplaceLineNumberReferences.getSelection());
        textLabelNameFormat.setEnabled(buttonReplaceLineNumberReferences.getSelection());
    }

    /**
     * Nothing to prepare from the workbench: the store is attached in the constructor, and all
     * widgets are built in createContents.
     */
    public void init(IWorkbench workbench)
    {
    }

    /**
     * Recomputes the enable state of every dependent control on the Builder tab from the current
     * selections: the three scratch options follow scratching, the timestamp confirmation follows
     * the timestamp check, the two parse options follow syntax parsing, and the console options
     * follow console output. Button.setSelection does not fire selection events, so code that sets
     * selections, such as performDefaults, must call this itself.
     */
    private void toggleButtons()
    {
        buttonConfirmScratchingServerObjects.setEnabled(buttonScratchServerObjects.getSelection());
        buttonScratchServerObjectsPrivate.setEnabled(buttonScratchServerObjects.getSelection());
        buttonScratchServerObjectsShared.setEnabled(buttonScratchServerObjects.getSelection());
        buttonConfirmTimeStampConflict.setEnabled(buttonCheckTimeStamp.getSelection());
        buttonParseSyntaxAutomatically.setEnabled(buttonEnableSyntaxParsing.getSelection());
        buttonTerminateAfterFirstError.setEnabled(buttonEnableSyntaxParsing.getSelection());
        buttonConsoleOutputSummarized.setEnabled(buttonConsoleOutput.getSelection());
        buttonConsoleOutputLimited.setEnabled(buttonConsoleOutput.getSelection());
        // The buffer size needs both console output and the limited option; with console output
        // off it stays disabled even if limited is selected.
        labelConsoleOutputBufferSize.setEnabled(buttonConsoleOutput.getSelection() && buttonConsoleOutputLimited.getSelection());
        textConsoleOutputBufferSize.setEnabled(buttonConsoleOutput.getSelection() && buttonConsoleOutputLimited.getSelection());
    }

    /**
     * Loads every widget from the store's default values and writes nothing; the store only
     * changes in performOk. Setting a selection or a combo index from code fires none of the
     * selection listeners, so each block of selections is followed by the toggle method or enable
     * calls that those listeners would otherwise run.
     */
    @Override
    protected void performDefaults()
    {
        super.performDefaults();

        IPreferenceStore ps = getPreferenceStore();

        // Each widget is null-checked, so only widgets that createContents has made are touched.
        if (buttonBuildProjectsAutomatically != null)
        {
            buttonBuildProjectsAutomatically.setSelection(ps.getDefaultBoolean("builder.build.projects.automatically"));
        }
        if (buttonConsoleOutput != null)
        {
            buttonConsoleOutput.setSelection(ps.getDefaultBoolean("natural.console.output"));
        }
        if (buttonConsoleOutputSummarized != null)
        {
            buttonConsoleOutputSummarized.setSelection(ps.getDefaultBoolean("builder.console.output.summarized"));
        }
        if (buttonConsoleOutputLimited != null)
        {
            buttonConsoleOutputLimited.setSelection(ps.getDefaultBoolean("builder.console.output.limited"));
        }
        if (textConsoleOutputBufferSize != null)
        {
            // Setting the text fires the buffer size modify listener, which re-checks the default
            // size and updates bufferLimitSuccess and the page state.
            textConsoleOutputBufferSize.setText("" + ps.getDefaultString("builder.console.output.buffer.size"));
        }
        if (buttonScratchServerObjects != null)
        {
            buttonScratchServerObjects.setSelection(ps.getDefaultBoolean("builder.scratch.on.clean"));
        }
        if (buttonScratchServerObjectsShared != null)
        {
            buttonScratchServerObjectsShared.setSelection(ps.getDefaultBoolean("builder.scratch.on.clean.shared"));
        }
        if (buttonScratchServerObjectsPrivate != null)
        {
            buttonScratchServerObjectsPrivate.setSelection(ps.getDefaultBoolean("builder.scratch.on.clean.private"));
        }
        if (buttonConfirmScratchingServerObjects != null)
        {
            buttonConfirmScratchingServerObjects.setSelection(ps.getDefaultBoolean("builder.scratch.on.clean.confirm"));
        }
        if (buttonConfirmDeletingServerLibraries != null)
        {
            buttonConfirmDeletingServerLibraries.setSelection(ps.getDefaultBoolean("builder.delete.library.confirm"));
        }
        if (buttonConfirmDeletingPrivateLibraries != null)
        {
            buttonConfirmDeletingPrivateLibraries.setSelection(ps.getDefaultBoolean("builder.delete.private.library.confirm"));
        }
        if (buttonRebuildDependentObjects != null)
        {
            buttonRebuildDependentObjects.setSelection(ps.getDefaultBoolean("builder.rebuild.dependent.objects"));
        }
        if (buttonConfirmResetDecorators != null)
        {
            buttonConfirmResetDecorators.setSelection(ps.getDefaultBoolean("builder.reset.decorators.confirm"));
        }
        if (buttonEnableSyntaxParsing != null)
        {
            buttonEnableSyntaxParsing.setSelection(ps.getDefaultBoolean("builder.enable.syntax.parsing"));
        }
        if (buttonParseSyntaxAutomatically != null)
        {
            buttonParseSyntaxAutomatically.setSelection(ps.getDefaultBoolean("builder.parse.syntax.automatically"));
        }
        if (buttonTerminateAfterFirstError != null)
        {
            buttonTerminateAfterFirstError.setSelection(ps.getDefaultBoolean("builder.terminate.parse.after.first.error"));
        }
        if (buttonCheckTimeStamp != null)
        {
            buttonCheckTimeStamp.setSelection(ps.getDefaultBoolean("builder.check.timestamp"));
        }
        if (buttonConfirmTimeStampConflict != null)
        {
            buttonConfirmTimeStampConflict.setSelection(ps.getDefaultBoolean("builder.reset.timestamp.confirm"));
        }
        if (buttonPromptOnCompileErrors != null)
        {
            buttonPromptOnCompileErrors.setSelection(ps.getDefaultBoolean("builder.reset.prompt.on.compile.errors"));
        }
        if (buttonConfirmServerProcessingOfSelectedObjects != null)
        {
            buttonConfirmServerProcessingOfSelectedObjects.setSelection(ps.getDefaultBoolean("builder.server.process.selected.objects.confirm"));
        }
        if (buttonConfirmCancel != null)
        {
            buttonConfirmCancel.setSelection(ps.getDefaultBoolean("builder.reset.confirm.cancel"));
        }
        // Runs after all builder selections are set, so enable states follow the defaults,
        // including the buffer size field reset above.
        toggleButtons();

        if (textUpdateOnServerRepetitions != null)
        {
            // Fires the field's modify listener, which clears the error message through
            // updateStatus(null).
            textUpdateOnServerRepetitions.setText(ps.getDefaultString("builder.server.iterations"));
        }

        if (buttonRootFolderSupport != null)
        {
            buttonRootFolderSupport.setSelection(ps.getDefaultBoolean("natural.root.folder.support"));
        }
        if (buttonGroupByObjecttype != null)
        {
            buttonGroupByObjecttype.setSelection(ps.getDefaultBoolean("natural.group.by.object.type"));
        }
        if (buttonPropertiesAutoUpdateOnNaturalFileChange != null)
        {
            buttonPropertiesAutoUpdateOnNaturalFileChange.setSelection(ps.getDefaultBoolean("project.properties.auto.update.on.natural.file.change"));
        }

        if (comboHandlingOfMissingObjects != null)
        {
            // The default is an index into the three items, as with the stored value.
            comboHandlingOfMissingObjects.select(ps.getDefaultInt("parser.handle.missing.objects"));
        }
        if (buttonSupportOldInternalDataAreaFormat != null)
        {
            buttonSupportOldInternalDataAreaFormat.setSelection(ps.getDefaultBoolean("source.format.data.area.old"));
        }
        if (comboPrivateModePrefix != null)
        {
            comboPrivateModePrefix.select(ps.getDefaultInt("private.mode.prefix.type"));
        }
        if (textPrivateModeString != null)
        {
            // setText fires the string's modify listener, which re-checks the default value and
            // updates privateModeSuccess.
            textPrivateModeString.setText(ps.getDefaultString("private.mode.prefix.string"));
        }
        // Combo.select above did not fire the combo's listener, so the string label and field are
        // enabled here from the default index directly.
        if (textPrivateModeString != null && labelPrivateModeString != null)
        {
            textPrivateModeString.setEnabled(comboPrivateModePrefix.getSelectionIndex() == 0);
            labelPrivateModeString.setEnabled(comboPrivateModePrefix.getSelectionIndex() == 0);
        }
        if (buttonReplaceLineNumberReferences != null)
        {
            buttonReplaceLineNumberReferences.setSelection(ps.getDefaultBoolean("line.number.labels.replace"));
        }
        if (buttonCreateLabelInNewLine != null)
        {
            buttonCreateLabelInNewLine.setSelection(ps.getDefaultBoolean("line.number.labels.create.in.new.line"));
        }
        if (textLabelNameFormat != null)
        {
            // Fires the label name modify listener, which re-checks the default format and updates
            // labelNameSuccess.
            textLabelNameFormat.setText(ps.getDefaultString("line.number.labels.label.name.format"));
        }
        // Runs after the replace selection is set, so the dependent controls follow the default.
        toggleLineNumberReferences();

        if (buttonDeleteErrorMessagesOnServer != null)
        {
            buttonDeleteErrorMessagesOnServer.setSelection(ps.getDefaultBoolean("error.message.delete.on.server"));
        }

        if (buttonUseCustomizedUserName != null)
        {
            buttonUseCustomizedUserName.setSelection(ps.getDefaultBoolean("use.customized.user.name"));
        }
        if (textCustomizedUserName != null)
        {
            // Fires the user name modify listener, which re-checks the default name and updates
            // userNameSuccess.
            textCustomizedUserName.setText(ps.getDefaultString("customized.user.name"));
        }
        toggleCustomizedUserName();

        if (buttonRemovePasswordsOnShutDown != null)
        {
            buttonRemovePasswordsOnShutDown.setSelection(ps.getDefaultBoolean("sec.pwds.del.shutdown"));
        }

        // The build sequence tab gets the default sequence string; unlike the other widgets this
        // control is used without a null check.
        buildSequenceControl.setBuildSequence(ps.getDefaultString("builder.build.sequence"));

        if (buttonLastMsgRetrieve != null)
        {
           buttonLastMsgRetrieve.setSelection(ps.getDefaultBoolean("natural.exec.lastmsg"));
        }

    }

    /**
     * Runs when the user confirms the page. Two required-name checks come first; each returns
     * false with a message, which keeps the page open and writes nothing. Otherwise every widget
     * is written under the key it was loaded from, disabled ones included, and true is returned.
     */
    @Override
    public boolean performOk()
    {
        // With the customize entry selected, the private mode string must not be empty; the modify
        // listener lets an empty string through, so it is caught here.
        if (comboPrivateModePrefix.getSelectionIndex() == 0 && textPrivateModeString != null && textPrivateModeString.getText().length() == 0)
        {
            setErrorMessage(Messages.NaturalPreferencePageNaturalServer_12);
            return false;
        }
        // Likewise, a selected customized user name needs a non-empty name.
        if (buttonUseCustomizedUserName.getSelection() && textCustomizedUserName != null && textCustomizedUserName.getText().length() == 0)
        {
            setErrorMessage(Messages.NaturalPreferencePageRootOptions_Error01);
            return false;
        }

        IPreferenceStore ps = getPreferenceStore();
        if (buttonBuildProjectsAutomatically != null)
        {
            ps.setValue("builder.build.projects.automatically", buttonBuildProjectsAutomatically.getSelection());
        }
        if (buttonConsoleOutput != null)
        {
            ps.setValue("natural.console.output", buttonConsoleOutput.getSelection());
        }
        if (buttonConsoleOutputSummarized != null)
        {
            ps.setValue("builder.console.output.summarized", buttonConsoleOutputSummarized.getSelection());
        }
        if (buttonConsoleOutputLimited != null)
        {
            ps.setValue("builder.console.output.limited", buttonConsoleOutputLimited.getSelection());
        }
        if (textConsoleOutputBufferSize != null)
        {
            try
            {
                // A size between the two bounds always fits an int, since the maximum is one below
                // Integer.MAX_VALUE.
                ps.setValue("builder.console.output.buffer.size", Integer.parseInt(textConsoleOutputBufferSize.getText()));
            }
            catch (NumberFormatException e)
            {
                // A size that is not a number is not written, so the stored size stays as it was.
            }
        }
        if (buttonEnableSyntaxParsing != null)
        {
            ps.setValue("builder.enable.syntax.parsing", buttonEnableSyntaxParsing.getSelection());
        }
        if (buttonParseSyntaxAutomatically != null)
        {
            ps.setValue("builder.parse.syntax.automatically", buttonParseSyntaxAutomatically.getSelection());
        }
        if (buttonTerminateAfterFirstError != null)
        {
            ps.setValue("builder.terminate.parse.after.first.error", buttonTerminateAfterFirstError.getSelection());
        }
        if (buttonScratchServerObjects != null)
        {
            ps.setValue("builder.scratch.on.clean", buttonScratchServerObjects.getSelection());
        }
        if (buttonScratchServerObjectsShared != null)
        {
            ps.setValue("builder.scratch.on.clean.shared", buttonScratchServerObjectsShared.getSelection());
        }
        if (buttonScratchServerObjectsPrivate != null)
        {
            ps.setValue("builder.scratch.on.clean.private", buttonScratchServerObjectsPrivate.getSelection());
        }
        if (buttonConfirmScratchingServerObjects != null)
        {
            ps.setValue("builder.scratch.on.clean.confirm", buttonConfirmScratchingServerObjects.getSelection());
        }
        if (buttonConfirmDeletingServerLibraries != null)
        {
            ps.setValue("builder.delete.library.confirm", buttonConfirmDeletingServerLibraries.getSelection());
        }
        if (buttonConfirmDeletingPrivateLibraries != null)
        {
            ps.setValue("builder.delete.private.library.confirm", buttonConfirmDeletingPrivateLibraries.getSelection());
        }
        if (buttonRebuildDependentObjects != null)
        {
            ps.setValue("builder.rebuild.dependent.objects", buttonRebuildDependentObjects.getSelection());
        }

        if (textUpdateOnServerRepetitions != null)
        {
            // Stored as a string, matching the getString used to load it.
            ps.setValue("builder.server.iterations", textUpdateOnServerRepetitions.getText());
        }

        if (buttonConfirmResetDecorators != null)
        {
            ps.setValue("builder.reset.decorators.confirm", buttonConfirmResetDecorators.getSelection());
        }
        if (comboHandlingOfMissingObjects != null)
        {
            // Stores the item index, matching the getInt used to load it; the private mode prefix
            // type below is stored the same way.
            ps.setValue("parser.handle.missing.objects", comboHandlingOfMissingObjects.getSelectionIndex());
        }
        if (buttonRootFolderSupport != null)
        {
            ps.setValue("natural.root.folder.support", buttonRootFolderSupport.getSelection());
        }
        if (buttonGroupByObjecttype != null)
        {
            ps.setValue("natural.group.by.object.type", buttonGroupByObjecttype.getSelection());
        }
        if (buttonPropertiesAutoUpdateOnNaturalFileChange != null)
        {
            ps.setValue("project.properties.auto.update.on.natural.file.change", buttonPropertiesAutoUpdateOnNaturalFileChange.getSelection());
        }
        if (buttonSupportOldInternalDataAreaFormat != null)
        {
            ps.setValue("source.format.data.area.old", buttonSupportOldInternalDataAreaFormat.getSelection());
        }
        if (buttonCheckTimeStamp != null)
        {
            ps.setValue("builder.check.timestamp", buttonCheckTimeStamp.getSelection());
        }
        if (buttonConfirmTimeStampConflict != null)
        {
            ps.setValue("builder.reset.timestamp.confirm", buttonConfirmTimeStampConflict.getSelection());
        }
        if (buttonPromptOnCompileErrors != null)
        {
            ps.setValue("builder.reset.prompt.on.compile.errors", buttonPromptOnCompileErrors.getSelection());
        }
        if (buttonConfirmServerProcessingOfSelectedObjects != null)
        {
            ps.setValue("builder.server.process.selected.objects.confirm", buttonConfirmServerProcessingOfSelectedObjects.getSelection());
        }
        if (buttonConfirmCancel != null)
        {
            ps.setValue("builder.reset.confirm.cancel", buttonConfirmCancel.getSelection());
        }
        if (comboPrivateModePrefix != null)
        {
            // The index order of comboItems in createContents decides what each stored number
            // means.
            ps.setValue("private.mode.prefix.type", comboPrivateModePrefix.getSelectionIndex());
        }
        if (textPrivateModeString != null)
        {
            ps.setValue("private.mode.prefix.string", textPrivateModeString.getText());
        }
        if (buttonReplaceLineNumberReferences != null)
        {
            ps.setValue("line.number.labels.replace", buttonReplaceLineNumberReferences.getSelection());
        }
        if (buttonCreateLabelInNewLine != null)
        {
            ps.setValue("line.number.labels.create.in.new.line", buttonCreateLabelInNewLine.getSelection());
        }
        if (textLabelNameFormat != null)
        {
            ps.setValue("line.number.labels.label.name.format", textLabelNameFormat.getText());
        }
        if (buttonDeleteErrorMessagesOnServer != null)
        {
            ps.setValue("error.message.delete.on.server", buttonDeleteErrorMessagesOnServer.getSelection());
        }

        if (buttonUseCustomizedUserName != null)
        {
            ps.setValue("use.customized.user.name", buttonUseCustomizedUserName.getSelection());
        }
        if (textCustomizedUserName != null)
        {
            ps.setValue("customized.user.name", textCustomizedUserName.getText());
        }

        if (buttonRemovePasswordsOnShutDown != null)
        {
            ps.setValue("sec.pwds.del.shutdown", buttonRemovePasswordsOnShutDown.getSelection());
        }

        // The sequence is stored in whatever form getBuildSequenceChar returns it.
        if (buildSequenceControl != null)
        {
            ps.setValue("builder.build.sequence", buildSequenceControl.getBuildSequenceChar());
        }

        if (buttonLastMsgRetrieve != null)
        {
           ps.setValue("natural.exec.lastmsg", buttonLastMsgRetrieve.getSelection());
        }

        // Returning true tells the dialog that the values were accepted.
        return true;
    }

    /**
     * Updates the status line and the ok button according to the given status message.
     *
     * @param message
     *                The status message.
     */
    private void updateStatus(String message)
    {
       // Called by the repetitions field, the two console checkboxes and the buffer size listener;
       // the other checked fields set their message and validity directly.
       setErrorMessage(message);
       // The page is valid only when there is no message and no field is invalid.
       setValid(message == null && allFieldsValid());
 }

    /**
     * Returns whether every field with its own check currently holds a valid value.
     */
    private boolean allFieldsValid()
    {
        // Each flag is set only by its field's modify listener, which runs when the field is
        // edited or its text is set, as performDefaults and the console checkboxes do.
        return bufferLimitSuccess && labelNameSuccess && privateModeSuccess && userNameSuccess;
    }

}
