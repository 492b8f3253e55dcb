/*
 * Shows and edits the server connection behind one INdvRoot node in a property page. setElement
 * reads the node's connection state, connecting once if it reports OK but has no PAL properties
 * yet, and createContents builds read-only rows for host type, code page and versions plus
 * editable connection, startup and security fields. Every edit runs dialogChanged, which
 * revalidates the fields and toggles the OIDC credential handling. On OK or Apply, performConnect
 * rebuilds the connection from the fields and replaces the node in the shared NdvConnectionModel.
 * It also refreshes the display strings that performApply then writes into the read-only rows.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.common.ui.internal.GroupSSLSecurity;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Holds the node being edited in origRootNode and swaps it for a freshly created node after every
 * reconnect, so later reconnects replace that newer node.
 */
public class EnvironmentPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Shared model from which performConnect removes the old root node and to which it adds the
	 * new one.
	 */
	private NdvConnectionModel		connectionModel		= NdvConnectionModel.getInstance();
	/**
	 * Filled from the node in setElement to prefill the fields, then replaced by a new connection
	 * on every attempt in performConnect.
	 */
	private INdvConnection			ndvConnection;
	private IPalProperties			palProperties;

	private Text					ndvHost;
	private Text					ndvPort;
	private Text					ndvEnvironment;
	private Text					ndvSessParm;
	private Text					ndvUserId;
	private Text					ndvPassword;
	/**
	 * Lets validation accept the page's own environment name without an "already exists" error;
	 * performConnect updates it after each reconnect.
	 */
	private String					origEnvironment;
	private INdvRoot				origRootNode;
	/**
	 * Stays false unless setElement sees an OK or WARNING result; the read-only rows are filled
	 * from palProperties only when it is true.
	 */
	private boolean					origConnected;
	/**
	 * Set by setElement or performConnect and shown through setMessage with errorMessageType as
	 * its severity.
	 */
	private String					errorMessage;
	private int						errorMessageType		= IMessageProvider.ERROR;

	/**
	 * "-" is shown for every display value until a connection supplies it; initFields restores
	 * these placeholders after a failed connect.
	 */
	private String					ndvType					= "-"; //$NON-NLS-1$
	private String					ndvCodePage				= "-"; //$NON-NLS-1$

	/**
	 * Set by createControl and by every edit, and cleared by performOk, so a reconnect happens
	 * only once per change.
	 */
	private boolean					isDialogChanged;
	private Text					valueHostType;
	private Text					valueCodePage;
	private String					ndvVersion				= "-"; //$NON-NLS-1$
	private String					natVersion				= "-"; //$NON-NLS-1$
	private String					palVersion				= "-"; //$NON-NLS-1$
	private String					webioVersion			= "-"; //$NON-NLS-1$
	private Text					valueNdvVersion;
	private Text					valueNatVersion;
	private Text					valuePalVersion;
	private Text					valueWebioVersion;

	private GroupSSLSecurity		groupSecurity;
	/**
	 * Read from the connection; performConnect resets it to false when SSL is selected and sets it
	 * to true to retry after an SSL warning.
	 */
	private boolean					isSslNoAuthentication;

	/* Backup of entries when the user changes the use a OAuth/OIDC checkbox */
	private String					userIdOidcBackup		= ""; //$NON-NLS-1$
	private String					passwordOidcBackup		= ""; //$NON-NLS-1$

	private static final String		HOST_TYPE				= Messages.EnvironmentPropertyPage_HostType;
	private static final String		DEFAULT_CODEPAGE		= Messages.EnvironmentPropertyPage_DefaultCodePage;
	private static final String		NAT_VERSION				= Messages.EnvironmentPropertyPage_NaturalVersion;
	private static final String		NDV_VERSION				= Messages.EnvironmentPropertyPage_NDVVersion;
	private static final String		PAL_VERSION				= Messages.EnvironmentPropertyPage_PalVersion;
	private static final String		WEBIO_VERSION			= Messages.EnvironmentPropertyPage_WebioVersion;
	private static final String		NATURAL_SERVER_CONNECTION = Messages.EnvironmentPropertyPage_NaturalServerConnection;
	private static final String		HOST_NAME				= Messages.EnvironmentPropertyPage_HostName;
	private static final String		PORT_NUMBER				= Messages.EnvironmentPropertyPage_PortNumber;
	private static final String		ENVIRONMENT_NAME		= Messages.EnvironmentPropertyPage_EnvrionmentName;
	private static final String		STARTUP					= Messages.EnvironmentPropertyPage_Startup;
	private static final String		SESSION_PARAMETERS		= Messages.EnvironmentPropertyPage_SessionParameters;
	private static final String		USER_ID					= Messages.EnvironmentPropertyPage_UserId;
	private static final String		PASSWORD				= Messages.EnvironmentPropertyPage_Password;

	private static final String		ERROR_HOST_NAME			= Messages.EnvironmentPropertyPage_ErrorHostName;
	private static final String		ERROR_PORT_NUMBER		= Messages.EnvironmentPropertyPage_ErrorPortNumber;
	private static final String		ERROR_PORT_NUMBER_FORMAT = Messages.EnvironmentPropertyPage_ErrorPortNumberFormat;
	private static final String		ERROR_ENVIRON_ALRE_EXISTS = Messages.EnvironmentPropertyPage_ErrorEnvironmentAlreadyExists;
	private static final String		ERROR_OIDC_NOT_CONFIGURED = Messages.EnvironmentPropertyPage_OidcNotConfigured;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#getContainer()
	 */
	@Override
	public IPreferencePageContainer getContainer() {
		return super.getContainer();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PropertyPage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Reconnects only when something changed, and always returns true so the dialog can close
		// even when the connect fails; the outcome is reported on the node and through setMessage.
		if (isDialogChanged) {
			isDialogChanged = false;
			performConnect();
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PropertyPage#performApply()
	 */
	@Override
	protected void performApply() {
		// PreferencePage.performApply calls performOk, so any reconnect has already run and the
		// display strings below hold its results.
		super.performApply();
		getApplyButton().setEnabled(false);

		valueHostType.setText(ndvType);
		valueCodePage.setText(ndvCodePage);
		valueNatVersion.setText(natVersion);
		valueNdvVersion.setText(ndvVersion);
		valuePalVersion.setText(palVersion);
		valueWebioVersion.setText(webioVersion);

		// Lets the container re-evaluate its buttons after Apply is disabled.
		getContainer().updateButtons();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PropertyPage#getElement()
	 */
	@Override
	public IAdaptable getElement() {
		return super.getElement();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PropertyPage#setElement(org.eclipse.core.runtime.IAdaptable)
	 */
	@Override
	public void setElement(IAdaptable element) {
		// The element must adapt to INdvRoot, because the next line dereferences the result.
		origRootNode = element.getAdapter(INdvRoot.class);
		palProperties = origRootNode.getPalProperties();
		EConnectionResult connectionResult = origRootNode.getConnectionResult();
		// Connects only when the last result was OK but no PAL properties were loaded; the flags
		// make both errors and warnings arrive as ConnectionException.
		if (connectionResult == EConnectionResult.OK && palProperties == null) {
			try {
				origRootNode.getNaturalServer().connect(
						EnumSet.of(EConnect.THROW_ERROR_EXCEPTION, EConnect.THROW_WARNING_EXCEPTION));
			} catch (ConnectionException e) {
				// Prefers the cause's message over the exception's own; the result and text are
				// stored on the node so the switch below picks them up.
				String text = e.getMessage();
				Throwable throwable = e.getCause();
				if (throwable != null) {
					text = throwable.getMessage();
				} else {
					text = e.getMessage();
				}
				if (e.isWarning()) {
					origRootNode.setConnectionResult(EConnectionResult.WARNING);
					origRootNode.setConnectionText(text);
				} else {
					origRootNode.setConnectionResult(EConnectionResult.ERROR);
					origRootNode.setConnectionText(text);
				}
			}
		}
		// Read again because the connect above may have loaded the properties.
		palProperties = origRootNode.getPalProperties();

		if (palProperties != null) {
			String codePage = origRootNode.getPalProperties().getDefaultCodePage();
			if (codePage != null) {
				ndvCodePage = codePage;
			}
		}

		// Maps the node's result to origConnected and the page message; any other result, such as
		// WARNING_SSLNOTAUTHENTICATED, leaves origConnected false and shows no message.
		switch (origRootNode.getConnectionResult()) {
			case ERROR:
				origConnected = false;
				errorMessage = origRootNode.getConnectionText();
				errorMessageType = IMessageProvider.ERROR;
				break;
			case OK:
				origConnected = true;
				break;
			case WARNING:
				errorMessage = origRootNode.getConnectionText();
				errorMessageType = IMessageProvider.WARNING;
				origConnected = true;
				break;
			default:
				break;
		}
		// The node's current connection supplies the initial text of every editable field.
		ndvConnection = origRootNode.getNaturalServer().getNdvConnection();
		origEnvironment = ndvConnection.getEnvironment();
		isSslNoAuthentication = ndvConnection.isSslNoAuthentication();
		super.setElement(element);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// Hides the Defaults button and marks the page as changed, so Apply starts enabled and the
		// first OK reconnects even without edits.
		super.createControl(parent);
		getDefaultsButton().setVisible(false);
		isDialogChanged = true;
		getApplyButton().setEnabled(isDialogChanged);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Two-column grid: each createControlPair call fills one label and value row, while
		// separators and the server group span both columns.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		createSourceGroup(composite);
		createSeparator(composite);
		createVersionGroup(composite);
		createSeparator(composite);
		createServerGroup(composite);
		// Shows any error or warning found in setElement as soon as the page opens.
		setMessage(errorMessage, errorMessageType);

		// add the page to the workbench helpsystem
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90003"); //$NON-NLS-1$

		return composite;
	}

	private void createSourceGroup(Composite parent) {

		// Without a live connection and PAL properties the host type stays "-".
		if (origConnected && palProperties != null) {
			ndvType = palProperties.getNdvTypeString();
		}
		valueHostType = createControlPair(parent, HOST_TYPE, ndvType);
		valueCodePage = createControlPair(parent, DEFAULT_CODEPAGE, ndvCodePage);
	}

	private void createVersionGroup(Composite parent) {

		// PAL version is shown as a decimal integer and Web I/O version as a hex string;
		// formatVersions builds the Natural and NDV strings.
		if (origConnected && palProperties != null) {
			formatVersions();
			palVersion = (Integer.valueOf(palProperties.getPalVersion())).toString();
			webioVersion = Integer.toHexString(palProperties.getWebioVersion());
		}
		valueNatVersion = createControlPair(parent, NAT_VERSION, natVersion);
		valueNdvVersion = createControlPair(parent, NDV_VERSION, ndvVersion);
		valuePalVersion = createControlPair(parent, PAL_VERSION, palVersion);
		valueWebioVersion = createControlPair(parent, WEBIO_VERSION, webioVersion);
	}

	private void createServerGroup(Composite parent) {

		// create main composite holding the connection, startup and security groups
		Composite compMain = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 9;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, true);
		gridData.horizontalSpan = 2;
		compMain.setLayoutData(gridData);
		compMain.setLayout(gridLayout);

		// create group for Natural data server connection
		Group groupServer = new Group(compMain, SWT.SHADOW_NONE);
		gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, true);
		groupServer.setLayoutData(gridData);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 9;
		layout.marginWidth = 9;
		groupServer.setLayout(layout);
		groupServer.setText(NATURAL_SERVER_CONNECTION);

		Font font = parent.getFont();
		Label ndvHostLabel = new Label(groupServer, SWT.LEFT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		ndvHostLabel.setLayoutData(gd);
		ndvHostLabel.setFont(font);
		ndvHostLabel.setText(HOST_NAME);

		// Each editable field below revalidates the whole page through dialogChanged whenever its
		// text changes.
		ndvHost = new Text(groupServer, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		gd.horizontalIndent = 10;
		ndvHost.setLayoutData(gd);
		ndvHost.setFont(font);
		ndvHost.setText(ndvConnection.getHost());
		ndvHost.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
				dialogChanged();
			}
		});

		Label ndvPortLabel = new Label(groupServer, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		ndvPortLabel.setLayoutData(gd);
		ndvPortLabel.setText(PORT_NUMBER);
		ndvPortLabel.setFont(font);
		ndvPort = new Text(groupServer, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		ndvPort.setLayoutData(gd);
		ndvPort.setFont(font);
		// A port of zero or less leaves the field empty, which dialogChanged then reports as a
		// missing port.
		int port = ndvConnection.getPort();
		if (port > 0) {
			ndvPort.setText((Integer.valueOf(port)).toString());
		}
		ndvPort.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
				dialogChanged();
			}
		});

		Label ndvNameLabel = new Label(groupServer, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		ndvNameLabel.setLayoutData(gd);
		ndvNameLabel.setText(ENVIRONMENT_NAME);
		ndvNameLabel.setFont(font);
		ndvEnvironment = new Text(groupServer, SWT.SINGLE | SWT.BORDER);
		ndvEnvironment.setText(ndvConnection.getEnvironment());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		ndvEnvironment.setLayoutData(gd);
		ndvEnvironment.setFont(font);
		ndvEnvironment.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
				dialogChanged();
			}
		});

		// create group for startup
		Group groupStartup = new Group(compMain, SWT.SHADOW_NONE);
		GridData gridData2 = new GridData(SWT.FILL, SWT.DEFAULT, true, true);
		groupStartup.setLayoutData(gridData2);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		layout2.marginHeight = 9;
		layout2.marginWidth = 9;
		groupStartup.setLayout(layout2);
		groupStartup.setText(STARTUP);

		Label ndvSessParmLabel = new Label(groupStartup, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		ndvSessParmLabel.setLayoutData(gd);
		ndvSessParmLabel.setText(SESSION_PARAMETERS);
		ndvSessParmLabel.setFont(font);
		ndvSessParm = new Text(groupStartup, SWT.SINGLE | SWT.BORDER);
		ndvSessParm.setText(ndvConnection.getSessionParameter());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		ndvSessParm.setLayoutData(gd);
		ndvSessParm.setFont(font);
		ndvSessParm.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
				dialogChanged();
			}
		});

		Label ndvUserIdLabel = new Label(groupStartup, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		ndvUserIdLabel.setLayoutData(gd);
		ndvUserIdLabel.setText(USER_ID);
		ndvUserIdLabel.setFont(font);
		ndvUserId = new Text(groupStartup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		ndvUserId.setLayoutData(gd);
		ndvUserId.setFont(font);
		ndvUserId.setText(ndvConnection.getUid());
		// Caps the user ID at 32 characters.
		ndvUserId.setTextLimit(32);
		ndvUserId.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
				dialogChanged();
			}
		});

		Label ndvPasswordLabel = new Label(groupStartup, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		ndvPasswordLabel.setLayoutData(gd);
		ndvPasswordLabel.setText(PASSWORD);
		ndvPasswordLabel.setFont(font);
		ndvPassword = new Text(groupStartup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		ndvPassword.setLayoutData(gd);
		ndvPassword.setFont(font);

		ndvPassword.setText(ndvConnection.getPwd());
		ndvPassword.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
				dialogChanged();
			}
		});

		// create group for security options
		groupSecurity = new GroupSSLSecurity(compMain, GridData.FILL_HORIZONTAL, ndvConnection.isSslActive(),
				ndvConnection.isOIDCActive(), new SelectionListener() {

					@Override
					public void widgetSelected(@SuppressWarnings("unused") SelectionEvent event) {
						dialogChanged();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent event) {
						widgetSelected(event);
					}
				});
		// Applied once at creation so an active OIDC setting clears and disables the credential
		// fields from the start.
		updateOidc();
	}

	/**
	 * Ensures that the selections / entries made are valid - otherwise it displays a helpful message.
	 */
	private void dialogChanged() {

		// Each edit enables Apply and starts from a valid page; the checks then run in order and
		// the first failing one sets the state and returns.
		isDialogChanged = true;
		getApplyButton().setEnabled(true);
		setValid(true);
		// First update the OAuth2/OIDC checkbox
		updateOidc();

		// Now check if the entries are valid
		String host = ndvHost.getText();
		if (host.length() == 0) {
			updateStatus(ERROR_HOST_NAME);
			return;
		}
		String portText = ndvPort.getText();
		if (portText.length() == 0) {
			updateStatus(ERROR_PORT_NUMBER);
			return;
		}

		try {
			// Only checks that the text parses as an int, so "80x" produces the format error and
			// the parsed value itself is discarded.
			Integer.valueOf(portText);
			setErrorMessage(null);
		} catch (NumberFormatException e) {
			updateStatus(ERROR_PORT_NUMBER_FORMAT);
			return;
		}
		String name = ndvEnvironment.getText();
		if (name.length() == 0) {
			// An empty environment name makes the page invalid without showing a message.
			setValid(false);
			return;
		}
		// Duplicate names are checked only when the name differs from the original, by looking up
		// a connection built from the name alone in the pool.
		if ((origEnvironment.compareTo(name) != 0)
				&& (NdvConnectionPool.getInstance().contains(NdvConnectionFactory.newInstance(name)))) {
			updateStatus(ERROR_ENVIRON_ALRE_EXISTS);
			return;
		}
		String userId = ndvUserId.getText();

		// A blank or whitespace-only user ID blocks the page, without a message, unless OIDC is
		// selected.
		if ((userId.trim().length() == 0) && (!groupSecurity.isOIDCActive())) {
			setValid(false);
			return;
		}

		if (!oidcIsConfigured()) {
			updateStatus(ERROR_OIDC_NOT_CONFIGURED);
			setValid(false);
			return;
		}

		// ok, everything seems fine
		updateStatus(null);
	}

	private boolean oidcIsConfigured() {

		// Reports "not configured" only when a handler exists, has no OIDC configuration and OIDC
		// is selected; a null handler counts as configured.
		OIDCHandler oidcHandler = OIDCHandler.getInstance();

		if ((oidcHandler != null) &&
				(!oidcHandler.oidcConfigAvailable()) &&
				(groupSecurity.isOIDCActive())) {
			return false;
		}
		return true;
	}

	/**
	 * Updates OAuth/OIDC login credentials. If selected, they are disabled and set to a specific value.
	 */
	private void updateOidc() {

		// With OIDC on, a non-empty user ID and password are saved to the backups, then cleared
		// and disabled. With it off, the fields are re-enabled and each backup is restored once,
		// then reset to empty. Example: user "ABC", then OIDC on gives field "" and backup "ABC",
		// and OIDC off gives field "ABC" and backup "". Clearing or restoring text fires the
		// modify listeners, so dialogChanged runs again.
		boolean isOidcActive = groupSecurity.isOIDCActive();

		if (isOidcActive) {

			String notInUseText = ""; //$NON-NLS-1$
			String emptyText = ""; //$NON-NLS-1$

			if (!ndvUserId.getText().equals(notInUseText)) {
				if ((ndvUserId.getText() != null) && (!ndvUserId.getText().isEmpty())) {
					userIdOidcBackup = ndvUserId.getText();
				}
				ndvUserId.setText(notInUseText);
			}
			ndvUserId.setEnabled(false);

			if (!ndvPassword.getText().equals(emptyText)) {
				if ((ndvPassword.getText() != null) && (!ndvPassword.getText().isEmpty())) {
					passwordOidcBackup = ndvPassword.getText();
				}
				ndvPassword.setText(emptyText);
			}
			ndvPassword.setEnabled(false);
		}
		else {
			ndvUserId.setEnabled(true);
			ndvPassword.setEnabled(true);

			if ((userIdOidcBackup != null) &&
					(!userIdOidcBackup.isEmpty()) &&
					(!ndvUserId.getText().equals(userIdOidcBackup))) {

				ndvUserId.setText(userIdOidcBackup);
				userIdOidcBackup = ""; //$NON-NLS-1$
			}
			if ((passwordOidcBackup != null) &&
					(!passwordOidcBackup.isEmpty()) &&
					(!ndvPassword.getText().equals(passwordOidcBackup))) {

				ndvPassword.setText(passwordOidcBackup);
				passwordOidcBackup = ""; //$NON-NLS-1$
			}
		}
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message clears the error and marks the page valid; any other message marks it
		// invalid.
		setValid(message == null);
	}

	private void performConnect() {
		// With SSL selected, the first attempt requires authentication. Only an SSL warning keeps
		// retry set, which repeats the loop with isSslNoAuthentication true. Without SSL, retry
		// starts false, so one attempt is made.
		boolean retry = false;
		boolean connectionSuccess = false;
		boolean isWarning = false;

		boolean useSSL = groupSecurity.isSslActive();
		boolean useOidc = groupSecurity.isOIDCActive();

		errorMessage = null;

		if (useSSL) {
			retry = true;
			isSslNoAuthentication = false;
		}

		do {
			// An empty port field is passed as 0; every attempt builds a new connection and server
			// from the current field values.
			ndvConnection = NdvConnectionFactory.newInstance(ndvHost.getText(),
					ndvPort.getText().isEmpty() ? 0 : (Integer.valueOf(ndvPort.getText())).intValue(),
					ndvEnvironment.getText(), ndvUserId.getText(), ndvPassword.getText(),
					ndvSessParm.getText(), false, useSSL, isSslNoAuthentication, useOidc);

			INaturalServer naturalServer = NaturalServerFactory.newInstance(ndvConnection);
			try {
				connectionSuccess = naturalServer.connect(EnumSet.of(EConnect.INTERACTIVE_MAPPING,
						EConnect.THROW_ERROR_EXCEPTION, EConnect.THROW_WARNING_EXCEPTION, EConnect.PRE_LOAD));
				// Reached only when connect returns without throwing, which ends the retry loop.
				retry = false;
			} catch (ConnectionException e) {
				isWarning = e.isWarning();
				// Keeps the cause's message when there is one; on an SSL retry this text is
				// carried into the next attempt.
				errorMessage = (e.getCause() != null) ? e.getCause().getMessage() : e.getMessage();
				errorMessageType = e.isWarning() ? IMessageProvider.WARNING : IMessageProvider.ERROR;
				// Any failure other than an SSL warning stops the loop, so after a non-SSL error
				// the node is rebuilt with the error result.
				if (!e.isSslWarning()) {
					retry = false;
				}
			} finally {
				// Runs after both success and failure; while a retry is pending it only switches
				// to unauthenticated SSL and builds nothing.
				if (retry) {
					isSslNoAuthentication = true;
				} else {
					// A new root node is created for the entered environment and records whether
					// SSL was used.
					INdvRoot ndvRoot = new NdvViewRootNode(ndvConnection.getEnvironment(), naturalServer);
					ndvRoot.setSslConnection(ndvConnection.isSslActive());
					if (connectionSuccess) {
						ndvRoot.setConnectionResult(EConnectionResult.OK);
						// A successful but unauthenticated SSL connection is marked
						// WARNING_SSLNOTAUTHENTICATED, with the previous attempt's message
						// appended in parentheses, e.g. "SSL/TLS connection not authenticated
						// (reason)".
						if (ndvConnection.isSslActive() && ndvConnection.isSslNoAuthentication()) {
							StringBuffer sb = new StringBuffer("SSL/TLS connection not authenticated"); //$NON-NLS-1$
							if (errorMessage != null && !errorMessage.isEmpty()) {
								sb.append(String.format(" (%s)", errorMessage)); //$NON-NLS-1$
							}
							ndvRoot.setConnectionResult(EConnectionResult.WARNING_SSLNOTAUTHENTICATED);
							ndvRoot.setConnectionText(sb.toString());
						}
					} else {
						ndvRoot
								.setConnectionResult((isWarning ? EConnectionResult.WARNING : EConnectionResult.ERROR));
						ndvRoot.setConnectionText(errorMessage);
					}
					// The old node leaves the model with its server replaced and its PAL
					// properties cleared, and the new node takes its place. This cast requires
					// origRootNode to be an NdvViewRootNode. Updating origEnvironment makes later
					// validation treat the new name as the page's own.
					connectionModel.remove(origRootNode);
					((NdvViewRootNode) origRootNode).setNaturalServer(naturalServer);
					((NdvViewRootNode) origRootNode).setPalProperties(null);
					connectionModel.add(ndvRoot, false);
					origRootNode = ndvRoot;
					origEnvironment = ndvConnection.getEnvironment();

					// After success or a warning, the display strings are taken from the server's
					// PAL properties and the server is closed, with close failures only logged.
					// After an error, every display value returns to "-".
					if (connectionSuccess || isWarning) {
						palProperties = naturalServer.getPalProperties();
						ndvType = palProperties.getNdvTypeString();
						ndvCodePage = palProperties.getDefaultCodePage();
						palVersion = (Integer.valueOf(palProperties.getPalVersion())).toString();
						webioVersion = Integer.toHexString(palProperties.getWebioVersion());
						formatVersions();
						try {
							naturalServer.close();
						} catch (PalResultException e1) {
							NaturalLog.logError(e1);
						} catch (IOException e1) {
							NaturalLog.logError(e1);
						}
					} else {
						initFields();
					}
					// Shows the outcome at once; performApply copies the refreshed strings into
					// the read-only rows.
					setMessage(errorMessage, errorMessageType);
				}
			}
		} while (retry);
	}

	/**
	 * Adds a top-aligned label and a read-only Text with the widget background color, and returns
	 * the Text so performApply can update it later.
	 */
	private Text createControlPair(Composite composite, String labelText, String valueText) {
		Font font = composite.getFont();
		Label label = new Label(composite, SWT.LEFT);
		label.setText(labelText);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		label.setFont(font);
		Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
		value.setText(valueText);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		value.setLayoutData(gd);
		value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		value.setFont(font);
		return value;
	}

	private void createSeparator(Composite composite) {
		// Spans both grid columns and grabs the extra width so the line crosses the whole page.
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	private String removeL0(String dStr) {
		// After trimming, any non-digit makes the result "0"; otherwise leading zeros are dropped
		// while keeping one digit: "007" gives "7", "000" gives "0", "1a" gives "0", and "" stays
		// "".
		String tempStr = dStr.trim();
		for (int i = 0; i < tempStr.length(); i++) {
			if (!Character.isDigit(tempStr.charAt(i))) {
				return "0"; //$NON-NLS-1$
			}
		}
		while (tempStr.length() > 1 && tempStr.substring(0, 1).equals("0")) { //$NON-NLS-1$
			tempStr = tempStr.substring(1, tempStr.length());
		}
		return tempStr;
	}

	/**
	 * Formats the Natural and NDV version numbers for display.
	 */
	private void formatVersions() {
		int ndvTypeInt = palProperties.getNdvType();
		if (ndvTypeInt == 1) {
			String str1 = (Integer.valueOf(palProperties.getNatVersion())).toString();
			natVersion = str1.substring(0, 1) + "." + str1.substring(1, 2) + "." + removeL0(str1.substring(2)); //$NON-NLS-1$ //$NON-NLS-2$
			str1 = (Integer.valueOf(palProperties.getNdvVersion())).toString();
			ndvVersion = str1.substring(0, 1) + "." + str1.substring(1, 2) + "." + str1.substring(2, 3) + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ removeL0(str1.substring(3));
		} else {
			String str1 = (Integer.valueOf(palProperties.getNatVersion())).toString();
			int serviceLength = (str1.length() > 4) ? 2 : 1;
			if (str1.length() > 0) {
				natVersion = str1.substring(0, 1) + "." + str1.substring(1, 2) + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ str1.substring(2, 2 + serviceLength) + "." //$NON-NLS-1$
						+ str1.substring(2 + serviceLength);
			}
			str1 = (Integer.valueOf(palProperties.getNdvVersion())).toString();
			ndvVersion = str1.substring(0, 1) + "." + str1.substring(1, 2) + "." + str1.substring(2, 3) + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ str1.substring(3);
		}
	}

	private void initFields() {
		// Restores the "-" placeholders so a failed connect leaves no values from an earlier
		// connection on display.
		ndvType = "-"; //$NON-NLS-1$
		ndvCodePage = "-"; //$NON-NLS-1$
		ndvVersion = "-"; //$NON-NLS-1$
		natVersion = "-"; //$NON-NLS-1$
		palVersion = "-"; //$NON-NLS-1$
		webioVersion = "-"; //$NON-NLS-1$
	}
}
