/*
 * Wizard page that gathers the settings for a Natural server connection: host, port, environment
 * name, session parameters, user ID and password, plus SSL and OIDC options from a
 * GroupSSLSecurity group. createControl builds the fields and fills them from the wizard's
 * NdvConnection, runs oidcUpdate and dialogChanged once, and only then attaches listeners through
 * initControlListeners. From then on every edit goes through dialogChanged, which checks the
 * fields in a fixed order and hands a message to updateStatus, which sets the page message and
 * completion. The first dialogChanged run instead shows the ConnectionException held by the wizard
 * and focuses the field its cause points at. The wizard reads the results through the public
 * getters, and the last user ID is kept in the plugin's dialog settings.
 */
package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.NdvConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.IMapHandlerContext;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.common.ui.internal.GroupSSLSecurity;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the wizard page.
 */
public class MapEnvPage extends WizardPage
{
    private Label ndvHostLabel;
    private Text ndvHost;
    private Label ndvPortLabel;
    private Text ndvPort;
    private Text ndvEnvironment;
    private Text ndvSessParm;
    private Text ndvUserId;
    private Text ndvPassword;
    /**
     * Owning wizard. It supplies the initial NdvConnection, the page kind, a pending
     * ConnectionException and the message kind shown on the first check.
     */
    private MapEnvWizard mapEnvWizard;
    /**
     * True until the first dialogChanged run, which createControl triggers. That run reports the
     * wizard's stored connection error instead of checking the fields.
     */
    private boolean initialCheck = true;
    /**
     * Set by every dialogChanged run after the first one, so it turns true once a listener reacts
     * to an edit or to a setter call made after createControl.
     */
    private boolean pageModified = false;
    /**
     * Hold the user ID and password typed before OIDC was switched on, so oidcUpdate can put them
     * back when OIDC is switched off. Only non-empty field values overwrite them.
     */
    private String uiserIdOidcBackup = ""; //$NON-NLS-1$
    private String passwordOidcBackup = ""; //$NON-NLS-1$
    /**
     * Built in createControl. Until then isOIDCActive returns false because of its null check.
     */
    private GroupSSLSecurity groupSecurity;

    /**
     * Name of the dialog-settings section that holds the remembered user ID under the USERID key.
     */
    private static final String SECTION_NAME = "com.zallador.naturalone.natural.common.server.mapping";//$NON-NLS-1$
    private static final String USERID = "USER_ID"; //$NON-NLS-1$

    /*
     * Titles and labels
     */
    private static final String TITLE_NATURAL_SERVER_ENVIRONMENT = Messages.MapEnvPage_TitleNaturalServerConnection;
    private static final String MESSAGES_SPECIFY_PARAMETERS = Messages.MapEnvPage_MessageSpecifyParameters;
    private static final String NATURAL_SERVER_CONNECTION = Messages.MapEnvPage_NaturalServerConnection;
    private static final String HOST_NAME = Messages.MapEnvPage_HostName;
    private static final String PORT_NUMBER = Messages.MapEnvPage_PortNumber;
    private static final String ENVIRONMENT_NAME = Messages.MapEnvPage_EnvironmentName;
    private static final String STARTUP = Messages.MapEnvPage_Startup;
    private static final String SESSION_PARAMETERS = Messages.MapEnvPage_SessionParameters;
    private static final String USER_ID = Messages.MapEnvPage_UserId;
    private static final String PASSWORD = Messages.MapEnvPage_Password;

    /*
     * Error messages
     */
    private static final String ERROR_HOST_NAME = Messages.MapEnvPage_ErrorHostName;
    private static final String ERROR_PORT_NUMBER = Messages.MapEnvPage_ErrorPortNumber;
    private static final String ERROR_PORT_NUMBER_RANGE = Messages.MapEnvPage_ErrorPortNumberRange;
    private static final String ERROR_USER_ID = Messages.MapEnvPage_ErrorUserId;
    private static final String ERROR_USER_ID_VALID = Messages.MapEnvPage_ErrorUserIdValid;
    private static final String ERROR_ENVIRONMENT_NAME = Messages.MapEnvPage_ErrorEnvironmentName;
    private static final String ERROR_OIDC_NOT_CONFIGURED = Messages.MapEnvPage_ErrorOIDCNotConfigured;

    /*
     * Extension point for mapping pbl, saq ...
     */
    private IMapHandlerContext context;

    /**
     * Constructor for MapEnvWizardPage.
     * 
     * @param context the map handler context, may be null
     * @param selection the selection
     * @param mapEnvWizard the owning wizard
     */
    public MapEnvPage(IMapHandlerContext context, ISelection selection, MapEnvWizard mapEnvWizard)
    {
        // Page name passed to WizardPage.
        super("dialogPage");//$NON-NLS-1$
        this.context = context;
        // With a context, the title and description come from it here; its help ID,
        // environment-name generation and duplicate check are used later. Without one, the
        // defaults and NdvConnectionPool are used.
        if (context != null)
        {
            setTitle(context.getTitle());
            setDescription(context.getDescription());
        }
        else
        {
            setTitle(TITLE_NATURAL_SERVER_ENVIRONMENT);
            setDescription(MESSAGES_SPECIFY_PARAMETERS);
        }
        this.mapEnvWizard = mapEnvWizard;
        // Banner image comes from the plugin's shared image registry under a fixed key.
        ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
        ImageDescriptor d = imageRregistry.getDescriptor("NATURALBANNER"); //$NON-NLS-1$
        setImageDescriptor(d);
    }

    /**
     * Returns the user id.
     * 
     * @return the user id
     */
    public String getUserId()
    {
        IDialogSettings settings = null;
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();

        // getSection yields null when no user ID has ever been saved, and the method then returns
        // the empty string.
        settings = main.getSection(SECTION_NAME);

        if (settings != null)
        {
            return settings.get(USERID);
        }
        else
            return ""; //$NON-NLS-1$
    }

    /**
     * Sets the user id.
     */
    public void setUserId()
    {
        IDialogSettings main = NaturalCommonPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = null;
        // Creates a section named SECTION_NAME in the plugin settings and stores the current
        // user-ID text in it. It reads ndvUserId, so it must run after createControl.
        settings = main.addNewSection(SECTION_NAME);
        settings.put(USERID, ndvUserId.getText());
    }

    /**
     * Initializes the control listeners.
     */
    public void initControlListeners()
    {
        // Every text field gets a modify listener that calls dialogChanged, so messages and page
        // completion follow each keystroke or setText.
        ndvHost.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });
        // Rejects a whitespace-only insertion at offset 0, so the host cannot start with a blank.
        // Typing a space into an empty field inserts nothing, but pasting " abc" still goes in
        // because its trimmed text is not empty.
        ndvHost.addVerifyListener(new VerifyListener()
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
             */
            public void verifyText(VerifyEvent e)
            {
                if (e.start == 0 && e.text.trim().length() == 0)
                {
                    e.text = ""; //$NON-NLS-1$
                }
            }
        });
        ndvHost.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                // do nothing
            }

            // When the host loses focus with host and port filled and no environment name yet, a
            // name is generated. With host "srv1" and port "2700", focusEnvironment builds from
            // "srv1-2700".
            public void focusLost(FocusEvent e)
            {
                // just host focus lost
                if (getNdvPortText().length() != 0 && getNdvHost().length() != 0 && getNdvName().length() == 0)
                {
                    focusEnvironment();
                }
            }
        });
        ndvPort.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });
        ndvPort.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // The whole inserted text must be 1 to 5 digits or it is discarded. Typing "a" or
                // pasting "80a" inserts nothing. A deletion has empty text, which is reset to
                // empty, so the deleted range still goes away.
                if (!e.text.matches("[0-9]{1,5}"))//$NON-NLS-1$
                {
                    e.text = ""; //$NON-NLS-1$
                }
            }
        });
        ndvPort.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                // do nothing
            }

            // Same generation rule as for the host, so leaving either field can fill in the name.
            public void focusLost(FocusEvent e)
            {
                // just port focus lost
                if (getNdvPortText().length() != 0 && getNdvHost().length() != 0 && getNdvName().length() == 0)
                {
                    focusEnvironment();
                }
            }
        });
        ndvEnvironment.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Same leading-blank rule as for the host field.
                if (e.start == 0 && e.text.trim().length() == 0)
                {
                    e.text = ""; //$NON-NLS-1$
                }
            }
        });
        ndvEnvironment.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                // Both focus gained and focus lost call focusEnvironment, which does nothing once
                // a name is present.
                focusEnvironment();
            }

            public void focusLost(FocusEvent e)
            {
                focusEnvironment();
            }
        });
        ndvEnvironment.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });
        ndvSessParm.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });
        ndvUserId.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });
        ndvUserId.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Check if the user has entered a blank character as the first
                // character
                if (e.start == 0 && e.text.trim().length() == 0)
                {
                    e.text = ""; //$NON-NLS-1$
                }
            }
        });
        // The password field has no verify listener, so leading blanks are kept.
        ndvPassword.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                dialogChanged();
            }
        });
    }

    /**
     * Create the Dialog.
     * 
     * @param parent the parent composite
     */
    public void createControl(Composite parent)
    {
        Font font = parent.getFont();
        // create composite
        Composite compMain = new Composite(parent, SWT.NONE);
        // setControl is called at creation and again at the end. Both use the same composite.
        setControl(compMain);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        compMain.setLayout(gridLayout);

        // create context pane left box
        Group groupServer = new Group(compMain, SWT.NONE);
        groupServer.setText(NATURAL_SERVER_CONNECTION);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        groupServer.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 9;
        gridLayout.marginWidth = 9;
        // Two columns: a label on the left, its text field on the right.
        gridLayout.numColumns = 2;
        groupServer.setLayout(gridLayout);
        groupServer.setFont(font);

        // create host name entry field
        ndvHostLabel = new Label(groupServer, SWT.NONE);
        ndvHostLabel.setText(HOST_NAME);
        gd = new GridData(GridData.BEGINNING);
        ndvHostLabel.setLayoutData(gd);
        ndvHostLabel.setFont(font);
        ndvHost = new Text(groupServer, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        ndvHost.setLayoutData(gd);
        ndvHost.setFont(font);
        // Host, port, environment and session parameters are disabled when the wizard kind is
        // CORRECT_PASSWORD; only user ID and password stay editable.
        ndvHost.setText(mapEnvWizard.getNdvConnection().getHost());
        ndvHost.setEnabled(mapEnvWizard.getKind() != EMapServerKind.CORRECT_PASSWORD);

        // create port number entry field
        ndvPortLabel = new Label(groupServer, SWT.NONE);
        ndvPortLabel.setText(PORT_NUMBER);
        gd = new GridData(GridData.BEGINNING);
        ndvPortLabel.setLayoutData(gd);
        ndvPortLabel.setFont(font);
        ndvPort = new Text(groupServer, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        ndvPort.setLayoutData(gd);
        ndvPort.setFont(font);
        ndvPort.setTextLimit(5); // port range is 1-65535, therefore 5 digits

        // A port of zero or less leaves the field empty, which dialogChanged later reports as a
        // missing port.
        int port = mapEnvWizard.getNdvConnection().getPort();
        if (port > 0)
        {
            ndvPort.setText(Integer.valueOf(port).toString());
        }
        ndvPort.setEnabled(mapEnvWizard.getKind() != EMapServerKind.CORRECT_PASSWORD);

        // create environment entry field
        Label ndvNameLabel = new Label(groupServer, SWT.NONE);
        ndvNameLabel.setText(ENVIRONMENT_NAME);
        gd = new GridData(GridData.BEGINNING);
        ndvNameLabel.setLayoutData(gd);
        ndvNameLabel.setFont(font);
        ndvEnvironment = new Text(groupServer, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        ndvEnvironment.setLayoutData(gd);
        ndvEnvironment.setFont(font);
        ndvEnvironment.setText(mapEnvWizard.getNdvConnection().getEnvironment());
        ndvEnvironment.setEnabled(mapEnvWizard.getKind() != EMapServerKind.CORRECT_PASSWORD);

        // create startup pane
        Group groupStartUp = new Group(compMain, SWT.NONE);
        groupStartUp.setText(STARTUP);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        groupStartUp.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 9;
        gridLayout.marginWidth = 9;
        gridLayout.numColumns = 2;
        groupStartUp.setLayout(gridLayout);
        groupStartUp.setFont(font);

        // create session parameters entry field
        Label ndvSessParmLabel = new Label(groupStartUp, SWT.NONE);
        ndvSessParmLabel.setText(SESSION_PARAMETERS);
        gd = new GridData(GridData.BEGINNING);
        ndvSessParmLabel.setLayoutData(gd);
        ndvSessParmLabel.setFont(font);
        ndvSessParm = new Text(groupStartUp, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        ndvSessParm.setLayoutData(gd);
        ndvSessParm.setFont(font);
        ndvSessParm.setText(mapEnvWizard.getNdvConnection().getSessionParameter());
        ndvSessParm.setEnabled(mapEnvWizard.getKind() != EMapServerKind.CORRECT_PASSWORD);

        // create user ID entry field
        Label ndvUserIdLabel = new Label(groupStartUp, SWT.NONE);
        ndvUserIdLabel.setText(USER_ID);
        gd = new GridData(GridData.BEGINNING);
        ndvUserIdLabel.setLayoutData(gd);
        ndvUserIdLabel.setFont(font);
        ndvUserId = new Text(groupStartUp, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        ndvUserId.setLayoutData(gd);
        ndvUserId.setFont(font);
        // A user ID from the connection wins; otherwise the one remembered in dialog settings is
        // shown.
        if (mapEnvWizard.getNdvConnection().getUid().length() > 0)
        {
            ndvUserId.setText(mapEnvWizard.getNdvConnection().getUid());
        }
        else
            ndvUserId.setText(getUserId());
        // Caps the user ID at 32 characters; the password limit below is 128.
        ndvUserId.setTextLimit(32);

        // create password entry field
        Label ndvPasswordLabel = new Label(groupStartUp, SWT.NONE);
        ndvPasswordLabel.setText(PASSWORD);
        gd = new GridData(GridData.BEGINNING);
        ndvPasswordLabel.setLayoutData(gd);
        ndvPasswordLabel.setFont(font);
        ndvPassword = new Text(groupStartUp, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        ndvPassword.setLayoutData(gd);
        ndvPassword.setFont(font);
        ndvPassword.setTextLimit(128);
        ndvPassword.setText(mapEnvWizard.getNdvConnection().getPwd());

        // Create SSL Security Options
        groupSecurity = new GroupSSLSecurity(compMain, GridData.FILL_HORIZONTAL, mapEnvWizard.getNdvConnection().isSslActive(),
                mapEnvWizard.getNdvConnection().isOIDCActive(), new SelectionListener() {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void widgetSelected(SelectionEvent event)
                    {
                        dialogChanged();
                        oidcUpdate();
                    }

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void widgetDefaultSelected(SelectionEvent event)
                    {
                        widgetSelected(event);
                    }
                });
        // Runs before the listeners exist. If the connection starts with OIDC active, the
        // prefilled user ID and password are backed up and cleared here without triggering
        // dialogChanged.
        oidcUpdate();

        // First run, which uses up initialCheck and shows the wizard's pending connection error.
        // It must come after groupSecurity exists, because dialogChanged reads groupSecurity
        // directly in its OIDC check.
        dialogChanged();

        setControl(compMain);
        // Default help ID, replaced by the context's help ID when a context is present.
        String helpId = "com.zallador.naturalone.natural.doc.core.90002"; //$NON-NLS-1$
        if (context != null)
        {
            helpId = context.getHelpId();
        }
        // Listeners are attached last, so the setText calls above do not start validation before
        // the page is fully built.
        initControlListeners();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), helpId);
    }

    /**
     * performApply
     */
    protected void performApply()
    {
        // Only delegates to performOk, which returns true and stores nothing.
        performOk();
    }

    /**
     * performOk
     */
    public boolean performOk()
    {
        return true;
    }

    /**
     * applyDialogFont
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#applyDialogFont(org.eclipse.swt.widgets.Composite)
     */
    protected void applyDialogFont(Composite composite)
    {
        // Applies the dialog font to the given composite through JFace.
        Dialog.applyDialogFont(composite);
    }

    /**
     * Build the environment name.
     */
    private void focusEnvironment()
    {
        // Acts only when the name is empty and both host and port are present. It sends
        // "host-port" to the context or to NdvConnectionPool, whose returned name is placed in the
        // field.
        String environment = getNdvName();
        if (environment.length() == 0)
        {
            String host = getNdvHost();
            String port = getNdvPortText();
            if (host.length() == 0 || port.length() == 0)
            {
                return;
            }
            if (context != null)
            {
                ndvEnvironment.setText(context.generateEnvironment(host + "-" + port));  //$NON-NLS-1$//$NON-NLS-2$
            }
            else
            {
                ndvEnvironment.setText(NdvConnectionPool.getInstance().generateEnvironment(host + "-" + port)); //$NON-NLS-1$//$NON-NLS-2$
            }
            // environment still holds the empty string read before setText, so the caret is put at
            // offset 0.
            ndvEnvironment.setSelection(environment.length());
        }
    }

    /**
     * Set initial focus to the field where the error occured.
     * 
     * @param connectionException <code>ConnectionException</code>
     */
    private String initialSetFocus(ConnectionException connectionException)
    {
        // Focuses the field tied to the failure cause and returns the message to show.
        // UnknownHostException focuses the host, ConnectException the port. A
        // PalConnectResultException supplies its own message and focuses session parameters if it
        // is a warning, or the password for error number 873. Other causes keep the outer message
        // and leave focus alone.
        String message = connectionException.getMessage();
        Throwable cause = connectionException.getCause();

        if (cause != null)
        {
            if (cause instanceof UnknownHostException)
            {
                ndvHost.setFocus();
            }
            else if (cause instanceof ConnectException)
            {
                ndvPort.setFocus();
            }
            else if (cause instanceof PalConnectResultException)
            {
                PalConnectResultException connectResultException = (PalConnectResultException) cause;
                message = connectResultException.getMessage();

                if (connectResultException.isWarning())
                {
                    ndvSessParm.setFocus();
                }
                else if (connectResultException.getErrorNumber() == 873)
                {
                    ndvPassword.setFocus();
                }
            }
        }

        return message;
    }

    /**
     * Returns whether the page is modified.
     * 
     * @return whether the page is modified
     */
    public boolean isPageModified()
    {
        return pageModified;
    }

    private boolean oidcConfigAvaible()
    {
        // Without an OIDCHandler instance, OIDC counts as not configured.
        OIDCHandler oidcHandler = OIDCHandler.getInstance();
        if (oidcHandler == null)
        {
            return false;
        }
        return oidcHandler.oidcConfigAvailable();
    }

    private void oidcUpdate()
    {
        // Acts only when the enabled state of the credential fields disagrees with the OIDC flag,
        // so repeated calls do nothing. Example: user "ABC" checks OIDC, so "ABC" is backed up and
        // the field is disabled and emptied; unchecking puts "ABC" back and enables it. After
        // initControlListeners, the setText calls here fire dialogChanged.
        if (isOIDCActive() && (ndvUserId.isEnabled() || ndvPassword.isEnabled()))
        {
            // OIDC is active. Userid and password..
            if (ndvUserId.isEnabled())
            {
                // ..are enabled and will be disabled..
                if (ndvUserId.getText() != null && !ndvUserId.getText().isEmpty())
                {
                    // ..but before saving the value in a backup
                    uiserIdOidcBackup = ndvUserId.getText();
                }
                ndvUserId.setEnabled(false); // ..disabled
            }
            if (ndvPassword.isEnabled())
            {
                // ..are enabled and will be disabled..
                if (ndvPassword.getText() != null && !ndvPassword.getText().isEmpty())
                {
                    // ..but before saving the value in a backup
                    passwordOidcBackup = ndvPassword.getText();
                }
                ndvPassword.setEnabled(false); // ..disabled
            }
            if (ndvUserId.getText() != "") //$NON-NLS-1$
            {
                ndvUserId.setText(""); //$NON-NLS-1$ // Clean the fields
            }
            if (ndvPassword.getText() != "") //$NON-NLS-1$
            {
                ndvPassword.setText(""); //$NON-NLS-1$ // Clean the fields
            }
        }
        else if (!isOIDCActive() && (!ndvUserId.isEnabled() || !ndvPassword.isEnabled()))
        {
            // OIDC is inactive. Userid and password..
            if (!ndvUserId.isEnabled())
            {
                // ..are disabled and will be reestablished..
                if (uiserIdOidcBackup != null && !uiserIdOidcBackup.isEmpty()
                        && !ndvUserId.getText().equals(uiserIdOidcBackup))
                {
                    // ..Put back if the value exist in the backup
                    ndvUserId.setText(uiserIdOidcBackup);
                }
                ndvUserId.setEnabled(true); // ..enabled
            }
            if (!ndvPassword.isEnabled())
            {
                // ..are disabled and will be reestablished..
                if (passwordOidcBackup != null && !passwordOidcBackup.isEmpty()
                        && !ndvPassword.getText().equals(passwordOidcBackup))
                {
                    // ..Put back if the value exist in the backup
                    ndvPassword.setText(passwordOidcBackup);
                }
                ndvPassword.setEnabled(true); // ..enabled
            }
        }
    }

    /**
     * Checks the page status.
     */
    private void dialogChanged()
    {
        // A null message with kind 0 (IMessageProvider.NONE) reaching the final updateStatus
        // clears the message and completes the page.
        String errorMessage = null;
        int messageKind = 0;
        // Tells the OIDC provider to confirm its next dialog automatically whenever OIDC is
        // selected on this page.
        OIDCHandler oidcHandler = OIDCHandler.getInstance();
        if (oidcHandler != null && oidcHandler.getOIDCProvider() != null)
        {
            OIDCHandler.getInstance().getOIDCProvider().setAutoConfirmNextDialog(isOIDCActive());
        }

        // The first run skips the host, port and user-ID checks. It keeps the wizard's error and
        // message kind, but the OIDC, environment and user-ID checks below can still override or
        // hold the page incomplete.
        if (initialCheck)
        {
            initialCheck = false;
            ConnectionException connectionException = mapEnvWizard.getConnectionException();

            if (connectionException != null)
            {
                errorMessage = initialSetFocus(connectionException);
            }

            messageKind = mapEnvWizard.getMessageKind();
        }
        else
        {
            pageModified = true;
            String ndvHostName = getNdvHost();
            if (ndvHostName.length() == 0)
            {
                // Kind NONE shows the text as a plain message, yet the page stays incomplete
                // because the message is not null.
                updateStatus(ERROR_HOST_NAME, IMessageProvider.NONE);
                return;
            }

            String ndvPortText = getNdvPortText();
            if (ndvPortText.length() <= 0)
            {
                updateStatus(ERROR_PORT_NUMBER, IMessageProvider.NONE);
                return;
            }
            // Repeats the verify listener's rule for text set through setNdvPort, which bypasses
            // no listener but may hold anything.
            if (!ndvPortText.matches("[0-9]{1,5}"))//$NON-NLS-1$
            {
                updateStatus(ERROR_PORT_NUMBER_RANGE, IMessageProvider.NONE);
                ndvPort.setFocus();
                return;
            }
            try
            {
                int nPort = Integer.parseInt(ndvPortText);
                // Digits alone do not prove the range. "70000" passes the pattern but exceeds
                // 0xFFFF (65535), and "0" is below 1; both show an error and refocus the port.
                if (nPort < 1 | nPort > 0xFFFF)
                {
                    updateStatus(ERROR_PORT_NUMBER_RANGE, IMessageProvider.ERROR);
                    ndvPort.setFocus();
                    return;
                }
            }
            catch (NumberFormatException e)
            {
                // ignored, the text was already checked to be numeric
            }
            if (ndvHostName.length() > 0) // remote connection
            {
                // check user ID
                if (ndvUserId.getText().length() == 0 && !isOIDCActive())
                {
                    updateStatus(ERROR_USER_ID, IMessageProvider.NONE);
                    return;
                }
                else
                {
                    if (ndvUserId.getText().trim().length() == 0 && !isOIDCActive())
                    {
                        updateStatus(ERROR_USER_ID_VALID, IMessageProvider.ERROR);
                        return;
                    }
                }
            }
        }

        // Runs on the first check too: OIDC selected without an available configuration always
        // blocks the page.
        if (groupSecurity.isOIDCActive() && !oidcConfigAvaible())
        {
            updateStatus(ERROR_OIDC_NOT_CONFIGURED, IMessageProvider.ERROR);
            return;
        }

        // In CORRECT_PASSWORD kind the environment field is disabled, so its name is neither
        // required nor checked.
        if (mapEnvWizard.getKind() != EMapServerKind.CORRECT_PASSWORD)
        {
            // check environment name
            String name = getNdvName();
            // An empty name makes the page incomplete without changing the message shown.
            if (name.length() == 0)
            {
                setPageComplete(false);
                return;
            }

            // The name must also be acceptable to the workspace as a project name; the workspace's
            // own message is shown otherwise.
            IStatus validateName = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
            if (validateName != null && validateName.getCode() != IStatus.OK)
            {
                updateStatus(validateName.getMessage(), IMessageProvider.ERROR);
                return;
            }

            if (context != null)
            {
                // A name already known to the context, or to the pool when there is no context, is
                // rejected as a duplicate.
                if (context.hasDuplicateEnvironment(name))
                {
                    updateStatus(ERROR_ENVIRONMENT_NAME, IMessageProvider.ERROR);
                    return;
                }
            }
            else
            {
                if (NdvConnectionPool.getInstance().contains(new NdvConnection(name)))
                {
                    updateStatus(ERROR_ENVIRONMENT_NAME, IMessageProvider.ERROR);
                    return;
                }
            }
        }

        // check user ID
        String userId = ndvUserId.getText();
        if (userId.length() == 0 && !isOIDCActive())
        {
            setPageComplete(false);
            return;
        }

        // On the first run this shows the wizard's message with its kind. Later runs reach here
        // with null and 0, clearing the message and completing the page.
        updateStatus(errorMessage, messageKind);
    }

    /**
     * Sets the page status and activates or deactivates the user options.
     * 
     * @param message error massage
     */
    private void updateStatus(final String message, int errorKind)
    {
        // Kind NONE uses the plain setMessage; any other kind is shown with its type.
        if (errorKind != IMessageProvider.NONE)
        {
            setMessage(message, errorKind);
        }
        else
        {
            setMessage(message);
        }
        // The page is complete only when there is no message or the message is a warning. A
        // warning from the wizard's stored exception therefore still lets the user go on.
        setPageComplete(errorKind == IMessageProvider.WARNING || message == null);
    }

    // - -----------------------------------------------------------------
    // - G E T T E R F U N C T I O N S
    // - -----------------------------------------------------------------

    /**
     * Returns the NDV host text.
     * 
     * @return the NDV host text
     */
    public String getNdvHost()
    {
        // Trims the text before passing it to CxValidations, and returns whatever that call
        // returns. Empty means no host for dialogChanged and focusEnvironment.
        return CxValidations.getValidatedNDVHostName(ndvHost.getText().trim());
    }

    /**
     * Returns whether an SSL connection should be established.
     * 
     * @return whether an SSL connection should be established
     */
    public boolean isSslActive()
    {
        // Reads groupSecurity without a null check, so it needs createControl to have run.
        return groupSecurity.isSslActive();
    }

    /**
     * Returns whether an OIDC connection should be established.
     * 
     * @return whether an OIDC connection should be established
     */
    public boolean isOIDCActive()
    {
        // Guards against calls made before createControl builds the security group.
        if (groupSecurity != null)
        {
            return groupSecurity.isOIDCActive();
        }
        return false;
    }

    /**
     * Returns the NDV port.
     * 
     * @return the NDV port
     */
    public int getNdvPort()
    {
        // Empty validated text maps to 0; otherwise the text is parsed as an int.
        String ndvPortText = getNdvPortText();
        if (ndvPortText == "") //$NON-NLS-1$
        {
            return 0;
        }
        return Integer.valueOf(getNdvPortText());
    }

    /**
     * Returns the NDV port text.
     * 
     * @return the NDV port text
     */
    private String getNdvPortText()
    {
        // Same value is used by dialogChanged, focusEnvironment and getNdvPort, so all three agree
        // on what counts as the port.
        return CxValidations.getValidatedNDVPort(ndvPort.getText());
    }

    /**
     * Returns the NDV name.
     * 
     * @return the NDV name
     */
    public String getNdvName()
    {
        // Trimmed, so surrounding blanks never reach name validation or the duplicate check.
        return ndvEnvironment.getText().trim();
    }

    /**
     * Returns the user id.
     * 
     * @return the user id
     */
    public String getNdvUid()
    {
        // Trimmed user ID; the password and session parameters below are returned exactly as
        // typed.
        return ndvUserId.getText().trim();
    }

    /**
     * Returns the password.
     * 
     * @return the password
     */
    public String getNdvPwd()
    {
        return ndvPassword.getText();
    }

    /**
     * Returns the NDV parameters.
     * 
     * @return the NDV parameters
     */
    public String getNdvParms()
    {
        return ndvSessParm.getText();
    }

    // - -----------------------------------------------------------------
    // - S E T T E R F U N C T I O N S
    // - -----------------------------------------------------------------

    /**
     * Sets the NDV host.
     * 
     * @param host the NDV host
     */
    public void setNdvHost(String host)
    {
        // Each setter needs createControl to have run. After initControlListeners its setText
        // fires the modify listener and so runs dialogChanged.
        ndvHost.setText(host);
    }

    /**
     * Sets the NDV port.
     * 
     * @param port the NDV port
     */
    public void setNdvPort(String port)
    {
        // Bypasses the port verify listener, since that listener only filters typed or pasted
        // insertions; dialogChanged still checks the result.
        ndvPort.setText(port);
    }

    /**
     * Sets the NDV name.
     * 
     * @param name the NDV name
     */
    public void setNdvName(String name)
    {
        ndvEnvironment.setText(name);
    }

    /**
     * Sets the session parameters.
     * 
     * @param parm the session parameters
     */
    public void setNdvSessParm(String parm)
    {
        ndvSessParm.setText(parm);
    }

    /**
     * Sets the user ID.
     * 
     * @param uid the user ID
     */
    public void setNdvUserId(String uid)
    {
        // Not stored in dialog settings; only setUserId writes the remembered ID.
        ndvUserId.setText(uid);
    }

    /**
     * Sets the password.
     * 
     * @param ndvPassword the password
     */
    public void setNdvPassword(String ndvPassword)
    {
        // The parameter shadows the field, hence the this qualifier.
        this.ndvPassword.setText(ndvPassword);
    }

}
