/*
 * Builds the launch-dialog tab that holds the Natural server connection, logon and startup
 * settings of a debug configuration. initializeFrom finds the file being launched, keeps it in the
 * resource field and fills the text fields from the configuration's attributes, looking up the
 * password in the secure storage first. Every edit in a field asks the dialog to refresh its
 * buttons and messages through isValid, and performApply writes the fields back into a working
 * copy. getPasswordKey and validateStartLibrary read the fields and the resource, so they give
 * useful results only after createControl has built the widgets and initializeFrom has set the
 * resource.
 */
package com.zallador.naturalone.natural.execdebug.ui.launcher.internal;

import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.common.ui.internal.GroupSSLSecurity;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Debugger Natural Server Tab.
 */
public class DebuggerMapNdvServerTab extends AbstractLaunchConfigurationTab {

	/**
	 * Input widgets created in createControl and null before it; initializeFrom and performApply
	 * move their text to and from the configuration attributes of matching names.
	 */
	private Text ndvHost;
    private Text ndvPort;
    private Text ndvUserId;
    private Text ndvPassword;
    private Text ndvSessionParameter;
    private Text ndvStartLibrary;
    

    /**
     * SSL settings panel whose active flag maps to the SSL attribute in initializeFrom and
     * performApply.
     */
    private GroupSSLSecurity groupSecurity;

    /**
     * Resource being launched, taken in initializeFrom from the configuration or else from the
     * main tab's selection. While it is null, isValid accepts everything and getPasswordKey and
     * validateStartLibrary see no project.
     */
    private IResource resource = null;


    /**
     * @return the currently used Natural Project.
     */
    private INaturalProject getNaturalProjectFromResource() {

        // With no resource yet there is no project to look up, so validateStartLibrary then
        // rejects every name and getPasswordKey uses zero FSEC values.
        if (resource == null) {
            return null;
        }
        return NaturalProject.getNaturalProject(resource.getProject());
    }


    /**
     * Accepts a library name only when there is a project and NaturalLibrary.validate returns
     * without throwing; any exception from it, of any type, counts as invalid and its message is
     * dropped.
     */
    private boolean validateStartLibrary(String startLibrary) {

        INaturalProject naturalProject = getNaturalProjectFromResource();
        if (naturalProject == null) {
            return false;
        }
        try {
            NaturalLibrary.validate(naturalProject, startLibrary);
            return true;
        } catch (Exception e1) {
            return false;
        }
    }


    /**
     * The key of the logon password of the host, port and user ID in the fields, built as for the
     * server view's and the project's passwords, with the FSEC file of the project's connection.
     * Null while a field is empty, the port is no number or the host cannot be resolved.
     */
    private String getPasswordKey() {

        INaturalProject naturalProject = getNaturalProjectFromResource();
        String host = ndvHost.getText().trim();
        String userId = ndvUserId.getText().trim();
        if (host.length() == 0 || userId.length() == 0) {
            return null;
        }
        try {
            // Without a project both FSEC values are 0. Integer.parseInt on the trimmed port
            // throws for an empty or non-numeric port such as "80x", which yields null; host
            // "srv", user "U1" and port "4711" are passed on as given.
            return NaturalServer.getPasswordKey(host, naturalProject == null ? 0 : naturalProject.getConnectionProperties().getFsecDbId(),
                    naturalProject == null ? 0 : naturalProject.getConnectionProperties().getFsecFnr(), userId, Integer.parseInt(ndvPort.getText().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }


    /**
     * Lays out one column of three parts: a server group with host and port, a startup group with
     * session parameters, user ID, password and start library, and the SSL panel below. Inside
     * each group, labels and fields alternate in a two-column grid, so every label sits to the
     * left of its field.
     */
    public void createControl(Composite parent) {

        GridLayout gridLayout = new GridLayout();
        Font font = parent.getFont();
        Composite comp = new Composite(parent, SWT.NONE);
        setControl(comp);
        gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 9;
        gridLayout.marginHeight = 9;
        gridLayout.marginWidth = 9;
        gridLayout.numColumns = 1;
        comp.setLayout(gridLayout);
        comp.setFont(font);
        createVerticalSpacer(comp, 15);

        Group groupServer = new Group(comp, SWT.NONE);
        groupServer.setText("Natural server connection");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        groupServer.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 9;
        gridLayout.marginWidth = 9;
        gridLayout.numColumns = 2;
        groupServer.setLayout(gridLayout);
        groupServer.setFont(font);
        
        Label ndvHostLabel = new Label(groupServer, SWT.NONE);
        ndvHostLabel.setText("&Host name:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        ndvHostLabel.setLayoutData(gd);
        ndvHostLabel.setFont(font);
        ndvHost = new Text(groupServer, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvHost.setLayoutData(gd);
        ndvHost.setFont(font);
        // Each field's modify listener asks the dialog to refresh its buttons and messages, which
        // runs isValid again, so a problem shows as soon as the user types.
        ndvHost.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        
        Label ndvPortLabel = new Label(groupServer, SWT.NONE);
        ndvPortLabel.setText("&Port number:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        ndvPortLabel.setLayoutData(gd);
        ndvPortLabel.setFont(font);
        ndvPort = new Text(groupServer, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvPort.setLayoutData(gd);
        ndvPort.setFont(font);
        ndvPort.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        
        Group groupStartUp = new Group(comp, SWT.NONE);
        groupStartUp.setText("Startup");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        groupStartUp.setLayoutData(gd);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 9;
        gridLayout.marginWidth = 9;
        gridLayout.numColumns = 2;
        groupStartUp.setLayout(gridLayout);
        groupStartUp.setFont(font);

        Label ndvSEssionParameterLabel = new Label(groupStartUp, SWT.NONE);
        ndvSEssionParameterLabel.setText("&Session parameters:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        ndvSEssionParameterLabel.setLayoutData(gd);
        ndvSEssionParameterLabel.setFont(font);
        ndvSessionParameter = new Text(groupStartUp, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvSessionParameter.setLayoutData(gd);
        ndvSessionParameter.setFont(font);
        ndvSessionParameter.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        Label ndvUserIdLabel = new Label(groupStartUp, SWT.NONE);
        ndvUserIdLabel.setText("&User ID:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        ndvUserIdLabel.setLayoutData(gd);
        ndvUserIdLabel.setFont(font);
        ndvUserId = new Text(groupStartUp, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvUserId.setLayoutData(gd);
        ndvUserId.setFont(font);
        ndvUserId.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        Label ndvPasswordLabel = new Label(groupStartUp, SWT.NONE);
        ndvPasswordLabel.setText("Pass&word:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        ndvPasswordLabel.setLayoutData(gd);
        ndvPasswordLabel.setFont(font);
        ndvPassword = new Text(groupStartUp, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvPassword.setLayoutData(gd);
        ndvPassword.setFont(font);
        ndvPassword.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        Label ndvStartLibraryLabel = new Label(groupStartUp, SWT.NONE);
        ndvStartLibraryLabel.setText("Start in &library:");
        ndvStartLibraryLabel.setToolTipText("Specify the library to which the server is logged on to before the program is executed/debugged");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        ndvStartLibraryLabel.setLayoutData(gd);
        ndvStartLibraryLabel.setFont(font);
        ndvStartLibrary = new Text(groupStartUp, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ndvStartLibrary.setLayoutData(gd);
        ndvStartLibrary.setFont(font);
        // Library names are capped at 8 characters, and the verify listener upper-cases typed or
        // pasted text before it is inserted, so typing "mylib" gives "MYLIB".
        ndvStartLibrary.setTextLimit(8);
        ndvStartLibrary.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                e.text = e.text.toUpperCase();
            }
        });
        ndvStartLibrary.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        // Create GroupSSLSecurity containing the SSL settings
        groupSecurity = new GroupSSLSecurity(comp, GridData.FILL_HORIZONTAL, false, false, null);
    }


    @Override
    public String getName() {

        return "Natural Server";
    }


    
    /**
     * Attributes are read through DebugCorePlugin.getLaunchAttribute with the working copy and the
     * project, or with the file itself for the start library. When the resource is not a file or
     * lies outside a Natural project, the method returns early and leaves the fields as they were,
     * while the resource field keeps the value found either way. A CoreException from any step
     * stops the filling at that point and shows its message as the tab's error.
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {

        try {
            // work on a copy of the configuration
            ILaunchConfigurationWorkingCopy configurationCopy = configuration.getWorkingCopy();

            // Get the resource
            resource = DebugCorePlugin.getDefault().getFileResource(configuration);
            // A configuration with no stored file falls back to the resource selected in the main
            // tab.
            if (resource == null){
            	resource = DebuggerMainTab.getSelectedResource();
            }
            if (!(resource instanceof IFile)) {
                return;
            }

            // get the naturalProject
            INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
            if (naturalProject == null) {
                return;
            }

            // A missing attribute gives an empty field rather than keeping text left over from a
            // configuration shown earlier.
            String host = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject, "nat.debugModel.ATTR_NDV_HOST");
            if (host != null) {
                ndvHost.setText(host);
            } else {
                ndvHost.setText("");
            }
            
            String port = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject, "nat.debugModel.ATTR_NDV_PORT");
            if (port != null) {
                ndvPort.setText(port);
            } else {
                ndvPort.setText("");
            }
            
            String userid = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject, "nat.debugModel.ATTR_NDV_USERID");
            if (userid != null) {
                ndvUserId.setText(userid);
            } else {
                ndvUserId.setText("");
            }
            
            // The password kept in the secure storage for the host, port and user ID comes first.
            // Without one, a configuration saved with the password in plain text gives it, else the
            // project.
            String passwordKey = getPasswordKey();
            // The key is built from the host, port and user ID filled in just above, so those
            // three must be set first. A null key, for example from an empty port, skips the
            // secure storage and goes straight to the configuration attribute.
            String password = passwordKey == null ? ""
                    : NaturalSecureStorage.getInstance().getValue(NaturalSecureStorage.getInstance().init("Server"), passwordKey);
            if (password.isEmpty()) {
                password = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject, "nat.debugModel.ATTR_NDV_PASSWORD");
            }
            if (password != null) {
                ndvPassword.setText(password);
            } else {
                ndvPassword.setText("");
            }
            
            String sessionParameter = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject, "nat.debugModel.ATTR_NDV_SESSIONPARAMETER");
            if (sessionParameter != null) {
                ndvSessionParameter.setText(sessionParameter);
            } else {
                ndvSessionParameter.setText("");
            }
            
            String useSsl = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, naturalProject, "nat.debugModel.ATTR_NDV_SSL");
            // Only the exact string "true" turns SSL on; null, "TRUE" or any other text turns it
            // off.
            if (useSsl != null && useSsl.equals("true")){
            	groupSecurity.setSslActive(true);
            } else {
            	groupSecurity.setSslActive(false);
            }

            // The start library is read with the file itself as its scope, not the project.
            String startLibrary = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, (IFile) resource, "nat.debugModel.ATTR_NDV_STARTLIBRARY");
            if (startLibrary != null) {
                ndvStartLibrary.setText(startLibrary);
            } else {
                ndvStartLibrary.setText("");
            }
        } catch (CoreException e) {
            setErrorMessage(e.getMessage());
        }
    }


    /**
     * Values are trimmed, and a blank value is passed as null, which removes the attribute from
     * the working copy instead of storing an empty string. The password is not written to the
     * configuration at all.
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {

        String host = ndvHost.getText().trim();
        if (host.length() == 0) {
            host = null;
        }
        configuration.setAttribute("nat.debugModel.ATTR_NDV_HOST", host);
        String port = ndvPort.getText().trim();
        if (port.length() == 0) {
            port = null;
        }
        configuration.setAttribute("nat.debugModel.ATTR_NDV_PORT", port);
        String userId = ndvUserId.getText().trim();
        if (userId.length() == 0) {
            userId = null;
        }
        configuration.setAttribute("nat.debugModel.ATTR_NDV_USERID", userId);
        String password = ndvPassword.getText().trim();
        // The password goes to the secure storage under the key of this host, port and user ID,
        // the key the launch reads the logon password with; the configuration keeps only the key.
        // A blank password leaves the stored one as it is.
        String passwordKey = password.length() == 0 ? null : getPasswordKey();
        // This needs both a non-blank password and a key: with host "srv", user "U1" and port
        // "abc" the key is null, so nothing is stored and no key attribute is written.
        if (passwordKey != null) {
            ISecurePreferences node = NaturalSecureStorage.getInstance().init("Server");
            // The value is written only when the stored one differs, so applying an unchanged
            // password leaves the storage untouched.
            if (!password.equals(NaturalSecureStorage.getInstance().getValue(node, passwordKey))) {
                NaturalSecureStorage.getInstance().storeKey(node, passwordKey, password);
            }
            configuration.setAttribute("nat.debugModel.ATTR_NDV_PASSWORDKEY", passwordKey);
        }
        // The plain-text attribute is removed on every apply, so a password that initializeFrom
        // read from it is dropped from the configuration here and kept only if it was stored
        // above.
        configuration.setAttribute("nat.debugModel.ATTR_NDV_PASSWORD", (String) null);
        String sessionParameter = ndvSessionParameter.getText().trim();
        if (sessionParameter.length() == 0) {
            sessionParameter = null;
        }
        configuration.setAttribute("nat.debugModel.ATTR_NDV_SESSIONPARAMETER", sessionParameter);

        String startLibrary = ndvStartLibrary.getText().trim();
        // A start library that fails validateStartLibrary is removed instead of saved, and that
        // includes every name while there is no project; isValid reports such a name as an error
        // except while there is no resource.
        if (startLibrary.length() == 0 || !validateStartLibrary(startLibrary)) {
            startLibrary = null;
        }
        configuration.setAttribute("nat.debugModel.ATTR_NDV_STARTLIBRARY", startLibrary);

        if (groupSecurity.isSslActive()) {
            // The no-authentication flag is the inverse of the truststore-mandatory preference:
            // with the preference true it is written as "false", and with it false as "true".
            boolean authentication = NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.ssl.truststore.mandatory");
            configuration.setAttribute("nat.debugModel.ATTR_NDV_SSL", "true");
            configuration.setAttribute("nat.debugModel.ATTR_NDV_NOSSLAUTH", (authentication ? "false" : "true"));
        }
    }


	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Nothing to do
	}


    /**
     * Clears earlier messages first, then checks host, port, user ID, project and start library in
     * that order and stops at the first failure. An empty host or user ID sets a plain prompt,
     * while a bad port, a missing project or a bad library sets an error; in every case false
     * marks the tab as not valid.
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        setErrorMessage(null);
        setMessage(null);

        if (resource == null){ // no resource selected, nothing to validate
        	return true;
        }
        String host = ndvHost.getText();
        if (host.length() == 0) {
            setMessage("Specify a Ndv Host (IP address or DNS name)");
            return false;
        }
        String portText = ndvPort.getText();
        try{
        	// Integer.valueOf only tests the raw, untrimmed text and its result is discarded, so
        	// "4711" passes and "47a1" fails.
        	Integer.valueOf(portText);
        } catch(NumberFormatException nfex){
        	 setErrorMessage("Invalid format of Ndv port number");
        	 return false;
        }
        if (portText.length() == 0) {
            setMessage("Specify an NDV port (IP address or DNS name)");
            return false;
        }
        String userId = ndvUserId.getText();
        if (userId.length() == 0){
            setMessage("Specify a User ID");
            return false;
        }
        INaturalProject naturalProject = getNaturalProjectFromResource();
        if (naturalProject == null){
        	setErrorMessage("Selected object is not located within a Natural project");
            return false;
        }
        String startLibrary = ndvStartLibrary.getText();
        // An empty start library is allowed; only a non-empty one has to validate.
        if (!startLibrary.isEmpty() && !validateStartLibrary(startLibrary)) {
            setErrorMessage("Invalid library name");
            return false;
        }
        return true;
    }


    @Override
    public Image getImage() {

        // The tab icon is the image registered under "RMTENV" in the common plugin's image
        // registry.
        return NaturalCommonPlugin.getDefault().getImageRegistry().get("RMTENV");
    }
}
