/*
 * Collects the Natural server connection settings for an Ant wizard: host, port, session
 * parameters, user ID, password, and SSL or OpenID Connect (OIDC) options from a security group.
 * Every text edit and every security-group selection runs dialogChanged. It first brings the user
 * ID and password fields in line with the OIDC state, then validates and reports the first error,
 * or none, to the page and to the wizard. Host and port edits also rebuild the read-only
 * environment name. The widgets exist only after createControl, so the getters and most setters
 * depend on it having run.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.natural.oidc.OIDCProvider;
import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.common.ui.internal.GroupSSLSecurity;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewAntWizardPage3 extends WizardPage {

        /** NDV */
    private Text     ndvEnvironment;
    private Text     ndvHost;
    private Text     ndvPort;
    private Text     ndvSessParm;
    private Text     ndvUserId;
    private Text     ndvPassword;
    private GroupSSLSecurity     groupSecurity;
    
    /**
     * Makes sure initialize runs only the first time the page becomes visible; setVisible clears
     * it.
     */
    private boolean  firstInitialize                    = true;
    
    /**
     * Last non-empty user ID and password from when OpenID Connect was switched on and cleared the
     * fields. They are restored once when it is switched off again, and are empty otherwise.
     */
    private String userIdOidcBackup = "";
    private String passwordOidcBackup = "";
    
    /**
     * The page name is always "wizardPage"; title and description are shown in the wizard header.
     */
    public NewAntWizardPage3(ISelection selection, final String title, final String description) {
        super("wizardPage");
        setTitle(title);
        setDescription(description);
    }

    /**
     * add separator to composite
     * @param parent
     */
    private void addSeparator(Composite parent) {
        // A horizontal line that stretches across the full width of the parent's grid column.
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }
    
    /**
     * Opens the first related topic of the page's help context; if the context lists no related
     * topics, nothing is shown.
     */
    public void performHelp() {
        IContext context = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90025");
        IHelpResource[] relatedTopics = context.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
    }
    
    @Override
    public void createControl(Composite parent) {
        
        // Registers the same context ID that performHelp uses, so F1 help on this page matches the
        // help button.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90025");

        Composite container = new Composite(parent, SWT.NULL);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 9;
        container.setLayout(layout);

        Composite top = new Composite(container, SWT.NULL);
        
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        top.setLayoutData(gd);
        layout = new GridLayout();
        // Three columns for the environment row: label, text field and Browse button.
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        top.setLayout(layout);
        Label label = new Label(top, SWT.NULL);
        label.setText("&Environment name:");

        ndvEnvironment = new Text(top, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvEnvironment.setLayoutData(gd);
        // The environment field is disabled because hostOrPortChanged fills it from host and port
        // rather than from typing.
        ndvEnvironment.setEnabled(false);
        ndvEnvironment.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });
        ndvEnvironment.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(final VerifyEvent e) {
                // Drops whitespace-only input at position 0, so the value cannot begin with typed
                // blanks; pasting "  abc" at the start is still accepted because it is not
                // whitespace-only.
                if (e.start == 0 && e.text.trim().length() == 0) {
                    e.text = "";
                }
            }
        });

        Button button = new Button(top, SWT.PUSH);
        button.setText("&Browse...");
        button.setEnabled(false);
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
            }
        });
        addSeparator(container);
        Group connectionGroup = new Group(container, SWT.NULL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;
        connectionGroup.setLayoutData(gridData);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 9;
        connectionGroup.setLayout(layout);
        connectionGroup.setText("Natural server connection");

        label = new Label(connectionGroup, SWT.LEFT);
        label.setText("&Host name:");
        gd = new GridData(SWT.LEFT);
        // The same 110-pixel width is set on the User ID label, so the label columns of the
        // connection and startup groups line up.
        gd.widthHint = 110;
        label.setLayoutData(gd);

        ndvHost = new Text(connectionGroup, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvHost.setLayoutData(gd);
        ndvHost.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                dialogChanged();
                // This runs after dialogChanged. Its setText on the environment field fires that
                // field's modify listener, so validation runs once more.
                hostOrPortChanged();
            }
        });
        ndvHost.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(final VerifyEvent e) {
                if (e.start == 0 && e.text.trim().length() == 0) {
                    e.text = "";
                }
            }
        });

        label = new Label(connectionGroup, SWT.NULL);
        label.setText("&Port number:");
        ndvPort = new Text(connectionGroup, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvPort.setLayoutData(gd);
        ndvPort.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                dialogChanged();
                hostOrPortChanged();
            }
        });
        // Eight characters, matching the 1 - 99999999 range that dialogChanged checks.
        ndvPort.setTextLimit(8);
        ndvPort.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(final VerifyEvent e) {
                // Any insertion that is not 1 to 8 digits is dropped whole; pasting "80a" inserts
                // nothing. A deletion carries empty text, so setting it to "" leaves the deletion
                // working.
                if (e.text.matches("[0-9]{1,8}") == false) {
                    e.text = "";
                }
            }
        });

        Group startupGroup = new Group(container, SWT.NULL);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;
        startupGroup.setLayoutData(gridData);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 9;
        startupGroup.setLayout(layout);
        startupGroup.setText("Startup");

        label = new Label(startupGroup, SWT.NULL);
        label.setText("&Session parameters:");
        ndvSessParm = new Text(startupGroup, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvSessParm.setLayoutData(gd);
        ndvSessParm.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });
        label = new Label(startupGroup, SWT.NULL);
        label.setText("&User ID:");

        gd = new GridData(SWT.LEFT);
        gd.widthHint = 110;
        label.setLayoutData(gd);
        ndvUserId = new Text(startupGroup, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvUserId.setLayoutData(gd);
        // The user ID is limited to 8 characters.
        ndvUserId.setTextLimit(8);
        ndvUserId.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                dialogChanged();
            }
        });
        ndvUserId.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(final VerifyEvent e) {
                if (e.start == 0 && e.text.trim().length() == 0) {
                    e.text = "";
                }
                // Upper-cases after the blank check, so typing "abc" stores "ABC".
                e.text = e.text.toUpperCase();
            }
        });

        label = new Label(startupGroup, SWT.NULL);
        label.setText("Pass&word:");
        // SWT.PASSWORD masks the input; up to 128 characters are accepted.
        ndvPassword = new Text(startupGroup, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvPassword.setLayoutData(gd);
        ndvPassword.setTextLimit(128);
        ndvPassword.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(final ModifyEvent event) {
                dialogChanged();
            }
        });
       
        // Toggling SSL or OIDC reruns dialogChanged, which in turn clears or restores the
        // credential fields through updateOidc.
        groupSecurity = new GroupSSLSecurity(container, GridData.FILL_HORIZONTAL, false, false, new SelectionListener() {
            
            public void widgetSelected(final SelectionEvent event) {
                dialogChanged();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent event) {
                widgetSelected(event);
            }
        });
        

        setControl(container);
        // No validation runs here, so the page stays complete until the first edit or selection.
        setErrorMessage(null);
    }

    /**
     * Builds "host-port" from the validated values, for example host "srv1" and port "2700" give
     * "srv1-2700". If either value is empty, the environment is cleared.
     */
    private void hostOrPortChanged() {
        final String ndvHostText = getNdvHost();
        final String ndvPortText = getNdvPort();
        if (ndvHostText.length() > 0 && ndvPortText.length() > 0) {
            ndvEnvironment.setText(ndvHostText + '-' + ndvPortText);
        } else {
            ndvEnvironment.setText("");
        }

    }

    /**
     * Checks run in a fixed order and the first failure wins. updateOidc goes first so the user ID
     * checks see the cleared or restored fields. The remaining checks are port format and range,
     * host without port, host without user ID (skipped under OIDC), and OIDC configuration; if
     * none fails, the error is cleared.
     */
    private void dialogChanged() {
        final String ndvPortText = getNdvPort();
        updateOidc();
        
        if (ndvPortText.length() > 0) {
            if (ndvPortText.matches("[0-9]{1,8}") == false) {
                updateStatus("Port number is not number in range 1 - 99999999.");
                ndvPort.setFocus();
                return;
            }
            try {
                final int lt = Integer.parseInt(ndvPortText);
                // Catches all-zero ports such as "0" or "00000000", which pass the digit pattern
                // but are below 1.
                if (lt < 1 | lt > 99999999) {
                    updateStatus("Port number is not in range 1 - 99999999.");
                    ndvPort.setFocus();
                    return;
                }
            } catch (final NumberFormatException ne) {
                //ignore
            }
        }
        final String ndvHostText = getNdvHost();
        // A port without a host is allowed; only a host without a port is rejected.
        if (ndvHostText.length() > 0 && ndvPortText.length() == 0) {
            updateStatus("If a host name is specified, a port number is also required.");
            return;
        }

        if (ndvHostText.length() > 0) {
            final String ndvUserIdText = getNdvUserId();
            // Under OIDC, getNdvUserId always returns "", so the OIDC test is what keeps this from
            // failing.
            if (ndvUserIdText.length() == 0 && !groupSecurity.isOIDCActive()) {
                updateStatus("If a host name is specified, a user ID is also required.");
                return;
            }
            if (ndvUserIdText.trim().length() == 0 && !groupSecurity.isOIDCActive()) {
                updateStatus("User ID must not be blank.");
                return;
            }
        }
        
        // Fails only when OIDC is selected and the handler exists but reports no configuration.
        if(!isOidcConfiguredCorrect()){
        	updateStatus("OpenId Connect is not configured.");
        	return;
        }            

        updateStatus(null);
    }

    private void initialize() {

    }

    /**
     * @updateStatus updates wizard status
     * 
     * @param message
     *                Error/Validation message
     */
    private void updateStatus(final String message) {
        // A null message means valid: the page becomes complete and the wizard may finish. Any
        // text blocks both.
        setErrorMessage(message);
        setPageComplete(message == null);
        ((NewAntWizard) getWizard()).setCanFinish(message == null);
        // Refreshes the Back, Next and Finish buttons so they reflect the new state at once.
        getWizard().getContainer().updateButtons();
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(final boolean visible) {
        // The first time the page is shown, the flag is cleared before initialize runs, so later
        // show or hide cycles skip it.
        if (visible && firstInitialize) {
            firstInitialize = false;
            initialize();
        }
        super.setVisible(visible);
    }

    /**
     * @return Returns the ndvEnvironment.
     */
    public String getNdvEnvironment() {
        // Trimmed before validation, so surrounding blanks never reach CxValidations.
        return CxValidations.getValidatedNDVEnvironment(ndvEnvironment.getText().trim());
    }

    /**
     * @param ndvEnvironment
     *                to set
     */
    public void setNdvEnvironment(final String ndvEnvironment) {
        this.ndvEnvironment.setText(ndvEnvironment);
    }

    /**
     * @return Returns the ndvHost.
     */
    public String getNdvHost() {
        return CxValidations.getValidatedNDVHostName(ndvHost.getText().trim());
    }

    /**
     * @param ndvHost
     *                to set
     */
    public void setNdvHost(final String ndvHost) {
        this.ndvHost.setText(ndvHost);
    }

    /**
     * @return Returns the ndvPort.
     */
    public String getNdvPort() {
        // Unlike host and user ID, the port text is passed untrimmed; the verify listener only
        // lets digits in.
        return CxValidations.getValidatedNDVPort(ndvPort.getText());
    }

    /**
     * @param ndvPort
     *                to set
     */
    public void setNdvPort(final String ndvPort) {
        this.ndvPort.setText(ndvPort);

    }

    /**
     * @return Returns the ndvSessParm.
     */
    public String getNdvSessParm() {
        return CxValidations.getValidatedNDVSessParm(ndvSessParm.getText());
    }

    /**
     * @param ndvSessParm
     *                to set
     */
    public void setNdvSessParm(final String ndvSessParm) {
        this.ndvSessParm.setText(ndvSessParm);
    }

    /**
     * @return Returns the ndvUserId.
     */
    public String getNdvUserId() {
        // When OIDC is active, the result is empty whatever the field holds.
        if(groupSecurity.isOIDCActive())
            return "";
        return CxValidations.getValidatedUserId(ndvUserId.getText().trim());
    }

    /**
     * @param ndvUserId
     *                to set
     */
    public void setNdvUserId(final String ndvUserId) {
        this.ndvUserId.setText(ndvUserId);
    }

    /**
     * @return Returns the ndvPassword.
     */
    public String getNdvPassword() {
        return CxValidations.getValidatedPwd(ndvPassword.getText());
    }
    
    /**
     * Returns the OIDC ID token, or an empty array when OIDC is off, no handler or configuration
     * exists, or no token is obtained. A stored token that is still valid is used directly. If
     * none is stored, or the stored one has expired, the provider shows an authentication dialog;
     * an expired token also resets the provider state and changes the dialog message.
     */
    public char[] getNdvToken() {
        if (groupSecurity.isOIDCActive())
        {
            final OIDCHandler oidcHandler = OIDCHandler.getInstance();
            char [] ndvToken = null;
            String dialogMessage = "No token saved.";
            boolean getNewToken = false;

            if (oidcHandler == null || !oidcHandler.oidcConfigAvailable()) {
                return  "".toCharArray();
            }
            boolean haveAvaibleToken = oidcHandler.getOIDCProvider().getTokenStorage()
                    .isTokenAvailable(OIDCTokenType.ID);
            if (haveAvaibleToken) {
                ndvToken = oidcHandler.getOIDCProvider().getTokenStorage()
                        .retrieveToken(OIDCTokenType.ID);
                // An expired token is treated as missing, so the code below asks for a new one.
                if (OIDCProvider.isTokenExpired(ndvToken)) {
                    haveAvaibleToken = false;
                    oidcHandler.getOIDCProvider().resetState();
                    dialogMessage = "Reauthenticate because of expired token.";
                }
            }
            if (!haveAvaibleToken) {
                getNewToken = oidcHandler.getOIDCProvider().showAuthDialog("Ant Deployment",
                        dialogMessage, false);
            }
            // Reached when a valid token was already stored or the dialog returned true; the value
            // is always read again from storage.
            if (getNewToken || haveAvaibleToken) {
                if (ndvToken == null || !haveAvaibleToken)
                {
                    ndvToken = oidcHandler.getOIDCProvider()
                            .getTokenStorage()
                            .retrieveToken(OIDCTokenType.ID);
                }
                return oidcHandler.getOIDCProvider()
                        .getTokenStorage()
                        .retrieveToken(OIDCTokenType.ID);
            }
            
        }
        return "".toCharArray();
    } 
    
    /**
     * Returns false only when the security group exists, OIDC is active, and a non-null handler
     * reports no configuration; a null handler counts as configured.
     */
    private boolean isOidcConfiguredCorrect(){
    	
    	final OIDCHandler oidcHandler = OIDCHandler.getInstance();
    	if(groupSecurity != null && groupSecurity.isOIDCActive()){
    		if(oidcHandler != null && !oidcHandler.oidcConfigAvailable()) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Turning OIDC on keeps any non-empty user ID or password as a backup, then clears and
     * disables both fields. Turning it off enables them and restores each backup once, into an
     * empty field only. For example, "ABC" is backed up and the field cleared; later the field
     * shows "ABC" again and the backup becomes "".
     */
    private void updateOidc() {
        boolean isOidcActive = groupSecurity.isOIDCActive();
        
        if(isOidcActive) {
            String notInUseText = "";
            String emptyText = "";
            
            // setText fires the modify listener, which calls dialogChanged and then this method
            // again. Skipping fields that are already empty ends that re-entry after one extra
            // pass.
            if(!ndvUserId.getText().equals(notInUseText))
            {
                // An empty field never overwrites an earlier backup, so toggling OIDC on twice
                // keeps the first saved value.
                if(ndvUserId.getText() != null && !ndvUserId.getText().isEmpty()) 
                    userIdOidcBackup = ndvUserId.getText();
                ndvUserId.setText(notInUseText);
            }
            ndvUserId.setEnabled(false);
            if(!ndvPassword.getText().equals(emptyText))
            {
                
                if(ndvPassword.getText() != null && !ndvPassword.getText().isEmpty()) 
                    passwordOidcBackup = ndvPassword.getText();
                ndvPassword.setText(emptyText);
            }
            ndvPassword.setEnabled(false);
        }
        else 
        {
            ndvUserId.setEnabled(true);
            ndvPassword.setEnabled(true);
            // The restore is skipped if the user typed a new value meanwhile, and the backup is
            // then kept.
            if(ndvUserId.getText().isEmpty() && !userIdOidcBackup.isEmpty() && !ndvUserId.getText().equals(userIdOidcBackup)) {
                ndvUserId.setText(userIdOidcBackup);
                userIdOidcBackup = "";
            }
            if(ndvPassword.getText().isEmpty() && !passwordOidcBackup.isEmpty() && !ndvPassword.getText().equals(passwordOidcBackup)) {
                ndvPassword.setText(passwordOidcBackup);
                passwordOidcBackup = "";
            }
        }
    }

    /**
     * @param ndvPassword
     *                to set
     */
    public void setNdvPassword(final String ndvPassword) {
        this.ndvPassword.setText(ndvPassword);
    }
    
    /**
     * Method isSslActive.
     * @return boolean
     */
    public boolean isSslActive() {
        // Delegates to the security group; throws if called before createControl.
        return groupSecurity.isSslActive();
    }

    /**
     * Method setSslActive.
     * @param isSslActive boolean
     */
    public void setSslActive(boolean isSslActive) {
        groupSecurity.setSslActive(isSslActive);
    }
    
    /**
     * Method setOidcActive.
     * @param isOidcActive boolean
     */
    public void setOidcActive(boolean isOidcActive) {
        // The null check lets this be called before createControl without failing. updateOidc then
        // syncs the credential fields immediately instead of waiting for a selection event.
        if(groupSecurity != null)
        {
            groupSecurity.setOIDCActive(isOidcActive);
            updateOidc();
        }
    }

    
}
