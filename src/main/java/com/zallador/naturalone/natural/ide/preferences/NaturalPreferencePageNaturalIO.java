/*
 * Builds a workbench preference page with two tabs, "Runtime" and "Natural I/O", for connection
 * and runtime settings held in the preference store from NaturalPreferenceContext. createContents
 * loads each store key into a widget and wires listeners that filter keystrokes, report range
 * errors through the page's single error message, reset the application name, and enable or
 * disable server controls through handleEnableWidgets. performDefaults copies the store's default
 * values into the widgets, and performOk writes the widget values back to the same keys. The
 * widgets exist only after createContents has run, so both of those methods check every field for
 * null first.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.execution.internal.LaunchAttributes;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * 
 * Defines the Natural preference page for a Natural I/O connection
 * 
 */
public class NaturalPreferencePageNaturalIO extends PreferencePage implements IWorkbenchPreferencePage
{
    private Text textHostName; // Name/address of a application server, on which the Natural NWO server is running
    private Text textPortNumber; // Port number, where the Natural NWO server is listening on.
    private Text textAppName;
    /**
     * When checked, handleEnableWidgets disables the server group controls. Its state is saved
     * under "runtime.default.configuration".
     */
    private Button buttonUseDefaultConfiguration;
    /**
     * Read-only combo. Its selection index, not its text, is stored as the int
     * "runtime.application.server.type", and indexes 0 and 1 follow the order of comboItems in
     * createContents.
     */
    private Combo comboServerType;
    private Label labelHostName;
    private Label labelPortNumber;
    private Label labelAppName;
    /**
     * Saved as true only when the box is both enabled and checked; see performOk.
     */
    private Button buttonAutoskip;
    private Label labelServerType;
    /**
     * Holds the server type, host, port and application name rows. handleEnableWidgets enables or
     * disables it together with each of those controls.
     */
    private Group group1;

    /**
     * Holds both tab pages. Each page composite is created with this folder as its parent, which
     * SWT requires before TabItem.setControl can show it.
     */
    private TabFolder tabFolder;

    /**
     * Accepts digits only, at most five, and is stored as the string "natural.io.port".
     */
    private Text textNaturalIOPort;

    /**
     * Accepts digits only, at most ten, and is stored as the string "natural.io.timeout". Values
     * are accepted up to Integer.MAX_VALUE.
     */
    private Text textNaturalIOTimeout;

    /**
     * Create the preference page contributions
     */
    public NaturalPreferencePageNaturalIO()
    {
        // Set here, before createContents runs, so every getPreferenceStore call in this page
        // reads and writes the store from NaturalPreferenceContext.
        setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    }

    /**
     * Create the preference page. Whenever the buttonUseDefaultConfiguration becomes selected the server related fields
     * will get deactivated.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // ps is only read in this method; writing happens in performOk. Each widget below is
        // filled from its store key now, so the page shows the saved values when it first opens.
        final IPreferenceStore ps = getPreferenceStore();

        // The top composite has one column holding the tab folder, and its zero margins keep the
        // folder aligned with the page edges.
        final Composite compositeTop = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.verticalSpacing = 9;
        compositeTop.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeTop.setLayoutData(gridData);

        tabFolder = new TabFolder(compositeTop, SWT.NONE);

        gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL);
        tabFolder.setLayoutData(gridData);

        // Control pane 'Runtime'
        Composite compositeRuntime = new Composite(tabFolder, SWT.NONE);
        // The Runtime tab uses one column, so the link, the check box, the group and the autoskip
        // box stack in creation order.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeRuntime.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeRuntime.setLayoutData(gridData);

        final Link link = new Link(compositeRuntime, SWT.NONE);
        final String target = "org.eclipse.ui.browser.preferencePage"; //$NON-NLS-1$
        link.setText(Messages.NaturalPreferencePageNaturalIO_LinkToBrowserSettings);
        // Selecting the link asks PreferencesUtil for a preference dialog on the page whose id is
        // in target. Passing null gives no filter of displayed pages and no data.
        link.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                PreferencesUtil.createPreferenceDialogOn(link.getShell(), target, null, null);
            }
        });
        link.setToolTipText(Messages.NaturalPreferencePageNaturalIOr_ShowSharedPreferences);

        this.buttonUseDefaultConfiguration = new Button(compositeRuntime, SWT.CHECK);
        this.buttonUseDefaultConfiguration.setText(Messages.NaturalPreferencePageLaunchConfiguration_UseDefaultConfiguration);
        // getBoolean returns false when the key has neither a value nor a default, so the box then
        // starts cleared.
        this.buttonUseDefaultConfiguration.setSelection(ps.getBoolean("runtime.default.configuration")); //$NON-NLS-1$

        gridData = new GridData();
        gridData.horizontalSpan = 1;
        this.buttonUseDefaultConfiguration.setLayoutData(gridData);
        // Both the normal and the default-selection event rerun handleEnableWidgets with the
        // current combo index, so toggling the box enables or disables the server controls at
        // once.
        this.buttonUseDefaultConfiguration.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                handleEnableWidgets(NaturalPreferencePageNaturalIO.this.buttonUseDefaultConfiguration.getSelection(),
                        NaturalPreferencePageNaturalIO.this.comboServerType.getSelectionIndex());
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleEnableWidgets(NaturalPreferencePageNaturalIO.this.buttonUseDefaultConfiguration.getSelection(),
                        NaturalPreferencePageNaturalIO.this.comboServerType.getSelectionIndex());
            }
        });

        group1 = new Group(compositeRuntime, SWT.NONE);
        group1.setText(Messages.NaturalPreferencePageLaunchConfiguration_ApplicationWebServer);
        gridLayout = new GridLayout();
        // With two columns, each label and the control created right after it share a row, so the
        // creation order of the widgets below fixes the layout.
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = false;
        group1.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        group1.setLayoutData(gridData);

        labelServerType = new Label(group1, SWT.NONE);
        labelServerType.setText(Messages.NaturalPreferencePageLaunchConfiguration_ServerType);

        final String[] comboItems = {
                Messages.NaturalPreferencePageLaunchConfiguration_NaturalForAjaxOnAJ2EEApplicationServer,
                Messages.NaturalPreferencePageLaunchConfiguration_WebIOInterfaceClientOnAJ2EEApplicationServer };

        this.comboServerType = new Combo(group1, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.comboServerType.setItems(comboItems);
        // If the stored int is not 0 or 1, Combo.select ignores it and getSelectionIndex returns
        // -1. handleEnableWidgets treats that like index 1 for the application name and autoskip.
        // A missing key gives getInt 0, which selects the first item.
        this.comboServerType.select(ps.getInt("runtime.application.server.type")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        this.comboServerType.setLayoutData(gridData);
        // On selection, this refreshes enablement and overwrites the application name text with a
        // fixed value for the chosen server type, replacing any name the user typed.
        this.comboServerType.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                handleEnableWidgets(NaturalPreferencePageNaturalIO.this.buttonUseDefaultConfiguration.getSelection(),
                        NaturalPreferencePageNaturalIO.this.comboServerType.getSelectionIndex());
                // The default-selection path picks the name by comparing the combo text with the
                // LaunchAttributes.SERVER_TYPES entry at ID_NWO_J2EE. widgetSelected below picks
                // it by index instead.
                if (NaturalPreferencePageNaturalIO.this.comboServerType.getText().equals(LaunchAttributes.SERVER_TYPES[LaunchAttributes.ID_NWO_J2EE]))
                {
                    NaturalPreferencePageNaturalIO.this.textAppName.setText("natuniweb");
                }
                else
                {
                    NaturalPreferencePageNaturalIO.this.textAppName.setText("cisnatural");
                }
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleEnableWidgets(NaturalPreferencePageNaturalIO.this.buttonUseDefaultConfiguration.getSelection(),
                        NaturalPreferencePageNaturalIO.this.comboServerType.getSelectionIndex());
                // Index 1 sets "natuniweb" and index 0 sets "cisnatural"; only index 0 leaves the
                // field editable. Example: choosing the second item disables textAppName and fills
                // it with "natuniweb".
                if (NaturalPreferencePageNaturalIO.this.comboServerType.getSelectionIndex() == 1)
                {
                    NaturalPreferencePageNaturalIO.this.textAppName.setText("natuniweb");
                }
                else
                {
                    NaturalPreferencePageNaturalIO.this.textAppName.setText("cisnatural");
                }
            }
        });

        this.labelHostName = new Label(group1, SWT.NONE);
        this.labelHostName.setText(Messages.NaturalPreferencePageLaunchConfiguration_HostName);
        this.textHostName = new Text(group1, SWT.BORDER);
        final GridData gridData_textHostName = new GridData(GridData.FILL_HORIZONTAL);
        this.textHostName.setLayoutData(gridData_textHostName);
        this.textHostName.setText(ps.getString("natural.io.appserver.host")); //$NON-NLS-1$

        this.labelPortNumber = new Label(group1, SWT.NONE);
        this.labelPortNumber.setText(Messages.NaturalPreferencePageLaunchConfiguration_PortNumber);
        this.textPortNumber = new Text(group1, SWT.BORDER);
        final GridData gridData_textPortNumber = new GridData(GridData.FILL_HORIZONTAL);
        // A widthHint of 100 pixels sets the preferred width, while FILL_HORIZONTAL still lets the
        // field stretch with its column.
        gridData_textPortNumber.widthHint = 100;
        this.textPortNumber.setLayoutData(gridData_textPortNumber);
        this.textPortNumber.setText(ps.getString("natural.io.appserver.port")); //$NON-NLS-1$
        // The five-character limit matches the largest port, 65535, and the {1,5} pattern used in
        // both listeners.
        this.textPortNumber.setTextLimit(5);

        // Runs before each insertion, where e.text holds the inserted text. A paste is dropped
        // whole if any character is not a digit: "80a" inserts nothing, while "8080" goes in.
        // Deletions carry empty text, fail the pattern and are given empty text again, so they
        // still delete.
        this.textPortNumber.addVerifyListener(new VerifyListener()
        {
            @Override
            public void verifyText(VerifyEvent e)
            {
                if (!e.text.matches("[0-9]{1,5}")) //$NON-NLS-1$
                    // only numerics are allowed
                    e.text = ""; //$NON-NLS-1$

            }
        });

        // Runs after every change of the field text, including setText from performDefaults, and
        // checks the whole value. Example: "8080" clears the error, "70000" matches the pattern
        // but exceeds 65535 and sets the error, and an empty field sets it too.
        this.textPortNumber.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                String tStr = textPortNumber.getText();
                if (tStr.length() > 0)
                {
                    if (tStr.matches("[0-9]{1,5}")) //$NON-NLS-1$
                    {
                        // onlynumerics are allowed
                        try
                        {
                            int intPort = Integer.parseInt(tStr);
                            if (intPort <= 65535)
                            {
                                // The page has one error message shared with the other numeric
                                // fields, so a valid value here also clears an error raised by
                                // another field.
                                setErrorMessage(null);
                            }
                            else
                            {
                                setErrorMessage("Port number is not in range 0 - 65535");
                                return;
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            setErrorMessage("Port number is not in range 0 - 65535");
                            return;
                        }
                    }
                    else
                    {
                        setErrorMessage("Port number is not in range 0 - 65535");

                    }

                }
                else
                {
                    setErrorMessage("Port number is not in range 0 - 65535");

                }

            }
        });

        this.labelAppName = new Label(group1, SWT.NONE);
        this.labelAppName.setText(Messages.NaturalPreferencePageLaunchConfiguration_ApplicationName);
        this.textAppName = new Text(group1, SWT.BORDER);
        final GridData gridData_TextAppName = new GridData(GridData.FILL_HORIZONTAL);
        this.textAppName.setLayoutData(gridData_TextAppName);
        // Filled from the store; a later combo selection overwrites it with the fixed names above.
        this.textAppName.setText(ps.getString("runtime.applicationname")); //$NON-NLS-1$

        this.buttonAutoskip = new Button(compositeRuntime, SWT.CHECK);
        this.buttonAutoskip.setText(Messages.NaturalPreferencePageLaunchConfiguration_NwoAutoskip);
        // The stored value is shown even when handleEnableWidgets disables the box, but performOk
        // then saves false.
        this.buttonAutoskip.setSelection(ps.getBoolean("natural.io.input.autoskip")); //$NON-NLS-1$

        gridData = new GridData();
        gridData.horizontalSpan = 1;
        this.buttonAutoskip.setLayoutData(gridData);

        // Programmatic select and setSelection above fire no selection events, so enablement is
        // applied once here to match the loaded values.
        handleEnableWidgets(this.buttonUseDefaultConfiguration.getSelection(), this.comboServerType.getSelectionIndex());

        // first page
        final TabItem tabItemNaturalIO = new TabItem(tabFolder, SWT.NONE);
        tabItemNaturalIO.setText("Runtime"); //$NON-NLS-1$
        // Tab items appear in creation order, so Runtime is the first tab.
        tabItemNaturalIO.setControl(compositeRuntime);

        // 2nd page
        final Composite compositeIO = new Composite(tabFolder, SWT.NONE);
        // The second tab page is a wrapped label above a two-column composite of label and text
        // pairs.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeIO.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeIO.setLayoutData(gridData);

        Label label = new Label(compositeIO, SWT.WRAP);
        // The label text is ten message parts joined in order.
        label.setText(Messages.NaturalPreferencePageNaturalIO_0 + Messages.NaturalPreferencePageNaturalIO_1 + Messages.NaturalPreferencePageNaturalIO_2 + Messages.NaturalPreferencePageNaturalIO_3 + Messages.NaturalPreferencePageNaturalIO_4 + Messages.NaturalPreferencePageNaturalIO_5 + Messages.NaturalPreferencePageNaturalIO_6 + Messages.NaturalPreferencePageNaturalIO_7 + Messages.NaturalPreferencePageNaturalIO_8 + Messages.NaturalPreferencePageNaturalIO_9);

        // Zero margins align the inner label and text rows with the wrapped label above.
        final Composite composite2 = new Composite(compositeIO, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        composite2.setLayout(gridLayout);
        composite2.setLayoutData(gridData);

        
        
        label = new Label(composite2, SWT.LEFT);
        label.setText(Messages.NaturalPreferencePageNaturalIO_NaturalIOPort);
        this.textNaturalIOPort = new Text(composite2, SWT.BORDER);
        final GridData gridData_textNaturalIOPort = new GridData(GridData.FILL_HORIZONTAL);
        this.textNaturalIOPort.setLayoutData(gridData_textNaturalIOPort);
        // Uses the same input rules as textPortNumber: at most five digits, checked against 65535
        // on each change, sharing the same page error message.
        this.textNaturalIOPort.setText(ps.getString("natural.io.port")); //$NON-NLS-1$
        this.textNaturalIOPort.setTextLimit(5);

        // Same filtering as the application server port: any insertion containing a non-digit is
        // dropped whole.
        this.textNaturalIOPort.addVerifyListener(new VerifyListener()
        {
            @Override
            public void verifyText(VerifyEvent e)
            {
                if (!e.text.matches("[0-9]{1,5}")) //$NON-NLS-1$
                    // only numerics are allowed
                    e.text = ""; //$NON-NLS-1$

            }
        });

        this.textNaturalIOPort.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                String tStr = textNaturalIOPort.getText();
                if (tStr.length() > 0)
                {
                    if (tStr.matches("[0-9]{1,5}")) //$NON-NLS-1$
                    {
                        // onlynumerics are allowed
                        try
                        {
                            int intPort = Integer.parseInt(tStr);
                            // Example: "65535" clears the error and "65536" sets it. The return
                            // only leaves the listener early.
                            if (intPort <= 65535)
                            {
                                setErrorMessage(null);
                            }
                            else
                            {
                                setErrorMessage("Port number is not in range 0 - 65535");
                                return;
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            setErrorMessage("Port number is not in range 0 - 65535");
                            return;
                        }
                    }
                    else
                    {
                        setErrorMessage("Port number is not in range 0 - 65535");

                    }

                }
                else
                {
                    setErrorMessage("Port number is not in range 0 - 65535");

                }

            }
        });

        
        
        label = new Label(composite2, SWT.LEFT);
        label.setText(Messages.NaturalPreferencePageNaturalIO_NaturalIOTimeout);
        this.textNaturalIOTimeout = new Text(composite2, SWT.BORDER);
        final GridData gridData_textNaturalIOTimout = new GridData(GridData.FILL_HORIZONTAL);
        this.textNaturalIOTimeout.setLayoutData(gridData_textNaturalIOTimout);
        System.out.println(ps.getInt("natural.io.timeout")); //$NON-NLS-1$
        // The value is loaded as a string, so the saved digits show exactly as typed.
        this.textNaturalIOTimeout.setText(ps.getString("natural.io.timeout")); //$NON-NLS-1$
        // Ten characters allow every value up to 2147483647, but also larger ten-digit numbers,
        // which the modify listener rejects.
        this.textNaturalIOTimeout.setTextLimit(10);

        this.textNaturalIOTimeout.addVerifyListener(new VerifyListener()
        {
            @Override
            public void verifyText(VerifyEvent e)
            {
                // Same whole-insertion filter as the port fields, allowing up to ten digits.
                if (!e.text.matches("[0-9]{1,10}")) //$NON-NLS-1$
                    // only numerics are allowed
                    e.text = ""; //$NON-NLS-1$

            }
        });

        // Checks the full timeout text after every change. "30" clears the error; "2147483648"
        // matches the pattern but makes parseInt throw, which sets the error. An empty field sets
        // the error as well.
        this.textNaturalIOTimeout.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                String tStr = textNaturalIOTimeout.getText();
                if (tStr.length() > 0)
                {
                    if (tStr.matches("[0-9]{1,10}")) //$NON-NLS-1$
                    {
                        // onlynumerics are allowed
                        try
                        {
                            // values above Integer.MAX_VALUE are rejected
                            Integer.parseInt(tStr);
                            setErrorMessage(null);
                        }
                        catch (NumberFormatException nfe)
                        {
                            setErrorMessage("Server timeout is not in range 0 - 2147483647");
                            return;
                        }
                    }
                    else
                    {
                        setErrorMessage("Server timeout is not in range 0 - 2147483647");

                    }

                }
                else
                {
                    setErrorMessage("Server timeout is not in range 0 - 2147483647");

                }

            }
        });

        
        // tab 2
        final TabItem tabItemCharacterAssignments = new TabItem(tabFolder, SWT.NONE);
        // The second tab is shown after Runtime.
        tabItemCharacterAssignments.setText("Natural I/O");
        tabItemCharacterAssignments.setControl(compositeIO);

        // Attaches the help context id to this page's control so the workbench help system can
        // offer it for the page.
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90115"); //$NON-NLS-1$
        // The top composite is returned as the page body, with the tab folder inside it carrying
        // both pages.
        return compositeTop;
    }

    /**
     * Enables and/or disables the server related controls of this page.
     * 
     * @param useDefaultConfigEnabled If true all controls related to server setting will be disabled.
     * @param serverTypeIndex The selected server type; the application name is only editable for index 0.
     */
    protected void handleEnableWidgets(boolean useDefaultConfigEnabled, int serverTypeIndex)
    {
        // The group controls follow the check box inversely. With the box checked and index 1, all
        // of them are disabled but autoskip is enabled. With the box cleared and index 1, only the
        // application name and autoskip are disabled.
        this.group1.setEnabled(!useDefaultConfigEnabled);
        this.labelServerType.setEnabled(!useDefaultConfigEnabled);
        this.comboServerType.setEnabled(!useDefaultConfigEnabled);
        this.labelHostName.setEnabled(!useDefaultConfigEnabled);
        this.textHostName.setEnabled(!useDefaultConfigEnabled);
        this.labelPortNumber.setEnabled(!useDefaultConfigEnabled);
        this.textPortNumber.setEnabled(!useDefaultConfigEnabled);
        // The application name is editable only with explicit configuration and index 0. Any other
        // index, including -1, disables it.
        this.labelAppName.setEnabled(!useDefaultConfigEnabled && serverTypeIndex == 0);
        this.textAppName.setEnabled(!useDefaultConfigEnabled && serverTypeIndex == 0);
        // Unlike the others, autoskip uses an OR: it is enabled whenever the default configuration
        // is used or the server type is index 0.
        this.buttonAutoskip.setEnabled(useDefaultConfigEnabled || serverTypeIndex == 0);
    }

    /**
     * Nothing is taken from the workbench, because the store is set in the constructor.
     */
    @Override
    public void init(IWorkbench workbench)
    {
    }

    /**
     * Restores the default values from the preference store for all controls in this page.
     */
    @Override
    protected void performDefaults()
    {
        // The superclass restores its defaults first, then each widget is overwritten with
        // getDefault values. The store's current values stay untouched until performOk.
        super.performDefaults();
        final IPreferenceStore ps = getPreferenceStore();

        // Fields are null if the page was never shown, since only createContents creates them.
        if (this.comboServerType != null)
        {
            // Combo.select fires no selection event, so the listener does not reset the
            // application name; it is set from its own default below.
            this.comboServerType.select(ps.getDefaultInt("runtime.application.server.type")); //$NON-NLS-1$
        }
        if (this.textHostName != null)
        {
            this.textHostName.setText(ps.getDefaultString("natural.io.appserver.host")); //$NON-NLS-1$
        }
        if (this.textPortNumber != null)
        {
            this.textPortNumber.setText(ps.getDefaultString("natural.io.appserver.port")); //$NON-NLS-1$
        }
        if (this.textAppName != null)
        {
            this.textAppName.setText(ps.getDefaultString("runtime.applicationname")); //$NON-NLS-1$
        }
        if (this.buttonAutoskip != null)
        {
            this.buttonAutoskip.setSelection(ps.getDefaultBoolean("natural.io.input.autoskip")); //$NON-NLS-1$
        }
        if (this.buttonUseDefaultConfiguration != null)
        {
            this.buttonUseDefaultConfiguration
                    .setSelection(ps.getDefaultBoolean("runtime.default.configuration")); //$NON-NLS-1$
            if (this.comboServerType != null)
            {
                // Needs both widgets, because enablement depends on the check box and the combo
                // index. It runs after both hold their defaults, so the controls match them.
                handleEnableWidgets(this.buttonUseDefaultConfiguration.getSelection(), this.comboServerType.getSelectionIndex());
            }
        }
        if (this.textNaturalIOPort != null)
        {
            // setText triggers the modify listeners, so an empty or out-of-range default shows the
            // error message at once.
            this.textNaturalIOPort.setText(ps.getDefaultString("natural.io.port")); //$NON-NLS-1$
        }
        if (this.textNaturalIOTimeout != null)
        {
            this.textNaturalIOTimeout.setText(ps.getDefaultString("natural.io.timeout")); //$NON-NLS-1$
        }

    }

    /**
     * Saves all values of this page to the preference store.
     * 
     * @return always true at this time.
     */
    @Override
    public boolean performOk()
    {

        // Writes each key from its widget. An error message set by the listeners does not stop
        // this, so the port and timeout texts are saved as typed, even when empty.
        final IPreferenceStore ps = getPreferenceStore();

        if (this.buttonUseDefaultConfiguration != null)
        {
            ps.setValue("runtime.default.configuration", //$NON-NLS-1$
                    this.buttonUseDefaultConfiguration.getSelection());
        }

        if (this.comboServerType != null)
        {
            // Stores the index, which is -1 when nothing is selected.
            ps.setValue("runtime.application.server.type", //$NON-NLS-1$
                    this.comboServerType.getSelectionIndex());
        }
        if (this.textHostName != null)
        {
            ps.setValue("natural.io.appserver.host", this.textHostName.getText()); //$NON-NLS-1$
        }
        if (this.textPortNumber != null)
        {
            ps.setValue("natural.io.appserver.port", this.textPortNumber.getText()); //$NON-NLS-1$
        }
        if (this.textAppName != null)
        {
            ps.setValue("runtime.applicationname", this.textAppName.getText()); //$NON-NLS-1$
        }

        if (this.buttonAutoskip != null)
        {
            // A disabled box is saved as false whatever its check mark. With the default
            // configuration cleared and server index 1, autoskip is stored as false.
            ps.setValue("natural.io.input.autoskip", //$NON-NLS-1$
                    this.buttonAutoskip.getEnabled() && this.buttonAutoskip.getSelection());
        }
        
        if (this.textNaturalIOPort != null)
        {
            ps.setValue("natural.io.port", this.textNaturalIOPort.getText()); //$NON-NLS-1$
        }

        if (this.textNaturalIOTimeout != null)
        {
            ps.setValue("natural.io.timeout", this.textNaturalIOTimeout.getText()); //$NON-NLS-1$
        }
        
        // Every path returns true, so the values are accepted whatever error message the page
        // shows.
        return true;
    }
}
