/*
 * Builds a project property page that chooses where a project's Natural code runs: the locally
 * installed runtime or a remote server. The page edits host, port, session parameters,
 * credentials, SSL and OpenID Connect settings, and the processing loop limit (LT). setElement
 * reads the stored settings into a local value set and a remote value set, and createContents
 * builds the widgets from them. Modify and selection listeners then set per-field change flags and
 * validate as the user types. On OK, performOk validates, opens a fresh server connection from the
 * field values, compares the old and new server's security state and asks the user how to carry it
 * over, then persists the changed settings; while open, the page also refreshes its fields on the
 * UI thread when properties change elsewhere.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectConnectionPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectParserPropertiesChangedListener;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.common.tools.internal.Environment;
import com.zallador.naturalone.natural.common.ui.internal.GroupSSLSecurity;
import com.zallador.naturalone.natural.ide.dialogs.MessageProjectSecurityChangeDialog;
import com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties;
import com.zallador.naturalone.natural.ide.properties.Messages;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The page is both the editor and a listener: it registers for connection and parser property
 * events while its contents exist, drops those registrations for the duration of a save in
 * performOk, and removes them in dispose. Most state lives in the fields below and is shared
 * between the widget listeners, the validation methods and the code that persists settings.
 */
public class PropertiesConnection extends AbstractProjectProperties implements INaturalProjectConnectionPropertiesChangedListener, INaturalProjectParserPropertiesChangedListener {

    /**
     * Text fields are filled from stored values before their modify listeners are attached, so
     * only later setText calls or user edits mark the page as changed.
     */
    private Text textHost;
    private Text textPort;
    private Text textSessParm;
    private Text textUserId;
    private Text textPassword;
    private Text textServerType;

    private Text txtLt;

    private Label textHostLabel;
    private Label textPortLabel;
    private Label textServerLabel;

    private Label labelLt;

    /**
     * Set in setElement only when a project is present; its isInstalled result decides whether the
     * local runtime radio buttons are shown at all.
     */
    private NaturalDevelopmentServer naturalDevelopmentServer;
    /**
     * Holds the message from the last failed connect in getNaturalServerConnnection, or null after
     * a successful one; errorMessageType records whether it is shown as a warning or an error.
     */
    private String                   errorMessage;

    /**
     * These are the two value sets behind the radio buttons: the local set comes from the
     * development server, the remote set from the project's stored connection. Selecting a radio
     * button copies one set into the fields, and labelNaturalServerChanged writes the fields back
     * into the remote set when the server button loses its selection.
     */
    private String                      stringLocalHost;
    private String                      stringRemoteHost;
    private String                      stringLocalPort;
    private String                      stringRemotePort;

    /**
     * SSL and OpenID Connect state of the remote value set, put back into the security group when
     * the server button is selected again.
     */
    private boolean                     isRemoteSsl;
    private boolean                     isOidcActive;
    private GroupSSLSecurity            groupSecurity;
    
    // backup of the user ID / password if the OIDC is enabled/disabled (avoid to overwrite them)
    private String                      userIdOidcBackup;
    private String                      passwordOidcBackup;

    /**
     * Server type strings and Natural versions for each value set; natVers is the version that
     * belongs to the fields currently shown, and it is the value applyProjectProperties stores.
     */
    private String                      stringLocalType;
    private String                      stringRemoteType;
    private int                         natVers;
    private int                         natRemoteVers;
    private int                         natLocalVers;
    private int                         errorMessageType;

    /**
     * Both stay null when the local runtime is not installed, because createGroupServerSelection
     * then shows a label instead of radio buttons.
     */
    private Button                      buttonNaturalRuntime;
    private Button                      buttonNaturalServer;
    /**
     * isDialogChanged gates all work in performOk and forces getNaturalServerConnnection to
     * rebuild its connection. The is*Changed flags choose which settings applyProjectProperties
     * writes, and each flag is cleared there once its setting is handled.
     */
    private boolean                     isDialogChanged;
    private boolean                     buttonSslChanged;
    private boolean                     isUserChanged;
    private boolean                     isPassWordChanged;
    private boolean                     isHostChanged;
    private boolean                     isPortChanged;
    private boolean                     isSessParmChanged;
    private boolean                     isLtChanged;
    /**
     * isNaturalRuntimeInstalled starts as true and is replaced in setElement; isNaturalRuntimeUsed
     * becomes true when the project's stored native port is 0.
     */
    private boolean                     isNaturalRuntimeInstalled;
    private boolean                     isNaturalRuntimeUsed;
    private boolean                     showLocalServerButton;
    private Combo                       comboNaturalServer;
    private Group                       groupConnection;

    /**
     * Parallel arrays built by setListOfNaturalServer: combo entry k shows listNaturalServer[k],
     * and listNaturalServerIndex[k] is the position of that connection in the connection pool.
     */
    private String[]                    listNaturalServer;
    private Integer[]                   listNaturalServerIndex;

    /**
     * Security state of the newly chosen server, measured in performOk and compared with the
     * project's stored security flag by handleSecurityChange and doServerChange.
     */
    private boolean                     newServerIsSecured;

    /**
     * Set only by the prepare* confirmation dialogs and read by the change* methods. performOk
     * resets both to false first, so without a connected server no security change is applied.
     */
    private boolean                     updateLibraryProperties;
    private boolean                     updateProjectSecurityStatus;

    /**
     * Connection built from the field values and cached across calls until the page changes again;
     * it is closed in dispose.
     */
    private INaturalServer              naturalServer;

    /**
     * True when the connection pool held any entry as the list was built; this flag alone controls
     * whether the server combo is enabled.
     */
    private boolean                     connectionPoolPopulated;

    /**
     * Texts offered as actions in the security change dialogs.
     */
    private static final String sAddLibraryProperties    = "Add properties to all Natural libraries with the security settings from the server";
    private static final String sRemoveLibraryProperties = "Remove the security properties from all Natural libraries";
    private static final String sUpdateLibraryProperties = "Update the properties of all Natural libraries with the security settings from the server";
    private static final String sProjectToSec            = "Change the security status of the project to secure";
    private static final String sProjectToNoSec          = "Change the security status of the project to unsecure";
    private static final String sTitle                   = "Change Project Security Status";
    /**
     * Prefix for the errors printed to standard error when storing a property fails.
     */
    private static final String sCoreExcept              = "CoreException at NaturalProjectPropertiesPageRoot:<performOk>() :";

    /**
     * Creates <code>PropertiesConnection</code>.
     */
    public PropertiesConnection() {
        // The defaults describe a page with nothing loaded: empty host and port values, unknown
        // server types, version 0 and no pending changes. setElement and the create methods
        // replace them.
        super();
        naturalDevelopmentServer = null;
        stringLocalHost = "";
        stringRemoteHost = "";
        stringLocalPort = "";
        stringRemotePort = "";
        isRemoteSsl = false;
        isOidcActive = false;
        groupSecurity = null;
        userIdOidcBackup = "";
        passwordOidcBackup = "";
        stringLocalType = ENaturalProjectConnectionType._UNKNOWN.getServerType();
        stringRemoteType = ENaturalProjectConnectionType._UNKNOWN.getServerType();
        natVers = 0;
        natRemoteVers = 0;
        natLocalVers = 0;
        errorMessageType = IMessageProvider.ERROR;
        isDialogChanged = false;
        buttonSslChanged = false;
        isUserChanged = false;
        isPassWordChanged = false;
        isHostChanged = false;
        isPortChanged = false;
        isSessParmChanged = false;
        isLtChanged = false;
        isNaturalRuntimeInstalled = true;
        isNaturalRuntimeUsed = false;
        showLocalServerButton = true;
        comboNaturalServer = null;
        groupConnection = null;
        listNaturalServer = null;
        listNaturalServerIndex = null;
        newServerIsSecured = false;
        updateLibraryProperties = false;
        updateProjectSecurityStatus = false;
        naturalServer = null;
        connectionPoolPopulated = true;
    }

    /**
     * Called when OK is pressed; stores the changed connection settings.
     *
     * @return true if the page may be closed.
     */
    public boolean performOk() {
        // Without a project the page shows only its message and has nothing to store.
        if (naturalProject == null) {
            return true;
        }
        // The checks stop at the first failing field, which receives the focus, and the page stays
        // open.
        if (!verifyHostPortUidSetFocus()) {
            return false;
        }
        
        // OK is refused while OpenID Connect is selected but no configuration for it is available.
        if (!verifyOidcConfig())
            return false;

        // The LT field is only checked when it was edited.
        if (isLtChanged && !verifyLT()) {
            txtLt.setFocus();
            return false;
        }
        
        // Nothing is connected or written unless a field changed since the last OK or apply.
        if (isDialogChanged) {
            // The listeners are removed while this page writes properties, so its own writes do
            // not call back into listen and overwrite the fields; they are registered again at the
            // end.
            NaturalProjectConnectionProperties.removePropertiesChangedListener(this);
            naturalProject.getProperties().getParserProperties().removePropertiesChangedListener(this);

            updateLibraryProperties = false;
            updateProjectSecurityStatus = false;

            // The connection is built and connected while isDialogChanged is still true, which
            // forces a fresh connection from the current fields. Clearing the flag right after
            // makes later calls during this save, such as setServerType and the FsecDbId lookup,
            // reuse this same connection instead of reconnecting.
            INaturalServer connection = getNaturalServerConnnection();
            isDialogChanged = false;
            // newServerIsSecured is only measured with a live connection. If the connect failed,
            // it keeps its previous value and the dialogs in handleSecurityChange are skipped.
            if (connection.isConnected()) {
                   newServerIsSecured = isNaturalServerSecured(connection);
            }
            // Private mode cleanup is offered before any connection setting is written.
            cleanupOldServer();
            if (connection.isConnected()) {
                handleSecurityChange();
            }
            // doServerChange runs after the settings are stored, but it still compares against the
            // project's stored security flag, because applyProjectProperties never changes that
            // flag.
            applyProjectProperties(connection);
            doServerChange();
            NaturalProjectConnectionProperties.addPropertiesChangedListener((INaturalProjectConnectionPropertiesChangedListener) this);
            naturalProject.getProperties().getParserProperties().addPropertiesChangedListener(this);
        }
        return true;
    }

    /**
     * Performs apply action with super method call and updates the enablement of
     * "apply" and "ok" buttons.
     */
    protected void performApply() {
        // After the inherited apply, the Apply button stays disabled until the next edit, and the
        // container refreshes its button states.
        super.performApply();
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
    }

    /**
     * Sets the UI element for this property page.
     *
     * @param element The UI element for this property page.
     */
    public void setElement(IAdaptable element) {
        // When naturalProject is still null after the inherited call, no values are read, and
        // createContents later shows only a message.
        super.setElement(element);
        if (naturalProject != null) {
            naturalDevelopmentServer = NaturalDevelopmentServer.get();
            isNaturalRuntimeInstalled = naturalDevelopmentServer.isInstalled();
            if (isNaturalRuntimeInstalled) {
                // A stored native port of 0 marks the local runtime and any other value means a
                // remote server; the local runtime can only be chosen if it is installed.
                if (naturalProject.getConnectionProperties().getNativePort() == 0) {
                    isNaturalRuntimeUsed = true;
                }
                else {
                    isNaturalRuntimeUsed = false;
                }
            }
            else {
                isNaturalRuntimeUsed = false;
            }
            if (isNaturalRuntimeUsed) {
                // With the local runtime in use, the remote value set is seeded from the default
                // properties, and only if they name a server through a non-zero native port;
                // otherwise the remote values stay empty.
                if (naturalProject.getDefaultProperties().getConnectionProperties().getNativePort() != 0) {
                    stringRemoteHost = naturalProject.getDefaultProperties().getConnectionProperties().getHost();
                    stringRemotePort = Integer.valueOf(naturalProject.getDefaultProperties().getConnectionProperties().getPort()).toString();
                    stringRemoteType = naturalProject.getDefaultProperties().getConnectionProperties().getConnectionType().getServerType();
                    natRemoteVers = naturalProject.getDefaultProperties().getConnectionProperties().getConnectionNatVers();
                    isRemoteSsl = naturalProject.getDefaultProperties().getConnectionProperties().isSslActive();
                }
            }
            else {
                // With a remote server, host, port, type and SSL come from the project's own
                // connection properties, while the Natural version is read from the default
                // properties.
                stringRemotePort = Integer.valueOf(naturalProject.getConnectionProperties().getPort()).toString();
                stringRemoteHost = naturalProject.getConnectionProperties().getHost();
                stringRemoteType = naturalProject.getConnectionProperties().getConnectionType().getServerType();
                natRemoteVers = naturalProject.getDefaultProperties().getConnectionProperties().getConnectionNatVers();
                isRemoteSsl = naturalProject.getConnectionProperties().isSslActive();
            }
            // The local value set is always the development server's host and port with version 0.
            // Its type follows the operating system: Linux gives UNIX, Windows gives WINDOWS, and
            // anything else stays unknown. Without an installed runtime only the server choice is
            // shown.
            if (isNaturalRuntimeInstalled) {
                showLocalServerButton = true;
                stringLocalPort = Integer.valueOf(naturalDevelopmentServer.getPortNumber()).toString();
                stringLocalHost = naturalDevelopmentServer.getHostName();
                natLocalVers = 0;
                stringLocalType = ENaturalProjectConnectionType._UNKNOWN.getServerType();
                if (Environment.isLinux()) {
                    stringLocalType = ENaturalProjectConnectionType.UNIX.getServerType();
                }
                else if (Environment.isWindows()) {
                    stringLocalType = ENaturalProjectConnectionType.WINDOWS.getServerType();
                }
            }
            else {
                showLocalServerButton = false;
            }
        }
    }

    /**
     * Creates new <code>Control</code> with parent <code>Composite</code>.
     *
     * @param parent The parent <code>Composite</code>.
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        // The Defaults button is hidden, and Apply starts disabled; the change handlers enable it
        // on the first edit.
        getDefaultsButton().setVisible(false);
        getApplyButton().setEnabled(false);
    }

    /**
     * @param parent Creates this pages content.
     *
     * @return The created contents in a <code>Control</code>.
     */
    protected Control createContents(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        gridLayout.numColumns = 1;
        comp.setLayout(gridLayout);

        // Without a project only the message is shown, using whatever errorMessage and
        // errorMessageType currently hold.
        if (naturalProject == null) {
            setMessage(errorMessage, errorMessageType);
        }
        else {
            // The build order matters. The selection group creates the combo that
            // enableConnectionGroup touches at the end of the connection group, and the startup
            // group reads the server type field from the connection group to decide whether to
            // fill in the password.
            createGroupServerSelection(comp);
            createGroupServerConnection(comp);
            createGroupServerData(comp);
            createGroupSslData(comp);
            createContentsGroupLimit(comp);
        }

        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90009");
        // The property listeners are registered only after all fields exist, because the listen
        // callbacks write into those fields.
        if (naturalProject != null) {
            NaturalProjectConnectionProperties.addPropertiesChangedListener(this);
            naturalProject.getProperties().getParserProperties().addPropertiesChangedListener(this);
        }
        return comp;
    }

    /**
     * Builds the first row: either two radio buttons for the local runtime and the server or,
     * without a local runtime, a plain label. It is followed by a read-only combo listing the
     * server connections from the connection pool.
     */
    private void createGroupServerSelection(Composite comp) {
        Composite top = new Composite(comp, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        top.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginWidth = 9;
        layout.marginHeight = 9;
        top.setLayout(layout);

        // Both radio buttons get listeners because a radio group sends selection events both to
        // the button that becomes selected and to the one that loses its selection.
        if (showLocalServerButton) {
            buttonNaturalRuntime = new Button(top, SWT.RADIO);
            buttonNaturalRuntime.setText("Use local Natural runtime");
            gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
            gd.horizontalSpan = 3;
            buttonNaturalRuntime.setLayoutData(gd);
            buttonNaturalRuntime.setSelection(isNaturalRuntimeUsed);
            buttonNaturalRuntime.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                        labelNaturalRuntimeChanged();
                    }
    
                    public void widgetSelected(SelectionEvent e) {
                        labelNaturalRuntimeChanged();
                    }
                }
            );
        }

        if (showLocalServerButton) {
            buttonNaturalServer = new Button(top, SWT.RADIO);
            buttonNaturalServer.setText("Use Natural server");
            gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
            buttonNaturalServer.setLayoutData(gd);
            buttonNaturalServer.setSelection(!isNaturalRuntimeUsed);
            buttonNaturalServer.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                        labelNaturalServerChanged();
                    }
    
                    public void widgetSelected(SelectionEvent e) {
                        labelNaturalServerChanged();
                    }
                }
            );
        }
        else {
            Label labelNaturalServer = new Label(top, SWT.NONE);
            labelNaturalServer.setText("Use Natural server:");
            gd = new GridData(SWT.BEGINNING);
            gd.widthHint = 113;
            labelNaturalServer.setLayoutData(gd);
        }

        // The list must be built before setItems. Building it also sets connectionPoolPopulated,
        // which enableConnectionGroup reads later.
        setListOfNaturalServer();
        comboNaturalServer = new Combo(top, SWT.READ_ONLY);
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = 100;
        comboNaturalServer.setLayoutData(gd);
        comboNaturalServer.setItems(listNaturalServer);

        // Choosing an entry copies that pool connection's settings into all fields; see
        // labelNaturalServerSelected.
        comboNaturalServer.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {
                    labelNaturalServerSelected();
                }

                public void widgetSelected(SelectionEvent e) {
                    labelNaturalServerSelected();
                }
            }
        );
    }

    /**
     * Builds the host, port and read-only type fields, filled from the local or remote value set
     * depending on isNaturalRuntimeUsed; host and port can only be edited for a remote server.
     */
    private void createGroupServerConnection(Composite comp) {
        groupConnection = new Group(comp, SWT.NONE);
        groupConnection.setText("Natural server connection");
        GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
        groupConnection.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        gridLayout.marginWidth = 9;
        gridLayout.marginHeight = 9;
        gridLayout.numColumns = 2;
        groupConnection.setLayout(gridLayout);

        textHostLabel = new Label(groupConnection, SWT.NONE);
        textHostLabel.setText("&Host name:");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = 110;
        textHostLabel.setLayoutData(gd);
        textHost = new Text(groupConnection, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
        textHost.setLayoutData(gd);
        if (isNaturalRuntimeUsed) {
            textHost.setText(stringLocalHost);
        }
        else {
            textHost.setFocus();
            textHost.setText(stringRemoteHost);
        }
        textHost.setEnabled(!isNaturalRuntimeUsed);

        textHost.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelHostChanged();
                }
            }
        );
        // Blank text inserted at position 0 of the host field is dropped, so typing spaces at the
        // start has no effect; deletions pass through unchanged because their text is already
        // empty.
        textHost.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    if (e.start == 0 && e.text.trim().length() == 0)
                        e.text = "";
                }
            }
        );
        textPortLabel = new Label(groupConnection, SWT.NONE);
        textPortLabel.setText("&Port number:");
        gd = new GridData(SWT.BEGINNING);
        textPortLabel.setLayoutData(gd);
        textPort = new Text(groupConnection, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        textPort.setLayoutData(gd);
        if (isNaturalRuntimeUsed) {
            textPort.setText(stringLocalPort);
        }
        else {
            textPort.setText(stringRemotePort);
        }
        textPort.setEnabled(!isNaturalRuntimeUsed);
        // Checks the port as typed, after labelPortChanged has run in the same handler. Empty
        // text, non-digits or a value above 65535 show the range message; anything else clears the
        // message. For example, "70000" passes the digit pattern but exceeds 65535, so the message
        // appears, while "8080" clears it.
        textPort.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelPortChanged();
                    String tStr = textPort.getText();
                    if (tStr.length() > 0) {
                        if (tStr.matches("[0-9]{1,5}")) {
                            try {
                                if (Integer.parseInt(tStr) <= 65535)
                                    setErrorMessage(null);
                                else
                                    setErrorMessage("Port number is not in range 0 - 65535");
                            }
                            catch (NumberFormatException E) {
                                setErrorMessage("Port number is not in range 0 - 65535");
                            }
                        }
                        else {
                            setErrorMessage("Port number is not in range 0 - 65535");
                        }
                    }
                    else {
                        setErrorMessage("Port number is not in range 0 - 65535");
                    }
                }
            }
        );
        // The field is limited to five characters. The verify listener below also discards any
        // inserted text that is not 1 to 5 digits as a whole, so a paste of "12a" or "123456" is
        // dropped completely.
        textPort.setTextLimit(5);
        textPort.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    if (!e.text.matches("[0-9]{1,5}"))
                        e.text = "";
                }
            }
        );
        textServerLabel = new Label(groupConnection, SWT.NONE);
        textServerLabel.setText("&Host type:");
        gd = new GridData(SWT.BEGINNING);
        textServerLabel.setLayoutData(gd);
        // The server type is display only. It is set from the chosen value set or from a live
        // connection in setServerType, and labelHostChanged resets it to unknown.
        textServerType = new Text(groupConnection, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        textServerType.setLayoutData(gd);
        if (isNaturalRuntimeUsed) {
            textServerType.setText(stringLocalType);
            natVers = natLocalVers;
        }
        else {
            textServerType.setText(stringRemoteType);
            natVers = natRemoteVers;
        }

        // If the shown type is known and equals the project's stored type, that type is written to
        // persistent storage.
        updateUnknownPersistentServerType(textServerType.getText());

        textServerType.setEnabled(false);
        textServerType.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelServerTypeChanged();
                }
            }
        );
        // Without the local runtime there is no radio choice, so the connection fields stay
        // enabled.
        if (showLocalServerButton) {
            enableConnectionGroup(!isNaturalRuntimeUsed);
        }
        else {
            enableConnectionGroup(true);
        }
    }
    
    /**
     * Reads the OpenID Connect check box of the security group; the result is false until
     * createGroupSslData has built that group.
     */
    public boolean isOIDCActive() {
        if (groupSecurity != null) {
            return groupSecurity.isOIDCActive();
        }
        
        return false;
    }
    
    /**
     * Keeps the credential fields in line with the OpenID Connect choice. Turning it on saves any
     * non-empty user ID and password into the backups, then disables and clears both fields.
     * Turning it off restores non-empty backups and enables the fields again. For example, with
     * user ID "ABC", enabling OIDC stores "ABC" and empties the field; disabling it shows "ABC"
     * again.
     */
    private void oidcUpdate() {
        // The enabled state of the fields records which side was last applied, so a second call
        // with an unchanged choice does nothing.
        if (isOIDCActive() && (textUserId.isEnabled() || textPassword.isEnabled())) {
            if (textUserId.isEnabled()) {
                if (textUserId.getText() != null && !textUserId.getText().isEmpty()) {
                    userIdOidcBackup = textUserId.getText();
                }
                
                textUserId.setEnabled(false);
            }
            
            if (textPassword.isEnabled()) {
                if (textPassword.getText() != null && !textPassword.getText().isEmpty()) {
                    passwordOidcBackup = textPassword.getText();
                }
                
                textPassword.setEnabled(false);
            }
            
            // Clearing the fields fires their modify listeners, which mark the user ID and
            // password as changed for performOk.
            if (textUserId.getText() != "") {
                textUserId.setText("");
            }
            
            if (textPassword.getText() != "") {
                textPassword.setText("");
            }
        } else if (!isOIDCActive() && (!textUserId.isEnabled() || !textPassword.isEnabled())) {
            if (!textUserId.isEnabled()) {
                if (userIdOidcBackup != null && !userIdOidcBackup.isEmpty() && !textUserId.getText().equals(userIdOidcBackup)) {
                    textUserId.setText(userIdOidcBackup);
                }
                textUserId.setEnabled(true);
            }
            
            if (!textPassword.isEnabled()) {
                if (passwordOidcBackup != null && !passwordOidcBackup.isEmpty() && !textPassword.getText().equals(passwordOidcBackup)) {
                    textPassword.setText(passwordOidcBackup);
                }
                
                textPassword.setEnabled(true);
            }
        }
    }

    private void createGroupSslData(Composite comp) {
        // The security group starts from the project's stored SSL and OpenID Connect flags. Any
        // selection in it marks the page changed, updates the credential fields and reports a
        // missing OpenID Connect configuration.
        groupSecurity = new GroupSSLSecurity(comp, GridData.FILL_HORIZONTAL, naturalProject.getConnectionProperties().isSslActive(), naturalProject.getConnectionProperties().isOIDCActive(), new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                sslChanged();
                oidcUpdate();
                verifyOidcConfig();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
            }
        });
    }

    /**
     * Builds the session parameter, user ID and password fields from the project's connection
     * properties.
     */
    private void createGroupServerData(Composite comp) {
        Group groupStartup = new Group(comp, SWT.NONE);

       groupStartup.setText("Startup");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);

        groupStartup.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        gridLayout.marginWidth = 9;
        gridLayout.marginHeight = 9;
        gridLayout.numColumns = 2;

        groupStartup.setLayout(gridLayout);

        Label textSessParmLabel = new Label(groupStartup, SWT.NONE);
        textSessParmLabel.setText("&Session parameters:");
        gd = new GridData(SWT.BEGINNING);
        textSessParmLabel.setLayoutData(gd);
        textSessParm = new Text(groupStartup, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        textSessParm.setLayoutData(gd);
        textSessParm.setText(naturalProject.getConnectionProperties().getSessionParameter());
        textSessParm.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelSessParmChanged();
                }
            }
        );

        Label textUserIdLabel = new Label(groupStartup, SWT.NONE);
        textUserIdLabel.setText("&User ID:");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = 110;
        textUserIdLabel.setLayoutData(gd);
        textUserId = new Text(groupStartup, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        textUserId.setLayoutData(gd);
        textUserId.setTextLimit(32);
        
        // With OpenID Connect stored as active, the user ID field starts empty and disabled, the
        // same state oidcUpdate produces.
        if (!naturalProject.getConnectionProperties().isOIDCActive()) {
            textUserId.setText(naturalProject.getConnectionProperties().getUid());
        } else {
            textUserId.setEnabled(false);
        }

        textUserId.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelUserChanged();
                }
            }
        );

        Label textPasswordLabel = new Label(groupStartup, SWT.NONE);
        textPasswordLabel.setText("Pass&word:");
        gd = new GridData(SWT.BEGINNING);
        textPasswordLabel.setLayoutData(gd);
        textPassword = new Text(groupStartup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        textPassword.setLayoutData(gd);
        textPassword.setTextLimit(128);
        // The stored password is shown only when the server type is known and OpenID Connect is
        // off. An unknown type leaves the field empty but enabled; OpenID Connect leaves it empty
        // and disabled.
        if (textServerType.getText().equalsIgnoreCase(ENaturalProjectConnectionType._UNKNOWN.getServerType())) {
            textPassword.setText("");
        } else if (naturalProject.getConnectionProperties().isOIDCActive()) {
            textPassword.setText("");
            textPassword.setEnabled(false);
        } else {
            textPassword.setText(naturalProject.getConnectionProperties().getPwd());
        }

        textPassword.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelPasswChanged();
                }
            }
        );
    }

    /**
     * Builds the LT field from the project's current parser properties.
     */
    private void createContentsGroupLimit(Composite comp) {
        Group groupLimit = new Group(comp, SWT.NONE);
        groupLimit.setText("Limits");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        groupLimit.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        gridLayout.marginWidth = 9;
        gridLayout.marginHeight = 9;
        gridLayout.numColumns = 2;
        groupLimit.setLayout(gridLayout);
        labelLt = new Label(groupLimit, SWT.NONE);
        labelLt.setText("Processing l&oop limit number (LT):");
        gd = new GridData(SWT.BEGINNING);
        labelLt.setLayoutData(gd);
        txtLt = new Text(groupLimit, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        txtLt.setLayoutData(gd);
        txtLt.setText(String.valueOf(naturalProject.getNaturalParserProperties().getLt()));
        txtLt.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    labelLtChanged();
                }
            }
        );
        txtLt.setTextLimit(10);
        // Only whole digit strings of 1 to 10 characters may be inserted; longer or mixed input is
        // discarded, and the text limit keeps the field at 10 digits.
        txtLt.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    if (!e.text.matches("[0-9]{1,10}"))
                        e.text = "";
                }
            }
        );
        // A second modify listener reports LT text that is not a valid int. Ten digits can still
        // overflow: "3000000000" matches the pattern, but Integer.parseInt throws, so the message
        // is shown.
        txtLt.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    String tStr = txtLt.getText();
                    if (tStr.length() > 0) {
                        if (tStr.matches("[0-9]{1,10}")) {
                            try {
                                Integer.parseInt(tStr);
                                setErrorMessage(null);
                            }
                            catch (NumberFormatException E) {
                                setErrorMessage("Only integer values allowed as limit for processing loops value");
                            }
                        }
                        else {
                            setErrorMessage("Only integer values allowed as limit for processing loops value");
                        }
                    }
                    else {
                        setErrorMessage("Only integer values allowed as limit for processing loops value");
                    }
                }
            }
        );
    }

    /**
     * Marks LT as changed and enables Apply, then validates the field through verifyLT.
     */
    private void labelLtChanged() {
        isDialogChanged = true;
        isLtChanged = true;
        getApplyButton().setEnabled(true);
        setValid(true);
        updateStatus(null);
        if (verifyLT())
            return;
        updateStatus(null);
    }

    /**
     * Accepts only an int greater than zero; on failure it sets a message and marks the page
     * invalid. For example, "" and "0" give the positive integer message, "9999999999" overflows
     * Integer.valueOf and gives the format message, and "50" passes.
     */
    private boolean verifyLT() {
        String ltText = txtLt.getText();
        if (ltText.length() <= 0) {
            updateStatus("LT value must be a positive integer.");
            setValid(false);
            return false;
        }
        else {
            try {
                int lt = Integer.valueOf(ltText).intValue();
                if (lt <= 0) {
                    updateStatus("LT value must be a positive integer.");
                    setValid(false);
                    return false;
                }
                else {
                    setErrorMessage(null);
                    return true;
                }
            }
            catch (NumberFormatException nfe) {
                updateStatus("Invalid format of LT value.");
                setValid(false);
                return false;
            }
        }
    }

    /**
     * Runs the same chain as verifyHostPortUid, but the first failing field receives the focus. It
     * is used on OK and when the radio buttons switch value sets; the modify listeners use the
     * variant without focus changes, so focus stays where the user is typing.
     */
    private boolean verifyHostPortUidSetFocus() {
        if (verifyHost()) {
            if (verifyPort()) {
                if (verifyUid()) {
                    return true;
                }
                else {
                    textUserId.setFocus();
                    return false;
                }
            }
            else {
                textPort.setFocus();
                return false;
            }
        }
        else {
            textHost.setFocus();
            return false;
        }
    }

    /**
     * Checks host, then port, then user ID, and stops at the first failure; each check sets the
     * page state itself.
     */
    private boolean verifyHostPortUid() {
        if (verifyHost()) {
            if (verifyPort()) {
                if (verifyUid()) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * The host may not be empty after trimming. A failure marks the page invalid but sets no
     * message.
     */
    private boolean verifyHost() {
        String host = textHost.getText().trim();
        if (host.length() <= 0) {
            setValid(false);
            return false;
        }
        return true;
    }

    /**
     * An empty port is accepted only together with an empty host. A non-number gives the format
     * message, and 0 or a negative value is rejected only when a host is given. For example, host
     * "srv" with port "0" fails, while host "srv" with port "2700" passes and clears the error
     * message.
     */
    private boolean verifyPort() {
        String portText = textPort.getText();
        String hostText = textHost.getText().trim();
        if (portText.length() <= 0) {
            if (hostText.length() <= 0) {
                return true;
            }
            setValid(false);
            return false;
        }
        else {
            try {
                int port = Integer.valueOf(portText).intValue();
                if (port <= 0 && hostText.length() > 0) {
                    updateStatus("Invalid port number.");
                    setValid(false);
                    return false;
                }
                else {
                    setErrorMessage(null);
                    return true;
                }
            }
            catch (NumberFormatException nfe) {
                updateStatus("Invalid format of port number.");
                setValid(false);
                return false;
            }
        }
    }

    /**
     * A user ID is required only when a host is given and OpenID Connect is off, since OpenID
     * Connect leaves the field disabled and empty.
     */
    private boolean verifyUid() {
        String uid = textUserId.getText().trim();
        String hostText = textHost.getText().trim();
        if (hostText.length() > 0) {
            if (uid.length() <= 0 && !isOIDCActive()) {
                updateStatus("User ID is required.");
                setValid(false);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fails only when OpenID Connect is selected and the handler reports no configuration; a null
     * handler does not block OK.
     */
    private boolean verifyOidcConfig() {
        OIDCHandler oidcHandler = OIDCHandler.getInstance();
    
        if (isOIDCActive() && (oidcHandler != null) && !oidcHandler.oidcConfigAvailable()) {
            updateStatus("OpenID Connect is enabled, but not configured.");
            setValid(false);
            return false;
        }
        return true;
    }

    /**
     * Called both when the local runtime button is selected and when it is deselected. Selecting
     * it copies the local value set into the fields, disables the connection fields and turns SSL
     * and OpenID Connect off. Deselecting only records that the server is used.
     */
    private void labelNaturalRuntimeChanged() {
        isDialogChanged = true;
        getApplyButton().setEnabled(true);
        setValid(true);
        boolean runtimeSelected = buttonNaturalRuntime.getSelection();
        enableConnectionGroup(!runtimeSelected);
        if (runtimeSelected) {
            // local
            isNaturalRuntimeUsed = true;
            // These setText calls fire the port and host listeners, which set the change flags and
            // reset the type to unknown; the local type is written after them, so it is the one
            // shown.
            textPort.setText(stringLocalPort);
            textHost.setText(stringLocalHost);
            textServerType.setText(stringLocalType);
            natVers = natLocalVers;
            // Disable security options, Local host has not security enabled.
            groupSecurity.setSslActive(false);
            groupSecurity.setOIDCActive(false);

            verifyHostPortUidSetFocus();
        }
        else {
            // remote
            isNaturalRuntimeUsed = false;
        }
    }
    

    /**
     * Acts only when the radio buttons exist. Selecting the server copies the remote value set,
     * including SSL and OpenID Connect, into the fields. Deselecting it stores the current fields
     * and security choices as the remote value set.
     */
    private void labelNaturalServerChanged() {
        if (showLocalServerButton) {
            isDialogChanged = true;
            getApplyButton().setEnabled(true);
            setValid(true);
            boolean serverSelected = buttonNaturalServer.getSelection();
            enableConnectionGroup(serverSelected);
            if (serverSelected) {
                // remote
                isNaturalRuntimeUsed = false;
                textPort.setText(stringRemotePort);
                textHost.setText(stringRemoteHost);
                textServerType.setText(stringRemoteType);
                natVers = natRemoteVers;
                groupSecurity.setSslActive(isRemoteSsl);
                groupSecurity.setOIDCActive(isOidcActive);
                verifyHostPortUidSetFocus();
            } else {
                // local
                isNaturalRuntimeUsed = false;
                stringRemotePort = textPort.getText();
                stringRemoteHost = textHost.getText();
                stringRemoteType = textServerType.getText();
                natRemoteVers = natVers;
                isRemoteSsl = groupSecurity.isSslActive();
                isOidcActive = groupSecurity.isOIDCActive();
            }
        }
    }

    /**
     * The combo's enabled state ignores the argument and depends only on connectionPoolPopulated.
     */
    private void enableConnectionGroup(boolean enabled) {
        textHost.setEnabled(enabled);
        textPort.setEnabled(enabled);
        textHostLabel.setEnabled(enabled);
        textPortLabel.setEnabled(enabled);
        textServerLabel.setEnabled(enabled);
        groupConnection.setEnabled(enabled);
        comboNaturalServer.setEnabled(connectionPoolPopulated);
    }

    /**
     * Makes two passes over the pool: the first counts connections with a non-zero internal port
     * to size the arrays, and the second fills them. For example, internal ports [0, 2700, 0,
     * 3100] give two combo entries with pool indexes [1, 3]; entries with port 0 are left out.
     */
    private void setListOfNaturalServer() {
        NdvConnectionPool connectionPool = NdvConnectionPool.getInstance();
        int nConnections = connectionPool.size();
        int nServerConnections = 0;
        // This is true for any non-empty pool, even if every entry has internal port 0 and the
        // combo stays empty.
        connectionPoolPopulated = connectionPool.size() > 0;
        // count the server connections
        for (int i = 0; i < nConnections; i++) {
            if (connectionPool.get(i).getInternalPort() != 0)
                nServerConnections++;
        }
        listNaturalServerIndex = new Integer[nServerConnections];
        listNaturalServer = new String[nServerConnections];
        nServerConnections = 0;
        for (int i = 0; i < nConnections; i++) {
            INdvConnection ndvConnection = connectionPool.get(i);
            if (ndvConnection.getInternalPort() != 0) {
                listNaturalServer[nServerConnections] = ndvConnection.getEnvironment();
                listNaturalServerIndex[nServerConnections] = i;
                nServerConnections++;
            }
        }
    }

    /**
     * Copies the chosen pool connection into host, port, session parameters, user ID, password and
     * the security group, then asks the server for its type. Each setText fires the field
     * listeners, so the change flags are set as if the values were typed. setServerType runs last
     * so that the type it reads replaces the unknown type written by labelHostChanged.
     */
    private void labelNaturalServerSelected() {
        isDialogChanged = true;
        isPortChanged = true;
        getApplyButton().setEnabled(true);
        setValid(true);
        NdvConnectionPool connectionPool = NdvConnectionPool.getInstance();
        int i = comboNaturalServer.getSelectionIndex();
        // listNaturalServerIndex maps the combo position back to the pool position.
        INdvConnection ndvConnection = connectionPool.get(listNaturalServerIndex[i]);
        textHost.setText(ndvConnection.getHost());
        textPort.setText(Integer.toString(ndvConnection.getInternalPort()));
        textSessParm.setText(ndvConnection.getSessionParameter());
        textUserId.setText(ndvConnection.getUid());
        textPassword.setText(ndvConnection.getPwd());
        
        groupSecurity.setSslActive(ndvConnection.isSslActive());
        groupSecurity.setOIDCActive(ndvConnection.isOIDCActive());
        // Applies the new OpenID Connect state to the credential fields that were just filled.
        oidcUpdate();

        setServerType();
    }

    /**
     * Uses getNaturalServerConnnection, which builds and connects a new connection from the fields
     * while isDialogChanged is true. Type and version change only if the connection succeeds;
     * otherwise the fields keep their values.
     */
    private void setServerType() {
        INaturalServer natServer = getNaturalServerConnnection();
        if (natServer.isConnected()) {
            int ndvType = natServer.getPalProperties().getNdvType();
            ENaturalProjectConnectionType eNaturalProjectConnectionType = getNaturalProjectConnectionType(ndvType);
            textServerType.setText(eNaturalProjectConnectionType.getServerType());
            natVers = natServer.getPalProperties().getNatVersion();
        }
    }

    /**
     * Maps the server's numeric type to a connection type: 1 gives MAINFRAME, 2 UNIX, 3 WINDOWS, 4
     * VMS, and any other value unknown.
     */
    private ENaturalProjectConnectionType getNaturalProjectConnectionType(int palServerType) {
        switch (palServerType) {
            case 1: 
                return ENaturalProjectConnectionType.MAINFRAME;
            case 2: 
                return ENaturalProjectConnectionType.UNIX;
            case 3: 
                return ENaturalProjectConnectionType.WINDOWS;
            case 4: 
                return ENaturalProjectConnectionType.VMS;
            default:
                return ENaturalProjectConnectionType._UNKNOWN;
        }
    }

    /**
     * A new host makes the known server type and version stale, so both are reset;
     * applyProjectProperties asks the server again when the type is still unknown.
     */
    private void labelHostChanged() {
        isDialogChanged = true;
        isHostChanged = true;
        getApplyButton().setEnabled(true);
        setValid(true);
        textServerType.setText(ENaturalProjectConnectionType._UNKNOWN.getServerType());
        natVers = 0;
        if (verifyHostPortUid())
            updateStatus(null);
    }

    /**
     * The change handlers share one pattern: mark the page changed, set the field's flag, enable
     * Apply, mark the page valid, and clear the message only if host, port and user ID pass the
     * checks.
     */
    private void labelPortChanged() {
        isDialogChanged = true;
        isPortChanged = true;
        getApplyButton().setEnabled(true);
        setValid(true);
        if (verifyHostPortUid())
            updateStatus(null);
    }

    private void labelSessParmChanged() {
        isDialogChanged = true;
        isSessParmChanged = true;
        getApplyButton().setEnabled(true);
        updateStatus(null);
        setValid(true);
        if (verifyHostPortUid())
            updateStatus(null);
    }

    private void labelUserChanged() {
        isDialogChanged = true;
        isUserChanged = true;
        getApplyButton().setEnabled(true);
        updateStatus(null);
       setValid(true);
        if (verifyHostPortUid())
            updateStatus(null);
    }

    private void labelPasswChanged() {
        isDialogChanged = true;
        isPassWordChanged = true;
        getApplyButton().setEnabled(true);
        updateStatus(null);
        setValid(true);
        if (verifyHostPortUid())
            updateStatus(null);
    }

    /**
     * An SSL or OpenID Connect change also sets the password flag, so applyProjectProperties
     * counts it as a change and reads the FsecDbId and FsecFnr values again.
     */
    private void sslChanged() {
        isDialogChanged = true;
        isPassWordChanged = true;
        buttonSslChanged = true;
        getApplyButton().setEnabled(true);
        updateStatus(null);
        setValid(true);
    }

    /**
     * Runs whenever code sets the disabled type field. It enables Apply but does not set
     * isDialogChanged.
     */
    private void labelServerTypeChanged() {
        getApplyButton().setEnabled(true);
        updateStatus(null);
        setValid(true);
        updateStatus(null);
    }

    /**
     * Persists the current connection type only when the field shows a known type equal to the
     * project's stored type; a failure is printed but not shown on the page.
     */
    private void updateUnknownPersistentServerType(String currentType) {
        if (!currentType.equalsIgnoreCase(ENaturalProjectConnectionType._UNKNOWN.getServerType())) {
            if (currentType.equalsIgnoreCase(naturalProject.getConnectionProperties().getConnectionType().getServerType())) {
                try {
                    naturalProject.getConnectionProperties().setConnectionTypePersistent();
                }
                catch (CoreException e) {
                    System.err.println(sCoreExcept + e);
                }
            }
        }
    }

    /**
     * A null message clears the error and marks the page valid; any text is shown and marks the
     * page invalid.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setValid(message == null);
    }

    /**
     * Compares the project's stored security flag with the new server. Secure to secure, secure to
     * unsecure and unsecure to secure each open their own confirmation dialog; unsecure to
     * unsecure asks nothing.
     */
    private void handleSecurityChange() {
        if (naturalProject.getConnectionProperties().isSecurityServer() && newServerIsSecured) {
            prepareSecToSec();
        }
        else if (naturalProject.getConnectionProperties().isSecurityServer() && !newServerIsSecured) {
           prepareSecToNoSec();
        }
        else if (!naturalProject.getConnectionProperties().isSecurityServer() && newServerIsSecured) {
            prepareNoSecToSec();
        }
    }

    /**
     * Only in private mode is handlePrivateLibraryCleanup called, with the switch message from
     * getDeletePrivLibText.
     */
    private void cleanupOldServer() {
        boolean privateMode = this.currentProperties.isPrivateMode();

        if(privateMode) {
            handlePrivateLibraryCleanup(getDeletePrivLibText());
        }
    }

    /**
     * Builds "from <environment> to '<host>-<port>'" from getEnvironment and the current fields;
     * for example, host "srv" and port "2700" give "... to 'srv-2700'". That text and the
     * environment then fill the message format.
     */
    private String getDeletePrivLibText() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("from ");
        stringBuffer.append(getEnvironment());
        stringBuffer.append(" to ");
        stringBuffer.append("'");
        stringBuffer.append(textHost.getText());
        stringBuffer.append("-");
        stringBuffer.append(textPort.getText());
        stringBuffer.append("'");

        return String.format(Messages.ProjectProperty_MSG_PRIVLIB_TEXT_ENV_SWITCH_INFO, stringBuffer, getEnvironment());
    }

    /**
     * Returns the cached connection unless there is none or the page changed. In those cases any
     * connected old connection is closed and a new one is built from the current fields and
     * security choices. It connects only while isDialogChanged is true. A failed connect does not
     * throw; it leaves errorMessage and errorMessageType set. Either way the result is shown
     * through setMessage, so callers must check isConnected.
     */
    private INaturalServer getNaturalServerConnnection() {
        errorMessage = null;
        if (naturalServer == null || isDialogChanged) {
            if (naturalServer != null && naturalServer.isConnected()) {
                closeServerConnection();
            }
            IPalTransactions palTransactions = PalTransactionsFactory.newInstance(NaturalCommonPlugin.getPalClientIdentification(), (IPalSQLIdentification) null);
            // Integer.valueOf throws NumberFormatException on an empty port; performOk has already
            // verified host and port before its first call.
            naturalServer = new NaturalServer(palTransactions, NdvConnectionFactory.newInstance(
                    textHost.getText(),
                    Integer.valueOf(textPort.getText()).intValue(),
                    "",
                    textUserId.getText(),
                    textPassword.getText(),
                    textSessParm.getText(),
                    false,
                    groupSecurity.isSslActive(), 
                    naturalProject.getConnectionProperties().isSslNoAuthentication(),
                    groupSecurity.isOIDCActive()));
        }
        if (!naturalServer.isConnected() && isDialogChanged) {
            try {
                naturalServer.connect(EnumSet.of(EConnect.INTERACTIVE_MAPPING, EConnect.THROW_ERROR_EXCEPTION, EConnect.THROW_WARNING_EXCEPTION));
            }
            catch (ConnectionException e) {
                // The cause's message is used when a cause exists. Warnings are shown as warnings
                // and everything else as an error.
                errorMessage = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
                errorMessageType = e.isWarning() ? IMessageProvider.WARNING : IMessageProvider.ERROR;
            }
            setMessage(errorMessage, errorMessageType);
        }
        return naturalServer;
    }

    /**
     * Closing errors are only logged, so dispose and reconnects go on.
     */
    private void closeServerConnection() {
        if (naturalServer != null) {
            try {
                naturalServer.close();
            }
            catch (PalResultException e) {
                NaturalLog.logError(e);
            }
            catch (IOException e) {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * Writes the changed settings into the project's connection and parser properties and makes
     * them persistent. Each group is guarded by its flag, which is cleared before writing. A
     * failing write is printed, and the remaining groups still run. SSL and OpenID Connect are
     * written on every call, changed or not.
     */
    private void applyProjectProperties(INaturalServer connection) {
        boolean somethingChanged = false;
        // With the local runtime the stored port is always 0, which setElement later reads as
        // "local runtime in use"; otherwise the typed port is stored. For example, port field
        // "2700" stores 2700 with the server selected and 0 with the local runtime selected.
        if (isPortChanged || isNaturalRuntimeUsed) {
            int existingPort = naturalProject.getConnectionProperties().getPort();
            int newPort = existingPort;
            int localRuntimePort = 0;
            isPortChanged = false;
            // An empty port field keeps the project's existing port.
            if (textPort.getText().length() > 0) {
                newPort = Integer.parseInt(textPort.getText());
            }
            if (isNaturalRuntimeUsed) {
                newPort = localRuntimePort;
                existingPort = naturalProject.getConnectionProperties().getNativePort();
            }
            try {
                naturalProject.getConnectionProperties().setPort(newPort);
                naturalProject.getConnectionProperties().setPortPersistent();
                somethingChanged = true;
            }
            catch (NaturalProjectException e) {
                System.err.println(sCoreExcept + e);
            }
            catch (CoreException e) {
                System.err.println(sCoreExcept + e);
            }
        }
        try {
            naturalProject.getConnectionProperties().setSsl(groupSecurity.isSslActive());
            naturalProject.getConnectionProperties().setSslPersistent();
            naturalProject.getConnectionProperties().setSslNoAuthentPersistent();
            naturalProject.getConnectionProperties().setOIDCActive(groupSecurity.isOIDCActive());
            naturalProject.getConnectionProperties().setOidcPersistent();
        }
        catch (CoreException e) {
            System.err.println(sCoreExcept + e);
        }
        catch (NaturalProjectException e) {
            System.err.println(sCoreExcept + e);
        }
        if (isHostChanged) {
            isHostChanged = false;
            try {
                naturalProject.getConnectionProperties().setHost(textHost.getText());
                naturalProject.getConnectionProperties().setHostPersistent();
                // A type that is still unknown means the server has not been asked yet.
                // setServerType reuses the connection opened in performOk, so if that connection
                // is live, the type and version stored next come from that server.
                if (textServerType.getText().equalsIgnoreCase(ENaturalProjectConnectionType._UNKNOWN.getServerType())) {
                    setServerType();
                }
                naturalProject.getConnectionProperties().setConnectionType(ENaturalProjectConnectionType.getConnectionTypeByServerType(textServerType.getText()));
                naturalProject.getConnectionProperties().setConnectionTypePersistent();
                naturalProject.getConnectionProperties().setConnectionNatVers(natVers);
                naturalProject.getConnectionProperties().setConnectionNatVersPersistent();
                somethingChanged = true;
            }
            catch (NaturalProjectException e) {
                System.err.println(sCoreExcept + e);
            }
            catch (CoreException e) {
                System.err.println(sCoreExcept + e);
            }
        }
        if (isSessParmChanged) {
            isSessParmChanged = false;
            try {
                naturalProject.getConnectionProperties().setSessionParameter(textSessParm.getText());
                naturalProject.getConnectionProperties().setSessionParameterPersistent();
                somethingChanged = true;
            }
            catch (NaturalProjectException e) {
                System.err.println(sCoreExcept + e);
            }
            catch (CoreException e) {
                System.err.println(sCoreExcept + e);
            }
        }

        // An SSL or OpenID Connect toggle sets both values again and persists SSL. A failing set
        // is printed as a stack trace, and the persist still runs.
        if(buttonSslChanged) {
            buttonSslChanged = false;
            try {
                try {
                    naturalProject.getConnectionProperties().setSsl(groupSecurity.isSslActive());
                    naturalProject.getConnectionProperties().setOIDCActive(groupSecurity.isOIDCActive());
                } catch (NaturalProjectException e) {
                    e.printStackTrace();
                }
                naturalProject.getConnectionProperties().setSslPersistent();

            }
            catch (CoreException e) {
                System.err.println(sCoreExcept + e);
            }
        }

        // The user ID counts as a change even when storing it failed.
        if (isUserChanged) {
            isUserChanged = false;
            try {
                naturalProject.getConnectionProperties().setUid(textUserId.getText());
                naturalProject.getConnectionProperties().setUidPersistent();
            }
            catch (CoreException e) {
                System.err.println(sCoreExcept + e);
            }
            somethingChanged = true;
        }
        if (isPassWordChanged) {
            isPassWordChanged = false;
            // the password is not stored persistently
            somethingChanged = true;
        }
        // Only with a live connection and at least one change are the type (if still unknown) and
        // the server's FsecDbId and FsecFnr values stored; any exception here silently skips the
        // rest of this block.
        if (connection.isConnected() && somethingChanged) {
            try {
                if (textServerType.getText().equalsIgnoreCase(ENaturalProjectConnectionType._UNKNOWN.getServerType())) {
                    setServerType();
                    naturalProject.getConnectionProperties().setConnectionType(ENaturalProjectConnectionType.getConnectionTypeByServerType(textServerType.getText()));
                    naturalProject.getConnectionProperties().setConnectionTypePersistent();
                }
                int fsecDbId = getNaturalServerConnnection().getNdvConnection().getFsecDbId();
                int fsecFnr = getNaturalServerConnnection().getNdvConnection().getFsecFnr();
                naturalProject.getConnectionProperties().setFsecDbId(fsecDbId);
                naturalProject.getConnectionProperties().setFsecFnr(fsecFnr);
                naturalProject.getConnectionProperties().setFsecDbIdPersistent();
                naturalProject.getConnectionProperties().setFsecFnrPersistent();
            }
            catch (Exception notToBeHandled) {
                // ignored
            }
        }
        // An LT value is stored only when it differs from the project's current value, and a value
        // equal to the default removes the stored override instead. For example, with default 500
        // and current 800, entering 500 sets 500 and deletes the persistent entry, while entering
        // 900 stores 900.
        if (isLtChanged) {
            INaturalProjectParserProperties currentParserProperties = naturalProject.getNaturalParserProperties();
            isLtChanged = false;
            long iLtDef = naturalProject.getDefaultProperties().getParserProperties().getLt();
            // txtLt passed verifyLT in performOk before this runs, so it parses as a positive
            // number here.
            long iLtNew = Long.valueOf(txtLt.getText());
            if (iLtNew != currentParserProperties.getLt()) {
                // set LT to property store
                try {
                    currentParserProperties.setLt(iLtNew);
                    if (iLtNew == iLtDef) {
                        currentParserProperties.delLtPersistent();
                    }
                    else {
                        currentParserProperties.setLtPersistent();
                    }
                }
                catch (CoreException e) {
                    System.err.println(sCoreExcept + e);
                }
            }
        }
    }

    /**
     * Returns true only when the server is connected, both lookups return a value and the command
     * guard reports isNSCInstalled. Any IO or result error in the lookups leaves a null value and
     * so counts as not secured.
     */
    private boolean isNaturalServerSecured(INaturalServer connection) {
        IPalTypeSystemFile palFuserSystemFile = null;
        IPalTypeCmdGuard palTypeCmdGuard = null;
        if (!connection.isConnected()) {
            return false;
        }
        try {
            palFuserSystemFile = connection.getSystemFile(2);
        }
        catch (IOException e1) {
        }
        catch (PalResultException e1) {
        }
        if (palFuserSystemFile == null) {
            return false;
        }
        try {
            palTypeCmdGuard = connection.getCmdGuardInfo(2, palFuserSystemFile, "");
        }
        catch (IOException e) {
        }
        catch (PalResultException e) {
        }
        if (palTypeCmdGuard == null) {
            return false;
        }
        return palTypeCmdGuard.isNSCInstalled();
    }

    /**
     * Offers a single action, updating the library properties. updateLibraryProperties is set only
     * if the dialog is confirmed with that action selected; updateProjectSecurityStatus always
     * stays false here.
     */
    private void prepareSecToSec() {
        String question = "You are going to change the server environment of the project\r\n"
            + "to a different secure environment.\r\n\r\n"
            + "This may significantly influence working with the project!";
        updateProjectSecurityStatus = false;
        updateLibraryProperties = false;
        MessageProjectSecurityChangeDialog confirmationDialog = new MessageProjectSecurityChangeDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                sTitle, question,
                SWT.ICON_WARNING,
                "Available action:",
                sUpdateLibraryProperties, null);
                int returnValue = confirmationDialog.open();
                if (returnValue == Window.OK) {
                    updateLibraryProperties = confirmationDialog.isButtonProjectSelected();
                }
    }

    /**
     * Offers changing the project to secure and adding library properties. The library action
     * counts only if the project action was also selected and the dialog was confirmed with OK.
     */
    private void prepareNoSecToSec()  {
        String question = "You are going to change the server environment of the project \r\n"
            + "from an unsecure environment to a secure environment.\r\n\r\n"
            + "This may significantly influence working with the project!";
        updateProjectSecurityStatus = false;
        updateLibraryProperties = false;
        MessageProjectSecurityChangeDialog confirmationDialog = new MessageProjectSecurityChangeDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                sTitle, question,
                SWT.ICON_WARNING,
                "Available actions:",
                sProjectToSec, sAddLibraryProperties);
                int returnValue = confirmationDialog.open();
                if (returnValue == Window.OK) {
                    updateProjectSecurityStatus = confirmationDialog.isButtonProjectSelected();
                    if (updateProjectSecurityStatus) {
                        updateLibraryProperties = confirmationDialog.isButtonLibraryselected();
                    }
                }
    }

    /**
     * Has the same shape as prepareNoSecToSec, but with the actions for making the project
     * unsecure and removing library properties.
     */
    private void prepareSecToNoSec()  {
        String question = "You are going to change the server environment of the project \r\n"
            + "from a secure environment to an unsecure environment.\r\n\r\n"
            + "This may significantly influence working with the project!";
        updateProjectSecurityStatus = false;
        updateLibraryProperties = false;
        MessageProjectSecurityChangeDialog confirmationDialog = new MessageProjectSecurityChangeDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                sTitle, question,
                SWT.ICON_WARNING,
                "Available actions:",
                sProjectToNoSec, sRemoveLibraryProperties);
                int returnValue = confirmationDialog.open();
                if (returnValue == Window.OK) {
                    updateProjectSecurityStatus = confirmationDialog.isButtonProjectSelected();
                    if (updateProjectSecurityStatus) {
                        updateLibraryProperties = confirmationDialog.isButtonLibraryselected();
                    }
                }
    }

    /**
     * Repeats the comparison from handleSecurityChange and applies what the user chose. Both flags
     * were reset in performOk, so when no dialog ran nothing changes.
     */
    private void doServerChange() {
        if (naturalProject.getConnectionProperties().isSecurityServer() && newServerIsSecured) {
            changeSecToSec();
        }
        else if (naturalProject.getConnectionProperties().isSecurityServer() && !newServerIsSecured) {
           changeSecToNoSec();
        }
        else if (!naturalProject.getConnectionProperties().isSecurityServer() && newServerIsSecured) {
            changeNoSecToSec();
        }
    }

    /**
     * Applies the status change, then replaces every library profile: each existing one is
     * removed, and each project library is reloaded from the server by addLibraryProfiles.
     */
    private void changeSecToSec() {
        updateProjectSecurityStatus();
        if (updateLibraryProperties) {
            INatsecRuntimeProfileProject natsecProfileProject = naturalProject.getNatsecRuntimeProfileProject();
            INatsecRuntimeProfileLibrary[] natsecProfileLibraries = natsecProfileProject.getLibraryProfiles();
            for (INatsecRuntimeProfileLibrary natsecProfileLibrary : natsecProfileLibraries) {
                natsecProfileProject.removeLibraryProfile(natsecProfileLibrary.getsNaturalLibrary());
            }
            addLibraryProfiles();
        }
    }

    /**
     * Library profiles are removed before the status changes to unsecure, and nothing is added
     * back.
     */
    private void changeSecToNoSec() {
        if (updateLibraryProperties) {
            INatsecRuntimeProfileProject natsecProfileProject = naturalProject.getNatsecRuntimeProfileProject();
            INatsecRuntimeProfileLibrary[] natsecProfileLibraries = natsecProfileProject.getLibraryProfiles();
            for (INatsecRuntimeProfileLibrary natsecProfileLibrary : natsecProfileLibraries) {
                natsecProfileProject.removeLibraryProfile(natsecProfileLibrary.getsNaturalLibrary());
            }
        }
        updateProjectSecurityStatus();
    }

    /**
     * Follows the same steps as changeSecToSec.
     */
    private void changeNoSecToSec() {
        updateProjectSecurityStatus();
        if (updateLibraryProperties) {
            INatsecRuntimeProfileProject natsecProfileProject = naturalProject.getNatsecRuntimeProfileProject();
            INatsecRuntimeProfileLibrary[] natsecProfileLibraries = natsecProfileProject.getLibraryProfiles();
            for (INatsecRuntimeProfileLibrary natsecProfileLibrary : natsecProfileLibraries) {
                natsecProfileProject.removeLibraryProfile(natsecProfileLibrary.getsNaturalLibrary());
            }
            addLibraryProfiles();
        }
    }

    /**
     * Stores newServerIsSecured as the project's security flag, but only if the user agreed in the
     * dialog.
     */
    private void updateProjectSecurityStatus() {
        if (updateProjectSecurityStatus) {
            try {
                naturalProject.getConnectionProperties().setSecurityServer(newServerIsSecured);
                naturalProject.getConnectionProperties().setSecurityServerPersistent();
            }
            catch (CoreException e) {
                System.err.println(sCoreExcept + e);
            }
        }
    }

    /**
     * Reloads each library's properties from the server. A failing library is printed, and the
     * loop goes on with the next one.
     */
    private void addLibraryProfiles() {
        INaturalLibrary[] naturalLibraries = naturalProject.getNaturalLibraries();
        for (INaturalLibrary naturalLibrary : naturalLibraries) {
            try {
                naturalProject.updateLibraryPropertiesFromServer(naturalLibrary);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (PalResultException e) {
                e.printStackTrace();
            }
            catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Updates the LT field when the parser properties have changed.
     */
    public void listen(final INaturalProjectParserProperties changedParserProperties) {
        // Widgets may only be changed on the UI thread, so the update is queued with asyncExec.
        // Setting the text fires the LT listeners, which mark LT as changed.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                txtLt.setText(String.valueOf(changedParserProperties.getLt()));
            }
        });
    }

    /*
     * Updates the connection fields when the connection properties of the project have changed.
     */
    public void listen(final INaturalProject natProject) {
        // Nothing happens when the port field already shows the new native port as text. For
        // example, native port 2700 with field "2700" returns at once, while native port 0 with
        // field "2700" continues and switches to the local runtime.
        if (textPort.getText().equalsIgnoreCase(Integer.valueOf(natProject.getConnectionProperties().getNativePort()).toString())) {
            return;
        }

        // Runs later on the UI thread. The native port decides between local and remote, as in
        // setElement, and the matching value set and fields are refreshed from the changed
        // project; only the remote branch updates the security group and newServerIsSecured. The
        // type field is then cleared, and each setText fires the field listeners.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                isNaturalRuntimeUsed = false;
                if (natProject.getConnectionProperties().getNativePort() == 0) {
                    isNaturalRuntimeUsed = true;
                }
                if (isNaturalRuntimeUsed) {
                    // local
                    stringLocalHost = natProject.getConnectionProperties().getHost();
                    stringLocalPort = Integer.valueOf(natProject.getConnectionProperties().getPort()).toString();
                    stringLocalType = natProject.getConnectionProperties().getConnectionType().getServerType();
                    natLocalVers = natProject.getConnectionProperties().getConnectionNatVers();
                    textHost.setText(stringLocalHost);
                    textPort.setText(stringLocalPort);
                }
                else {
                    // remote
                    stringRemoteHost = natProject.getConnectionProperties().getHost();
                    stringRemotePort = Integer.valueOf(natProject.getConnectionProperties().getPort()).toString();
                    stringRemoteType = natProject.getConnectionProperties().getConnectionType().getServerType();
                    natRemoteVers = natProject.getConnectionProperties().getConnectionNatVers();
                    textHost.setText(stringRemoteHost);
                    textPort.setText(stringRemotePort);
                    groupSecurity.setSslActive(natProject.getConnectionProperties().isSslActive());
                    groupSecurity.setOIDCActive(natProject.getConnectionProperties().isOIDCActive());
                    newServerIsSecured = natProject.getConnectionProperties().isSecurityServer();
                }
                textServerType.setText("");
                textSessParm.setText(naturalProject.getConnectionProperties().getSessionParameter());
                // the radio buttons only exist if the local runtime is installed
                if (buttonNaturalRuntime != null) {
                    buttonNaturalRuntime.setSelection(isNaturalRuntimeUsed);
                }
                if (buttonNaturalServer != null) {
                    buttonNaturalServer.setSelection(!isNaturalRuntimeUsed);
                }
            }
        });
    }


    /**
     * Unregisters both listeners (the parser one only when a project exists) and closes any open
     * server connection before the inherited dispose runs.
     */
    public void dispose() {
        NaturalProjectConnectionProperties.removePropertiesChangedListener(this);
        if (naturalProject != null) {
            naturalProject.getProperties().getParserProperties().removePropertiesChangedListener(this);
        }
        closeServerConnection();
        super.dispose();
    }
}
