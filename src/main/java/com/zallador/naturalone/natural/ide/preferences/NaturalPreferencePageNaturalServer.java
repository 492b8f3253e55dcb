package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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
 * This class represents a preference page that is contributed to the Preferences dialog. It subclasses <samp>PreferencePage</samp> and
 * creates, restores and stores its widgets itself.
 * 
 * This page is used to edit settings for Natural Server view.
 * 
 */
public class NaturalPreferencePageNaturalServer extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Button to enable expanding Natural Server view on (re)connect.
     */
    private Button buttonExpandNaturalServerViewOnReconnect;
    
    /**
     * Button to enable displaying the replace messages in Natural Server view.
     */
    private Button buttonDisplayReplaceMessages;
    
    /**
     * Button to enable displaying the delete messages in Natural Server view.
     */
    private Button buttonDisplayDeleteMessages;
    
    /**
     * Button to enable refreshing Natural Server view automatically.
     */
    private Button buttonRefreshAutomatically;

    /**
     * Button to enable displaying reconnect problems in Natural Server view.
     */
    private Button buttonDisplayReconnectProblems;

    /**
     * Button to enable console output.
     */
    private Button buttonConsole;

    /**
     * Textfield for edit the Natural Server timeout value.
     */
    private Text textServerTimeout;

    /**
     * A {@link TabFolder} that contains the tab groups.
     */
    private TabFolder tabFolder;

    /**
     * Constructor of the NaturalPreferencePageNaturalServer is responsible for preloading the current preferences store.
     */
    public NaturalPreferencePageNaturalServer() {
        // Makes getPreferenceStore return the Natural store, which createContents, performDefaults
        // and performOk all read and write.
        setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    }

    /**
     * Creates the preference page contents.
     * 
     * @param parent The parent composite of the preference page.
     * @return The content of the preference page.
     */
    protected Control createContents(Composite parent) {
        final IPreferenceStore ps = getPreferenceStore();
        // Composite is the top parent
        Composite compositeTop = new Composite(parent, SWT.NONE);
        // one column layout for composite top
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        // Zero margins let the tab folder sit flush with the page area.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        compositeTop.setLayout(gridLayout);
        // GridData (span) for compositeTop
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeTop.setLayoutData(gridData);

        // A tab folder holds the Natural Server view tab and the timeout settings tab.
        tabFolder = new TabFolder(compositeTop, SWT.NONE);
        // GridData (span) for tabFolder
        gridData = new GridData(GridData.FILL_BOTH);
        tabFolder.setLayoutData(gridData);

        // compositeServerView represents the Natural Server view page
        Composite compositeServerView = new Composite(tabFolder, SWT.NONE);
        // one column layout for compositeServerView
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeServerView.setLayout(gridLayout);
        // GridData (span) for compositeServerView
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeServerView.setLayoutData(gridData);

        buttonExpandNaturalServerViewOnReconnect = new Button(compositeServerView, SWT.CHECK);
        buttonExpandNaturalServerViewOnReconnect.setText(Messages.NaturalPreferencePageNaturalServer_ExpandNaturalServerViewOnReconnect);
        // getBoolean yields false when a key has neither a value nor a default. These keys are
        // repeated in performDefaults and performOk and must stay identical in all three places.
        buttonExpandNaturalServerViewOnReconnect.setSelection(ps.getBoolean("ndv.server.view.expand1")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        buttonExpandNaturalServerViewOnReconnect.setLayoutData(gridData);

        buttonDisplayReplaceMessages = new Button(compositeServerView, SWT.CHECK);
        buttonDisplayReplaceMessages.setText(Messages.NaturalPreferencePageNaturalServer_DisplayReplaceMessages);
        buttonDisplayReplaceMessages.setSelection(ps.getBoolean("ndv.server.display.replace.messages")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        buttonDisplayReplaceMessages.setLayoutData(gridData);

        buttonDisplayDeleteMessages = new Button(compositeServerView, SWT.CHECK);
        buttonDisplayDeleteMessages.setText(Messages.NaturalPreferencePageNaturalServer_DisplayDeleteMessages);
        buttonDisplayDeleteMessages.setSelection(ps.getBoolean("ndv.server.display.delete.messages")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        buttonDisplayDeleteMessages.setLayoutData(gridData);
        
        buttonRefreshAutomatically = new Button(compositeServerView, SWT.CHECK);
        buttonRefreshAutomatically.setText(Messages.NaturalPreferencePageNaturalServer_RefreshAutomatically);
        buttonRefreshAutomatically.setSelection(ps.getBoolean("ndv.server.refresh.automatically")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonRefreshAutomatically.setLayoutData(gridData);
        
        buttonDisplayReconnectProblems = new Button(compositeServerView, SWT.CHECK);
        buttonDisplayReconnectProblems.setText(Messages.NaturalPreferencePageNaturalServer_DisplayReconnectProblems);
        buttonDisplayReconnectProblems.setSelection(ps.getBoolean("ndv.server.display.reconnect.problems")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonDisplayReconnectProblems.setLayoutData(gridData);
        
        buttonConsole = new Button(compositeServerView, SWT.CHECK);
        buttonConsole.setText(Messages.NaturalPreferencePageNaturalServer_Console);
        buttonConsole.setSelection(ps.getBoolean("ndv.server.console.output")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonConsole.setLayoutData(gridData);
        
        // TabItem for the Natural Server view settings
        final TabItem tabItemNaturalIO = new TabItem(tabFolder, SWT.NONE);
        // Tabs appear in creation order: the server view tab first, then the timeout tab.
        tabItemNaturalIO.setText(Messages.NaturalPreferencePageNaturalServer_1);
        tabItemNaturalIO.setControl(compositeServerView);

        // compositeSettings represents the Natural Server timeout settings
        Composite compositeSettings = new Composite(tabFolder, SWT.NONE);
        // one column layout for compositeSettings
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 9;
        compositeSettings.setLayout(gridLayout);
        // GridData (span) for compositeSettings
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeSettings.setLayoutData(gridData);
     
        // 'Timeout' group
        Group groupTimeout = new Group(compositeSettings, SWT.NONE);
        groupTimeout.setText(Messages.NaturalPreferencePageNaturalServer_Timeout);
        // gridLayout for groupTimeout
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        // Leaves 40 pixels between the label and the text field. Unequal columns let the field
        // take the remaining width.
        gridLayout.horizontalSpacing = 40;
        gridLayout.makeColumnsEqualWidth = false;
        groupTimeout.setLayout(gridLayout);
        // GridData (span) for groupTimeout
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        groupTimeout.setLayoutData(gridData);
        // label of the server timeout text field
        Label label = new Label(groupTimeout, SWT.LEFT);
        label.setText(Messages.NaturalPreferencePageNaturalServer_NaturalServerTimeout);
        // textfield for the server timeout
        textServerTimeout = new Text(groupTimeout, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        textServerTimeout.setLayoutData(gridData);
        // The stored value is set before both listeners are added, so it is shown as is, neither
        // filtered nor checked.
        textServerTimeout.setText(ps.getString("ndv.server.timeout1")); //$NON-NLS-1$
        // Ten digits allow up to 9999999999, which is above Integer.MAX_VALUE (2147483647). This
        // limit does not bound the value; the modify listener checks the range.
        textServerTimeout.setTextLimit(10);
        // allow only numerical input
        textServerTimeout.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // The verify listener sees only the inserted text. Anything that is not 1 to 10
                // digits is dropped whole, so pasting "12a" inserts nothing. A deletion arrives as
                // an empty string, is set to empty again, and still goes through.
                if (!e.text.matches("[0-9]{1,10}")) //$NON-NLS-1$
                    e.text = ""; //$NON-NLS-1$
            }
        });
        // validate user's input on timeout value 
        textServerTimeout.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    final String tStr = textServerTimeout.getText();
                    if (tStr.length() > 0) {
                        if (tStr.matches("[0-9]{1,10}")) //$NON-NLS-1$
                        {
                            try {
                                // the value must be in the positive integer range
                                Integer.parseInt(tStr);
                                // Only the error message changes here. The page's valid state is
                                // not touched, so performOk still stores whatever text the field
                                // holds.
                                setErrorMessage(null);
                            }
                            catch (NumberFormatException e2) {
                                setErrorMessage(Messages.NaturalPreferencePageNaturalServer_2);
                            }
                        } 
                        else {
                            // Typed or pasted text cannot reach this branch past the verify
                            // listener, but an unfiltered initial stored value can once the field
                            // is edited.
                            setErrorMessage(Messages.NaturalPreferencePageNaturalServer_3);
                        }
                    }
                    else {
                        // An empty field gets its own message. The digit pattern below would also
                        // reject it, but with a different text.
                        setErrorMessage(Messages.NaturalPreferencePageNaturalServer_4);
                    }
                }
        });

        // TabItem for the timeout settings
        final TabItem tabItemCharacterAssignments = new TabItem(tabFolder, SWT.NONE);
        tabItemCharacterAssignments.setText(Messages.NaturalPreferencePageNaturalServer_5);
        tabItemCharacterAssignments.setControl(compositeSettings);

        // add context help id
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90116"); //$NON-NLS-1$

        return compositeTop;
    }

    /**
     * {@inheritDoc}
     */
    public void init(IWorkbench workbench) {
        // not used
    }

    /**
     * Set the values of all elements to default in the preference page.
     */
    protected void performDefaults() {
        super.performDefaults();
        final IPreferenceStore ps = getPreferenceStore();
        // The widgets are null if the page content was never created. In that case no defaults are
        // applied, and performOk writes nothing.
        if (buttonExpandNaturalServerViewOnReconnect != null) {
            buttonExpandNaturalServerViewOnReconnect.setSelection(ps.getDefaultBoolean("ndv.server.view.expand1")); //$NON-NLS-1$
        }
        if (buttonDisplayReplaceMessages != null) {
            buttonDisplayReplaceMessages.setSelection(ps.getDefaultBoolean("ndv.server.display.replace.messages")); //$NON-NLS-1$
        }
        if (buttonDisplayDeleteMessages != null) {
            buttonDisplayDeleteMessages.setSelection(ps.getDefaultBoolean("ndv.server.display.delete.messages")); //$NON-NLS-1$
        }
        if (buttonRefreshAutomatically != null) {
            buttonRefreshAutomatically.setSelection(ps.getDefaultBoolean("ndv.server.refresh.automatically")); //$NON-NLS-1$
        }
        if (buttonDisplayReconnectProblems != null) {
            buttonDisplayReconnectProblems.setSelection(ps.getDefaultBoolean("ndv.server.display.reconnect.problems")); //$NON-NLS-1$
        }
        if (buttonConsole != null) {
            buttonConsole.setSelection(ps.getDefaultBoolean("ndv.server.console.output")); //$NON-NLS-1$
        }
        if (textServerTimeout != null) {
            // This resets only the field. The store keeps its value until performOk writes the
            // field's text.
            textServerTimeout.setText(ps.getDefaultString("ndv.server.timeout1")); //$NON-NLS-1$
        }
    }

    /**
     * The perform OK button action event handler. This is method stores the changed values of all widgets in the preference page.
     * 
     * @return true
     */
    public boolean performOk() {
        final IPreferenceStore ps = getPreferenceStore();
        if (buttonExpandNaturalServerViewOnReconnect != null) {
            ps.setValue("ndv.server.view.expand1", buttonExpandNaturalServerViewOnReconnect.getSelection()); //$NON-NLS-1$
        }
        if (buttonDisplayReplaceMessages != null) {
            ps.setValue("ndv.server.display.replace.messages", buttonDisplayReplaceMessages.getSelection()); //$NON-NLS-1$
        }
        if (buttonDisplayDeleteMessages != null) {
            ps.setValue("ndv.server.display.delete.messages", buttonDisplayDeleteMessages.getSelection()); //$NON-NLS-1$
        }
        if (buttonRefreshAutomatically != null) {
            ps.setValue("ndv.server.refresh.automatically", buttonRefreshAutomatically.getSelection()); //$NON-NLS-1$
        }
        if (buttonDisplayReconnectProblems != null) {
            ps.setValue("ndv.server.display.reconnect.problems", buttonDisplayReconnectProblems.getSelection()); //$NON-NLS-1$
        }
        if (buttonConsole != null) {
            ps.setValue("ndv.server.console.output", buttonConsole.getSelection()); //$NON-NLS-1$
        }
        if (textServerTimeout != null) {
            // The timeout is stored as the raw string and read back with getString, even when it
            // is empty or out of range.
            ps.setValue("ndv.server.timeout1", textServerTimeout.getText()); //$NON-NLS-1$
        }
        // Always returns true, so an error message shown for the timeout does not stop the store
        // from being written.
        return true;
    }
    
}
