/*
 * Builds the wizard page where the user picks the local Natural runtime or a remote Natural server
 * and enters the host, port, session parameters, user ID, password and SSL/OIDC options. The
 * constructor reads whether the local development server is installed, and it loads default
 * connection properties. createControl then builds the selection, connection, start-up and
 * security groups in that order. Later steps touch widgets made by earlier ones, so the order
 * matters. The radio buttons swap cached local and remote addresses into the fields, and the combo
 * copies a pooled server's settings. verifyPage throws NewProjectWizardException on bad input, and
 * the getters hand the final values to the wizard.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectProperties;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.common.ui.internal.GroupSSLSecurity;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import java.util.Locale;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
 * 
 * Wizard page 2 of the project wizard.
 * 
 */
public class NewProjectWizardPage2 extends NewProjectWizardPage
{

	/**
	 * localHost and localPort get the local runtime address in initialize. The radio buttons write
	 * these values back into the fields.
	 */
	private String localHost = ""; //$NON-NLS-1$
	private String localPort = ""; //$NON-NLS-1$
	/**
	 * remoteHost and remotePort remember the server address, so that switching back to the server
	 * radio button can restore what was shown before.
	 */
	private String remoteHost = ""; //$NON-NLS-1$
	private String remotePort = ""; //$NON-NLS-1$

	/**
	 * Holds the user ID and password that oidcUpdate saves when OIDC disables the credential
	 * fields. oidcUpdate restores them when OIDC is switched off.
	 */
	private String userIdOidcBackup = ""; //$NON-NLS-1$
	private String passwordOidcBackup = ""; //$NON-NLS-1$
	
	/**
	 * Environment names shown in the combo. listNaturalServerIndex is a parallel array that maps
	 * each combo position to its index in NdvConnectionPool. For example, pool entries with
	 * internal ports 0, 4711 and 3000 give combo items for entries 1 and 2, and an index array of
	 * {1, 2}.
	 */
	private String[] listNaturalServer;
	private Integer[] listNaturalServerIndex;
	private NaturalDevelopmentServer natDevelopmentServer;
	/**
	 * Starts as the defaults of a NaturalProjectProperties built with null. Choosing a pooled
	 * server updates it, and it then supplies the password through getPwd.
	 */
	private NaturalProjectConnectionProperties conp;

	private Group connectionGroup;
	private Combo comboNaturalServer;
	private Button buttonNaturalServer;
	private Button buttonNaturalRuntime;
	private Text ndvEnvironment;
	private Text ndvHost;
	private Label labelHost;
	private Text ndvPort;
	private Label labelPort;
	private Text ndvSessParm;
	private Text ndvUserId;
	private Text ndvPassword;
	/**
	 * Starts as whether the local development server is installed. The radio buttons change it,
	 * and while it is true getNdvPort reports "0".
	 */
	private boolean isNaturalRuntimeUsed;
	private GroupSSLSecurity groupSecurity;
	/**
	 * initialize sets this from a preference, and choosing a pooled server overwrites it with that
	 * connection's setting.
	 */
	private boolean isNoSslAuthentication;
	/**
	 * One listener serves two uses: it limits typing in the port field to 5 digits, and verifyPort
	 * reuses it for the numeric range check.
	 */
	private MaxDigitsVerifyListener verifyListenerNdvPort = new MaxDigitsVerifyListener(5);

	/**
	 * Create the wizard page.
	 * 
	 * @param title
	 *            The title of this wizard page
	 * @param description
	 *            The description of this wizard page
	 * @param titleImage
	 *            The title image of this wizard page
	 */
	public NewProjectWizardPage2(String title, String description,
			ImageDescriptor titleImage)
	{
		super(title, description, titleImage);
		natDevelopmentServer = NaturalDevelopmentServer.get();
		isNaturalRuntimeUsed = natDevelopmentServer.isInstalled();
		/* dummy objects, just for getting the default connection properties */
		NaturalProjectProperties comp = new NaturalProjectProperties(null);
		conp = comp.getConnectionProperties();
	}

	public void createControl(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		Composite container = new Composite(parent, SWT.NULL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);

		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		createGroupServerSelection(container);
		createGroupServerConnection(container);
		// Must run before createGroupSecurityData, whose call to oidcUpdate reads ndvUserId and
		// ndvPassword.
		createGroupServerData(container);
		
		createGroupSecurityData(container);

		setControl(container);
	}

	private void createGroupSecurityData(Composite container)
	{
		// Any change in the security group revalidates the page and then disables or re-enables
		// the credential fields to match the OIDC state.
		groupSecurity = new GroupSSLSecurity(container, GridData.FILL_HORIZONTAL, false, false, new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e)
			{
				dialogChanged();
				oidcUpdate();
			}
			
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
				
			}
		});
		// Applies the initial OIDC state now that the user ID and password fields exist.
		oidcUpdate();
	}

	private void createGroupServerSelection(Composite container)
	{
		Composite top;
		top = new Composite(container, SWT.NULL);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		top.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		top.setLayout(layout);

		buttonNaturalRuntime = new Button(top, SWT.RADIO);
		buttonNaturalRuntime.setText(Messages.NewProjectWizardPage2_UseLocalRuntime);
		gd = new GridData(GridData.FILL, SWT.DEFAULT, true, false);
		gd.horizontalSpan = 3;
		buttonNaturalRuntime.setLayoutData(gd);
		buttonNaturalRuntime.setSelection(isNaturalRuntimeUsed);
		buttonNaturalRuntime.addSelectionListener(new DefaultSelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				labelNaturalRuntimeChanged();
				super.widgetSelected(e);
			}
		});

		buttonNaturalServer = new Button(top, SWT.RADIO);
		buttonNaturalServer.setText(Messages.NewProjectWizardPage2_UseNaturalServer);
		gd = new GridData(GridData.FILL, SWT.DEFAULT, true, false);
		buttonNaturalServer.setLayoutData(gd);
		buttonNaturalServer.setSelection(!isNaturalRuntimeUsed);
		buttonNaturalServer.addSelectionListener(new DefaultSelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				labelNaturalServerChanged();
				super.widgetSelected(e);
			}
		});

		// Fills listNaturalServer first, because the combo takes its items from that array two
		// lines below.
		setListOfNaturalServer();
		comboNaturalServer = new Combo(top, SWT.READ_ONLY);
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 100;
		comboNaturalServer.setLayoutData(gd);
		comboNaturalServer.setItems(listNaturalServer);
		// Choosing a server in the combo copies that connection's settings into the page.
		comboNaturalServer.addSelectionListener(new DefaultSelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				labelNaturalServerSelected();
				super.widgetSelected(e);
			}
		});
	}

	private void createGroupServerConnection(Composite container)
	{
		connectionGroup = new Group(container, SWT.NULL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		connectionGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		connectionGroup.setLayout(layout);
		connectionGroup.setText(Messages.NewProjectWizardPage2_NaturalServerConnection);

		labelHost = new Label(connectionGroup, SWT.LEFT);
		labelHost.setText(Messages.NewProjectWizardPage2_HostName);
		gd = new GridData(SWT.LEFT);
		gd.widthHint = 110;
		labelHost.setLayoutData(gd);

		// Host name
		ndvHost = new Text(connectionGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ndvHost.setLayoutData(gd);
		ndvHost.addModifyListener(new DefaultModifyListener());
		ndvHost.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				// Whitespace-only text inserted at position 0 is dropped, so the host can't begin
				// with blanks. getNdvHost also trims the result.
				if (e.start == 0 && e.text.trim().length() == 0)
				{
					e.text = ""; //$NON-NLS-1$
				}
			}
		});

		labelPort = new Label(connectionGroup, SWT.NULL);
		labelPort.setText(Messages.NewProjectWizardPage2_PortNumber);

		// Port
		ndvPort = new Text(connectionGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ndvPort.setLayoutData(gd);
		ndvPort.addModifyListener(new DefaultModifyListener());
		// The text limit equals the listener's digit count of 5, so the largest port, 65535, still
		// fits.
		ndvPort.setTextLimit(this.verifyListenerNdvPort.getMaxDigits());
		ndvPort.addVerifyListener(this.verifyListenerNdvPort);

		// connection fields are only enabled when the local runtime is not used
		enableConnectionGroup(!isNaturalRuntimeUsed);
	}

	private void createGroupServerData(Composite container)
	{
		Label label;
		Group serverDataGroup = new Group(container, SWT.NULL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		serverDataGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 9;
		layout.marginHeight = 9;
		serverDataGroup.setLayout(layout);
		serverDataGroup.setText(Messages.NewProjectWizardPage2_StartUp);

		// session parameters
		label = new Label(serverDataGroup, SWT.NULL);
		label.setText(Messages.NewProjectWizardPage2_SessionParameters);
		ndvSessParm = new Text(serverDataGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ndvSessParm.setLayoutData(gd);
		ndvSessParm.addModifyListener(new DefaultModifyListener());

		// user id label
		label = new Label(serverDataGroup, SWT.NULL);
		label.setText(Messages.NewProjectWizardPage2_UserID);
		gd = new GridData(SWT.LEFT);
		gd.widthHint = 110;
		label.setLayoutData(gd);

		// user id text
		ndvUserId = new Text(serverDataGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ndvUserId.setLayoutData(gd);
		// The user ID and password fields each accept at most 8 characters.
		ndvUserId.setTextLimit(8);
		ndvUserId.setText(conp.getUid());
		ndvUserId.addModifyListener(new DefaultModifyListener());
		ndvUserId.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				if (e.start == 0 && e.text.trim().length() == 0)
				{
					e.text = ""; //$NON-NLS-1$
				}
				// All typed or pasted user ID text is uppercased with the default locale, after
				// the same leading-blank rule as the host field.
				e.text = e.text.toUpperCase(Locale.getDefault());
			}
		});

		// password
		label = new Label(serverDataGroup, SWT.NULL);
		label.setText(Messages.NewProjectWizardPage2_Password);
		ndvPassword = new Text(serverDataGroup, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ndvPassword.setLayoutData(gd);
		ndvPassword.setTextLimit(8);
		ndvPassword.addModifyListener(new DefaultModifyListener());
	}

	public boolean isOIDCActive()
	{
		// Returns false until createGroupSecurityData has built the security group.
		if (groupSecurity != null)
		{
			return groupSecurity.isOIDCActive();
		}
		else
		{
			return false;
		}
	}

	private void oidcUpdate()
	{
		// With OIDC on and a credential field still enabled, a non-empty value is backed up and
		// the field is disabled. Then both fields are cleared. The non-empty check keeps an empty
		// field from overwriting an earlier backup.
		if (isOIDCActive() && (ndvUserId.isEnabled() || ndvPassword.isEnabled()))
		{
			if (ndvUserId.isEnabled())
			{
				if (ndvUserId.getText() != null && !ndvUserId.getText().isEmpty())
				{
					userIdOidcBackup = ndvUserId.getText();
				}
				ndvUserId.setEnabled(false);
			}
			if (ndvPassword.isEnabled())
			{
				if (ndvPassword.getText() != null && !ndvPassword.getText().isEmpty())
				{
					passwordOidcBackup = ndvPassword.getText();
				}
				ndvPassword.setEnabled(false);
			}
			if (ndvUserId.getText() != "")
			{
				ndvUserId.setText("");
			}
			if (ndvPassword.getText() != "")
			{
				ndvPassword.setText("");
			}
		}
		else if (!isOIDCActive() && (!ndvUserId.isEnabled() || !ndvPassword.isEnabled()))
		{
			if (!ndvUserId.isEnabled())
			{
				ndvUserId.setEnabled(true);
				if (userIdOidcBackup != null && !userIdOidcBackup.isEmpty()
						&& !userIdOidcBackup.equals(ndvUserId.getText()))
				{
					ndvUserId.setText(userIdOidcBackup);
				}
			}
			if (!ndvPassword.isEnabled())
			{
				ndvPassword.setEnabled(true);
				if (passwordOidcBackup != null && !passwordOidcBackup.isEmpty()
						&& !passwordOidcBackup.equals(ndvPassword.getText()))
				{
					ndvPassword.setText(passwordOidcBackup);
				}
			}
		}
	}

	private void setListOfNaturalServer()
	{
		int i = 0;
		int nConnections;
		int nServerConnections = 0;
		INdvConnection ndvConnection;

		NdvConnectionPool connectionPool = NdvConnectionPool.getInstance();

		// Makes two passes over the pool: the first counts the connections with a non-zero
		// internal port to size the arrays, and the second fills them. Connections with internal
		// port 0 never appear in the combo.
		nConnections = connectionPool.size();
		for (i = 0; i < nConnections; i++)
		{
			ndvConnection = connectionPool.get(i);
			if (ndvConnection.getInternalPort() != 0)
			{
				nServerConnections++;
			}
		}

		listNaturalServerIndex = new Integer[nServerConnections];
		listNaturalServer = new String[nServerConnections];

		for (i = 0, nServerConnections = 0; i < nConnections; i++)
		{
			ndvConnection = connectionPool.get(i);
			if (ndvConnection.getInternalPort() != 0)
			{
				listNaturalServer[nServerConnections] = ndvConnection
						.getEnvironment();
				listNaturalServerIndex[nServerConnections] = i;

				nServerConnections++;
			}
		}

	}

	/**
	 * Switches the host and port fields, their labels, the connection group and the server combo
	 * together. Session parameters and credentials stay enabled.
	 */
	private void enableConnectionGroup(boolean enabled)
	{
		ndvHost.setEnabled(enabled);
		ndvPort.setEnabled(enabled);
		labelHost.setEnabled(enabled);
		labelPort.setEnabled(enabled);
		connectionGroup.setEnabled(enabled);
		comboNaturalServer.setEnabled(enabled);
	}

	private void labelNaturalRuntimeChanged()
	{
		// Clears any status message before the fields change.
		updateStatus(null);

		boolean runtimeSelected = buttonNaturalRuntime.getSelection();
		enableConnectionGroup(!runtimeSelected);
		// When the local runtime is chosen, the local address goes into the fields. The remote
		// address is saved by labelNaturalServerChanged when the server button reports its
		// deselection.
		if (runtimeSelected)
		{
			isNaturalRuntimeUsed = true;
			ndvHost.setText(localHost);
			ndvPort.setText(localPort);
		}
		else
		{
			isNaturalRuntimeUsed = false;
		}
	}

	private void labelNaturalServerChanged()
	{
		updateStatus(null);

		boolean serverSelected = buttonNaturalServer.getSelection();
		enableConnectionGroup(serverSelected);

		if (serverSelected)
		{
			isNaturalRuntimeUsed = false;
			ndvHost.setText(remoteHost);
			ndvHost.setFocus();
			ndvPort.setText(remotePort);
		}
		else
		{
			isNaturalRuntimeUsed = true;
			// This branch runs on deselection of the server button. It stores the typed server
			// address so that reselecting the button restores it.
			remoteHost = ndvHost.getText();
			remotePort = ndvPort.getText();
		}
	}

	private void labelNaturalServerSelected()
	{
		int i;
		INdvConnection ndvConnection;
		NdvConnectionPool connectionPool = NdvConnectionPool.getInstance();

		i = comboNaturalServer.getSelectionIndex();
		// Maps the combo position to the pool index, because the combo lists only the connections
		// with a non-zero internal port.
		ndvConnection = connectionPool.get(listNaturalServerIndex[i]);

		ndvHost.setText(ndvConnection.getHost());
		ndvPort.setText(Integer.toString(ndvConnection.getInternalPort()));
		ndvSessParm.setText(ndvConnection.getSessionParameter());
		ndvUserId.setText(ndvConnection.getUid());
		groupSecurity.setSslActive(ndvConnection.isSslActive());
		groupSecurity.setOIDCActive(ndvConnection.isOIDCActive());
		isNoSslAuthentication = ndvConnection.isSslNoAuthentication();

		/*
		 * the password is never returned - delegate the need for a password to the connection properties or get
		 * it from the secure store
		 */
		try
		{
			// Copies the connection's identifiers into conp, so that getPwd on the next line can
			// resolve the password for that connection.
			conp.setFsecDbId(ndvConnection.getFsecDbId());
			conp.setFsecFnr(ndvConnection.getFsecFnr());
			conp.setPort(ndvConnection.getPort());
			conp.setHost(ndvConnection.getHost());
			conp.setUid(ndvConnection.getUid());
		}
		catch (NaturalProjectException npe)
		{
			// Any NaturalProjectException is turned into a page error using the connection
			// message.
			throw new NewProjectWizardException(Messages.NewProjectWizardPage2_NaturalServerConnection, IMessageProvider.NONE);
		}
		ndvPassword.setText(conp.getPwd());
		
		// If OIDC is active for the chosen connection, this clears the user ID and password that
		// were just filled in.
		oidcUpdate();
		
		dialogChanged();
	}


	@Override
	protected void verifyPage()
	{
		// Checks in this order: host, port, user ID, then OIDC configuration. The first failure
		// throws and stops the rest. The host and user ID are trimmed first; the port text is not.
		verifyHost(getNdvHost());
		verifyPort(ndvPort.getText());
		verifyUserId(getNdvUserId());
		verifyOidcSetup();
	}

	private void verifyHost(String tStr)
	{
		if (tStr.isEmpty())
		{
			throw new NewProjectWizardException(Messages.NewProjectWizardPage2_EnterHostName, IMessageProvider.NONE);
		}
	}

	private void verifyPort(String tStr)
	{
		if (tStr.isEmpty())
		{
			throw new NewProjectWizardException(Messages.NewProjectWizardPage2_EnterPortNumber, IMessageProvider.NONE);
		}
		// Checks the digits against the bounds 0 and 65535, so for example "70000" is rejected.
		if (!verifyListenerNdvPort.verifyText(tStr, 0, 65535))
		{
			throw new NewProjectWizardException(Messages.NewProjectWizardPage2_InvalidPortNumber);
		}
	}
	
	private void verifyUserId(String tStr)
	{
		// An empty user ID passes only while OIDC is active.
		if (tStr.isEmpty() && !isOIDCActive())
		{
			throw new NewProjectWizardException(Messages.NewProjectWizardPage2_EnterUserID, IMessageProvider.NONE);
		}
	}
	
	
	private void verifyOidcSetup()
	{
		OIDCHandler oidcHandler = OIDCHandler.getInstance();
		// The configuration check is skipped when no OIDCHandler instance exists.
		if (isOIDCActive() && oidcHandler != null && !oidcHandler.oidcConfigAvailable())
		{
			throw new NewProjectWizardException(Messages.NewProjectWizardPage2_OpenIdCNotConfigured, IMessageProvider.NONE);
		}
	}
	

	@Override
	protected void initialize()
	{
		// A positive native port in the default properties becomes the remembered server address.
		if (conp.getNativePort() > 0)
		{
			remotePort = Integer.toString(conp.getNativePort());
			remoteHost = conp.getHost();
		}

		ndvHost.setText(remoteHost);
		ndvPort.setText(remotePort);

		ndvSessParm.setText(conp.getSessionParameter());
		ndvPassword.setText(conp.getPwd());
		ndvUserId.setText(conp.getUid());

		// With the local runtime selected, the local address replaces the remote one in the
		// fields, while the remote values stay cached for the radio buttons.
		if (isNaturalRuntimeUsed)
		{
			localHost = natDevelopmentServer.getHostName();
			localPort = Integer.toString(natDevelopmentServer.getPortNumber());
			ndvHost.setText(localHost);
			ndvPort.setText(localPort);
		}
		
		// Authentication without SSL is allowed unless the truststore-mandatory preference is set.
		isNoSslAuthentication = !NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.ssl.truststore.mandatory"); //$NON-NLS-1$
	}

	@Override
	protected void setFocus()
	{
		// as the ndvSessParm is always enabled this is ok for either state
		ndvSessParm.setFocus();
		if(!isNaturalRuntimeUsed)
		{
			ndvHost.setFocus();
		}
	}
	
	public String getNdvEnvironment()
	{
		// Falls back to the selected combo entry's environment name when ndvEnvironment is null.
		return ndvEnvironment != null ? ndvEnvironment.getText().trim() : comboNaturalServer.getText().trim();
	}

	public String getNdvHost()
	{
		return ndvHost.getText().trim();
	}

	/**
	 * @return Ndv Port, <code>0</code> is special case for using local Natural
	 */
	public String getNdvPort()
	{
		// Returns "0" in local runtime mode whatever the port field shows.
		if(isNaturalRuntimeUsed)
			return "0"; //$NON-NLS-1$
		
		return ndvPort.getText();
	}

	public String getNdvSessParm()
	{
		return ndvSessParm.getText();
	}

	public String getNdvUserId()
	{
		return ndvUserId.getText().trim();
	}

	public String getNdvPassword()
	{
		return ndvPassword.getText();
	}
	
	public boolean isSslActive()
	{
		// Unlike isOIDCActive, this and isOidcActive read groupSecurity with no null check, so
		// they need createControl to have run.
		return groupSecurity.isSslActive();
	}
	
	public boolean isNoSslAuthentication()
	{
		return isNoSslAuthentication;
	}
	public boolean isOidcActive()
	{
		return groupSecurity.isOIDCActive();
	}
	
}
